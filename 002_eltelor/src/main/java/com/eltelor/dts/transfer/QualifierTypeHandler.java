/*
 * Builds QualifierType objects from qualifierType XML during a SAX parse. Unlike the other
 * handlers here, startElement pushes a Start entry for every element, not just its own. For
 * qualifierType it also creates a QualifierTypeEntry, which setQualifies fills in. When
 * qualifierType closes, that entry's Start record is swapped on the stack for an End record
 * holding the finished QualifierType, whose qualifies code is converted by getQualifiesItemType.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QualifierTypeHandler extends DTSSaxHandler
{
  static final String HANDLER_NAME = "qualifierType";
  static final String NAMES = "qualifierTypes";

  private QualifierTypeEntry entry;

  public QualifierTypeHandler()
  {
    super();

    handlerName = HANDLER_NAME;
  }

  /**
   * Requires a qualifierType start to have run first; before that, entry is null and this throws
   * NullPointerException.
   */
  public void setQualifies(String value)
  {
    entry.qualifies = value;
  }

  public void startElement(String nsURI, String name, String qName,
      Attributes atts) throws SAXException
  {
    // Every element, own or delegated, gets an entry here, so the stack grows by one for each
    // start tag this handler sees.
    SaxEntry entry = new SaxEntry(name, null, "Start");
    stack.push(entry);

    if (name.equals(HANDLER_NAME))
    {
      // The same QualifierTypeEntry is held in three places: the stack entry, this.entry for
      // setQualifies, and the inherited dtsObjectEntry field.
      this.entry = new QualifierTypeEntry();
      entry.value = this.entry;
      dtsObjectEntry = this.entry;
      processSelf(nsURI, name, qName, atts);
    }
    else 
      delegateEvent(nsURI, name, qName, atts);
  }

  public void endElement(String nsURI, String name, String qName)
    throws SAXException
  {
    super.endElement(nsURI, name, qName);
    if (name.equals(NAMES))
      endElements(NAMES, new QualifierType[0]);
    else if (name.equals(HANDLER_NAME))
    {
      // Assumes the top entry is the Start entry pushed for this qualifierType, because its value
      // is cast to QualifierTypeEntry.
      SaxEntry qualifierTypeEntry = (SaxEntry) stack.pop();
      QualifierTypeEntry qualifierEntry = 
        (QualifierTypeEntry) qualifierTypeEntry.value;

      targetObject = new QualifierType(qualifierEntry.name, 
        qualifierEntry.id, qualifierEntry.code, qualifierEntry.namespaceId,
        getQualifiesItemType(qualifierEntry.qualifies));

      // Pushing an End entry with the built object takes the place of the popped Start entry, so
      // the stack depth is unchanged.
      stack.push(new SaxEntry(HANDLER_NAME, targetObject, "End"));
    }
  }

  /**
   * Matching is exact and case-sensitive: "CP" gives CONCEPT_PROPERTY, while "cp" or any unknown
   * code throws IllegalArgumentException, and a null code throws NullPointerException from equals.
   */
  public static QualifiesItemType getQualifiesItemType(String qualifiesItemTypeCode)
    throws IllegalArgumentException
  {
    if (qualifiesItemTypeCode.equals("CA"))
      return QualifiesItemType.CONCEPT_ASSOCIATION;
    else if (qualifiesItemTypeCode.equals("TA"))
      return QualifiesItemType.TERM_ASSOCIATION;
    else if (qualifiesItemTypeCode.equals("CP"))
      return QualifiesItemType.CONCEPT_PROPERTY;
    else if (qualifiesItemTypeCode.equals("TP"))
      return QualifiesItemType.TERM_PROPERTY;
    else
      throw new IllegalArgumentException(
        "Invalid qualifies item type code:  " +
        qualifiesItemTypeCode);
  }

  /**
   * A null parse result becomes an empty QualifierType array instead of null.
   */
  public static Object getObjects(String xmlString)
    throws XMLException
  {
    Object o = getObject(xmlString, HANDLER_NAME);
    if (o == null)
      return new QualifierType [0];
    else
      return o;
  }

  public static Object getObject(String xmlString)
    throws XMLException
  {
    return getObject(xmlString, HANDLER_NAME);
  }

  /**
   * Reads the file named by args[0] and prints it. It then parses the text as a list when the name
   * ends in s.xml, and as one QualifierType otherwise.
   */
  public static void main(String [] args) throws Exception
  {
    java.io.BufferedReader br =
      new java.io.BufferedReader(
        new java.io.InputStreamReader(
          new java.io.FileInputStream(
            args[0])));

    String data = "";
    String line = null;
    Object obj = null;
    while((line = br.readLine()) != null)
      data += line + "\n";
    br.close();
    System.out.println(data);

    if (args[0].endsWith("s.xml"))
    {
      long start = System.currentTimeMillis();
      obj = getObjects(data);
      long end = System.currentTimeMillis();
      QualifierType [] qualifierTypes = (QualifierType []) obj;

      for(int i=0; i<qualifierTypes.length; i++)
        System.out.println(qualifierTypes[i]);
    }
    else
    {
      long start = System.currentTimeMillis();
      obj = getObject(data);
      long end = System.currentTimeMillis();

      QualifierType qualifierType = (QualifierType) obj;
      System.out.println(qualifierType);
    }
  }

  static class QualifierTypeEntry extends DTSObjectEntry
  {
    public String qualifies;
  }
}
