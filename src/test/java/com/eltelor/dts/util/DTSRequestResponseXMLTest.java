/*
 * Checks that a DTSRequest survives toXML, XML.parse and getRequest. It also checks that a
 * DTSResponse using the xstream serializer survives toXML, XML.parse and getResponse. A third test
 * checks that a message holding java.beans XML is rejected with a TransformerException and has no
 * effect.
 */
package com.eltelor.dts.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltelor.common.xml.XML;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.junit.Test;

/**
 * Job: a DTSRequest and a DTSResponse go through their XML form and come back equal.
 */
public class DTSRequestResponseXMLTest
{
	@Test
	public void requestRoundTrip() throws Exception
	{
		DTSRequest req = new DTSRequest();
		req.setRequestType("fetchConceptCount");
		req.setParameter("subsetId", new Integer(7));
		// Holds characters that XML must escape: <, & and a double quote.
		req.setParameter("name", "a < b & \"c\"");

		DTSRequest back = DTSRequest.getRequest(XML.parse(req.toXML(), null, false));
		assertEquals("fetchConceptCount", back.getRequestType());
		// The maps are compared with equals, so Integer 7 must come back as an Integer, not as a
		// string.
		assertEquals(req.getParameterMap(), back.getParameterMap());
	}

	@Test
	public void requestNamingAnotherClassIsRefusedUnread() throws Exception
	{
		File file = File.createTempFile("refused", ".txt");
		// createTempFile gives a unique path, and deleting the file at once leaves that path
		// absent.
		file.delete();
		// In java.beans XML form, this message would create the file at that path if it were
		// decoded.
		String bean = "<java><object class=\"java.io.File\"><string>" + file.getPath()
				+ "</string><void method=\"createNewFile\"/></object></java>";
		Exception refused = null;
		try
		{
			DTSRequest.getRequest(XML.parse("<processDTSRequest><serializer>default</serializer><message>"
					+ XML.asCdata(bean) + "</message></processDTSRequest>", null, false));
		}
		catch (Exception e)
		{
			refused = e;
		}
		// delete returns false only if nothing exists at the path, which shows the message was
		// never decoded.
		assertFalse(file.delete());
		assertTrue(refused instanceof TransformerException);
	}

	@Test
	public void responseRoundTripWithXStream() throws Exception
	{
		DTSResponse res = new DTSResponse();
		res.setSerializer("xstream");
		Map value = new HashMap();
		value.put("count", new Long(42));
		// Besides escaped characters, the text holds "]]", part of the sequence that closes a
		// CDATA section.
		value.put("text", "<a> & ]] \"b\"");
		res.setValue(value);

		DTSResponse back = DTSResponse.getResponse(XML.parse(res.toXML(), null, false));
		Map got = (Map) back.getValue();
		// The check expects a Long, so the number's type must survive the round trip, not just its
		// value.
		assertEquals(new Long(42), got.get("count"));
		assertEquals("<a> & ]] \"b\"", got.get("text"));
	}
}
