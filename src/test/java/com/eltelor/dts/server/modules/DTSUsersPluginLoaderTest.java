package com.eltelor.dts.server.modules;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: the users plug-ins that the server configuration names are loaded; a name that is no
 * class or no users plug-in is left out.
 */
public class DTSUsersPluginLoaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsConfiguredPlugins() throws Exception
	{
		File config = new File(tmp.getRoot(), "dtsserver.properties");
		FileWriter w = new FileWriter(config);
		w.write("server.modules.DTSUsersPlugin=SampleUsersPlugin NoSuchPlugin java.lang.String\n");
		w.close();
		String before = System.getProperty("dtsserver.config");
		System.setProperty("dtsserver.config", config.getPath());
		try {
			DTSUsersPlugin[] plugins = DTSUsersPluginLoader.getInstance().getPlugins();
			assertEquals(1, plugins.length);
			assertEquals("com.eltelor.modules.dts.server.SampleUsersPlugin", plugins[0].getClass().getName());
		}
		finally {
			if (before == null)
				System.clearProperty("dtsserver.config");
			else
				System.setProperty("dtsserver.config", before);
		}
	}
}
