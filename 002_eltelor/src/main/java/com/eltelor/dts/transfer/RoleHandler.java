/*
 * Turns a role element into a DTSRole during a SAX parse. The code expects each child element to
 * leave one SaxEntry on the shared stack. When role closes, it pops those entries in reverse
 * order: role group, concept, role type, then role modifier. It converts the modifier's first
 * character with getRoleModifier and records all four values in the role's own DTSRoleEntry and in
 * a new DTSRole set as targetObject.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.RoleModifier;
import com.eltelor.dts.client.concept.OntylogConcept;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RoleHandler extends DTSSaxHandler
{
  static final String HANDLER_NAME = "role";

  DTSRoleEntry roleEntry;

  public RoleHandler()
  {
    super();
    handlerName = HANDLER_NAME;

    // Each call keys a DTD system id to a file name under the given DTD class, so that all six
    // DTDs role XML may reference can be resolved.
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd", 
      com.eltelor.dts.dtd.common.DTD.class, "property.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd", 
      com.eltelor.dts.dtd.common.DTD.class, "roletype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd", 
      com.eltelor.dts.dtd.common.DTD.class, "dtsconcept.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/associationtype.dtd", 
      com.eltelor.dts.dtd.common.DTD.class, "associationtype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd", 
      com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/term.dtd", 
      com.eltelor.dts.dtd.common.DTD.class, "term.dtd");
  }

  protected void init()
  {
  }

  public void startElement(String nsURI, String name, String qName,
      Attributes atts) throws SAXException
  {
    if (name.equals(HANDLER_NAME))
    {
      SaxEntry entry = new SaxEntry(name, null, "Start");

      // A fresh DTSRoleEntry is made for each role and kept both on the stack entry and in
      // roleEntry, where setMode writes.
      roleEntry = new DTSRoleEntry();
      entry.value = roleEntry;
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
      // child entries come off the stack in reverse order of their elements
      SaxEntry roleGroupEntry = (SaxEntry) stack.pop();
      // Throws NumberFormatException if the roleGroup text is not a plain integer; for example, "
      // 2" with a leading space fails.
      int roleGroup = Integer.parseInt((String) roleGroupEntry.value);

      SaxEntry conceptEntry = (SaxEntry) stack.pop();
      OntylogConcept concept = (OntylogConcept) conceptEntry.value;

      SaxEntry roleTypeEntry = (SaxEntry) stack.pop();
      DTSRoleType roleType = (DTSRoleType) roleTypeEntry.value;

      SaxEntry roleModEntry = (SaxEntry) stack.pop();
      String roleModString = (String) roleModEntry.value;
      // Only the first character counts, so "12" is read as '1' and maps to ALL; an empty string
      // throws StringIndexOutOfBoundsException.
      char roleModChar = roleModString.charAt(0);
      RoleModifier roleModifier = getRoleModifier(roleModChar);

      // The role's own Start entry stays on the stack, now holding the filled DTSRoleEntry and
      // marked End.
      SaxEntry roleEntryReturn = (SaxEntry) stack.peek();
      DTSRoleEntry entry = (DTSRoleEntry) roleEntryReturn.value;
      entry.roleModifier = roleModifier;
      entry.roleType = roleType;
      entry.concept = concept;
      entry.roleGroup = roleGroup;
      roleEntryReturn.mode = "End";
      
      // targetObject gets a separate DTSRole built from the same four values.
      targetObject = new DTSRole(roleType, concept, roleModifier, roleGroup);
    }
    else
    {
      DTSHandlerFactory.getHandler(name).endElement(nsURI, name, qName);
    }
  }

  /**
   * Writes to the entry of the most recent role start; before any role has started, roleEntry is
   * null and this throws NullPointerException.
   */
  public void setMode(String mode)
  {
    roleEntry.mode = mode;
  }

  public static Object getObject(String xmlString) throws XMLException
  {
    return getObject(xmlString, HANDLER_NAME);
  }

  /**
   * Reads the file named by args[0], prints it, parses one role from it and prints that role's
   * name and concept.
   */
  public static void main(String[] args) throws Exception
  {
    java.io.BufferedReader br = new java.io.BufferedReader(
        new java.io.InputStreamReader(new java.io.FileInputStream(
            args[0])));

    String data = "";
    String line = null;
    Object obj = null;
    while ((line = br.readLine()) != null)
      data += line + "\n";
    br.close();
    System.out.println(data);

    long start = System.currentTimeMillis();
    obj = getObject(data);
    long end = System.currentTimeMillis();

    DTSRole role = (DTSRole) obj;
    System.out.println(role.getName() + " " + role.getConcept());
  }

  /**
   * Maps the digits '1' to '9' in order to ALL, SOME, POSS, NOTALL, NOTSOME, SOMENOT, ALLNOT,
   * SOMEOR and ALLOR; '0' or any non-digit throws IllegalArgumentException.
   */
  private RoleModifier getRoleModifier(char roleModifierIdChar)
      throws IllegalArgumentException
  {
    if (roleModifierIdChar == '1')
      return RoleModifier.ALL;
    else if (roleModifierIdChar == '2')
      return RoleModifier.SOME;
    else if (roleModifierIdChar == '3')
      return RoleModifier.POSS;
    else if (roleModifierIdChar == '4')
      return RoleModifier.NOTALL;
    else if (roleModifierIdChar == '5')
      return RoleModifier.NOTSOME;
    else if (roleModifierIdChar == '6')
      return RoleModifier.SOMENOT;
    else if (roleModifierIdChar == '7')
      return RoleModifier.ALLNOT;
    else if (roleModifierIdChar == '8')
      return RoleModifier.SOMEOR;
    else if (roleModifierIdChar == '9')
      return RoleModifier.ALLOR;
    else
      throw new IllegalArgumentException(
        "Invalid role modifier ID:  " + roleModifierIdChar);
  }

  /**
   * Holds the parsed parts of one role on its stack entry; mode is set only through setMode.
   */
  protected static class DTSRoleEntry
  {
    public RoleModifier roleModifier;
    public DTSRoleType roleType;
    public OntylogConcept concept;
    public int roleGroup;
    public String mode;
  }
}
