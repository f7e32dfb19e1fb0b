package com.eltelor.apelonserver.util.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that holds at most a given number of items; when full, it drops the item used least
 * recently.
 */
public class LruCache
{
	private Map items;

	public LruCache(final int maxSize)
	{
		items = new LinkedHashMap(16, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry eldest)
			{
				return size() > maxSize;
			}
		};
	}

	/**
	 * @return the item cached under the key, or null
	 */
	public synchronized Object getItem(Object key)
	{
		return items.get(key);
	}

	public synchronized void putItem(Object key, Object item)
	{
		items.put(key, item);
	}

	/**
	 * Drops all items.
	 */
	public synchronized void flush()
	{
		items.clear();
	}
}
