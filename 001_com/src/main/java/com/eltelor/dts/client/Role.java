package com.eltelor.dts.client;

/**
 * Defines a concept role in the DTS API.
 */

public class Role 	
	extends Attribute
{ 

	/**
	 * Default constructor
	 * @param label
	 * @param value
	 */
	public Role (String label, String value)
	{
		// A Role is an Attribute pairing a label with a value.
		super (label, value);
	}
 
}
