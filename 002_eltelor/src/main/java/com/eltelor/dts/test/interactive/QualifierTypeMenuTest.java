/*
 * Runs an interactive console menu for maintaining qualifier types on a DTS server. It can add,
 * delete, update and find them by name, id or code, and list them by the kind of item they
 * qualify. The kinds are concept property (CP), term property (TP), concept association (CA) and
 * term association (TA), either across all namespaces or for one namespace. Each action reads its
 * input through the DTSMenuInput shared from DTSMenuTest, makes one TermQuery call, and prints the
 * result. Listing actions print each type followed by its getQualifies value.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;
import com.eltelor.dts.transfer.QualifierTypeHandler;

import java.io.IOException;

public class QualifierTypeMenuTest extends MenuTest{

  private final static String[] mainItems =
       {"add qualifierType",
        "delete qualifierType",
        "update qualifierType",
        "find qualifierType by name",
        "find qualifierType by id",
        "find qualifierType by code",
        "find all",
        "find all CP",
        "find all TP",
        "find CP by namespaceId",
        "find TP by namespaceId",
        "find all CA",
        "find all TA",
        "find CA by namespaceId",
        "find TA by namespaceId"};

   /**
    * Method names, kept in the same order as the labels in mainItems. For example, position 9,
    * "find CP by namespaceId", pairs with findCPByNamespace. Adding a menu entry needs a label, a
    * name here and a public method with that name.
    */
   private final static String[] testMainItems =
       {"addQualifierType",
        "deleteQualifierType",
        "updateQualifierType",
        "findQualifierTypeByName",
        "findQualifierTypeById",
        "findQualifierTypeByCode",
        "findAll",
        "findAllCP",
        "findAllTP",
        "findCPByNamespace",
        "findTPByNamespace",
        "findAllCA",
        "findAllTA",
        "findCAByNamespace",
        "findTAByNamespace"};

   private static int choice;

  private TermQuery server;
  private DTSMenuInput di;

  public String[] getDisplayItems(){return mainItems;}

  public String[] getTestItems(){return testMainItems;}

  public QualifierTypeMenuTest(){}

  /**
   * Sets both server and di. The no-argument constructor leaves them unset, so only instances
   * built here can run the actions.
   */
  public QualifierTypeMenuTest(final ServerConnection connection) {
     server = TermQuery.createInstance(connection);
     di = DTSMenuTest.di;
     init();
  }

  protected void init(){}

  private QualifierType askQualifierType() throws IOException {
    String name = di.getName();
    int id = di.getId();
    String code = di.getCode();
    int namespaceId = di.getNamespaceId();
    // The whole answer goes to QualifierTypeHandler, which maps codes such as CA or TP to a
    // QualifiesItemType. Unlike the property type prompts, this one does not truncate the answer
    // to one character.
    QualifiesItemType qualifiesItemType = QualifierTypeHandler.getQualifiesItemType(di.getInput("enter qualifier (CA/TA/CP/TP)"));
    return new QualifierType(name, id, code, namespaceId, qualifiesItemType);
  }

  public void addQualifierType() throws Exception {
    QualifierType type = askQualifierType();
    QualifierType addedType = server.addQualifierType(type);
    System.out.println("Qualifier Type Added: " + addedType.getName());
  }

  public void deleteQualifierType() throws Exception
  {
     QualifierType qualifierType = di.getQualifierType();
    // The boolean returned by deleteQualifierType picks the message, so a delete that changed
    // nothing prints "NO CHANGE".
    printResult(server.deleteQualifierType(qualifierType));
  }

  public void updateQualifierType() throws Exception
  {
    System.out.println("source: (to be updated) " );
    // The source is chosen as an existing qualifier type through di. The target is then typed in
    // full by askQualifierType, so every field must be re-entered, including the ones that stay
    // the same.
    QualifierType qualifierType = di.getQualifierType();
    System.out.println("target: " );
    QualifierType target = askQualifierType();
    // The name printed comes from the object the server returns, not from the typed target, so it
    // shows what was actually stored.
    QualifierType updatedType = server.updateQualifierType(qualifierType, target);
    System.out.println("Updated Qualifier Type: " + updatedType.getName());
  }

  public void findQualifierTypeByName() throws Exception  {
    String name = di.getName();
    int namespaceId = di.getNamespaceId();
    QualifierType result =  server.findQualifierTypeByName(name, namespaceId);
    System.out.println(result);
  }

  public void findQualifierTypeById() throws Exception  {
    int id = di.getId();
    int namespaceId = di.getNamespaceId();
    QualifierType result = server.findQualifierTypeById(id, namespaceId);
    System.out.println(result);
  }

  public void findQualifierTypeByCode() throws Exception  {
    String code= di.getCode();
    int namespaceId = di.getNamespaceId();
    QualifierType result = server.findQualifierTypeByCode(code, namespaceId);
    System.out.println(result);
  }

  /**
   * Lists every qualifier type regardless of namespace or kind. An empty array prints nothing.
   */
  public void findAll() throws Exception  {
    QualifierType[] types= server.getAllQualifierTypes();
    for (int i=0; i< types.length; i++)
      System.out.println(types[i] + " " + types[i].getQualifies());
  }

  public void findAllCP() throws Exception  {
    // The CP and TP methods ask the server for qualifiers of concept and term properties. The CA
    // and TA methods below ask for those of concept and term associations.
    QualifierType[] types= server.getAllConceptPropertyQualifierTypes();
    for (int i=0; i< types.length; i++)
      System.out.println(types[i] + " " + types[i].getQualifies());
  }

  public void findAllTP() throws Exception  {
    QualifierType[] types= server.getAllTermPropertyQualifierTypes();
    for (int i=0; i< types.length; i++)
      System.out.println(types[i] + " " + types[i].getQualifies());
  }

  public void findCPByNamespace() throws Exception  {
    // Only one namespace id is read, so results are limited to that namespace. The same pattern
    // holds for TP, CA and TA.
    int namespaceId = di.getNamespaceId();
    QualifierType[] types= server.getConceptPropertyQualifierTypes(namespaceId);
    for (int i=0; i< types.length; i++)
      System.out.println(types[i] + " " + types[i].getQualifies());
  }

  public void findTPByNamespace() throws Exception  {
    int namespaceId = di.getNamespaceId();
    QualifierType[] types= server.getTermPropertyQualifierTypes(namespaceId);
    for (int i=0; i< types.length; i++)
      System.out.println(types[i] + " " + types[i].getQualifies());
  }

  public void findAllCA() throws Exception  {
    QualifierType[] types= server.getAllConceptAssociationQualifierTypes();
    for (int i=0; i< types.length; i++)
      System.out.println(types[i] + " " + types[i].getQualifies());
  }

  public void findAllTA() throws Exception  {
    QualifierType[] types= server.getAllTermAssociationQualifierTypes();
    for (int i=0; i< types.length; i++)
      System.out.println(types[i] + " " + types[i].getQualifies());
  }

  public void findCAByNamespace() throws Exception  {
    int namespaceId = di.getNamespaceId();
    QualifierType[] types= server.getConceptAssociationQualifierTypes(namespaceId);
    for (int i=0; i< types.length; i++)
      System.out.println(types[i] + " " + types[i].getQualifies());
  }

  public void findTAByNamespace() throws Exception  {
    int namespaceId = di.getNamespaceId();
    QualifierType[] types= server.getTermAssociationQualifierTypes(namespaceId);
    for (int i=0; i< types.length; i++)
      System.out.println(types[i] + " " + types[i].getQualifies());
  }

  /**
   * Used only by deleteQualifierType here. "updated" is printed for a successful delete as well.
   */
  private void printResult(boolean changed)
  {
      if (changed) System.out.println("updated");
      else         System.out.println("NO CHANGE");
  }
}
