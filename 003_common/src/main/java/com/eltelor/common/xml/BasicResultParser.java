/*
 * SAX parsing base that builds one validating reader in its constructor and registers itself as
 * content and error handler, so subclasses receive the parse events. Strings are parsed in one of
 * two ways: with an entity resolver that redirects a DTD URL to a class resource, or by splicing
 * an inline DTD over the DOCTYPE SYSTEM identifier. File parsing turns external entities on for
 * the duration of the parse. It resolves .xml entities from disk and .dtd entities to a given
 * string, then closes the streams it opened and turns external entities off again.
 */
package com.eltelor.common.xml;

import com.eltelor.common.log4j.Categories;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public abstract class BasicResultParser extends DefaultHandler
	implements ResultParser {

  /**
   * The SAX reader used for parsing
   */
  private XMLReader reader;

  private String exception = null;

  private static final String EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";

  private static final String EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";

  public BasicResultParser() {
	try {
	  // The driver property is set only when it is absent, so a JVM-wide choice made elsewhere is
	  // kept; it is a global system property.
	  if( System.getProperty( "org.xml.sax.driver") == null ) {
		System.setProperty( "org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser" );
		Categories.dataXml().info("System property org.xml.sax.driver not found.  org.apache.xerces.parsers.SAXParser set as default.");
	  }

	  try {
        this.reader = XMLReaderFactory.createXMLReader();
	  }
      catch (Exception ex) {
        // Falls back to constructing the Xerces parser directly when the factory cannot create the
        // configured driver.
        this.reader = new SAXParser();
	    Categories.dataXml().info("Unable to create '" + System.getProperty( "org.xml.sax.driver" ) +
								  " using XMLReaderFactory.  " +
								  "Explicity creating org.apache.xerces.parsers.SAXParser." );
      }

      String validation = "http://xml.org/sax/features/validation";
      reader.setFeature(validation, true);
      reader.setContentHandler(this);
      reader.setErrorHandler(this);
      reader.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
      reader.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);

      String msg = "build parser and it is validating " + reader.getFeature(validation);
      Categories.dataXml().info(msg);
    }
	catch(Exception ex) {
	  // Configuration errors are logged, not thrown, so the object is still built even if the
	  // reader is missing or only partly configured.
	  Categories.dataClient().error("Exception", ex);
    }
  }

  /**
   * Retrieve the XMLReader that has been set up
   */
  protected XMLReader getXMLReader() {
    return this.reader;
  }

  protected void parseResult(InputSource inp, EntityResolver entResolv)
      throws Exception {

    this.reader.setEntityResolver(entResolv);
    this.reader.parse(inp);
  }

  public void parseResult(String xmlres, Class resourceClass, String dtdUrlString, String dtdFilenameString)
      throws Exception {

    this.parseResult(new InputSource(new StringReader(xmlres)),
        new RedirEntityRes(dtdUrlString, resourceClass, dtdFilenameString));

  }

  public void parseString(String xmlString, String dtdString) throws SAXException,IOException {
	  
	  //replace the SYSTEM identifier of the DOCTYPE with the inline dtd
      String processString = "";
      int dtdEnd = 0;

      // Example: for <!DOCTYPE r SYSTEM "r.dtd"><r/> the text from SYSTEM up to the first
      // following '>' is replaced, giving <!DOCTYPE r  [dtd]><r/>. If SYSTEM is absent or at index
      // 0, the string is parsed unchanged. The search finds the first SYSTEM anywhere in the text.
      int systemCode = xmlString.indexOf("SYSTEM");
      if (systemCode > 0) {

	    StringBuffer sb = new StringBuffer();
        sb.append( xmlString.substring(0, systemCode) );
        sb.append( " [" + dtdString + "]>" );
        sb.append( xmlString.substring(xmlString.indexOf(">", systemCode) + 1) );
        processString = sb.toString();
      }
      else {
        processString  = xmlString;
      }

      reader.parse(new InputSource(new StringReader(processString)));

  }


  public void parseFile(String filename, final String dtdString) 
  	throws SAXException, IOException {
	
	// Collects the streams opened by both the main parse and the resolver, so the finally block
	// can close them all.
	final List opened = new ArrayList();
	reader.setEntityResolver(
		new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				try {
					if (systemId.toUpperCase().endsWith(".XML")) {
						FileInputStream in = new FileInputStream(systemId);
						opened.add(in);
						return new InputSource(in);
					}
					else if (systemId.toUpperCase().endsWith(".DTD")) {
						return new InputSource(new StringReader(dtdString));
					}
					else {
						// Returning null lets the reader resolve other system IDs itself.
						return null;
					}
				}
				catch (Exception ex) {
			  	  Categories.dataClient().error("Exception", ex);
			  	  return null;
				}
			}
		}
	);
	// External entities must be on for the resolver to be consulted; the finally block turns them
	// off again whether the parse succeeds or throws.
	reader.setFeature(EXTERNAL_GENERAL_ENTITIES, true);
	reader.setFeature(EXTERNAL_PARAMETER_ENTITIES, true);
	try {
		FileInputStream in = new FileInputStream(filename);
		opened.add(in);
		reader.parse(new InputSource(in));
	}
	finally {
		for (int i = 0; i < opened.size(); i++) {
			try {
				((FileInputStream) opened.get(i)).close();
			}
			catch (IOException e) {
				Categories.dataClient().error("Exception", e);
			}
		}
		reader.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
		reader.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
	}
}

public boolean hasErrors() {
	return false;
}

public String getException() {
  return exception;
  }

}
