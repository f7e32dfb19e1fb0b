package com.eltelor.apelonserver.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.EntityResolver;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base of the SAX (1) handlers that read XML files: subclasses override the HandlerBase
 * callbacks (startElement(String, AttributeList) and the like) and call parseFile.
 */
public abstract class BasicSaxHandler extends HandlerBase
{
	/**
	 * Parses a file, validating it against a DTD given as text; the DTD the file names is
	 * replaced by it.
	 */
	public void parseFile(String fileName, final String dtd) throws SAXException, IOException
	{
		SAXParser parser = new SAXParser();
		parser.setFeature("http://xml.org/sax/features/validation", true);
		parser.setDocumentHandler(this);
		parser.setErrorHandler(this);
		parser.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId)
			{
				return new InputSource(new StringReader(dtd));
			}
		});
		FileInputStream in = new FileInputStream(fileName);
		try {
			parser.parse(new InputSource(in));
		}
		finally {
			in.close();
		}
	}
}
