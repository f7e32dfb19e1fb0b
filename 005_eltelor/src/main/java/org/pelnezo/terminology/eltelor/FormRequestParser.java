/*
 * Buffers the whole body, decodes it as UTF-8 and URL-decodes each name and value into a map that
 * keeps request order, so a repeated name keeps its first position but takes its last value. Every
 * failure, whether in reading, decoding or a bad pair, leaves as HttpMessageConversionException.
 */
package org.pelnezo.terminology.eltelor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.converter.HttpMessageConversionException;

/**
 * Reads the parameters of a form-encoded request (application/x-www-form-urlencoded, UTF-8):
 * name=value pairs joined by '&amp;', for example <code>code=C1234&amp;depth=2</code>. An empty
 * request has no parameters; a pair without '=' or name, or a broken %-escape, is malformed.
 */
public class FormRequestParser implements RequestParser {
	public Map<String, String> getParameters(InputStream requestStream) throws HttpMessageConversionException {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = requestStream.read(buf)) > 0;)
				bytes.write(buf, 0, n);
			String request = bytes.toString("UTF-8");
			if (request.length() == 0)
				return parameters;
			// The limit -1 keeps empty pieces, so a trailing '&' or "&&" gives an empty pair that
			// fails below instead of being dropped.
			String[] pairs = request.split("&", -1);
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				// eq is -1 when there is no '=' and 0 when the name is empty, so both are
				// rejected; an empty value, as in "depth=", is kept as "".
				if (eq < 1)
					throw new HttpMessageConversionException("Not a name=value pair: " + pairs[i]);
				parameters.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
						URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
			}
			return parameters;
		} catch (IllegalArgumentException e) {
			throw new HttpMessageConversionException("Malformed escape in the request", e);
		} catch (UnsupportedEncodingException e) {
			throw new HttpMessageConversionException("UTF-8 is not supported", e);
		} catch (IOException e) {
			throw new HttpMessageConversionException("Unable to read the request", e);
		}
	}
}
