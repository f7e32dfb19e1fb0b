/*
 * Turns a DTS concept XML document into OntylogConcept objects by handling SAX events for the
 * dtsConcept, dtsConcepts and conceptsCollection elements, and passes every other element to a
 * handler from DTSHandlerFactory. A start event for one of these three elements pushes a SaxEntry
 * onto the shared stack, and child handlers leave their results on the same stack. Each end event
 * pops back down to its own start entry and collects what it finds. Popping yields children
 * last-first, so lists are gathered in reverse and put back into document order when the concept
 * is built. The primitive and kind fields carry values from child elements into the build of the
 * current concept and are reset afterwards.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.dtd.common.DTD;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Keeps per-concept state in instance fields across callbacks, so one instance follows one event
 * stream at a time.
 */
public class OntylogConceptHandler extends DTSSaxHandler {
  /**
   * Element of a single concept; every static entry point below also passes this name to
   * getObject.
   */
  static final String HANDLER_NAME = "dtsConcept";
  static final String NAMES = "dtsConcepts";
  static final String COLLECTION_NAME = "conceptsCollection";

  /**
   * Entry for the element most recently started here; the set methods below write into it.
   */
  private OntylogConceptEntry entry;
  /**
   * Default for a concept with no primitive child; restored after each concept is built.
   */
  private boolean primitive = true;
  private Kind kind = Kind.NO_KIND;
  
  /**
   * Maps each DTD system identifier to a resource named relative to a DTD class, so the resolver
   * can supply the DTDs the documents refer to; the result DTD uses a different class from the
   * common ones.
   */
  public OntylogConceptHandler() {
    handlerName = HANDLER_NAME;
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd", 
        DTD.class, "property.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/kind.dtd", 
        DTD.class, "kind.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd", 
        DTD.class, "roletype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd", 
        DTD.class, "dtsconcept.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/associationtype.dtd", 
        DTD.class, "associationtype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd", 
        com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/term.dtd", 
        DTD.class, "term.dtd");
  }

  /**
   * Left empty: per-concept state is reset in endElement when each concept is finished.
   */
  protected void init() {}
  
  public void characters(char[] ch, int start, int length)
  throws SAXException {
    // Text goes to whichever handler currentHandler points at, so delegated child elements receive
    // their own character data.
    currentHandler.characters(ch, start, length);
  }
  public void startElement(String namespace, String name, String qName, Attributes attributes)
  throws SAXException {
    if (name.equals(HANDLER_NAME) || 
        name.equals(NAMES) ||
        name.equals(COLLECTION_NAME)) {
      // All three element names get a fresh OntylogConceptEntry, so the setters always act on the
      // latest started one.
      DTSSaxHandler.SaxEntry saxEntry = new DTSSaxHandler.SaxEntry(name, null, "Start");
      entry = new OntylogConceptEntry();
      dtsObjectEntry = entry;
      saxEntry.value = entry;
      stack.push(saxEntry);
      processSelf(namespace, name, qName, attributes);
    } else {
      delegateEvent(namespace, name, qName, attributes);
    }
  }
  public void endElement(String namespace, String name, String qName)
  throws SAXException {
    // Inherited end handling runs before any popping below.
    super.endElement(namespace, name, qName);
    if (name.equals(COLLECTION_NAME)) {
      List l = new ArrayList();
      SaxEntry saxEntry;
      saxEntry = (SaxEntry)stack.pop();
      // Each entry above the collection start is cast to OntylogConcept[], the type the
      // dtsConcepts branch leaves on the stack. For example, two groups pop as [second, first],
      // and the reverse below turns this back into [first, second].
      while(!saxEntry.name.equals(COLLECTION_NAME)) {
        OntylogConcept[] concepts = (OntylogConcept[])saxEntry.value;
        l.add(concepts);
        saxEntry = (SaxEntry)stack.pop();
      }
      //Reverse the list
      Collections.reverse(l);
      // The finished collection replaces the start entry's value and is pushed back marked End,
      // where the caller's result is read from.
      targetObject = l.toArray(new Object[0]); 
      saxEntry.value = targetObject;
      saxEntry.mode = "End";
      stack.push(saxEntry);
    } else if (name.equals(NAMES)) {
      // The collection branch above casts whatever this leaves on the stack to OntylogConcept[].
      endElements(NAMES, new OntylogConcept[0]);
    } else if (name.equals(HANDLER_NAME)) {
      SaxEntry saxEntry;
      ArrayList superconcepts = new ArrayList();
      ArrayList subconcepts = new ArrayList();
      ArrayList roles = new ArrayList();
      ArrayList inverseRoles = new ArrayList();
      ArrayList conceptAssociations = new ArrayList();
      ArrayList inverseConceptAssociations = new ArrayList();
      ArrayList properties = new ArrayList();
      ArrayList synonyms = new ArrayList();
      // Stays false unless a primitive or kind child was seen; only then are the defining parts
      // applied to the concept.
      boolean defined = false;
      ArrayList definedParents = new ArrayList();
      ArrayList definedRoles = new ArrayList();
      saxEntry = (SaxEntry)stack.pop();
      while(!saxEntry.name.equals(HANDLER_NAME)) {
        // OR-ing means one primitive or kind child among all the children is enough to mark the
        // concept as defined.
        defined |= addAttribute(saxEntry, superconcepts, subconcepts, roles,
            inverseRoles, properties, conceptAssociations,
            inverseConceptAssociations, synonyms, definedParents, definedRoles);
        // Stops instead of popping from an empty stack; the last popped entry is then treated as
        // the concept start.
        if (stack.isEmpty()) {
          break;
        } else {
          saxEntry = (SaxEntry)stack.pop();
        }
      }
      saxEntry.value = ((OntylogConceptEntry)saxEntry.value)
          .buildOntylogConcept(superconcepts, subconcepts, roles,
          inverseRoles, properties, conceptAssociations,
          inverseConceptAssociations, synonyms, defined,  
          primitive, kind, definedParents, definedRoles);
      // Resets to the defaults so the next concept in the same document does not inherit this
      // concept's values.
      primitive = true;
      kind = Kind.NO_KIND;
      targetObject = saxEntry.value;
      saxEntry.mode = "End";
      stack.push(saxEntry);
    } else {
      // Any other element ends in the handler the factory returns for that name.
      DTSHandlerFactory.getHandler(name).endElement(namespace, name, qName);
    }
  }
  public void setHasSubs(String hasSubs) {
    // Boolean's String constructor gives true only for "true" in any case; any other text, or
    // null, gives false.
    entry.hasSubs = new Boolean(hasSubs).booleanValue();
  }
  public void setHasSups(String hasSups) {
    entry.hasSups = new Boolean(hasSups).booleanValue();
  }
  public void setRoleCount(String roleCount) {
    // Integer.parseInt throws NumberFormatException on non-numeric text, and this aborts the
    // parse.
    entry.roleCount = Integer.parseInt(roleCount);
  }
  public void setInverseRoleCount(String inverseRoleCount) {
    entry.inverseRoleCount = Integer.parseInt(inverseRoleCount);
  }
  public void setConAssocCount(String assocCount) {
    entry.conAssocCount = Integer.parseInt(assocCount);
  }
  public void setInverseConAssocCount(String inverseAssocCount) {
    entry.inverseConAssocCount =  Integer.parseInt(inverseAssocCount);
  }
  public void setSynonymCount(String synonymCount) {
    entry.synonymCount = Integer.parseInt(synonymCount);
  }
  
  public static Object getObject(String doc)  throws XMLException {
    return getObject(doc, HANDLER_NAME);
  }  

  /**
   * A null result becomes an empty array. A non-null result that is not an OntylogConcept[] fails
   * the cast with ClassCastException.
   */
  public static OntylogConcept[] getOntylogConcepts(String doc)  throws XMLException {
    Object obj = getObject(doc, HANDLER_NAME);
    if (obj == null) {
      return new OntylogConcept[0];
    } else {
      return (OntylogConcept[]) obj;
    }
  }  

  /**
   * Same pattern as above, but the result is expected to be the Object[] of concept arrays built
   * by the conceptsCollection branch.
   */
  public static Object[] getConceptsCollection(String doc)  throws XMLException {
    Object obj = getObject(doc, HANDLER_NAME);
    if (obj == null) {
      return new Object[0];
    } else {
      return (Object[]) obj;
    }
  }  

  /**
   * Dumps counts and fetched parts to standard output; role lines are printed only for
   * OntylogConcept, and other concepts print their toString in place of the role counts.
   */
  public static void printConcept(DTSConcept concept) {
    if (concept == null) {
      return;
    }
    if (concept instanceof OntylogConcept) {
      OntylogConcept ontylogConcept = (OntylogConcept)concept; 
      System.out.println("numberOfRoles: " + 
          ontylogConcept.getNumberOfSpecifiedRoles());
      System.out.println("numberOfInverseRoles: " + 
          ontylogConcept.getNumberOfSpecifiedInverseRoles());
    } else {
      System.out.println(concept);
    }
    System.out.println("numberOfConceptAssoc: " + 
        concept.getNumberOfSpecifiedConceptAssociations());
    System.out.println("numberOfInverseConceptAssoc: " + 
        concept.getNumberOfSpecifiedInverseConceptAssociations());
    System.out.println("numberOfSynonyms: " +
        concept.getNumberOfSpecifiedSynonyms());
    //DTSProperties
    System.out.println("DTSProperty: ");
    DTSProperty[] properties = concept.getFetchedProperties();
    for(int i=0;i<properties.length;i++) {
      PropertyHandler.printDTSProperty(properties[i]);
    }
    //Synonyms
    System.out.println("Synonym: ");
    Synonym[] synonyms = concept.getFetchedSynonyms();
    for(int i=0;i<synonyms.length;i++) {
      SynonymHandler.printSynonym(synonyms[i]);
    }
    // The header is printed even when there is no preferred term, so the next section follows it
    // directly.
    Synonym preferredSyn = concept.getFetchedPreferredTerm();
    System.out.println("Preferred Term: ");
    if (preferredSyn != null) {
      System.out.println(preferredSyn);
    }
    //ConceptAssociations
    System.out.println("ConceptAssociation: ");
    ConceptAssociation[] associations = 
      concept.getFetchedConceptAssociations();
    for(int i=0;i<associations.length;i++) {
      AssociationHandler.printConceptAssociation(associations[i]);
    }
    //Inverse ConceptAssociations
    System.out.println("InverseConceptAssociation: ");
    associations = concept.getFetchedInverseConceptAssociations();
    for(int i=0;i<associations.length;i++) {
      AssociationHandler.printConceptAssociation(associations[i]);
    }
    // Roles exist only on OntylogConcept, so other concept types stop here.
    if (!(concept instanceof OntylogConcept)) {
      return;
    }
    OntylogConcept ontylogConcept = (OntylogConcept)concept; 
    //Roles
    DTSRole[] roles = ontylogConcept.getFetchedRoles();
    for(int i=0;i<roles.length;i++) {
      System.out.println("role: " + roles[i].getRoleType());
    }
    //InverseRoles
    roles = ontylogConcept.getFetchedInverseRoles();
    for(int i=0;i<roles.length;i++) {
      System.out.println("inverseRole: " + roles[i].getRoleType());
    }
  }
  
  /**
   * Files one popped child entry into the list matching its element name and ignores unknown
   * names. It returns true only for primitive and kind, which it also stores in the handler's
   * fields for the current build.
   */
  private boolean addAttribute(SaxEntry saxEntry,
      List superconcepts, List subconcepts, List roles, List inverseRoles,
      List properties, List conceptAssociations, List inverseConceptAssociations,
      List synonyms, List definedParents, List definedRoles){
    boolean defined = false;
    String name = saxEntry.name;
    if (name.equals("superconcept")) {
      DTSObjectEntry target = (DTSObjectEntry)saxEntry.value;
      OntylogConcept concept = new OntylogConcept(target.name, 
          target.id, target.code, target.namespaceId);
      superconcepts.add(concept);
    } else if (name.equals("subconcept")) {
      DTSObjectEntry target = (DTSObjectEntry)saxEntry.value;
      OntylogConcept concept = new OntylogConcept(target.name, 
          target.id, target.code, target.namespaceId);
      subconcepts.add(concept);
    } else if (name.equals("role")) {
      RoleHandler.DTSRoleEntry target = (RoleHandler.DTSRoleEntry)saxEntry.value;
      DTSRole role = new DTSRole(target.roleType, target.concept, 
          target.roleModifier, target.roleGroup);
      // Any mode other than "NORMAL" makes the role an inverse role.
      if (target.mode.equals("NORMAL")) {
        roles.add(role);
      } else {
        inverseRoles.add(role);
      }
    } else if (name.equals(PropertyHandler.HANDLER_NAME)) {
      DTSProperty property = (DTSProperty)saxEntry.value;
      properties.add(property);
    } else if (name.equals(ConceptAssociationHandler.HANDLER_NAME)) {
      AssociationHandler.AssociationEntry assoc = (AssociationHandler.AssociationEntry)saxEntry.value;
      // Same split as roles: only "NORMAL" counts as forward, and any other mode counts as
      // inverse.
      if (assoc.mode.equals("NORMAL")) {
        conceptAssociations.add((ConceptAssociation)assoc.assoc);
      } else {
        inverseConceptAssociations.add((ConceptAssociation)assoc.assoc);
      }
    } else if (name.equals("synonym")) {
      Synonym synonym = (Synonym)((AssociationHandler.AssociationEntry)saxEntry.value).assoc;
      synonyms.add(synonym);
    } else if (name.equals("primitive")) {
      defined = true;
      // Case-sensitive comparison: "True" gives false here, unlike the Boolean parsing used
      // elsewhere in this class.
      primitive = saxEntry.value.equals("true");
    } else if (name.equals("kind")) {
      defined = true;
      KindHandler.DTSKindEntry target = (KindHandler.DTSKindEntry)saxEntry.value;
      kind = new Kind(
          target.name, 
          target.id, 
          target.code, 
          target.namespaceId,
          Boolean.valueOf(target.reference).booleanValue());
    } else if (name.equals("definedParent")) {
      DTSObjectEntry target = (DTSObjectEntry)saxEntry.value;
      OntylogConcept concept = new OntylogConcept(target.name, 
          target.id, target.code, target.namespaceId);
      definedParents.add(concept);
    } else if (name.equals("definedRole")) {
      DefinedRoleHandler.DefiningRoleEntry target = (DefinedRoleHandler.DefiningRoleEntry)saxEntry.value;
      DTSRole role = new DTSRole(target.roleType, target.concept, 
          target.roleModifier, target.roleGroup);
      definedRoles.add(role);
    }
    return defined;
  }

  /**
   * Carries the name, id, code and namespace from DTSObjectEntry plus the counts and flags read
   * from the concept's attributes until the end tag builds the concept.
   */
  protected static class OntylogConceptEntry extends DTSObjectEntry {
    boolean hasSubs;
    boolean hasSups;
    int roleCount;
    int inverseRoleCount;
    int conAssocCount;
    int inverseConAssocCount;
    int synonymCount;
    boolean primitive;
    Kind kind;

    private OntylogConcept buildOntylogConcept(
        List superconcepts, 
        List subconcepts, 
        List roles, 
        List inverseRoles, 
        List properties, 
        List conceptAssociations, 
        List inverseConceptAssociations, 
        List synonyms,
        boolean defined, 
        boolean primitive, 
        Kind kind,
        List definedParents, 
        List definedRoles){
      OntylogConcept ontylogConcept = 
        new OntylogConcept(name, id, code, namespaceId);
      // These counts come from attributes and are set as given, independent of how many children
      // were actually fetched.
      ontylogConcept.setNumberOfSpecifiedConceptAssociations(conAssocCount);
      ontylogConcept.setNumberOfSpecifiedInverseConceptAssociations(inverseConAssocCount);
      ontylogConcept.setNumberOfSpecifiedSynonyms(synonymCount);
      ontylogConcept.setNumberOfSpecifiedRoles(roleCount);
      ontylogConcept.setNumberOfSpecifiedInverseRoles(inverseRoleCount);
      ontylogConcept.setFetchedHasSubs(hasSubs);
      ontylogConcept.setFetchedHasSups(hasSups);
      // Reversal undoes the last-first order in which endElement popped the children.
      Collections.reverse(superconcepts);
      Collections.reverse(subconcepts);
      ontylogConcept.setFetchedSuperconcepts(
          (OntylogConcept[]) superconcepts.toArray(new OntylogConcept[0]));
      ontylogConcept.setFetchedSubconcepts(
          (OntylogConcept[]) subconcepts.toArray(new OntylogConcept[0]));
      // Walking from the end restores document order: children A, B, C were popped into [C, B, A],
      // and i=2,1,0 adds A, B, C.
      for(int i=roles.size()-1; i >= 0; i--) {
        DTSRole dtsrole = (DTSRole)roles.get(i);
        ontylogConcept.addRole(dtsrole);
      }
      for(int i=inverseRoles.size()-1; i >= 0; i--) {
        DTSRole dtsrole = (DTSRole)inverseRoles.get(i);
        ontylogConcept.addInverseRole(dtsrole);
      }
      for(int i=properties.size()-1; i >= 0; i--) {
        DTSProperty property = (DTSProperty)properties.get(i);
        ontylogConcept.addProperty(property);
      }
      for(int i=conceptAssociations.size()-1; i >= 0; i--) {
        ConceptAssociation association = 
          (ConceptAssociation)conceptAssociations.get(i);
        // Each forward association gets this concept as its from-concept, and each inverse one
        // below gets it as its to-concept.
        association.setFromConcept(ontylogConcept);
        ontylogConcept.addConceptAssociation(association);
      }
      for(int i=inverseConceptAssociations.size()-1; i >= 0; i--) {
        ConceptAssociation association = 
          (ConceptAssociation)inverseConceptAssociations.get(i);
        association.setToConcept(ontylogConcept);
        ontylogConcept.addInverseConceptAssociation(association);
      }
      for(int i=synonyms.size()-1; i >= 0; i--) {
        Synonym synonym = (Synonym)synonyms.get(i);
        // Synonyms are linked back to their owning concept before they are added.
        synonym.setConcept(ontylogConcept);
        ontylogConcept.addSynonym(synonym);
      }
      // Primitive, kind and the defining parents and roles are set only when a primitive or kind
      // child was present. Otherwise they stay at the concept's own defaults.
      if (defined) {
        ontylogConcept.setFetchedPrimitive(primitive);
        ontylogConcept.setFetchedKind(kind);
        for(int i=definedParents.size()-1; i >= 0; i--) {
          ontylogConcept.addDefiningConcept(
              (OntylogConcept)definedParents.get(i));
        }
        for(int i=definedRoles.size()-1; i >= 0; i--) {
          DTSRole dtsrole = (DTSRole)definedRoles.get(i);
          ontylogConcept.addDefiningRole(dtsrole);
        }
      }
      return ontylogConcept;
    }
  }  
  
  /**
   * Reads the XML file named by the first argument and prints it. It then parses it in a mode
   * chosen by the file-name suffix and prints the elapsed parse time in milliseconds with the
   * result.
   */
  public static void main(String[] args) throws Exception {
    FileInputStream fileInputStream = new FileInputStream(args[0]);
    BufferedReader bufferedReader = 
      new BufferedReader(new InputStreamReader(fileInputStream));
    String doc = "";
    String s;
    Object obj = null;
    while ((s = bufferedReader.readLine()) != null) {
      // Lines are joined with line breaks, so text that spans lines keeps its separator.
      doc += s + "\n";
    }
    bufferedReader.close();
    System.out.println(doc);
    // Files ending in dtsconcepts.xml are read as a concept array, conceptscollection.xml as a
    // collection of arrays, and anything else as a single concept.
    if (args[0].endsWith("dtsconcepts.xml")) {
      // Only the parse is timed, not the file reading or printing.
      long time1 = System.currentTimeMillis();
      OntylogConcept[] concepts =
      OntylogConceptHandler.getOntylogConcepts(doc);
      long time2 = System.currentTimeMillis();
      System.out.println("Time: " + (time2 - time1));
      for(int i=0;i<concepts.length;i++) {
        printConcept(concepts[i]);
      }
    } else if (args[0].endsWith("conceptscollection.xml")) {
      long time1 = System.currentTimeMillis();      
      Object[] conceptsCollection =
      OntylogConceptHandler.getConceptsCollection(doc);
      long time2 = System.currentTimeMillis();
      System.out.println("Time: " + (time2 - time1));
      for(int i=0;i<conceptsCollection.length;i++) {
        // Each collection element is one OntylogConcept[] group; its concepts are printed with
        // toString, not with printConcept.
        OntylogConcept[] concepts = (OntylogConcept[])conceptsCollection[i];
        for(int j=0;j<concepts.length;j++) {
          System.out.println(concepts[j]);
        }
      }
    } else {
      long time1 = System.currentTimeMillis();      
      // The cast assumes the document's top element yields a single OntylogConcept.
      OntylogConcept concept = (OntylogConcept)getObject(doc);
      long time2 = System.currentTimeMillis();
      System.out.println("Time: " + (time2 - time1));
      printConcept(concept);
    }
  }
  
}
