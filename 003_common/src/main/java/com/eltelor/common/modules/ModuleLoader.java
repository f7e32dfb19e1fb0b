package com.eltelor.common.modules;

import com.eltelor.common.log4j.Categories;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Base of the loaders of optional modules (plug-in classes). The server configuration names the
 * modules of one kind: the properties file that the system property dtsserver.config names
 * (default server/dtsserver.properties), key server.modules.[interface name], class names
 * separated by blanks or commas; a name without a package is taken in modulePackage(). E.g.
 * <pre>server.modules.DTSUsersPlugin=LdapUsers com.example.OtherUsers</pre>
 */
public abstract class ModuleLoader
{
	/**
	 * @return the package of the modules named without a package
	 */
	protected abstract String modulePackage();

	/**
	 * @return the short name of the interface the modules implement
	 */
	protected abstract String interfaceName();

	/**
	 * @return the full class names (Strings) of the configured modules, in configuration order
	 */
	protected Iterator classIterator()
	{
		ArrayList names = new ArrayList();
		StringTokenizer st = new StringTokenizer(config().getProperty("server.modules." + interfaceName(), ""), " \t,");
		while (st.hasMoreTokens())
		{
			String name = st.nextToken();
			names.add(name.indexOf('.') < 0 ? modulePackage() + "." + name : name);
		}
		return names.iterator();
	}

	/**
	 * Logs a module class that could not be made into a module.
	 */
	protected void handleError(Class module, Exception e)
	{
		Categories.systemClassloading().error("Module " + module.getName() + " is not a " + interfaceName(), e);
	}

	/** reads the server configuration; without one, no module is configured */
	private static Properties config()
	{
		String file = System.getProperty("dtsserver.config", "server/dtsserver.properties");
		Properties p = new Properties();
		try
		{
			InputStream in = new FileInputStream(file);
			try
			{
				p.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			Categories.systemClassloading().warn("Server configuration " + file + " not read: " + e.getMessage());
		}
		return p;
	}
}
