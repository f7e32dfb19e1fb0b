package com.eltelor.dts.util;

import static org.junit.Assert.assertEquals;

import com.eltelor.common.xml.XML;

import java.util.HashMap;
import java.util.Map;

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
		req.setParameter("name", "a < b & \"c\"");

		DTSRequest back = DTSRequest.getRequest(XML.parse(req.toXML(), null, false));
		assertEquals("fetchConceptCount", back.getRequestType());
		assertEquals(req.getParameterMap(), back.getParameterMap());
	}

	@Test
	public void responseRoundTripWithXStream() throws Exception
	{
		DTSResponse res = new DTSResponse();
		res.setSerializer("xstream");
		Map value = new HashMap();
		value.put("count", new Long(42));
		value.put("text", "<a> & ]] \"b\"");
		res.setValue(value);

		DTSResponse back = DTSResponse.getResponse(XML.parse(res.toXML(), null, false));
		Map got = (Map) back.getValue();
		assertEquals(new Long(42), got.get("count"));
		assertEquals("<a> & ]] \"b\"", got.get("text"));
	}
}
