package com.eltelor.dts.client;

/**
 * Defines a DTS Locale.
 */

public class Locale 
	extends Attribute
{

	/**
	 * Default constructor
	 * @param n name
	 * @param v value
	 */
	public Locale (String n, String v)
	{
		// A Locale is an Attribute holding a name and a value.
		super (n,v);
	}

}
