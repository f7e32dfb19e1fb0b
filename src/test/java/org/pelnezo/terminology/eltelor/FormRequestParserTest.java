/*
 * Checks that FormRequestParser decodes a URL-encoded body into name-value pairs, and rejects a
 * body with a missing name, an empty pair, no "=" or a bad percent escape.
 */
package org.pelnezo.terminology.eltelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;
import org.springframework.http.converter.HttpMessageConversionException;

/**
 * Jobs: the pairs of a form-encoded request; a malformed request.
 */
public class FormRequestParserTest {
	private static Map<String, String> parse(String request) throws Exception {
		return new FormRequestParser().getParameters(new ByteArrayInputStream(request.getBytes("UTF-8")));
	}

	@Test
	public void returnsTheNameValuePairs() throws Exception {
		// "+" becomes a space, %28 and %29 become parentheses, an empty value stays "", and the
		// pairs keep their order.
		assertEquals("{conceptName=Skin rash (disorder), depth=2, code=}",
				parse("conceptName=Skin+rash+%28disorder%29&depth=2&code=").toString());
	}

	@Test
	public void failsOnMalformedRequest() throws Exception {
		String[] malformed = { "conceptName", "=value", "a=1&&b=2", "code=%zz" };
		for (int i = 0; i < malformed.length; i++) {
			try {
				parse(malformed[i]);
				// The failure message is the input that was wrongly accepted.
				fail(malformed[i]);
			} catch (HttpMessageConversionException e) {
			}
		}
	}
}
