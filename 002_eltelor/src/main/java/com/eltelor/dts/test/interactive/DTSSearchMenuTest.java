/*
 * Runs interactive searches against a terminology server from the console. Each public action
 * prompts for a pattern or name, a match limit and a namespace, and writes them into the shared
 * searchOption, except the term search, which builds a fresh TermSearchOptions. It times only the
 * server call with the shared timer, then prints every result and the elapsed time. The connection
 * constructor builds the four query objects and takes the input helper from DTSMenuTest before
 * init sets the defaults.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.util.Timer;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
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

public class DTSSearchMenuTest extends MenuTest {
	private static final String[] mainItems = {
					"find concept with name matching",
					"find concept by propertyType",
					"find concept by roletype",
					"find concept by inverse roleType",
					"find concept by concept assoc",
					"find concept by inv concept assoc",
					"find concept by synonym assoc",
					"find terms by name matching"
	};

	/**
	 * Each entry is the name of a public no-argument action below and sits at the same index as
	 * its label in mainItems, so both arrays must keep the same length and order.
	 */
	private static final String[] testMainItems = {
					"findConceptsWithNameMatching",
					"findConceptsWithPropertyTypeMatching",
					"findConceptsWithRoleMatching",
					"findConceptsWithInverseRoleMatching",
					"findConceptsByConAssoc",
					"findConceptsByInvConAssoc",
					"findConceptsBySynonym",
					"findTermsByNameMatching"
	};
	
	private static int choice;

	private SearchQuery searchQuery;
	private AssociationQuery assocQuery;
	private OntylogConceptQuery ontylogConceptQuery;
	private TermSearchQuery termSearchQuery;
	/**
	 * Shared by all concept searches and changed in place, so the limit, namespace and attribute
	 * set written by one action stay in force for the next until they are overwritten.
	 */
	private DTSSearchOptions searchOption;


	private ConceptAttributeSetDescriptor dtsASD;
	/**
	 * One timer is reused by every action; start and stop bracket only the server call, so the
	 * printing that follows is not counted.
	 */
	private Timer timer;
	
	/**
	 * Input helper taken from DTSMenuTest in the connection constructor; it supplies names,
	 * namespace ids, match limits and association types.
	 */
	private DTSMenuInput di;
	public String[] getDisplayItems() {
		return mainItems;
	}
	
	public String[] getTestItems() {
		return testMainItems;
	}

	/**
	 * Leaves the queries, the options and the timer unset; the search actions need the
	 * ServerConnection constructor.
	 */
	public DTSSearchMenuTest() {
	}
	
	public DTSSearchMenuTest(ServerConnection serverConnection) throws Exception {
		searchQuery = SearchQuery.createInstance(serverConnection);
		ontylogConceptQuery = OntylogConceptQuery.createInstance(serverConnection);
		assocQuery = AssociationQuery.createInstance(serverConnection);
		termSearchQuery = TermSearchQuery.createInstance(serverConnection);
		// Reads a static field of DTSMenuTest, so that field must already be assigned when this
		// constructor runs.
		di = DTSMenuTest.di;
		init();
	}
	
	/**
	 * Creates the timer and the default search options, which hold until an action overwrites
	 * them: a limit of 1, namespace id -1 and no concept attributes in the results.
	 */
	protected void init() {
		timer = new Timer();
		
		ConceptAttributeSetDescriptor asd = new ConceptAttributeSetDescriptor("testAttribute");
		
		DTSPropertyType pt5 = new DTSPropertyType("PRINT_NAME", 						5, "P5", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
		DTSPropertyType pt6 = new DTSPropertyType("DOCUMENTATION", 					6, "P6", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
		DTSPropertyType pt7 = new DTSPropertyType("MEDICAL_CODE", 					7, "P7", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
		DTSPropertyType pt8 = new DTSPropertyType("CPMC_CODE", 						8, "P8", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
		DTSPropertyType pt9 = new DTSPropertyType("UMLS_CODE", 						9, "P9", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);

		DTSPropertyType p1 = new DTSPropertyType("DUMMY1",  1, "P1", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
		DTSPropertyType p2 = new DTSPropertyType("DUMMY2",  2, "P2", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
		DTSPropertyType p3 = new DTSPropertyType("DUMMY3",  3, "P3", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
		DTSPropertyType p4 = new DTSPropertyType("DUMMY3",  4, "P4", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);

		asd.addPropertyType(pt5);

		searchOption = new DTSSearchOptions();
		searchOption.setLimit(1);
		searchOption.setNamespaceId(-1);
		searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
	}
	
	public void findConceptsWithNameMatching() throws Exception {

		String searchStr = di.getName();
		int namespaceId = di.getNamespaceId();
		// Integer.parseInt throws NumberFormatException on non-numeric input before any search
		// runs; the same holds in every action that reads a limit or namespace id as text.
		int matchLimit = Integer.parseInt(di.getInput("enter the match limit"));
		searchOption.setLimit(matchLimit);
		searchOption.setNamespaceId(namespaceId);
		timer.start();
		// The attribute set is not written here, so it keeps whatever init or the last action
		// left; init and every other concept action set NO_ATTRIBUTES, so these results carry no
		// attributes.
		OntylogConcept[] c = searchQuery.findConceptsWithNameMatching(searchStr, searchOption);
		timer.stop();
		for(int i=0;i<c.length;++i){
			System.out.println(c[i]);
		}
		System.out.println("time for search: "+timer.read());
	}

	public void findConceptsWithPropertyTypeMatching() throws Exception {

		DTSPropertyType[] pt = ontylogConceptQuery.getAllConceptPropertyTypes();
		for(int i=0;i<pt.length;++i){
			// Numbers the types from 1 and prints each type with its namespace id, plus only the
			// first character of its value size text and its attaches-to text.
			System.out.println("press "+(i+1)+" for "+pt[i]+" namespaceId: "+pt[i].getNamespaceId()+" size: "+pt[i].getValueSize().toString().charAt(0)+" attach: "+pt[i].getAttachesTo().toString().charAt(0));
		}
		// The listing starts at 1, so the choice is shifted down by one when pt is indexed at the
		// search call, after the pattern, limit and namespace have been asked; entering 3 selects
		// pt[2], while 0 or a number above pt.length throws ArrayIndexOutOfBoundsException there.
		int pt_index = Integer.parseInt(getInput("enter choice"));
		String pattern = getInput("enter pattern");

		int matchLimit = Integer.parseInt(di.getInput("enter the match limit"));
		searchOption.setLimit(matchLimit);
				
		int namespaceId = di.getNamespaceId();
		searchOption.setNamespaceId(namespaceId);
		searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		timer.start();
		OntylogConcept[] c = searchQuery.findConceptsWithPropertyMatching(pt[pt_index-1], pattern, searchOption);
		timer.stop();
		for(int i=0;i<c.length;++i){
			OntylogConceptMenuTest.printConcept(c[i]);
		}
		System.out.println("time for search: "+timer.read());
	}

	public void findConceptsWithRoleMatching() throws Exception {

		// Same pick-by-number flow as the property search but over role types, with the 1-based
		// choice converted at the search call.
		DTSRoleType[] pt = ontylogConceptQuery.getAllRoleTypes();
		for(int i=0;i<pt.length;++i){
			System.out.println("press "+(i+1)+" for roletype: "+pt[i]+" namespaceId: "+pt[i].getNamespaceId());
		}
		int pt_index = Integer.parseInt(getInput("enter choice"));
		String pattern = getInput("enter pattern");

		int matchLimit = Integer.parseInt(di.getInput("enter the match limit"));
		searchOption.setLimit(matchLimit);
		int namespaceId = di.getNamespaceId();
		searchOption.setNamespaceId(namespaceId);
		searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		timer.start();
		OntylogConcept[] c = searchQuery.findConceptsWithRoleMatching(pt[pt_index-1], pattern, searchOption);
		timer.stop();
		for(int i=0;i<c.length;++i){
			OntylogConceptMenuTest.printConcept(c[i]);
		}
		System.out.println("time for search: "+timer.read());
	}

	public void findConceptsWithInverseRoleMatching() throws Exception {

		// Lists the same role types as the forward role search; only the query method called at
		// the search differs.
		DTSRoleType[] pt = ontylogConceptQuery.getAllRoleTypes();
		for(int i=0;i<pt.length;++i){
			System.out.println("press "+(i+1)+" for type: "+pt[i]+" namespaceId: "+pt[i].getNamespaceId());
		}
		int pt_index = Integer.parseInt(getInput("enter choice"));
		String pattern = getInput("enter pattern");

		int matchLimit = Integer.parseInt(di.getInput("enter the match limit"));
		searchOption.setLimit(matchLimit);
		int namespaceId = di.getNamespaceId();
		searchOption.setNamespaceId(namespaceId);
		searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		timer.start();
		OntylogConcept[] c = searchQuery.findConceptsWithInverseRoleMatching(pt[pt_index-1], pattern, searchOption);
		timer.stop();
		for(int i=0;i<c.length;++i){
			OntylogConceptMenuTest.printConcept(c[i]);
		}
		System.out.println("time for search: "+timer.read());
	}

	public void findConceptsByConAssoc() throws Exception {

		// The entered concept name is the pattern matched through the chosen association type,
		// which the helper resolves by name after the limit and namespace are stored.
		String searchStr = di.getName();
		int namespaceId = di.getNamespaceId();
		int matchLimit = Integer.parseInt(di.getInput("enter the match limit"));
		searchOption.setLimit(matchLimit);
		searchOption.setNamespaceId(namespaceId);
		searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		System.out.println("Association Type");
		AssociationType atype = di.getAssociationTypeByName();	
		timer.start();
		OntylogConcept[] c = searchQuery.findConceptsWithConceptAssociationMatching(atype, searchStr, searchOption);
		timer.stop();
		for(int i=0;i<c.length;++i){
			DTSConceptMenuTest.printConcept(c[i]);
		}
		System.out.println("time for search: "+timer.read());
	}

	public void findConceptsByInvConAssoc() throws Exception {
		// Unlike the forward association search, every value here comes from this menu's own
		// prompts, and the association type is looked up by name and namespace id through
		// assocQuery rather than through the helper.
		String searchStr = this.getInput("Enter fromConcept name");
		int namespaceId = Integer.parseInt(this.getInput("Enter namespaceId for seach"));
		int matchLimit = Integer.parseInt(di.getInput("enter the match limit"));
		searchOption.setLimit(matchLimit);
		searchOption.setNamespaceId(namespaceId);
		searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		String atypeName = this.getInput("Enter associtiontype name");
		int atypeNS = Integer.parseInt(this.getInput("Enter Association namespaceId"));
		AssociationType atype = assocQuery.findAssociationTypeByName(atypeName, atypeNS);

		timer.start();
		OntylogConcept[] c = searchQuery.findConceptsWithInverseConceptAssociationMatching(atype, searchStr, searchOption);
		timer.stop();
		for(int i=0;i<c.length;++i){
			DTSConceptMenuTest.printConcept(c[i]);
		}
		System.out.println("time for search: "+timer.read());
	}

	public void findConceptsBySynonym() throws Exception {

		String name = this.getInput("Enter term name");
		// The limit is asked before the namespace id, so the prompts run: term name, limit,
		// namespace, association name, association namespace.
		int matchLimit = Integer.parseInt(di.getInput("enter the match limit"));
		searchOption.setLimit(matchLimit);
		int namespaceId = Integer.parseInt(this.getInput("Enter namespaceId for seach"));
		searchOption.setNamespaceId(namespaceId);
		searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);

		String atypeName = this.getInput("Enter associtiontype name");
		int atypeNS = Integer.parseInt(this.getInput("Enter Association namespaceId"));
		// The association type resolved from the entered name and namespace id goes, with the term
		// name and the shared options, to findConceptsWithSynonymMatching.
		AssociationType atype = assocQuery.findAssociationTypeByName(atypeName, atypeNS);

		timer.start();
		OntylogConcept[] c = searchQuery.findConceptsWithSynonymMatching(atype, name, searchOption);
		timer.stop();
		for(int i=0;i<c.length;++i){
			DTSConceptMenuTest.printConcept(c[i]);
		}
		System.out.println("time for search: "+timer.read());
	}

	public void findTermsByNameMatching() throws Exception {

		String pattern = this.getInput("Enter pattern");
		int matchLimit = Integer.parseInt(di.getInput("enter the match limit"));
		int namespaceId = Integer.parseInt(this.getInput("Enter namespaceId for seach"));

		// Terms get their own options object, built fresh on each call, so nothing here changes
		// searchOption and the concept defaults from init do not apply.
		TermSearchOptions op = new TermSearchOptions();
		op.setLimit(matchLimit);
		op.setAttributeSetDescriptor(TermAttributeSetDescriptor.NO_ATTRIBUTES);
		op.setNamespaceId(namespaceId);
		timer.start();
		Term[] terms = termSearchQuery.findTermsWithNameMatching(pattern, op);
		timer.stop();
		for(int i=0;i<terms.length;++i){
			TermMenuTest.printTerm(terms[i]);
		}
		System.out.println("time for search: "+timer.read());
	}

	public void findConceptByAttribute() throws Exception {
		
		ConceptAttributeSetDescriptor asd = new ConceptAttributeSetDescriptor("testAttribute");
		
		DTSPropertyType pt5 = new DTSPropertyType("PRINT_NAME", 						5, "P5", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
		DTSPropertyType pt6 = new DTSPropertyType("DOCUMENTATION", 					6, "P6", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
		DTSPropertyType pt7 = new DTSPropertyType("MEDICAL_CODE", 					7, "P7", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
		DTSPropertyType pt8 = new DTSPropertyType("CPMC_CODE", 						8, "P8", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
		DTSPropertyType pt9 = new DTSPropertyType("UMLS_CODE", 						9, "P9", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);

		DTSPropertyType p1 = new DTSPropertyType("DUMMY1",  1, "P1", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
		DTSPropertyType p2 = new DTSPropertyType("DUMMY2",  2, "P2", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
		DTSPropertyType p3 = new DTSPropertyType("DUMMY3",  3, "P3", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
		DTSPropertyType p4 = new DTSPropertyType("DUMMY3",  4, "P4", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);

		asd.addPropertyType(pt5);
	}

	
	private void printResult(boolean isUpdated) {
		if(isUpdated) {
			System.out.println("updated");
		} else {
			System.out.println("NO CHANGE");
		}
	}
}
