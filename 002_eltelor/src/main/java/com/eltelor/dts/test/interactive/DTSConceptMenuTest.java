/*
 * Interactive console test of concept operations against a DTSConceptQuery. Each menu entry
 * gathers its arguments from the shared DTSMenuInput helper or from getInput prompts. It then
 * sends one lookup or edit to the server and prints the resulting concept, the property type list
 * or an updated / NO CHANGE line. The display array and the method-name array are matched by
 * position. Instances must be built with a ServerConnection after DTSMenuTest has assigned its
 * static input helper, because the constructor copies that helper.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.DTSConceptQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;
import com.eltelor.dts.transfer.OntylogConceptHandler;

import java.util.ArrayList;
import java.util.List;

public class DTSConceptMenuTest extends MenuTest {

	//arrays for menu Display Item string and test method name respectively
	private static final String[] mainItems = {
		"find concept by name",
		"find concept by id",
		"find concept by code",	
		"find concepts by names",
		"find concepts by codes",	
		"find concepts by ids",
		"get all propertyTypes",
		"get propertyType by namespace",
		
		//signature is simple. Input is a Synonym object that contains a Concept.
		//the same input parameter is used by all methods(add, delete,...)
		"add synonym",
		"delete synonym",
		"update synonym",
		
		"set preferredTerm",
		
		"add property",
		"delete property",
		"update property",
		
		"find concept by synonym"

	};	
    /**
     * Method names paired with mainItems by index; both arrays hold 16 entries, so mainItems[8]
     * "add synonym" pairs with testMainItems[8] "addSynonym", and inserting into one array without
     * the other shifts every later pairing.
     */
    private static final String[] testMainItems = {
    	"findConceptByName",	
    	"findConceptById",
    	"findConceptByCode",
    	"findConceptsByNames",
    	"findConceptsByCodes",
    	"findConceptsByIds",
    	"getAllPropertyTypes",
    	"getPropertyTypesByNamespaceId",
    	
    	"addSynonym",
    	"deleteSynonym",
    	"updateSynonym",
    	
    	//to change preferred Term	
    	"setPreferredTerm",	
    	
    	"addProperty",
    	"deleteProperty",
    	"updateProperty",
    	
    	"findConceptByNameWithSynonym"
    };

    private static int choice;

    /**
     * Set only by the ServerConnection constructor; an instance made with the no-arg constructor
     * keeps it null, so any test method called on it throws NullPointerException.
     */
    private DTSConceptQuery server;

    /**
     * Shared input helper that builds names, namespace ids, synonyms, properties and qualifier
     * types from user answers; it is a copy of DTSMenuTest.di, not a separate instance.
     */
    private DTSMenuInput di;
        
    public String[] getDisplayItems() {
        return mainItems;
    }

    public String[] getTestItems() {
        return testMainItems;
    }

    /**
     * test constructor
     */
    public DTSConceptMenuTest() {
    }

    /**
     * Constructor with a server connection instance
     * @param conn a server connection instance
     * @throws Exception
     */
    public DTSConceptMenuTest(ServerConnection conn)
        throws Exception {
    	
    	// DTSMenuTest.di must already be assigned when this runs; DTSMenuTest does that before it
    	// constructs this class, otherwise di would be null here and every di-based test would
    	// fail.
    	di = DTSMenuTest.di;
    	server = DTSConceptQuery.createInstance(conn);
        // Runs last so the hook sees both di and server already set.
        init();
    }

    protected void init() {}
    
    /**
     * add three qualifiers of a user-chosen type to the property
     * @param prop
     * @param qualifierValue 
     * @throws Exception 
     */
    private void addQualifier(DTSProperty prop, String qualifierValue) throws Exception {

		String name = "qualifier";
		if (qualifierValue == null)
			return;
		// The hash only seeds distinct suffixes: if it were 100, the three values would be
		// value+"100", value+"101" and value+"102".
		int id = qualifierValue.hashCode();
		String code = "Q";
		QualifiesItemType qualifies = QualifiesItemType.CONCEPT_ASSOCIATION;
		String value = qualifierValue;

		System.out.println("qualifiertype: ");
		// A null type, like a null qualifierValue above, leaves the property with no qualifiers,
		// and the caller still sends it to the server.
		QualifierType type = di.getQualifierType();
		if (type == null) 
			return;
		//add three qualifiers
		for (int i = 0; i < 3; i++) {
			// id + i is plain int arithmetic, so a hash near Integer.MAX_VALUE wraps to a negative
			// suffix rather than failing.
			int suffix = id + i;
			String nameValue = name + suffix;
			String codeValue = code + suffix;
			String testValue = value + suffix;
			
	    	// Each qualifier carries only the chosen type and the suffixed value.
	    	DTSQualifier qualifier = new DTSQualifier(type, testValue);
	    	prop.addQualifier(qualifier);
		}		
	}

    public  void findConceptByName() throws Exception {
        
    	String name = di.getName();    
    	int namespaceId=di.getNamespaceId();
        // ALL_ATTRIBUTES asks for every attribute, so printConcept shows the full concept.
        DTSConcept value = server.findConceptByName(name, namespaceId, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
        printConcept(value);
    }

    public  void findConceptByNameWithSynonym() throws Exception {
        
    	//test attribute with synonym association filter
    	ConceptAttributeSetDescriptor asd = new ConceptAttributeSetDescriptor("Test");
    	//the synonym association type used as the filter
    	AssociationType synonymAssocType = di.getAssociationTypeByName();
    	// The descriptor holds exactly one synonym type, the one the user names, so only synonyms
    	// of that association type are requested.
    	asd.setSynonymTypes(new AssociationType[]{synonymAssocType});
    	
    	String name = di.getName();    
    	int namespaceId=di.getNamespaceId();
        DTSConcept value = server.findConceptByName(name, namespaceId, asd);
        printConcept(value);
    }

    public  void findConceptById() throws Exception {
    	// A non-numeric answer makes Integer.parseInt throw NumberFormatException, which leaves
    	// the method before any server call.
    	int id=Integer.parseInt(getInput("enter concept id"));
    	int namespaceId=Integer.parseInt(getInput("enter namespaceid"));    	
        DTSConcept value = server.findConceptById(id, namespaceId, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
        printConcept(value);
    }
    
    public  void findConceptByCode() throws Exception {
    	String code=getInput("enter concept code");	   
    	int namespaceId=Integer.parseInt(getInput("enter namespaceid"));
        DTSConcept value = server.findConceptByCode(code, namespaceId, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
        printConcept(value);
    }

    public  void findConceptsByNames() throws Exception {
        List inputs = new ArrayList();
        List namespaceIds = new ArrayList();
        // Names and namespace ids are kept in two lists of equal length, so position i in one
        // matches position i in the other when passed to the server.
        while (true) {
        	String name = getInput("enter concept name [hit enter to finish]");
        	if (name == null)
        		break;
        	String namespaceIdStr=getInput("enter namespace id");
        	// A name entered without a namespace id is dropped, because the break comes before
        	// inputs.add, which keeps both lists the same length.
        	if (namespaceIdStr==null)
        		break;
        	int namespaceId=Integer.parseInt(namespaceIdStr);
            inputs.add(name);
            namespaceIds.add(new Integer(namespaceId));
        }
        // If the first answer ends input, both arrays are empty and the server receives
        // zero-length arrays.
        String[] params = (String[]) inputs.toArray(new String[0]);
        int[] namespaces = new int[namespaceIds.size()];
        for (int i = 0; i< namespaces.length; i++) {
        	namespaces[i] = ((Integer)namespaceIds.get(i)).intValue();
        }
        DTSConcept[] values = server.findConceptsByName(params, namespaces, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
        for (int i = 0; i < values.length; i ++) 
        	printConcept(values[i]);
    }
    
    
    public  void findConceptsByCodes() throws Exception {
        List inputs = new ArrayList();
        List namespaceIds = new ArrayList();
        while (true) {
        	String name = getInput("enter concept code[hit enter to finish]");
        	if (name == null)
        		break;
        	String namespaceIdStr=getInput("enter namespace id");
        	if (namespaceIdStr==null)
        		break;
        	int namespaceId=Integer.parseInt(namespaceIdStr);
            inputs.add(name);
            namespaceIds.add(new Integer(namespaceId));
        }
        String[] params = (String[]) inputs.toArray(new String[0]);
        int[] namespaces = new int[namespaceIds.size()];
        for (int i = 0; i< namespaces.length; i++) {
        	namespaces[i] = ((Integer)namespaceIds.get(i)).intValue();
        }
        
        DTSConcept[] values = server.findConceptsByCode(params, namespaces, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
        for (int i = 0; i < values.length; i ++) 
        	printConcept(values[i]);
    }

    public  void findConceptsByIds() throws Exception {
        List inputs = new ArrayList();
        List namespaceIds = new ArrayList();
        while (true) {
        	String name = getInput("enter concept id[hit enter to finish]");
        	if (name == null)
        		break;
        	String namespaceIdStr=getInput("enter namespace id");
        	if (namespaceIdStr==null)
        		break;
        	int namespaceId=Integer.parseInt(namespaceIdStr);
            inputs.add(name);
            namespaceIds.add(new Integer(namespaceId));
        }
        // Ids are only parsed here, after input has ended, so a bad id fails after all pairs are
        // entered, while a bad namespace id fails at once inside the loop.
        int[] params = new int[inputs.size()];
        for (int i = 0; i< params.length; i++) {
        	params[i] = Integer.parseInt((String)inputs.get(i));
        }
        int[] namespaces = new int[namespaceIds.size()];
        for (int i = 0; i< namespaces.length; i++) {
        	namespaces[i] = ((Integer)namespaceIds.get(i)).intValue();
        }
        DTSConcept[] values = server.findConceptsById(params, namespaces, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
        for (int i = 0; i < values.length; i ++) 
        	printConcept(values[i]);    	
    }
	
    public void getAllPropertyTypes() throws Exception{
		DTSPropertyType[] types = server.getAllConceptPropertyTypes();
		for(int i = 0; i < types.length; i++){
			System.out.println(types[i]);
		}
    }
    
    public void getPropertyTypesByNamespaceId() throws Exception{
    	int namespaceId = di.getNamespaceId();
    	DTSPropertyType[] types = server.getConceptPropertyTypes(namespaceId);
		for(int i = 0; i < types.length; i++){
			System.out.println(types[i]);
		}
    }

    public  void addSynonym() throws Exception {
		Synonym newSynonym = di.getSynonym();
		DTSConcept fromConcept = newSynonym.getConcept();
		// fromConcept is read before the call so its name and namespace can be used to fetch the
		// concept again on success.
		boolean result = server.addSynonym(newSynonym);
		if (result) {
			//re-fetch this fromConcept with a preset All_ATTRIBUTES before out output
			DTSConcept value = server.findConceptByName(fromConcept.getName(), fromConcept.getNamespaceId(), ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
			printConcept(value);
		}
    }

    public  void deleteSynonym() throws Exception {
		Synonym synonym = di.getSynonym();
		DTSConcept fromConcept = synonym.getConcept();
		boolean result = server.deleteSynonym(synonym);
		if (result) {
			//re-fetch this concept with a preset All_ATTRIBUTES before out output
			DTSConcept value = server.findConceptByName(fromConcept.getName(), fromConcept.getNamespaceId(), ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
			printConcept(value);
		}
    }

    
    public  void updateSynonym() throws Exception {
		System.out.println("Old synonym: ");
		Synonym oldSynonym = di.getSynonym();
		System.out.println("New synonym: ");
		Synonym newSynonym = di.getSynonym();
		// Both synonyms come from separate di.getSynonym prompts; the server result is reported as
		// "updated" or "NO CHANGE".
		boolean result = server.updateSynonym(oldSynonym, newSynonym);
		printResult(result);    	
    }

    public  void setPreferredTerm() throws Exception {
		Synonym synonym = di.getSynonym();
		//HIGHLIGHT: construct another synonym
		Synonym preferredSynonym = new Synonym(synonym.getConcept(), synonym.getAssociationType(), synonym.getTerm(), true/*new preferredTerm*/);
		// The new synonym copies the concept, association type and term of the entered one, so
		// only the preferred flag differs between the old and new argument.
		boolean result = server.updateSynonym(synonym, preferredSynonym);
		printResult(result);		  
    }

    
    public  void findConceptByAttribute() throws Exception {
        
    	//test attribute --with propertyTypes filter
    	ConceptAttributeSetDescriptor dtsASD = new ConceptAttributeSetDescriptor("testAttribute");
        // Property types are built locally from fixed name, id and code values rather than fetched
        // from the server.
        DTSPropertyType printName= new DTSPropertyType("PRINT_NAME",5,"P5",1,PropertyValueSize.INDEXABLE,ModifiesItemType.CONCEPT,false);
        DTSPropertyType documentation =new DTSPropertyType("DOCUMENTATION",6,"P6",1,PropertyValueSize.INDEXABLE,ModifiesItemType.CONCEPT,false);
        DTSPropertyType medicalCode =new DTSPropertyType("MEDICAL_CODE",7,"P7",1,PropertyValueSize.INDEXABLE,ModifiesItemType.CONCEPT,false);
        DTSPropertyType cpmcCode = new DTSPropertyType("CPMC_CODE",8,"P8",1,PropertyValueSize.INDEXABLE,ModifiesItemType.CONCEPT,false);
        DTSPropertyType umlsCode =new DTSPropertyType("UMLS_CODE",9,"P9",1,PropertyValueSize.INDEXABLE,ModifiesItemType.CONCEPT,false);
        
		DTSPropertyType dummy1= new DTSPropertyType("DUMMY1",1,"P1",1,PropertyValueSize.INDEXABLE,ModifiesItemType.CONCEPT,false);
		DTSPropertyType dummy2 =new DTSPropertyType("DUMMY2",2,"P2",1,PropertyValueSize.INDEXABLE,ModifiesItemType.CONCEPT,false);
		DTSPropertyType dummy3 =new DTSPropertyType("DUMMY3",3,"P3",1,PropertyValueSize.INDEXABLE,ModifiesItemType.CONCEPT,false);
		DTSPropertyType dummy4 =new DTSPropertyType("DUMMY3",4,"P4",1,PropertyValueSize.INDEXABLE,ModifiesItemType.CONCEPT,false);

 
        // Only printName, documentation, medicalCode, cpmcCode and dummy1 are registered on the
        // descriptor passed to findConceptByName below.
        dtsASD.addPropertyType(printName);
        dtsASD.addPropertyType(documentation);
        dtsASD.addPropertyType(medicalCode);
        dtsASD.addPropertyType(cpmcCode);
        dtsASD.addPropertyType(dummy1);
        
    	
    	String name = di.getName();    
    	int namespaceId=di.getNamespaceId();
        DTSConcept value = server.findConceptByName(name, namespaceId, dtsASD);
        printConcept(value);
    }

    public  void addProperty() throws Exception {
		System.out.println("concept: ");
    	String name = di.getName();    
    	int namespaceId=di.getNamespaceId();
        // The concept is fetched first so addProperty receives a server copy that includes all
        // attributes.
        DTSConcept concept = server.findConceptByName(name, namespaceId, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
		System.out.println("property: ");
		DTSProperty property = di.getProperty();
		// Qualifiers are attached before addProperty so they are sent with the property.
		String qualifierName = getInput("enter qualifier value");
		//HIGHLIGHT: add several qualifiers to a property
		addQualifier(property, qualifierName);
		//add a property
		DTSConcept value = server.addProperty(concept, property);
		// Prints the concept that addProperty returns instead of fetching it again.
		printConcept(value);
    }

    
    public  void deleteProperty() throws Exception {

		System.out.println("concept: ");
		//HIGHLIGHT: get a dtsConcept instead
		DTSConcept concept = di.getDTSConceptByName();
		System.out.println("property: ");
		DTSProperty property = di.getProperty();
		// The property entered at the prompt identifies the property to remove; the returned
		// concept is printed.
		DTSConcept value = server.deleteProperty(concept, property);
		printConcept(value);
    }

    public  void updateProperty() throws Exception {
    	
		System.out.println("concept: ");
		DTSConcept concept = di.getDTSConceptByName();
		System.out.println("source property: (to be updated)");
		DTSProperty property = di.getProperty();
		System.out.println("target property: ");
		DTSProperty updateProperty = di.getProperty();
		// Qualifiers are added only to the target property; the source property is passed as
		// entered.
		String qualifierName = getInput("enter target qualifier value");
		//HIGHLIGHT: add several qualifiers to a property
		addQualifier(updateProperty, qualifierName);
		//update the property
		DTSConcept value = server.updateProperty(concept, property, updateProperty);
		printConcept(value);
    }

    /**
    * Produces human-readable display of informaton in passed in DTSConcept object.
    * @param value the concept to display
    */
    static void printConcept(DTSConcept value) {
        // Formatting is delegated to OntylogConceptHandler.
        OntylogConceptHandler.printConcept(value);
    }
    
    private void printResult(boolean result) {
        // true prints "updated" and false prints "NO CHANGE".
        if (result) {
	    	System.out.println("updated");
	    } else {
		    System.out.println("NO CHANGE");
		}    	
    }    
}
