package com.eltelor.common.xml;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Entity resolver that redirects DTD identifiers (public id or system URL) to
 * resources in the class path, so that no DTD is fetched from the network.
 * An identifier is matched exactly first, else the entry whose identifier ends
 * with the most path segments of the system id (at least the file name) is used; of equal
 * entries, the one added last.
 */
public class RedirEntityRes implements EntityResolver
{
	/** identifier -> {Class, resource name} */
	private Map catalog = new LinkedHashMap();

	public RedirEntityRes()
	{
	}

	/**
	 * @param id public id or URL of the DTD
	 * @param resClass class the resource name is relative to
	 * @param resName resource name
	 */
	public RedirEntityRes(String id, Class resClass, String resName)
	{
		addToCatalog(id, resClass, resName);
	}

	/**
	 * Adds an identifier to the catalog.
	 * @param id public id or URL of the DTD
	 * @param resClass class the resource name is relative to
	 * @param resName resource name
	 */
	public void addToCatalog(String id, Class resClass, String resName)
	{
		catalog.put(id, new Object[] { resClass, resName });
	}

	public InputSource resolveEntity(String publicId, String systemId)
	{
		Object[] entry = null;
		if (publicId != null)
			entry = (Object[]) catalog.get(publicId);
		if (entry == null && systemId != null)
			entry = (Object[]) catalog.get(systemId);
		if (entry == null && systemId != null)
		{
			// the entry whose identifier ends with the most path segments of the system id
			int best = 0;
			for (Iterator it = catalog.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry e = (Map.Entry) it.next();
				int n = commonSegments(systemId, (String) e.getKey());
				if (n == 0 && fileName(systemId).equals(((Object[]) e.getValue())[1]))
					n = 1;
				if (n > 0 && n >= best)
				{
					best = n;
					entry = (Object[]) e.getValue();
				}
			}
		}
		if (entry == null)
			return null;
		InputStream in = ((Class) entry[0]).getResourceAsStream((String) entry[1]);
		if (in == null)
			return null;
		InputSource source = new InputSource(in);
		source.setPublicId(publicId);
		source.setSystemId(systemId);
		return source;
	}

	private static String fileName(String id)
	{
		return id.substring(id.lastIndexOf('/') + 1);
	}

	/**
	 * @return how many trailing path segments the two identifiers share
	 */
	private static int commonSegments(String a, String b)
	{
		String[] x = a.split("/");
		String[] y = b.split("/");
		int n = 0;
		while (n < x.length && n < y.length && x[x.length - 1 - n].equals(y[y.length - 1 - n]))
			n++;
		return n;
	}
}
