/*
 * Rebuilds DTSQualifier objects from qualifier XML during a SAX parse, keeping partial results as
 * SaxEntry records on the stack inherited from DTSSaxHandler. Elements named qualifierValue,
 * qualifier or qualifiers are handled here; any other start goes to delegateEvent and any other
 * end to currentHandler. The text of a qualifierValue is gathered in a buffer and left as a String
 * on its stack entry. When the qualifier closes, that String and the QualifierType entry below it
 * are popped and combined with an optional Boolean local-addition flag held on the qualifier's own
 * entry.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.QualifierType;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QualifierHandler extends DTSSaxHandler
{
  protected static String HANDLER_NAME = "qualifier";
  protected static String NAMES = "qualifiers";
  protected static String VALUE_HANDLER_NAME = "qualifierValue";

  /**
   * Collects character data across characters calls and is reset only when a qualifierValue ends,
   * so all text received since the last reset ends up in the value.
   */
  private StringBuffer value = new StringBuffer();
  private DTSQualifierEntry entry;

  public QualifierHandler()
  {
    super();
    handlerName = HANDLER_NAME;
  }

  public void characters(char[] ch, int start, int length)
    throws SAXException
  {
    String s = new String(ch, start, length);
    value.append(s);
  }  
  
  /**
   * Stores the flag on whichever entry is on top of the stack; endElement later reads it from the
   * qualifier's own entry, so this must run while that entry is on top. Boolean.valueOf gives
   * false for null and for any string other than a case-insensitive "true".
   */
  public void setIsLocalAddition(String booleanStringRep)
  {
    ((DTSSaxHandler.SaxEntry) stack.peek()).value =
      Boolean.valueOf(booleanStringRep);
  }

  public void startElement(String nsURI, String name, String qName,
    Attributes atts) throws SAXException
  {
    // Each of the three own element names gets a Start entry with no value before processSelf
    // runs; endElement relies on these entries being in place.
    if (name.equals(VALUE_HANDLER_NAME) || name.equals(HANDLER_NAME) ||
      name.equals(NAMES))
    {
      SaxEntry entry = new SaxEntry(name, null, "Start");
      stack.push(entry);

      processSelf(nsURI, name, qName, atts);
    }
    else
      delegateEvent(nsURI, name, qName, atts);
  }

  public void endElement(String nsURI, String name, String qName)
    throws SAXException
  {
    super.endElement(nsURI, name, qName);

    // A null element discards the target object and pops one entry.
    if (name.equals("null"))
    {
      targetObject = null;
      stack.pop();
    }
    else if (name.equals(NAMES))
      endElements(NAMES, new DTSQualifier[0]);
    else if (name.equals(HANDLER_NAME))
    {
      // Entries come off in reverse element order: the top holds the qualifierValue text and the
      // one below it holds the QualifierType.
      SaxEntry isLocalAdditionEntry = (SaxEntry) stack.pop();
      String qualifierValue = (String) isLocalAdditionEntry.value;

      SaxEntry qualifierTypeEntry = (SaxEntry) stack.pop();
      QualifierType qualifierType = (QualifierType) qualifierTypeEntry.value;
      
      DTSQualifier qualifier = new DTSQualifier(qualifierType, qualifierValue);
      // The qualifier's own Start entry stays on the stack; a null value there means no flag was
      // set, so local addition defaults to false.
      SaxEntry isLocal = (SaxEntry) stack.peek();
      if (isLocal.value == null)
      {
        qualifier.setLocalAddition(false);
      }
      else
      {
        qualifier.setLocalAddition(((Boolean) isLocal.value).booleanValue());
      }
      targetObject = qualifier;
      
      // The finished qualifier replaces the flag in this entry, so the result stays on the stack,
      // marked End.
      isLocal.value = targetObject;
      isLocal.mode = "End";
    }
    else if (name.equals(VALUE_HANDLER_NAME))
    {
      SaxEntry entry = (SaxEntry) stack.peek();

      entry.value = value.toString();
      entry.mode = "End";
      
      // Clearing the buffer keeps this value's text out of the next qualifierValue.
      value.setLength(0);
    }
    else
      currentHandler.endElement(nsURI, name, qName);
  }

  static class DTSQualifierEntry
  {
    public QualifierType qualifierType;
    public String value;
  }

  public static Object getObject(String xmlString)
    throws XMLException
  {
    return getObject(xmlString, HANDLER_NAME);
  }

  /**
   * A null parse result becomes an empty array, so callers that cast to DTSQualifier[] get length
   * zero rather than null.
   */
  public static Object getObjects(String xmlString)
    throws XMLException
  {
    Object o = getObject(xmlString, HANDLER_NAME);
    if (o == null)
      return new DTSQualifier[0];
    else
      return o;
  }

  public static void printDTSQualifier(DTSQualifier qualifier)
  {
    System.out.println("qualifier: " + qualifier + " qualifierValue: " +
      qualifier.getValue() + " isLocalAddition: " + qualifier.isLocalAddition());
  }

  /**
   * Reads the file named by args[0] into one newline-joined string and prints it. It then parses
   * the string as a list when the name ends in s.xml, and as a single qualifier otherwise.
   */
  public static void main(String[] args) throws Exception
  {
    BufferedReader br = new BufferedReader(
      new InputStreamReader(new FileInputStream(args[0])));

    String data = "";
    String line = null;
    Object obj = null;
    while ((line = br.readLine()) != null)
      data += line + "\n";
    br.close();
    System.out.println(data);

    if (args[0].endsWith("s.xml"))
    {
      long start = System.currentTimeMillis();
      obj = getObjects(data);
      long end = System.currentTimeMillis();

      DTSQualifier[] qualifiers = (DTSQualifier[]) obj;

      for (int i = 0; i < qualifiers.length; i++)
        printDTSQualifier(qualifiers[i]);
    }
    else
    {
      long start = System.currentTimeMillis();
      obj = getObject(data);
      long end = System.currentTimeMillis();

      printDTSQualifier((DTSQualifier) obj);
    }
  }
}
