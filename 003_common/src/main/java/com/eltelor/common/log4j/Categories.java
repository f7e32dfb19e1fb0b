package com.eltelor.common.log4j;

import org.apache.log4j.Logger;

/**
 * The log categories that the code writes to. Their levels and appenders are
 * set by the log configuration that LogConfigLoader loads.
 */
public class Categories
{
	private Categories()
	{
	}

	public static Logger app()
	{
		return Logger.getLogger("app");
	}

	public static Logger data()
	{
		return Logger.getLogger("data");
	}

	public static Logger dataClient()
	{
		return Logger.getLogger("data.client");
	}

	public static Logger dataDb()
	{
		return Logger.getLogger("data.db");
	}

	public static Logger dataIo()
	{
		return Logger.getLogger("data.io");
	}

	public static Logger dataServer()
	{
		return Logger.getLogger("data.server");
	}

	public static Logger dataXml()
	{
		return Logger.getLogger("data.xml");
	}

	public static Logger systemLogging()
	{
		return Logger.getLogger("system.logging");
	}

	public static Logger systemClassloading()
	{
		return Logger.getLogger("system.classloading");
	}
}
