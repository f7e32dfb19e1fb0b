package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Defines a concept role type in the DTS API.
 */

public class RoleType 
	extends Form  
{ 

/**
 * Shared by all instances. Only the document-level parsers use it, for debug traces.
 */
static Category cat = Category.getInstance(RoleType.class.getName());

	/**
	 * Default constructor
	 * @param n name
	 * @param d description
	 * @param c code
	 */
	protected RoleType (String n, String c, String d)
	{
		 // The arguments reach Form as name, code and description, in that order.
		 super (n, c, d);
	}

	/**
 	 * Generates a RoleType from a DOM document
 	 * @param dom document
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static RoleType createRoleType (Document dom) 
		throws DTSException 
	{
		Element ele = dom.getDocumentElement();
// The level check skips building the message when debug output is off.
if(cat.isDebugEnabled())cat.debug(("ROLE TYPE: ")+(ele.getNodeValue()));

		return createRoleType (ele);

	} 

	/**
 	 * Generates a RoleType from an XML element
 	 * @param ele XML element
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static RoleType createRoleType (Element ele) 
		throws DTSException 
	{
		// The tag match ignores case, so roleType and ROLETYPE are equivalent.
		String tagName = ele.getTagName().toUpperCase();

		// A NULL element means no role type and returns null.
		if(tagName.equals("NULL"))
		{
			return null;
		}
		else
		if(tagName.equals("ROLETYPE"))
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

			return new RoleType (n, c, d);
		}
		else
			throw new DTSException("Expected a roleType tag");
	} 

	/**
 	 * Generates RoleTypes[] from a DOM document
 	 * @param dom document
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static RoleType[] createRoleTypes (Document dom) 
		throws DTSException 
	{
		Element ele = dom.getDocumentElement();
if(cat.isDebugEnabled())cat.debug(("ROLE TYPES: ")+(ele.getNodeValue()));

		return createRoleTypes (ele);

	} 

	/**
 	 * Generates RoleTypes[] from an XML element
 	 * @param ele XML element
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static RoleType[] createRoleTypes (Element ele) 
		throws DTSException 
	{
		String tagName = ele.getTagName().toUpperCase();

		// A NULL list element is not accepted here and raises DTSException.
		if(tagName.equals("ROLETYPES"))
		{
			// The array length is the child node count, so an empty list gives zero entries. A
			// NULL child leaves a null entry, and every child must be an Element.
			int n = ele.getChildNodes().getLength();
			RoleType[] roles = new RoleType[n];
			for(int i=0; i<n; i++)
			{
				roles[i] = 
					createRoleType 
						((Element)ele.getChildNodes().item(i));
			}
           	return roles;
		}
		else
		   throw new DTSException("Expected a roleTypes tag");

	} 


}
