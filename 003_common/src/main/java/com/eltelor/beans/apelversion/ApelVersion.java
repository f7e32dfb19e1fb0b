package com.eltelor.beans.apelversion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Looks up versions ("dtscore.version") by key. The versions come from the
 * AbstractApelVersionMgr implementations listed in
 * META-INF/services/com.eltelor.beans.apelversion.AbstractApelVersionMgr.
 */
public class ApelVersion
{
	private static ApelVersion instance;

	private Map versions = new HashMap();

	private ApelVersion()
	{
		for (Iterator it = ServiceLoader.load(AbstractApelVersionMgr.class).iterator(); it.hasNext(); )
			versions.putAll(((AbstractApelVersionMgr) it.next()).getVersions());
	}

	public static synchronized ApelVersion getInstance()
	{
		if (instance == null)
			instance = new ApelVersion();
		return instance;
	}

	/**
	 * @return the version of the key, or null
	 */
	public String getVersion(String key)
	{
		return (String) versions.get(key);
	}
}
