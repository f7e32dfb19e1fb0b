package com.eltelor.common.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * SAX error handler that keeps errors and fatal errors so that the caller can
 * throw them after the parse; warnings are ignored.
 */
public class ErrorCollector implements ErrorHandler
{
	private List exceptions = new ArrayList();

	public void warning(SAXParseException e)
	{
	}

	public void error(SAXParseException e)
	{
		exceptions.add(e);
	}

	public void fatalError(SAXParseException e) throws SAXParseException
	{
		exceptions.add(e);
		throw e;
	}

	public boolean hasExceptions()
	{
		return !exceptions.isEmpty();
	}

	/**
	 * @return the first error collected, or null
	 */
	public SAXParseException firstException()
	{
		return exceptions.isEmpty() ? null : (SAXParseException) exceptions.get(0);
	}
}
