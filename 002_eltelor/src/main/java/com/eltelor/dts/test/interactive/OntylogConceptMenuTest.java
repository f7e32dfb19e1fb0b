/*
 * Runs an interactive console menu over Ontylog concept operations. MenuTest shows mainItems and
 * uses reflection to invoke the method named at the same index of testMainItems, so the two arrays
 * must keep the same length and order. The connection constructor takes the shared DTSMenuInput
 * from DTSMenuTest and creates the three query objects. The no-argument constructor leaves them
 * null, so an entry run on such an instance fails with NullPointerException. Most entries look up
 * a concept with askConcept, act on it and print the result.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.client.attribute.RoleModifier;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.OntylogClassQuery;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.OntylogConceptQuery;
import com.eltelor.dts.client.concept.OntylogExtConceptQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;
import com.eltelor.dts.transfer.OntylogConceptHandler;

/**
 * Interactive menu over the Ontylog concept operations: finding concepts with their
 * definitions, kinds and role types (OntylogConceptQuery), changing definitions
 * (OntylogExtConceptQuery) and subconcepts (OntylogClassQuery).
 */
public class OntylogConceptMenuTest extends MenuTest {

   /**
    * Labels are paired with method names by position, not by name. For example, "update role type
    * name" runs updateRoleType, and "group all ungrouped defining roles" runs createRoleGroup.
    */
   private static final String[] mainItems = {
      "find concept by name",
      "get all kinds",
      "get all role types",
      "find role type by name",
      "add role type",
      "update role type name",
      "delete role type",
      "is role type used",
      "update primitive",
      "add defining concept",
      "delete defining concept",
      "add defining role",
      "delete defining role",
      "group all ungrouped defining roles",
      "ungroup role group",
      "get subconcepts",
      "is subconcept",
   };

   /**
    * Each name must be a public no-argument method of this class, because the menu finds it with
    * getMethod. A misspelled name surfaces as a NoSuchMethodException that the menu prints as
    * "failed".
    */
   private static final String[] testMainItems = {
      "findConceptByName",
      "getAllKinds",
      "getAllRoleTypes",
      "findRoleTypeByName",
      "addRoleType",
      "updateRoleType",
      "deleteRoleType",
      "isRoleTypeUsed",
      "updatePrimitive",
      "addDefiningConcept",
      "deleteDefiningConcept",
      "addDefiningRole",
      "deleteDefiningRole",
      "createRoleGroup",
      "ungroupRoleGroup",
      "getSubConcepts",
      "isSubConcept",
   };

   public String[] getDisplayItems() {
      return mainItems;
   }

   public String[] getTestItems() {
      return testMainItems;
   }

   private OntylogConceptQuery server;
   private OntylogExtConceptQuery extServer;
   private OntylogClassQuery classServer;
   private DTSMenuInput di;

   /** Creates new Ontylog concept menu test as an empty place holder. */
   public OntylogConceptMenuTest() {
   }

   /** Creates new Ontylog concept menu test. */
   public OntylogConceptMenuTest(ServerConnection serverConnection) {
      // di is read from DTSMenuTest's static field at construction, so that field must be set
      // before this constructor runs, or every prompt fails.
      di = DTSMenuTest.di;
      server = OntylogConceptQuery.createInstance(serverConnection);
      extServer = OntylogExtConceptQuery.createInstance(serverConnection);
      classServer = OntylogClassQuery.createInstance(serverConnection);
      init();
   }

   protected void init() {
   }

   /**
    * Prints a concept with its fetched attributes and definition; nothing for null.
    */
   public static void printConcept(DTSConcept concept) {
      if (concept == null) {
         return;
      }
      System.out.println(concept.getName() + " [" + concept.getId() + ": " + concept.getCode() + "]");
      OntylogConceptHandler.printConcept(concept);
      // Only an OntylogConcept carries the primitive flag, kind, defining concepts and roles. Any
      // other DTSConcept prints just the name line and the handler's output.
      if (concept instanceof OntylogConcept) {
         OntylogConcept c = (OntylogConcept) concept;
         System.out.println("primitive: " + c.getFetchedPrimitive() + " kind: " + c.getFetchedKind());
         OntylogConcept[] parents = c.getFetchedDefiningConcepts();
         for (int i = 0; i < parents.length; i++) {
            System.out.println("definingConcept: " + parents[i]);
         }
         DTSRole[] roles = c.getFetchedDefiningRoles();
         for (int i = 0; i < roles.length; i++) {
            System.out.println("definingRole: " + roles[i] + " group " + roles[i].getGroupNum());
         }
      }
   }

   /** Asks name and namespace id of a concept and finds it with all attributes. */
   private OntylogConcept askConcept() throws Exception {
      String name = di.getName();
      int namespaceId = di.getNamespaceId();
      // ALL_ATTRIBUTES makes the fetched defining concepts and roles available.
      // deleteDefiningConcept, askDefiningRole and createRoleGroup list those for selection.
      return (OntylogConcept) server.findConceptByName(name, namespaceId, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
   }

   private DTSRoleType askRoleType() throws Exception {
      System.out.println("roleType");
      return server.findRoleTypeByName(di.getName(), di.getNamespaceId());
   }

   private Kind askKind(String what) throws Exception {
      Kind[] kinds = server.getAllKinds();
      for (int i = 0; i < kinds.length; i++) {
         System.out.println((i + 1) + " " + kinds[i]);
      }
      // The list is numbered from 1, so 1 is subtracted from the input. For example, typing 2
      // picks kinds[1]. Non-numeric or out-of-range input throws, and the menu prints that as a
      // failure.
      return kinds[Integer.parseInt(di.getInput("enter " + what + " number")) - 1];
   }

   private DTSRole askDefiningRole(OntylogConcept concept) throws Exception {
      DTSRole[] roles = concept.getFetchedDefiningRoles();
      for (int i = 0; i < roles.length; i++) {
         System.out.println((i + 1) + " " + roles[i] + " group " + roles[i].getGroupNum());
      }
      return roles[Integer.parseInt(di.getInput("enter role number")) - 1];
   }

   public void findConceptByName() throws Exception {
      printConcept(askConcept());
   }

   public void getAllKinds() throws Exception {
      Kind[] kinds = server.getAllKinds();
      for (int i = 0; i < kinds.length; i++) {
         System.out.println(kinds[i] + " [" + kinds[i].getId() + ": " + kinds[i].getCode() + "] namespace "
            + kinds[i].getNamespaceId());
      }
   }

   public void getAllRoleTypes() throws Exception {
      DTSRoleType[] types = server.getAllRoleTypes();
      for (int i = 0; i < types.length; i++) {
         System.out.println(types[i] + " [" + types[i].getId() + ": " + types[i].getCode() + "] "
            + types[i].getDomainKind() + " -> " + types[i].getRangeKind());
      }
   }

   public void findRoleTypeByName() throws Exception {
      DTSRoleType type = askRoleType();
      // A null lookup result is reported as "not found" here. Callers such as updateRoleType do
      // not check for null.
      System.out.println(type == null ? "not found" : type + " [" + type.getId() + ": " + type.getCode() + "]");
   }

   public void addRoleType() throws Exception {
      String name = di.getName();
      int namespaceId = di.getNamespaceId();
      // -1 and null stand for the id and code of a type not yet stored. Java evaluates arguments
      // left to right, so the domain kind is asked for before the range kind.
      DTSRoleType type = new DTSRoleType(name, -1, null, namespaceId, askKind("domain kind"), askKind("range kind"));
      printResult(server.addRoleType(type));
   }

   public void updateRoleType() throws Exception {
      DTSRoleType oldType = askRoleType();
      System.out.println("new");
      // Only the name changes; the id, code and namespace are copied from the old type. If
      // askRoleType returned null, this line throws NullPointerException.
      DTSRoleType newType = new DTSRoleType(di.getName(), oldType.getId(), oldType.getCode(), oldType.getNamespaceId());
      printResult(server.updateRoleType(oldType, newType));
   }

   public void deleteRoleType() throws Exception {
      DTSRoleType type = askRoleType();
      // Only an exact "y" enables removal. Any other input, including "Y", passes false.
      boolean removeReferences = "y".equals(di.getInput("remove references in other role types (y/n)"));
      printResult(server.deleteRoleType(type, removeReferences));
   }

   public void isRoleTypeUsed() throws Exception {
      System.out.println("used: " + server.isRoleTypeUsed(askRoleType()));
   }

   public void updatePrimitive() throws Exception {
      OntylogConcept concept = askConcept();
      // Only the exact text "true" marks the concept primitive. Anything else sets it
      // non-primitive.
      boolean primitive = "true".equals(di.getInput("enter primitive (true/false)"));
      printResult(extServer.updatePrimitive(concept, primitive));
   }

   public void addDefiningConcept() throws Exception {
      OntylogConcept concept = askConcept();
      System.out.println("definingConcept");
      // The second askConcept runs after the first, so the prompts come in order: the concept,
      // then the concept that defines it.
      printResult(extServer.addDefiningConcept(concept, askConcept()));
   }

   public void deleteDefiningConcept() throws Exception {
      OntylogConcept concept = askConcept();
      OntylogConcept[] parents = concept.getFetchedDefiningConcepts();
      for (int i = 0; i < parents.length; i++) {
         System.out.println((i + 1) + " " + parents[i]);
      }
      // Numbering starts at 1, so typing 1 removes parents[0].
      OntylogConcept parent = parents[Integer.parseInt(di.getInput("enter defining concept number")) - 1];
      printResult(extServer.deleteDefiningConcept(concept, parent));
   }

   public void addDefiningRole() throws Exception {
      OntylogConcept concept = askConcept();
      DTSRoleType type = askRoleType();
      System.out.println("value concept");
      OntylogConcept value = askConcept();
      // The new role uses the SOME modifier and NO_GROUP, so it is added ungrouped.
      // createRoleGroup can group it later.
      printResult(extServer.addDefiningRole(concept, new DTSRole(type, value, RoleModifier.SOME, DTSRole.NO_GROUP)));
   }

   public void deleteDefiningRole() throws Exception {
      OntylogConcept concept = askConcept();
      printResult(extServer.deleteDefiningRole(concept, askDefiningRole(concept)));
   }

   public void createRoleGroup() throws Exception {
      OntylogConcept concept = askConcept();
      DTSRole[] roles = concept.getFetchedDefiningRoles();
      java.util.List ungrouped = new java.util.ArrayList();
      for (int i = 0; i < roles.length; i++) {
         // Only roles outside any group are collected. If every role is already grouped, an empty
         // array is passed.
         if (!roles[i].isInGroup()) {
            ungrouped.add(roles[i]);
         }
      }
      System.out.println("role group: "
         + extServer.createRoleGroup(concept, (DTSRole[]) ungrouped.toArray(new DTSRole[0])));
   }

   public void ungroupRoleGroup() throws Exception {
      OntylogConcept concept = askConcept();
      extServer.ungroupRoleGroup(concept, Integer.parseInt(di.getInput("enter role group number")));
      // The concept is fetched again by id because the instance read before ungrouping still holds
      // the old role groups.
      printConcept(askConceptAgain(concept));
   }

   private OntylogConcept askConceptAgain(OntylogConcept concept) throws Exception {
      return (OntylogConcept) server.findConceptById(concept.getId(), concept.getNamespaceId(),
         ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
   }

   public void getSubConcepts() throws Exception {
      // NO_ATTRIBUTES is enough here, since only the name, id and code of each subconcept are
      // printed.
      OntylogConcept[] subs = classServer.getSubConcepts(askConcept(), ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
      for (int i = 0; i < subs.length; i++) {
         System.out.println(subs[i] + " [" + subs[i].getId() + ": " + subs[i].getCode() + "]");
      }
   }

   public void isSubConcept() throws Exception {
      OntylogConcept parent = askConcept();
      System.out.println("subconcept");
      OntylogConcept child = askConcept();
      // The parent is asked for first, then the child. The check is parent-then-child in that
      // order.
      System.out.println("is subconcept: " + classServer.isSubConcept(parent, child));
   }

   private void printResult(boolean update) {
      // The update methods return false when nothing was changed, and that case prints NO CHANGE.
      System.out.println(update ? "updated" : "NO CHANGE");
   }
}
