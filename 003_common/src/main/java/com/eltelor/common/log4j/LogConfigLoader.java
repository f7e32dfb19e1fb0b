package com.eltelor.common.log4j;

import java.io.File;
import java.net.URL;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Loads a log4j XML configuration: the named file in the given directory
 * (the working directory by default) if it exists, else the resource of that
 * name beside the given class, else log4j's basic console configuration.
 */
public class LogConfigLoader
{
	private String dir;
	private String fileName;
	private Class resClass;

	/**
	 * @param fileName name of the configuration file
	 * @param resClass class beside which the default configuration ships
	 */
	public LogConfigLoader(String fileName, Class resClass)
	{
		this("", fileName, resClass);
	}

	/**
	 * @param dir directory to look in first, ending with a separator
	 * @param fileName name of the configuration file
	 * @param resClass class beside which the default configuration ships
	 */
	public LogConfigLoader(String dir, String fileName, Class resClass)
	{
		this.dir = dir;
		this.fileName = fileName;
		this.resClass = resClass;
	}

	/**
	 * Configures log4j from the file, the resource or the basic configuration.
	 */
	public void loadDefault()
	{
		File file = new File(dir + fileName);
		if (file.isFile())
		{
			DOMConfigurator.configure(file.getPath());
			Categories.systemLogging().debug("log configuration loaded from " + file.getPath());
			return;
		}
		URL url = resClass.getResource(fileName);
		if (url != null)
		{
			DOMConfigurator.configure(url);
			Categories.systemLogging().debug("log configuration loaded from " + url);
			return;
		}
		BasicConfigurator.configure();
		Categories.systemLogging().debug("no log configuration " + fileName + ", basic configuration used");
	}
}
