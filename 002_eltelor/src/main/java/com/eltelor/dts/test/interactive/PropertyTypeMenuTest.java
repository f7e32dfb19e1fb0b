/*
 * Runs an interactive console menu for creating, deleting, updating and looking up DTS property
 * types on a server. The constructor builds a TermQuery from the given connection and borrows the
 * shared input reader from DTSMenuTest. Each action prompts through that reader, calls one
 * TermQuery method, and prints what comes back. askPropertyType is the single place that gathers
 * every field of a new or target property type, so add and update use the same prompts.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;
import com.eltelor.dts.transfer.PropertyTypeHandler;

import java.io.IOException;

public class PropertyTypeMenuTest extends MenuTest{

  /**
   * Menu labels. Each label sits at the same position as the matching method name in
   * testMainItems, so reordering one array without the other pairs a label with the wrong action.
   */
  private final static String[] mainItems =
       {"add propertyType",
        "delete propertyType",
        "update propertyType",
        "find propertyType by name",
        "find proeprtyType by id",
        "find propertyType by code"
        };

   private final static String[] testMainItems =
       {"addPropertyType",
        "deletePropertyType",
        "updatePropertyType",
        "findPropertyTypeByName",
        "findPropertyTypeById",
        "findPropertyTypeByCode"
        };

   private static int choice;

  private TermQuery server;
  private DTSMenuInput di;

  public String[] getDisplayItems(){return mainItems;}

  public String[] getTestItems(){return testMainItems;}

  public PropertyTypeMenuTest(){}

  /**
   * Sets both server and di. The no-argument constructor sets neither, so action methods only work
   * on an instance built here, after DTSMenuTest.di is set.
   */
  public PropertyTypeMenuTest(final ServerConnection connection) {
     server = TermQuery.createInstance(connection);
     di = DTSMenuTest.di;
     init();
  }

  protected void init(){}

  /**
   * Prompts in a fixed order: name, id, code, namespace, value size, attaches, searchable. Only
   * the first character of the value-size and attaches answers reaches PropertyTypeHandler, so
   * "Integer" acts like "I". An empty answer makes charAt(0) throw. Boolean.valueOf yields true
   * only for "true" in any case, so "yes" becomes false.
   */
  private DTSPropertyType askPropertyType() throws IOException {
    String name = di.getName();
    int id = di.getId();
    String code = di.getCode();
    int namespaceId = di.getNamespaceId();
    String input = di.getInput("enter valueSize (I/S/B)");
    String attaches = di.getInput("enter attaches (C/T)");
    boolean booleanValue = (Boolean.valueOf (di.getInput("enter isWorldSearchable (true/false)"))).booleanValue();
    return new DTSPropertyType(name, id, code, namespaceId,
                               PropertyTypeHandler.getPropertyValueSize(input.charAt(0)),
                               PropertyTypeHandler.getModifiesItemType(attaches.charAt(0)),
                               booleanValue);
  }

  public void addPropertyType() throws Exception {
    DTSPropertyType type = askPropertyType();
    DTSPropertyType addedType = server.addPropertyType(type);
    System.out.println("New Property Type Added: " + addedType.getName());
  }

  public void deletePropertyType() throws Exception
  {
     // The answer is read with getId. Exactly 1 selects a concept property type through
     // getPropertyType. Any other number, such as 2 or 7, selects a term property type.
     System.out.println("For concept press 1 otherwise 2");
     int id = di.getId();
     DTSPropertyType propertyType = null;
     if(id == 1) propertyType = di.getPropertyType();
     else propertyType = di.getTermPropertyType();
     printResult(server.deletePropertyType(propertyType));
  }

  public void updatePropertyType() throws Exception
  {
    DTSPropertyType propertyType = di.getPropertyType();
    System.out.println("updatePropertyType: " );
    DTSPropertyType target = askPropertyType();
    server.updatePropertyType(propertyType, target );
    // Reaching this line means updatePropertyType returned without throwing, so "updated" is
    // printed every time. A failure shows up as the exception, not as "NO CHANGE".
    printResult(true);
  }

  public void findPropertyTypeByName() throws Exception  {
    String name = di.getName();
    int namespaceId = di.getNamespaceId();
    DTSPropertyType result =  server.findPropertyTypeByName(name, namespaceId);
    System.out.println(result);
  }

  public void findPropertyTypeById() throws Exception  {
    int id = di.getId();
    int namespaceId = di.getNamespaceId();
    DTSPropertyType result = server.findPropertyTypeById(id, namespaceId);
    System.out.println(result);
  }

  public void findPropertyTypeByCode() throws Exception  {
    String code= di.getCode();
    int namespaceId = di.getNamespaceId();
    DTSPropertyType result = server.findPropertyTypeByCode(code, namespaceId);
    System.out.println(result);
  }

  private void printResult(boolean changed)
  {
      if (changed) System.out.println("updated");
      else         System.out.println("NO CHANGE");
  }
}
