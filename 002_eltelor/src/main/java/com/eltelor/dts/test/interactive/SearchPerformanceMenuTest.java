/*
 * Times concept and term searches against a terminology server from an interactive menu and prints
 * each result with its elapsed time. The ServerConnection constructor builds the query objects and
 * the shared Timer. Each test method then reads its inputs from the user, runs one search between
 * timer.start and timer.stop, and prints the results. The public performance methods ask only for
 * a namespace and drive private helpers that repeat a fixed search at limits 10, 50 and 250, each
 * printing one colon-separated timing line. The searchOption field is reused by the interactive
 * searches, so settings made by one carry into the next.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.util.Timer;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSSearchOptions;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.OntylogConceptQuery;
import com.eltelor.dts.client.concept.SearchQuery;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermSearchOptions;
import com.eltelor.dts.client.term.TermSearchQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;

public class SearchPerformanceMenuTest extends MenuTest
{
  /**
   * Menu labels matched by position to testMainItems: the label at index i describes the method
   * named at index i there, so both arrays must be changed together and kept the same length.
   */
  private static final String[] mainItems = {
    "search by propertyType",
    "search by roletype",
    "search by roletypes",
    "search by assoc ",
    "search by synonym ",
  };
  /**
   * Names of the public no-argument methods behind each menu label; every entry matches a method
   * declared below, so renaming one of those methods means renaming its entry here too.
   */
  private static final String[] testMainItems = {
    "findConceptsWithPropertyTypeMatchingPerformance",
    "findConceptsWithRoleMatchingPerformance",
    "findConceptsWithRolesMatchingPerformance",
    "findConceptsByConAssocPerformance",
    "findConceptsBySynonymPerformance"
  };
  /**
   * Namespace used only when looking up property, role and association types by name; the timed
   * searches themselves run in the namespace the user enters.
   */
  private static final int SNOMED_NAMESPACE_ID = 30;
  private static int choice = 0;
  private SearchQuery searchQuery;
  private AssociationQuery assocQuery;
  private OntylogConceptQuery ontylogConceptQuery;
  private TermSearchQuery termSearchQuery;
  /**
   * Shared by the interactive search methods and never reset, so a limit, namespace or attribute
   * descriptor set by one method stays in force for later calls; the performance runs build their
   * own options instead.
   */
  private DTSSearchOptions searchOption = new DTSSearchOptions();
  private ConceptAttributeSetDescriptor dtsASD;
  /**
   * One timer shared by every timed search; start and stop wrap only the query call, so printing
   * the results is never part of a reading.
   */
  private Timer timer;

  private DTSMenuInput di;

  public String[] getDisplayItems()
  {
    return mainItems;
  }
  public String[] getTestItems()
  {
    return testMainItems;
  }

  /**
   * Leaves the query objects, the input source and the timer null, since init is not called here;
   * the test methods need the ServerConnection constructor.
   */
  public SearchPerformanceMenuTest()
  {

  }
  /**
   * Builds one query object per search family from the same connection and takes the input source
   * from the static DTSMenuTest.di, which must already be set; init then creates the timer.
   */
  public SearchPerformanceMenuTest(ServerConnection sc) throws Exception
  {
    searchQuery = SearchQuery.createInstance(sc);
    ontylogConceptQuery = OntylogConceptQuery.createInstance(sc);
    assocQuery = AssociationQuery.createInstance(sc);
    termSearchQuery = TermSearchQuery.createInstance(sc);
    di = DTSMenuTest.di;
    init();
  }


  protected void init()
  {
    timer = new Timer();
  }
  /**
   * Prompts for name, namespace and limit, then times a name-pattern search with the shared
   * options; a non-numeric limit makes parseInt throw NumberFormatException before any search
   * runs.
   */
  public void findConceptsWithNameMatching() throws Exception
  {
    String name = di.getName();
    int namespaceId = di.getNamespaceId();
    int matchLimit = Integer.parseInt(di.getInput("enter the match limit"));

    searchOption.setLimit(matchLimit);
    searchOption.setNamespaceId(namespaceId);
    timer.start();
    OntylogConcept[] concepts = searchQuery.findConceptsWithNameMatching(name, searchOption);
    timer.stop();
    for (int j = 0; j < concepts.length; j++)
    {
      System.out.println(concepts[j]);
    }
    System.out.println("time for search: "+timer.read());
  }
  /**
   * Looks up a role type by name in the fixed namespace; the performance runs call it before
   * timing starts, so the lookup is never counted.
   */
  private DTSRoleType getDTSRoleType(String roleTypeName) throws DTSException
  {
    return (ontylogConceptQuery.findRoleTypeByName(roleTypeName, SNOMED_NAMESPACE_ID));
  }

  // test methods
  private void findConceptsWithPropertyTypeMatchingPerformance(String pattern, int namespaceId) throws Exception
  {
    // A fresh options object per pattern keeps these runs apart from the shared searchOption
    // field; only the limit changes between the three calls, and NO_ATTRIBUTES requests no concept
    // attributes.
    DTSSearchOptions so = new DTSSearchOptions();
    so.setLimit(10);
    so.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
    so.setNamespaceId(namespaceId);

    // The property type is resolved once, outside the timer, so each of the three timed searches
    // measures only the search itself.
    DTSPropertyType currentStatusType = searchQuery.findPropertyTypeByName("Concept Status", SNOMED_NAMESPACE_ID);
    findConceptsWithPropertyTypeMatching(currentStatusType, pattern, so);
    so.setLimit(50);
    findConceptsWithPropertyTypeMatching(currentStatusType, pattern, so);
    so.setLimit(250);
    findConceptsWithPropertyTypeMatching(currentStatusType, pattern, so);
  }
  /**
   * Runs the property search for a wildcard and an exact value, printing six timing lines: two
   * patterns at limits 10, 50 and 250.
   */
  public void findConceptsWithPropertyTypeMatchingPerformance() throws Exception
  {
    int namespaceId = di.getNamespaceId();
    findConceptsWithPropertyTypeMatchingPerformance("Curr*",namespaceId);
    findConceptsWithPropertyTypeMatchingPerformance("Current",namespaceId);
  }

  /**
   * Three patterns from broad to exact, each run at three limits against the finding-site role,
   * for nine timing lines.
   */
  public void findConceptsWithRoleMatchingPerformance() throws Exception
  {
    int namespaceId = di.getNamespaceId();
    findConceptsWithRoleMatchingPerformance("s*",namespaceId);
    findConceptsWithRoleMatchingPerformance("skin*",namespaceId);
    findConceptsWithRoleMatchingPerformance("skin structure (body structure)",namespaceId);
  }
  /**
   * Same three patterns as the single-role run, but each limit searches both role types in turn,
   * so one call prints eighteen lines.
   */
  public void findConceptsWithRolesMatchingPerformance() throws Exception
  {
    int namespaceId = di.getNamespaceId();
    findConceptsWithRolesMatchingPerformance("s*",namespaceId);
    findConceptsWithRolesMatchingPerformance("skin*",namespaceId);
    findConceptsWithRolesMatchingPerformance("skin structure (body structure)",namespaceId);
  }

  /**
   * The bare * pattern gives the broadest synonym search; with the two narrower patterns at three
   * limits each, this prints nine lines.
   */
  public void findConceptsBySynonymPerformance() throws Exception
  {
    int namespaceId = di.getNamespaceId();
    findConceptsBySynonymPerformance("*",namespaceId);
    findConceptsBySynonymPerformance("arth*",namespaceId);
    findConceptsBySynonymPerformance("arthritis (disorder)",namespaceId);
  }

  /**
   * A prefix pattern and a full word against one association type, at three limits each, for six
   * lines.
   */
  public void findConceptsByConAssocPerformance() throws Exception
  {
    int namespaceId = di.getNamespaceId();
    findConceptsByConAssocPerformance("Sur*",namespaceId);
    findConceptsByConAssocPerformance("Surgical",namespaceId);
  }

  /**
   * Times one property search and prints type name, result count, limit, pattern, namespace and
   * elapsed time, separated by colons; putting count beside limit, as in 37:50, shows how close
   * each run came to its limit.
   */
  private void findConceptsWithPropertyTypeMatching(DTSPropertyType propertyType, String  name, DTSSearchOptions searchOptions) throws Exception
  {
    timer.start();
    OntylogConcept[] concepts = searchQuery.findConceptsWithPropertyMatching(propertyType, name,searchOptions);
    timer.stop();
    System.out.println("time for "
       + propertyType.getName() + ":"
       + concepts.length + ":"
       + searchOptions.getLimit() + ":"
       + name + ":"
       + searchOptions.getNamespaceId() + ": "
       + timer.read() + "ms");
  }

  private void findConceptsWithRoleMatchingPerformance(String pattern, int namespaceId) throws Exception
  {
    DTSSearchOptions so = new DTSSearchOptions();
    so.setLimit(10);
    so.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
    so.setNamespaceId(namespaceId);

    // Resolved before any timing, so the three measured searches differ only in their limit.
    DTSRoleType findingSiteType = getDTSRoleType("Finding site (attribute)");
    findConceptsWithRoleMatching(findingSiteType, pattern, so);
    so.setLimit(50);
    findConceptsWithRoleMatching(findingSiteType, pattern, so);
    so.setLimit(250);
    findConceptsWithRoleMatching(findingSiteType, pattern, so);
  }

  private void findConceptsWithRolesMatchingPerformance(String pattern, int namespaceId) throws Exception
  {
    DTSSearchOptions so = new DTSSearchOptions();
    so.setLimit(10);
    so.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
    so.setNamespaceId(namespaceId);

    // Both role types are resolved up front; the calls below alternate between them at each limit,
    // so the two types are timed side by side under the same limit.
    DTSRoleType findingSiteType = getDTSRoleType("Finding site (attribute)");
    DTSRoleType specimenSourceTopographyType = getDTSRoleType("Specimen source topography (attribute)");

    findConceptsWithRoleMatching(findingSiteType, pattern, so);
    findConceptsWithRoleMatching(specimenSourceTopographyType, pattern, so);

    so.setLimit(50);
    findConceptsWithRoleMatching(findingSiteType, pattern, so);
    findConceptsWithRoleMatching(specimenSourceTopographyType, pattern, so);

    so.setLimit(250);
    findConceptsWithRoleMatching(findingSiteType, pattern, so);
    findConceptsWithRoleMatching(specimenSourceTopographyType, pattern, so);
  }

  /**
   * Same output line as the property helper, with the role type's name in first place.
   */
  private void findConceptsWithRoleMatching(DTSRoleType type, String  name, DTSSearchOptions searchOptions) throws Exception
  {
    timer.start();
    OntylogConcept[] concepts = searchQuery.findConceptsWithRoleMatching(type, name,searchOptions);
    timer.stop();
    System.out.println("time for "
       + type.getName() + ":"
       + concepts.length + ":"
       + searchOptions.getLimit() + ":"
       + name + ":"
       + searchOptions.getNamespaceId() + ": "
       + timer.read() + "ms");
  }

  /**
   * Lists every role type numbered from 1, so the entered choice is shifted down by one to index
   * roleTypes; choice 3, for example, selects roleTypes[2]. The shared options are set to
   * NO_ATTRIBUTES here and stay that way for later interactive searches.
   */
  public void findConceptsWithInverseRoleMatching()throws Exception
  {
    DTSRoleType[]  roleTypes = ontylogConceptQuery.getAllRoleTypes();

    for(int i=0; i< roleTypes.length; i++)
    {
        System.out.println("press "
          + (i + 1) + " for type: "
          + roleTypes[i] + " namespaceId: "
          + roleTypes[i].getNamespaceId());
    }
    int roleTypeIndex = Integer.parseInt(getInput("enter choice"));

    String input = getInput("enter pattern");

    int matchLimit = Integer.parseInt(di.getInput("enter the match limit"));
    searchOption.setLimit(matchLimit);
    int namespaceId = di.getNamespaceId();
    searchOption.setNamespaceId(namespaceId);
    searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);

    timer.start();
    OntylogConcept [] concepts = searchQuery.findConceptsWithInverseRoleMatching(roleTypes[roleTypeIndex -1], input, searchOption);
    timer.stop();
    for(int i = 0; i< concepts.length; i++)
    {
      OntylogConceptMenuTest.printConcept(concepts[i]);
    }
    System.out.println("time for search: "+timer.read());
  }

  /**
   * The association type is picked through the menu input; results are printed through
   * DTSConceptMenuTest only after the timer stops.
   */
  public void findConceptsByConAssoc() throws Exception
  {
    String name = di.getName();
    int namespaceId = di.getNamespaceId();
    int matchLimit = Integer.parseInt(di.getInput("enter the match limit"));

    searchOption.setLimit(matchLimit);
    searchOption.setNamespaceId(namespaceId);
    searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);

    System.out.println("Association Type");
    AssociationType associationType = di.getAssociationTypeByName();

    timer.start();
    OntylogConcept[] concepts = searchQuery.findConceptsWithConceptAssociationMatching(associationType, name, searchOption);
    timer.stop();
    for (int j = 0; j < concepts.length; j++)
    {
      DTSConceptMenuTest.printConcept(concepts[j]);
    }
    System.out.println("time for search: "+timer.read());
  }

  /**
   * Unlike the other searches, the namespace and association type are typed in directly, with one
   * namespace id for the search and a separate one for finding the association type by name.
   */
  public void findConceptsByInvConAssoc() throws Exception
  {
    String fromConceptName  = getInput("Enter fromConcept name");
    int namespaceId = Integer.parseInt(getInput("Enter namespaceId for seach"));
    int matchLimit = Integer.parseInt(di.getInput("enter the match limit"));

    searchOption.setLimit(matchLimit);
    searchOption.setNamespaceId(namespaceId);
    searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);

    String assocTypeName = getInput("Enter associtiontype name");
    int assocnamespaceId = Integer.parseInt(getInput("Enter Association namespaceId"));
    AssociationType associationType = assocQuery.findAssociationTypeByName(assocTypeName, assocnamespaceId);

    timer.start();
    OntylogConcept[] concepts = searchQuery.findConceptsWithInverseConceptAssociationMatching(associationType, fromConceptName, searchOption);
    timer.stop();
    for (int j = 0; j < concepts.length; j++)
    {
      DTSConceptMenuTest.printConcept(concepts[j]);
    }
    System.out.println("time for search: "+timer.read());

  }

  /**
   * Resolves the Synonym association type once in the fixed namespace, then times the synonym
   * search at limits 10, 50 and 250 with one reused options object.
   */
  private void findConceptsBySynonymPerformance(String pattern, int namespaceId) throws Exception
  {
    DTSSearchOptions so = new DTSSearchOptions();
    so.setLimit(10);
    so.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
    so.setNamespaceId(namespaceId);

    AssociationType synonymType = assocQuery.findAssociationTypeByName("Synonym", SNOMED_NAMESPACE_ID);
    findConceptsBySynonym(synonymType, pattern, so);
    so.setLimit(50);
    findConceptsBySynonym(synonymType, pattern, so);
    so.setLimit(250);
    findConceptsBySynonym(synonymType, pattern, so);
  }

  /**
   * Times one synonym search and prints the same colon-separated line as the other helpers.
   */
  private void findConceptsBySynonym(AssociationType type, String  name, DTSSearchOptions searchOptions) throws Exception
  {
    timer.start();
    OntylogConcept[] concepts = searchQuery.findConceptsWithSynonymMatching(type, name,searchOptions);
    timer.stop();
    System.out.println("time for "
       + type.getName() + ":"
       + concepts.length + ":"
       + searchOptions.getLimit() + ":"
       + name + ":"
       + searchOptions.getNamespaceId() + ": "
       + timer.read() + "ms");
  }

  /**
   * Uses the association type named Access (attribute) in the fixed namespace for the
   * concept-association timing runs.
   */
  private void findConceptsByConAssocPerformance(String pattern, int namespaceId) throws Exception
  {
    DTSSearchOptions so = new DTSSearchOptions();
    so.setLimit(10);
    so.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
    so.setNamespaceId(namespaceId);

    AssociationType conAssoc = assocQuery.findAssociationTypeByName("Access (attribute)", SNOMED_NAMESPACE_ID);
    findConceptsByConAssoc(conAssoc, pattern, so);
    so.setLimit(50);
    findConceptsByConAssoc(conAssoc, pattern, so);
    so.setLimit(250);
    findConceptsByConAssoc(conAssoc, pattern, so);
  }

  /**
   * Timed counterpart of findConceptsByConAssoc that prints no concepts: only the result count
   * reaches the output line.
   */
  private void findConceptsByConAssoc(AssociationType type, String  name, DTSSearchOptions searchOptions) throws Exception
  {
    timer.start();
    OntylogConcept[] concepts = searchQuery.findConceptsWithConceptAssociationMatching(type, name,searchOptions);
    timer.stop();
    System.out.println("time for "
       + type.getName() + ":"
       + concepts.length + ":"
       + searchOptions.getLimit() + ":"
       + name + ":"
       + searchOptions.getNamespaceId() + ": "
       + timer.read() + "ms");
  }

  /**
   * Times a term search with TermSearchOptions rather than the concept options; results go through
   * TermMenuTest.printTerm, which skips null entries.
   */
  public void findTermsByNameMatching() throws Exception
  {
    String pattern = getInput("Enter pattern");
    int limit = Integer.parseInt(di.getInput("enter the match limit"));
    int namespaceId = Integer.parseInt(getInput("Enter namespaceId for seach"));
    TermSearchOptions tso = new TermSearchOptions();
    tso.setLimit(limit);
    tso.setAttributeSetDescriptor(TermAttributeSetDescriptor.NO_ATTRIBUTES);
    tso.setNamespaceId(namespaceId);


    timer.start();
    Term [] terms = termSearchQuery.findTermsWithNameMatching(pattern, tso);
    timer.stop();
    for(int i = 0; i< terms.length; i++)
    {
      TermMenuTest.printTerm(terms[i]);
    }
    System.out.println("time for search: "+timer.read());
  }

  /**
   * Prints updated for true and NO CHANGE for false.
   */
  private void printResult(boolean result)
  {
    if(result)
    {
      System.out.println("updated");
    }
    else
      System.out.println("NO CHANGE");
  }
}
