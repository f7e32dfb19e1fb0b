package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Defines a local property type in the DTS API.
 */

public class LocalPropertyType 
	extends Form 
{ 

/**
 * Shared by all instances. Only the document-level parsers use it, for debug traces.
 */
static Category cat = Category.getInstance(LocalPropertyType.class.getName());

	/**
	 * Default constructor
	 * @param n name
	 * @param d description
	 * @param c code
	 */
	protected LocalPropertyType (String n, String c, String d)
	{
		 // The arguments reach Form as name, code and description, in that order.
		 super (n,c,d);
	}

	/**
 	 * Generates a LocalPropertyType from a DOM document
 	 * @param dom document
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static LocalPropertyType createLocalPropertyType (Document dom) 
		throws DTSException 
	{
		Element ele = dom.getDocumentElement();
// The level check keeps the message string from being built when debug output is off.
if(cat.isDebugEnabled())cat.debug(("LOCAL PROPERTY TYPE: ")+(ele.getTextContent()));
		
		return createLocalPropertyType (ele);

	} 

	/**
 	 * Generates a LocalPropertyType from an XML element
 	 * @param ele XML element
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static LocalPropertyType createLocalPropertyType (Element ele) 
		throws DTSException 
	{
		// Tag names match regardless of case, so localPropertyType and LOCALPROPERTYTYPE both
		// parse.
		String tagName = ele.getTagName().toUpperCase();

		// A NULL element stands for no value and yields null instead of an exception.
		if(tagName.equals("NULL"))
		{
			return null;
		}
		else
		if(tagName.equals("LOCALPROPERTYTYPE"))
		{
			Node dEle;
			Node intNode;

			// Name
			dEle = ele.getChildNodes().item(0);
			// Children are read by position: 0 name, 1 code, 2 description, each from its first
			// child's text. Any extra node before them shifts the positions. An empty child
			// element has no first child and throws NullPointerException.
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

			return new LocalPropertyType (n,c,d);
		}
		else
			throw new DTSException("Expected a localPropertyType tag");
	} 

	/**
 	 * Generates LocalPropertyTypes[] from a DOM document
 	 * @param dom document
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static LocalPropertyType[] createLocalPropertyTypes (Document dom) 
		throws DTSException 
	{
		Element ele = dom.getDocumentElement();
if(cat.isDebugEnabled())cat.debug(("LOCAL PROPERTY TYPES: ")+(ele.getNodeValue()));
		
		return createLocalPropertyTypes (ele);

	} 

	/**
 	 * Generates LocalPropertyTypes[] from an XML element
 	 * @param ele XML element
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static LocalPropertyType[] createLocalPropertyTypes (Element ele) 
		throws DTSException 
	{
		String tagName = ele.getTagName().toUpperCase();

		if(tagName.equals("NULL"))
		{
			return null;
		}
		if(tagName.equals("LOCALPROPERTYTYPES"))
		{
			// There is one entry per child node, so an empty list gives a zero-length array. Each
			// child is cast to Element. A NULL child leaves a null entry.
			int n = ele.getChildNodes().getLength();
			LocalPropertyType[] lps = new LocalPropertyType[n];
			for(int i=0; i<n; i++)
			{
				lps[i] = 
					createLocalPropertyType 
						((Element)ele.getChildNodes().item(i));
			}
           	return lps;
		}
		else
		   throw new DTSException("Expected a LocalPropertyTypes tag");

	} 


}
