/*
 * Builds a single loader when the class is first loaded. The loader turns each class name from the
 * inherited classIterator into a DTSUsersPlugin and keeps them in an array. The constructor does
 * the loading, so getInstance always returns a loader whose plugin list is already filled. Classes
 * that cannot be found, instantiated or cast are left out.
 */
package com.eltelor.dts.server.modules;

import com.eltelor.common.modules.ModuleLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class DTSUsersPluginLoader extends ModuleLoader {

	private static DTSUsersPluginLoader instance = new DTSUsersPluginLoader();

	/**
	 * This initializer runs before the constructor body, so loadPlugins replaces this empty
	 * default rather than having its result overwritten.
	 */
	private DTSUsersPlugin[] plugins = new DTSUsersPlugin[0];



	private DTSUsersPluginLoader() {

		loadPlugins();

		}

	

	/**

	* Method gets the singleton instance of this class.

	*/

	public static DTSUsersPluginLoader getInstance() { return instance; }

		

	protected String modulePackage() { return "com.eltelor.modules.dts.server"; }



	protected String interfaceName() { return "DTSUsersPlugin"; }



	public DTSUsersPlugin[] getPlugins() { return plugins; }



	private void loadPlugins() {

		ArrayList list = new ArrayList(1);

		Iterator iter = classIterator();



		while (iter.hasNext()) {

			DTSUsersPlugin plugin = getPlugin((String) iter.next());

			if (plugin != null) {

				list.add(plugin);

				}

			}

		plugins = (DTSUsersPlugin[]) list.toArray(new DTSUsersPlugin[0]);

		}

	

	private DTSUsersPlugin getPlugin(String className) {

		Class plugin = null;



		try {

			plugin = Class.forName(className);

			}

		catch (ClassNotFoundException e) {

			// A missing class is dropped silently, without handleError.
			return null;

			}



		try {

			return (DTSUsersPlugin) plugin.newInstance();

			}

		catch (IllegalAccessException e)

			{ handleError(plugin, e); }

		catch (InstantiationException e)

			{ handleError(plugin, e); }

		catch (ClassCastException e)

			{ handleError(plugin, e); }



		return null;

		}

	}
