package com.eltelor.dts.client;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Defines a DTS LocaleType.
 */

public class LocaleType 
	extends Form
{

	/**
	 * Default constructor
	 * @param n name
	 * @param d description
	 * @param c code
	 */
	protected LocaleType (String n, String c, String d)
	{
		// The arguments reach Form as name, code and description, in that order.
		super (n,c,d);
	}

	/**
 	 * Generates a LocaleType from a DOM document
 	 * @param dom document
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static LocaleType createLocaleType (Document dom) 
		throws DTSException 
	{

		// Unlike the other type parsers, this path writes no debug trace.
		return createLocaleType (dom.getDocumentElement());

	} 

	/**
 	 * Generates a LocaleType from an XML element
 	 * @param ele XML element
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static LocaleType createLocaleType (Element ele) 
		throws DTSException 
	{
		// The tag match ignores case, and a NULL element yields null.
		String tagName = ele.getTagName().toUpperCase();

		if(tagName.equals("NULL"))
		{
			return null;
		}
		if(tagName.equals("LOCALETYPE"))
		{
			Node dEle;
			Node intNode;

			// Name
			dEle = ele.getChildNodes().item(0);
			// Children are read by position: 0 name, 1 code, 2 description, each from its first
			// child node. An empty child element throws NullPointerException.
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

			return new LocaleType (n,c,d);
		}
		else
			throw new DTSException("Expected a LocaleType tag");
	} 

	/**
 	 * Generates LocaleTypes[] from a DOM document
 	 * @param dom document
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static LocaleType[] createLocaleTypes (Document dom) 
		throws DTSException 
	{

		return createLocaleTypes (dom.getDocumentElement());

	} 

	/**
 	 * Generates LocaleTypes[] from an XML element
 	 * @param ele XML element
 	 * @exception DTSException a DTS exception
 	 */ 
    protected static LocaleType[] createLocaleTypes (Element ele) 
		throws DTSException 
	{
		// There is no NULL check at list level, so a NULL list element raises DTSException. A NULL
		// child still gives a null entry.
		String tagName = ele.getTagName().toUpperCase();

		if(tagName.equals("LOCALETYPES"))
		{
			// The array length equals the child node count, and every child must be an Element.
			int n = ele.getChildNodes().getLength();
			LocaleType[] lps = new LocaleType[n];
			for(int i=0; i<n; i++)
			{
				lps[i] = 
					createLocaleType 
						((Element)ele.getChildNodes().item(i));
			}
           	return lps;
		}
		else
		   throw new DTSException("Expected a LocaleTypes tag");

	} 

}
