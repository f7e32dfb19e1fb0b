/*
 * Captures the text of a roleGroup element as a String on the shared parse stack. Character data
 * is buffered. When roleGroup closes, the buffer becomes the value of the top stack entry, marked
 * End, which RoleHandler later pops and parses as an int. Starts of other elements go to
 * delegateEvent, and their ends go to the handler that DTSHandlerFactory returns for that name.
 */
package com.eltelor.dts.transfer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RoleGroupHandler extends DTSSaxHandler
{
  static final String HANDLER_NAME = "roleGroup";
  private StringBuffer value = new StringBuffer();

  public RoleGroupHandler()
  {
    super();
    // Adds the result DTD to the resolver's catalog, keyed by its system id, together with the DTD
    // class and file name to resolve it with.
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd", 
      com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
  }

  public void characters(char[] ch, int start, int length)
    throws SAXException
  {
    String s = new String(ch, start, length);
    value.append(s);
  }

  public void startElement(String nsURI, String name, String qName,
      Attributes atts) throws SAXException
  {
    if (name.equals(HANDLER_NAME))
    {
      SaxEntry entry = new SaxEntry(name, null, "Start");
      stack.push(entry);

      processSelf(nsURI, name, qName, atts);
    }
    else
    {
      delegateEvent(nsURI, name, qName, atts);
    }
  }

  public void endElement(String nsURI, String name, String qName)
      throws SAXException
  {
    super.endElement(nsURI, name, qName);
    if (name.equals(HANDLER_NAME))
    {
      // The text must be a plain decimal, because RoleHandler applies Integer.parseInt to it;
      // stray whitespace left in the buffer would make that throw.
      SaxEntry handlerNameEntry = (SaxEntry) stack.peek();
      handlerNameEntry.value = value.toString();
      handlerNameEntry.mode = "End";
      
      value.setLength(0);
    }
    else
    {
      DTSHandlerFactory.getHandler(name).endElement(nsURI, name, qName);
    }
  }
}
