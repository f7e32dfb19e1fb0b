package com.eltelor.apelonserver;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.xml.XML;

/**
 * Writes an exception that ends a request as an XML error document, which the client side
 * (BasicQuery) turns back into an EltelorException:
 * <pre>&lt;error type="java.sql.SQLException"&gt;message&lt;/error&gt;</pre>
 */
public class ErrorMarshaller
{
	public static final String DTD_URL = "http://eltelor.com/dtd/apelonserver/admin/result.dtd";

	public static final String ERROR = "error";

	public String marshal(Exception e)
	{
		Categories.dataServer().warn("request failed: " + e);
		String message = e.getMessage() == null ? e.toString() : e.getMessage();
		return XML.createProlog(ERROR, DTD_URL, false)
			+ "<" + ERROR + " type=\"" + XML.asValue(e.getClass().getName()) + "\">"
			+ XML.asValue(message) + XML.asEndTag(ERROR);
	}
}
