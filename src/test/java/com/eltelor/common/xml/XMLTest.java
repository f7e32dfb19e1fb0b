/*
 * Checks three XML helpers: boolean result documents, escaping of tag values, and validating
 * parses whose DTD is read through a RedirEntityRes.
 */
package com.eltelor.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class XMLTest
{
	@Test
	public void booleanResults() throws Exception
	{
		assertTrue(XML.createBoolean(XML.buildTrueResult("result.dtd")));
		assertFalse(XML.createBoolean(XML.buildFalseResult("result.dtd")));
		try
		{
			// A well-formed document whose root is neither true nor false must raise XMLException
			// instead of yielding a value.
			XML.createBoolean(XML.createProlog("null", "result.dtd", false) + "<null/>");
			fail("a document without true or false gave a boolean");
		}
		catch (XMLException e)
		{
		}
	}

	@Test
	public void tagValueIsEscapedAndParsesBack() throws Exception
	{
		// The value holds '<', '&' and both kinds of quote, so it parses back unchanged only if
		// asTagValue escapes them.
		String value = "a<b & 'c' \"d\"";
		String doc = XML.createProlog("v", "v.dtd", false) + XML.asTagValue("v", value);
		assertEquals(value, XML.parse(doc, null, false).getDocumentElement().getTextContent());
	}

	@Test
	public void validatingParseReadsDtdThroughResolverByFileName() throws Exception
	{
		RedirEntityRes res = new RedirEntityRes("http://elsewhere.example/util/db/dbconfig.dtd",
			com.eltelor.common.util.db.ParseConfig.class, "dbconfig.dtd");
		// The DOCTYPE address matches the one given to the resolver only in its file name, yet the
		// parse still succeeds.
		String ok = XML.createProlog("DBConfig", "http://eltelor.com/dtd/util/db/dbconfig.dtd", false)
			+ "<DBConfig><property name='a' value='b'/></DBConfig>";
		assertEquals("DBConfig", XML.parse(ok, res, true).getDocumentElement().getNodeName());
		try
		{
			XML.parse(ok.replace("value='b'", ""), res, true);
			fail("an invalid document was accepted");
		}
		catch (XMLException e)
		{
		}
	}
}
