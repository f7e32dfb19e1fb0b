package org.pelnezo.terminology.eltelor;

import java.io.InputStream;
import java.util.Map;

import org.springframework.http.converter.HttpMessageConversionException;

/**
 * Parses incoming Eltelor web service requests.
 * 
 */
public interface RequestParser {
	/**
	 * Parses an input stream and returns the parameter map.
	 * 
	 * @param requestStream
	 *            an input stream containing Eltelor web service request input
	 * @return the name value pairs from an Eltelor web service request
	 * @throws HttpMessageConversionException
	 */
	Map<String, String> getParameters(InputStream requestStream)
			throws HttpMessageConversionException;
}
