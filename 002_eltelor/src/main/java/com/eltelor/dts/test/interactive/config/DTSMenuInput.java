/*
 * Reads console answers for an interactive menu test and turns them into DTS client objects by
 * looking them up on a server. The constructor builds four query objects from one
 * ServerConnection, and every prompt goes through getInput, which prints a message and reads one
 * line from the reader. The higher-level helpers chain the simple prompts: a name is always asked
 * before its namespace id, and an association asks for its from, type and to parts in that order.
 * The choice menus print numbered lists starting at 1 and index the fetched array with the chosen
 * number minus one.
 */
package com.eltelor.dts.test.interactive.config;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.DTSConceptQuery;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.test.interactive.MenuTest;

import java.io.BufferedReader;
import java.io.IOException;

public class DTSMenuInput {

  /**
   * Taken from MenuTest.getReader() when the object is created; every prompt in this class reads
   * its answer from here.
   */
  BufferedReader in = MenuTest.getReader();
  private AssociationQuery assocQuery;
  private DTSConceptQuery dtsConceptQuery;
  private TermQuery termQuery;
  private NamespaceQuery namespaceQuery;

  /**
   * All four query objects are created from the same connection, so every lookup goes to the same
   * server.
   */
  public DTSMenuInput(ServerConnection conn) {
    assocQuery = AssociationQuery.createInstance(conn);
    dtsConceptQuery = DTSConceptQuery.createInstance(conn);
    termQuery = TermQuery.createInstance(conn);
    namespaceQuery = NamespaceQuery.createInstance(conn);
  }

  public String getInput(String msg) throws IOException {
    System.out.println(msg);
    String input = in.readLine();

    // A null line (end of input) and an empty line both count as no answer.
    if(input == null || input.length() == 0) {
      return null;
    }

    // Any answer whose first character is '0' means skip, so "0" and also "05" return null.
    if(input.charAt(0) == '0') {
      return null;
    }
    return input;
  }

  public String getName() throws IOException {
    return(getInput("enter name"));
  }

  public String getPrependName() throws IOException {
    return(getInput("enter prepend name"));
  }

  /**
   * A skipped answer gives 0. Text that is not a number makes Integer.parseInt throw
   * NumberFormatException, and that exception reaches the caller.
   */
  public int getStartNum() throws IOException {
    String input = getInput("enter start number");
    int num = 0;
    if(input == null) {
      return num;
    }
    num = Integer.parseInt(input);
    return num;
  }

  public int getEndNum() throws IOException {
    String input = getInput("enter end number");
    int num = 0;
    if(input == null) {
      return num;
    }
    num = Integer.parseInt(input);
    return num;
  }

  public String getCode() throws IOException {
    return(getInput("enter code"));
  }

  /**
   * A skipped answer gives -1 rather than 0, so typing "0" here yields -1.
   */
  public int getId() throws IOException {
    String input = getInput("enter id");
    int id = -1;
    if(input == null) {
      return id;
    }
    id = Integer.parseInt(input);
    return id;
  }

  public int getNamespaceId() throws IOException {
    String input = getInput("enter namespaceId");
    int id = -1;
    if(input == null) {
      return id;
    }
    id = Integer.parseInt(input);
    return id;
  }

  //helper methods
  public DTSConcept getDTSConceptByName() throws Exception {
    // The name is read before the namespace id. If the name is skipped, null is still passed to
    // the query.
    String name = getName();
    int namespaceId = getNamespaceId();
    return dtsConceptQuery.findConceptByName(
        name,
        namespaceId,
        ConceptAttributeSetDescriptor.ALL_ATTRIBUTES );
  }

  public Term getTermByName() throws Exception {
    String name = getName();
    int namespaceId = getNamespaceId();
    Term[] terms = termQuery.findTermsByName(
        name,
        namespaceId,
        TermAttributeSetDescriptor.ALL_ATTRIBUTES);
    // No match gives null. When several terms share the name, only the first element of the array
    // is returned.
    if(terms.length == 0) {
      return null;
    }
    return terms[0];
  }

  public AssociationType getAssociationTypeByName() throws Exception {
    String name = getName();
    int namespaceId = getNamespaceId();
    AssociationType assocType = assocQuery.findAssociationTypeByName(name, namespaceId);
    return assocType;
  }

  public ConceptAssociation getConceptAssociation() throws Exception {
    // Each label is printed before its lookup so the user knows which of the three name/namespace
    // prompt pairs is being asked.
    System.out.println("FromConcept");
    DTSConcept fromConcept = getDTSConceptByName();
    System.out.println("AssociationType");
    AssociationType assocType = getAssociationTypeByName();
    System.out.println("ToConcept");
    DTSConcept toConcept = getDTSConceptByName();
    return new ConceptAssociation(fromConcept, assocType, toConcept);
  }

  public TermAssociation getTermAssociation() throws Exception {
    System.out.println("FromTerm");
    Term from = getTermByName();
    System.out.println("AssociationType");
    AssociationType assocType = getAssociationTypeByName();
    System.out.println("ToTerm");
    Term to = getTermByName();
    return new TermAssociation(from, assocType, to);
  }

  public Synonym getSynonym() throws Exception {
    System.out.println("FromConcept");
    DTSConcept from = getDTSConceptByName();
    System.out.println("AssociationType");
    AssociationType assocType = getAssociationTypeByName();
    System.out.println("ToTerm");
    Term to = getTermByName();
    // Boolean.valueOf gives true only for "true" in any letter case. A skipped answer is null and
    // gives false.
    boolean flag = Boolean.valueOf(getInput("true/false for preferred flag")).booleanValue();
    return new Synonym(from, assocType, to, flag);
  }

  public DTSPropertyType getPropertyType() throws Exception {
    DTSPropertyType[] types = dtsConceptQuery.getAllConceptPropertyTypes();
    for(int i=0; i<types.length; i++) {
      // The list is numbered from 1. With three types, entering 2 returns types[1].
      System.out.println("press " + (i+1) + " " + types[i] + " namespaceId: " + types[i].getNamespaceId());
    }
    String input = getInput("enter choice");
    if(input == null) {
      return null;
    }
    int choice = Integer.parseInt(input);
    // A choice outside 1 to types.length makes the array access throw
    // ArrayIndexOutOfBoundsException.
    return types[choice-1];
  }

  public DTSPropertyType getTermPropertyType() throws Exception {
    DTSPropertyType[] types = termQuery.getAllTermPropertyTypes();
    for(int i=0; i<types.length; i++) {
      System.out.println("press " + (i+1) + " " + types[i] + " namespaceId: " + types[i].getNamespaceId());
    }
    String input = getInput("enter choice");
    if(input == null) {
      return null;
    }
    int choice = Integer.parseInt(input);
    return types[choice-1];
  }

  public QualifierType getQualifierType() throws Exception {
    QualifierType[] types = dtsConceptQuery.getAllQualifierTypes();
    for(int i=0; i<types.length; i++) {
      System.out.println("press " + (i+1) + " " + types[i] + " namespaceId: " + types[i].getNamespaceId());
    }
    // When there are no qualifier types, the method returns null without prompting. The loop above
    // has then printed nothing.
    if(types.length == 0) {
      return null;
    }
    String input = getInput("enter choice");
    if(input == null) {
      return null;
    }
    int choice = Integer.parseInt(input);
    return types[choice-1];
  }

  public DTSProperty getProperty() throws Exception {
    // The type is null if the user skipped the menu, and the value is null if the user skipped its
    // prompt. Both are still passed to the constructor.
    DTSPropertyType type = getPropertyType();
    String value = getInput("enter property value");
    return new DTSProperty(type, value);
  }

  public DTSProperty getTermProperty() throws Exception {
    DTSPropertyType type = getTermPropertyType();
    String value = getInput("enter property value");
    return new DTSProperty(type, value);
  }

  public Authority getAuthority() throws Exception {
    System.out.println("Authority");
    // The authorities are listed with the same numbering as the property menus, so choice 1 maps
    // to auths[0].
    Authority[] auths = namespaceQuery.getAuthorities();
    for(int i=0; i<auths.length; i++) {
      System.out.println("press "+(i+1) + " " + auths[i]);
    }
    String input = getInput("enter choice");
    if(input == null) {
      return null;
    }
    int choice = Integer.parseInt(input);
    Authority newAuth = auths[choice-1];
    return newAuth;
  }

  public Namespace getNamespaceById() throws Exception {
    // A skipped id arrives here as -1 and is passed to findNamespaceById unchanged.
    int id = getId();
    return namespaceQuery.findNamespaceById(id);
  }

}
