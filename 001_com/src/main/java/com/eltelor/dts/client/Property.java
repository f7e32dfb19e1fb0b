package com.eltelor.dts.client;

/**
 * Defines a concept property in the DTS API.
 */

public class Property 	
	extends Attribute
{ 

	/**
	 * Default constructor
	 * @param n name
	 * @param v value
	 */
	public Property (String n, String v)
	{
		// A Property is an Attribute holding a name and a value.
		super (n, v);
	}


}
