package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Defines a concept property type in the DTS API.
 */

public class PropertyType 
	extends Form  
{ 

/**
 * Shared by all instances. Only the document-level parsers use it, for debug traces.
 */
static Category cat = Category.getInstance(PropertyType.class.getName());

	/**
	 * Default constructor
	 * @param n name
	 * @param d description
	 * @param c code
	 */
	protected PropertyType (String n, String c, String d)
	{
		 // The arguments reach Form as name, code and description, in that order.
		 super (n, c, d);
	}

	/**
 	 * Generates a PropertyType from a DOM document
 	 * @param dom document
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static PropertyType createPropertyType (Document dom) 
		throws DTSException 
	{
		Element ele = dom.getDocumentElement();
// The level check skips building the message when debug output is off.
if(cat.isDebugEnabled())cat.debug(("PROPERTY TYPE: ")+(ele.getNodeValue()));
		
		return createPropertyType (ele);

	} 

	/**
 	 * Generates a PropertyType from an XML element
 	 * @param ele XML element
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static PropertyType createPropertyType (Element ele) 
		throws DTSException 
	{
		// The tag match ignores case, so propertyType and PROPERTYTYPE are equivalent.
		String tagName = ele.getTagName().toUpperCase();

		// A NULL element means no property type and returns null.
		if(tagName.equals("NULL"))
		{
			return null;
		}
		else
		if(tagName.equals("PROPERTYTYPE"))
		{
			Node dEle;
			Node intNode;

			// Name
			dEle = ele.getChildNodes().item(0);
			// Children are read by position: 0 name, 1 code, 2 description, each from its first
			// child's text. An empty child element throws NullPointerException.
			intNode = dEle.getChildNodes().item(0);
			String n = intNode.getNodeValue();

			// Code
			dEle = ele.getChildNodes().item(1);
			intNode = dEle.getChildNodes().item(0);
			String c = intNode.getNodeValue();

			// Description
			dEle = ele.getChildNodes().item(2);
			intNode = dEle.getChildNodes().item(0);
			String d = intNode.getNodeValue();

			return new PropertyType (n, c, d);
		}
		else
			throw new DTSException("Expected a propertyType tag");
	} 

	/**
 	 * Generates PropertyTypes[] from a DOM document
 	 * @param dom document
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static PropertyType[] createPropertyTypes (Document dom) 
		throws DTSException 
	{
		Element ele = dom.getDocumentElement();
if(cat.isDebugEnabled())cat.debug(("PROPERTY TYPES: ")+(ele.getNodeValue()));

		return createPropertyTypes (ele);

	} 

	/**
 	 * Generates PropertyTypes[] from an XML element
 	 * @param ele XML element
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static PropertyType[] createPropertyTypes (Element ele) 
		throws DTSException 
	{
		String tagName = ele.getTagName().toUpperCase();

		// A NULL list element is not accepted here and raises DTSException.
		if(tagName.equals("PROPERTYTYPES"))
		{
			// There is one entry per child node, and an empty list gives a zero-length array. A
			// NULL child leaves a null entry, and every child must be an Element.
			int n = ele.getChildNodes().getLength();
			PropertyType[] lps = new PropertyType[n];
			for(int i=0; i<n; i++)
			{
				lps[i] = 
					createPropertyType 
						((Element)ele.getChildNodes().item(i));
			}
           	return lps;
		}
		else
		   throw new DTSException("Expected a propertyTypes tag");

	} 


}
