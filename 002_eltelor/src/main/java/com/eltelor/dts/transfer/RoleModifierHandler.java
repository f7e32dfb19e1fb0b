/*
 * Captures the text of a roleMod element as a String on the shared parse stack. Character data is
 * appended to a buffer. When roleMod closes, that text becomes the value of the top entry, marked
 * End, and RoleHandler later pops it and maps its first character to a RoleModifier. Other starts
 * go to delegateEvent, and other ends go to the handler that DTSHandlerFactory gives for that
 * name.
 */
package com.eltelor.dts.transfer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RoleModifierHandler extends DTSSaxHandler
{
  static final String HANDLER_NAME = "roleMod";

  /**
   * Gathers text across characters calls and is cleared only when roleMod ends, so all text
   * received since the last clear becomes part of the value.
   */
  private StringBuffer value = new StringBuffer();

  public RoleModifierHandler()
  {
    super();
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
      // Relies on the entry pushed by startElement for roleMod still being on top of the stack.
      SaxEntry roleModifierEntry = (SaxEntry) stack.peek();
      roleModifierEntry.value = value.toString();
      roleModifierEntry.mode = "End";
      
      // Clearing here keeps one modifier's text out of the next.
      value.setLength(0);
    }
    else
    {
      DTSHandlerFactory.getHandler(name).endElement(nsURI, name, qName);
    }
  }

  
}
