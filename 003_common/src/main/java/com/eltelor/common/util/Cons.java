package com.eltelor.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A growing list of objects: push adds at the end, at reads by position.
 */
public class Cons
{
	private List items = new ArrayList();

	public void push(Object o)
	{
		items.add(o);
	}

	public int size()
	{
		return items.size();
	}

	/**
	 * @return the object pushed as the i-th (from 0)
	 */
	public Object at(int i)
	{
		return items.get(i);
	}
}
