package com.eltelor.common.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Helpers that write XML text (prolog, tags, escaped values) and read it back.
 */
public class XML
{
	private XML()
	{
	}

	/**
	 * Returns the XML declaration and a DOCTYPE naming the root element and its DTD.
	 * @param rootElement name of the document element
	 * @param dtd system id (URL or file name) of the DTD
	 * @param standalone whether the declaration says standalone="yes"
	 */
	public static String createProlog(String rootElement, String dtd, boolean standalone)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"" + (standalone ? " standalone=\"yes\"" : "") + "?>"
			+ "<!DOCTYPE " + rootElement + " SYSTEM \"" + dtd + "\">";
	}

	/**
	 * Appends the prolog to a buffer.
	 */
	public static void createProlog(StringBuffer sb, String rootElement, String dtd, boolean standalone)
	{
		sb.append(createProlog(rootElement, dtd, standalone));
	}

	/**
	 * Escapes the characters that XML text and attribute values cannot hold as they are.
	 */
	public static String asValue(String value)
	{
		StringBuffer sb = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** @param tag element name, optionally followed by attributes */
	public static String asStartTag(String tag)
	{
		return "<" + tag + ">";
	}

	public static void asStartTag(StringBuffer sb, String tag)
	{
		sb.append('<').append(tag).append('>');
	}

	public static String asEndTag(String tag)
	{
		return "</" + tag + ">";
	}

	public static void asEndTag(StringBuffer sb, String tag)
	{
		sb.append("</").append(tag).append('>');
	}

	/** @param tag element name, optionally followed by attributes */
	public static String asEmptyTag(String tag)
	{
		return "<" + tag + "/>";
	}

	public static void asEmptyTag(StringBuffer sb, String tag)
	{
		sb.append('<').append(tag).append("/>");
	}

	/**
	 * Returns an element holding the escaped value.
	 */
	public static String asTagValue(String tag, String value)
	{
		return asStartTag(tag) + asValue(value) + asEndTag(tag);
	}

	public static void asTagValue(StringBuffer sb, String tag, String value)
	{
		asStartTag(sb, tag);
		sb.append(asValue(value));
		asEndTag(sb, tag);
	}

	/**
	 * Wraps text in a CDATA section.
	 */
	public static String asCdata(String text)
	{
		return "<![CDATA[" + text + "]]>";
	}

	/**
	 * Returns a result document whose root is the empty element true.
	 * @param dtd system id of the result DTD
	 */
	public static String buildTrueResult(String dtd)
	{
		return createProlog("true", dtd, false) + asEmptyTag("true");
	}

	/**
	 * Returns a result document whose root is the empty element false.
	 * @param dtd system id of the result DTD
	 */
	public static String buildFalseResult(String dtd)
	{
		return createProlog("false", dtd, false) + asEmptyTag("false");
	}

	/**
	 * Reads a boolean result: a document holding the empty element true or false.
	 * @exception XMLException if the document holds neither
	 */
	public static boolean createBoolean(String xml) throws XMLException
	{
		if (xml != null)
		{
			if (xml.indexOf("<true/>") >= 0)
				return true;
			if (xml.indexOf("<false/>") >= 0)
				return false;
		}
		throw new XMLException("expected true or false: " + xml);
	}

	/**
	 * Parses a document.
	 * @param xml the document text
	 * @param resolver resolves the DTD named in the document, may be null
	 * @param validate whether the document is validated against its DTD;
	 *        when false the DTD is not read at all
	 * @exception XMLException if the document cannot be parsed or is not valid
	 */
	public static Document parse(String xml, EntityResolver resolver, boolean validate) throws XMLException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(validate);
			if (!validate)
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			if (resolver != null)
				builder.setEntityResolver(resolver);
			ErrorCollector collector = new ErrorCollector();
			builder.setErrorHandler(collector);
			Document doc = builder.parse(new InputSource(new StringReader(xml)));
			if (collector.hasExceptions())
				throw collector.firstException();
			return doc;
		}
		catch (Exception e)
		{
			throw new XMLException("cannot parse document: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the text of a DTD that ships as a resource.
	 * @param resClass class the resource name is relative to
	 * @param name resource name
	 * @exception IOException if the resource cannot be read
	 */
	public static String getDTD(Class resClass, String name) throws IOException
	{
		InputStream in = resClass.getResourceAsStream(name);
		if (in == null)
			throw new IOException("resource not found: " + name);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}
}
