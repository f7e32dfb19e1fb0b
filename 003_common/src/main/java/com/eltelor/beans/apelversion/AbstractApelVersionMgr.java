package com.eltelor.beans.apelversion;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Loads the versions of one component. A version is read from the version
 * resource of a package path: "&lt;path&gt;/version.properties", whose keys are
 * manifest-style attribute names (Implementation-Version ...).
 */
public abstract class AbstractApelVersionMgr
{
	private Map versions;

	/**
	 * Calls loadVersion for each version of the component.
	 */
	protected abstract void loadVersions();

	/**
	 * @param key the version key, e.g. "dtscore.version"
	 * @param path the package path of the version resource, e.g. "com/eltelor/dtscore"
	 * @param attribute the entry of the version resource
	 * @param defaultValue the version when the resource or entry is missing
	 */
	protected void loadVersion(String key, String path, String attribute, String defaultValue)
	{
		String value = null;
		try
		{
			InputStream in = AbstractApelVersionMgr.class.getResourceAsStream("/" + path + "/version.properties");
			if (in != null)
			{
				Properties p = new Properties();
				p.load(in);
				in.close();
				value = p.getProperty(attribute);
			}
		}
		catch (java.io.IOException e)
		{
		}
		versions.put(key, value != null ? value.trim() : defaultValue);
	}

	/**
	 * @return key -> version
	 */
	public synchronized Map getVersions()
	{
		if (versions == null)
		{
			versions = new HashMap();
			loadVersions();
		}
		return versions;
	}
}
