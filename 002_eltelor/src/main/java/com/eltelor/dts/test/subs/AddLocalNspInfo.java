/*
 * Connects to a terminology server using JDBC settings read from a properties file, and finds up
 * to three concepts by name in a configured namespace. It builds a subset from those concepts and
 * their descendants, and exports the subset into a newly created local namespace. It then attaches
 * a local display property and a synonymous term to each concept it found. main runs everything
 * through the constructor: init loads the properties and creates query objects that all share one
 * connection, then addLocalInfo runs the steps in a fixed order. close releases the shared
 * connection.
 */
package com.eltelor.dts.test.subs;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionJDBC;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.DTSSearchOptions;
import com.eltelor.dts.client.concept.OntylogClassQuery;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.SearchQuery;
import com.eltelor.dts.client.concept.ThesaurusConceptQuery;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.client.subset.SubsetExpressionBuilder;
import com.eltelor.dts.client.subset.SubsetQuery;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.common.DataTypeFilter;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This example shows the following:
 * How to construct a subset using the SubsetExpressionBuilder for a namespace and export to your local namespace. 
 * You can then add Local Properties and Synonyms outside of the released content.
 *
 */
public class AddLocalNspInfo
{

  	/* prop file location, read from the config.file system property */ 
  	static String propFileName = "";
  	/**
  	 * Filled by initializeProps; every later step reads its settings from here by the key strings
  	 * declared below, so it is null until init has run.
  	 */
  	private Properties prop;
  	
  	/**
  	 * The one connection every query object below is created from; close releases it.
  	 */
  	private ServerConnection conn;
  	private SearchQuery searchQry;
  	private NamespaceQuery nameQry;
  	private SubsetQuery subsetQry;
  	private TermQuery termQry;
  	private AssociationQuery assocQry;
  	private ThesaurusConceptQuery thesQry;
  	private OntylogClassQuery classQry;

  	// Keys of the connection values in the Properties file
  	private String url = "url";
  	private String user = "user";
  	private String pass = "pass";
  	private String host = "host";
  	private String databaseName = "databaseName";
  	private String databasePort = "databasePort";
  	private String jdbcDriver = "jdbcDriver";
	private String type = "type";
  	private String instance = "instance";

  	// Keys of the namespace values in the Properties file
  	private String subsNspName = "subsNspName";
  	private String localNspName = "localNspName";
  	/**
  	 * Parsed with Integer.parseInt in createNamespaceForExport, so a missing or non-numeric value
  	 * throws NumberFormatException before any namespace work starts.
  	 */
  	private String localNspId = "localNspId";
  	private String localNspCode = "localNspCode";
  	
 	// Keys of the 3 concepts associated with the subsets	
  	private String subsConName1 = "subsConName1";
  	private String subsConName2 = "subsConName2";
  	private String subsConName3 = "subsConName3";

 	// Keys of the local authority used for exporting the subset  	
  	private String localAuthId = "localAuthId";
  	private String localAuthDesc = "localAuthDesc";

  	
	/**
	 * Takes no arguments; the properties file path comes from the config.file system property.
	 */
	public static void main(String[] argv) 
	{
		AddLocalNspInfo addLocalInfo = null;
		try
		{
	    	// The constructor performs the whole run, so any failure in loading, connecting or
	    	// adding content ends up in this catch.
	    	addLocalInfo = new AddLocalNspInfo();
    	}
    	catch (Exception e)
		{
	      	e.printStackTrace();
	      	System.out.println("Problem building local content! " + e.getMessage());
	      	return;	      	
	    }
	    finally
	    {
	      	// Reached only after the constructor succeeds; on failure addLocalInfo stays null, and
	      	// the constructor has already closed the connection.
	      	if(addLocalInfo != null)
	      		 addLocalInfo.close();
	    }

	}

	/** Reads the prop file, connects and adds the local content. */
	public AddLocalNspInfo() throws Exception {
		try
		{
			// init must come first, since addLocalInfo uses the properties and query objects it
			// sets up.
			init();
			addLocalInfo();
		}
		catch (Exception e)
		{
			// The caller never gets a reference to a half-built object, so the connection is
			// released here before the exception is rethrown.
			close();
			throw e;
		}
	}

	/** Retrieve queries.
	 */
	private void init() throws Exception 
	{
		// The properties must be loaded before getConnection reads the connection keys from them.
		initializeProps();
	    // Get a DTS connection
	    conn = getConnection();
	    System.out.println("Connected to " + conn.toString());
		  
	    // Get queries
	    conn.setQueryServer(Class.forName("com.eltelor.dts.server.NamespaceServer"), "DTS:011");
	    conn.setQueryServer(Class.forName("com.eltelor.dts.server.SearchQueryServer"), "DTS:007");
	    conn.setQueryServer(Class.forName("com.eltelor.dts.server.DTSCommonServer"), "DTS:019");
	    conn.setQueryServer(Class.forName("com.eltelor.dts.server.SubsetServer"), "DTS:020");
	    conn.setQueryServer(Class.forName("com.eltelor.dts.server.TermServer"), "DTS:012");
	    conn.setQueryServer(Class.forName("com.eltelor.dts.server.AssociationServer"), "DTS:010");
	    conn.setQueryServer(Class.forName("com.eltelor.dts.server.ThesaurusConceptServer"), "DTS:009");
	    conn.setQueryServer(Class.forName("com.eltelor.dts.server.SubConceptServer"), "DTS:005");
	    
	    nameQry = NamespaceQuery.createInstance(conn);
	    searchQry = SearchQuery.createInstance(conn);
	    subsetQry = SubsetQuery.createInstance(conn);
	    termQry = TermQuery.createInstance(conn);
	    assocQry = AssociationQuery.createInstance(conn);
	    thesQry = ThesaurusConceptQuery.createInstance(conn);
	    classQry = OntylogClassQuery.createInstance(conn);
	}


	/** loads the property file values */
	private void initializeProps() throws Exception
  	{
    	// Load the Properties file named by the config.file system property
		propFileName = System.getProperty("config.file");
	    // If config.file is unset, propFileName is null and the FileInputStream constructor throws
	    // NullPointerException.
	    prop = new Properties();
	    FileInputStream in = new FileInputStream(propFileName);
	    try
	    {
	    	prop.load(in);
	    }
	    finally
	    {
	    	// The finally block closes the stream even when load throws.
	    	in.close();
	    }
	}
  	
  	
  	
	/**
	 * Get connection based on properties supplied.
	 */
	private ServerConnection getConnection() {
	    // Missing keys come back as null and are passed unchanged into ConnectionParams.
	    String propType = (String) prop.get(type);
		String propInstance = (String) prop.get(instance);
		String propUser = (String) prop.get(user);
		String propPassword = (String) prop.get(pass);
		String propHost = (String) prop.get(host);
		String propDbName = (String) prop.get(databaseName);
		String propDbPort = (String) prop.get(databasePort);
		String propDriver = (String) prop.get(jdbcDriver);
		String propUrl = (String) prop.get(url);

		ConnectionParams params =
			new ConnectionParams(
				propType,
				propUser,
				propPassword,
				propHost,
				propDbPort,
				propDbName,
				propDriver);
	
		// The url key holds a template that is set on the params object, not passed as a finished
		// URL.
		params.setUrlTemplate(propUrl);
		// Logs every connection setting except the password.
		System.out.println("Connecting to [user=" + propUser + ", host=" + propHost + ", port=" + propDbPort + ", jdbcDriver=" + propDriver + ", databaseName=" + propDbName + ", urlTemplate=" + propUrl);
		return new ServerConnectionJDBC(params);
	}


	public void close()
	{
	    try
	    {
	      	// conn is still null if init failed before connecting, as happens when close is called
	      	// from the constructor's catch.
	      	if(conn != null)
	        	conn.close();
	    }
	    catch (Exception e)
	    {
	      	//log error
	      	System.out.println("Caught Exception (while closing ServerConnection: " + e.getMessage());
	    }
	}

	

	public void addLocalInfo() throws DTSException, Exception
	{
	    // Get the subs namespace
	    Namespace subsetNamespace = getNamespace((String)prop.get(subsNspName));
	
		// A slot stays null when its concept is not found; every later step skips null slots
		// instead of stopping.
		DTSConcept[] subsetConcepts = new DTSConcept[3];
		
	    // Get concepts where local content will be inserted
		subsetConcepts[0] = findConceptByName(subsetNamespace, (String) prop.get(subsConName1));
		subsetConcepts[1] = findConceptByName(subsetNamespace, (String) prop.get(subsConName2));
		subsetConcepts[2] = findConceptByName(subsetNamespace, (String) prop.get(subsConName3));
		
	    // Show some of our subsetConcepts' children.
	    showChildren(subsetConcepts);
	    
	    // The subset is defined, stored and built before anything touches the local namespace.
	    Subset newSubset = addSubset(constructSubsetDef(subsetNamespace, subsetConcepts));
	    Namespace localNamespace = createNamespaceForExport(); // called before export
	    exportSubset(newSubset, localNamespace);
	    // The property type and association type are created in the local namespace, while the
	    // values are attached to the concepts found in the source namespace.
	    addProperties(localNamespace, subsetConcepts);
	    addSynonymousTerms(localNamespace, subsetConcepts);
	}
	
	
	
	/**
	 * Show the children of the specified concepts.
	 */
	private void showChildren(DTSConcept[] concepts) throws DTSException
	{
		for (int i = 0; i < concepts.length; i++) 
		{
			// Skips concepts that findConceptByName could not find.
			if (concepts[i] == null) 
				continue;

		    System.out.println("______ Children of [" + concepts[i].getName() + "] _______");
		    // The cast holds because findConceptByName returns OntylogConcept matches;
		    // NO_ATTRIBUTES is enough here since only the names are printed.
		    OntylogConcept[] children = classQry.getSubConcepts((OntylogConcept) concepts[i], ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		    for (int c = 0; c < children.length; c++)
		    {
		    	System.out.println("\t" + children[c].getName());
		    }
    	}
	}
	
	/**
	 * Get the namespace associated with the namespace name.
	 */
	private Namespace getNamespace(String namespaceName) throws DTSException
	{
		return nameQry.findNamespaceByName(namespaceName);
	}

  	/**
  	 * Searches for a concept containing the concept name specified.
  	 * Returns null if no concept is found.
  	 */
  	public DTSConcept findConceptByName(Namespace namespace, String conceptName) throws DTSException
  	{
    	System.out.println("Searching for concept [" + conceptName + "]");
    	DTSSearchOptions searchOption = new DTSSearchOptions(1, namespace.getId());
    	OntylogConcept[] matches = searchQry.findConceptsWithNameMatching(conceptName, searchOption);
    	OntylogConcept match = null;
    	if(matches != null && matches.length != 0)
    	{
      		// Only the first match is used; if the name matches several concepts, the rest are
      		// ignored.
      		match = matches[0];
      		System.out.println("Concept [" + matches[0].getName() + "] found.");
    	}
    	else
    	{
      		System.out.println("!!!! Concept "+conceptName+" not found in namespace [" + namespace.getName() + "]. Please retry !!!!!");
    	}
    	return match;
  	}

  	/**
  	 * Builds a subset definition holding the given concepts and all their descendants.
  	 */
  	public Subset constructSubsetDef(Namespace subsetNamespace, DTSConcept[] subsetConcepts) throws DTSException, Exception
  	{
		//============= EXAMPLE OF USING THE SUBSET EXPRESSION BUILDER ==============
      	SubsetExpressionBuilder expBuilder = new SubsetExpressionBuilder();
      	
      	// Build a tree
      	DefaultMutableTreeNode root = expBuilder.initNamespace(subsetNamespace);

      	// populate tree
		for (int i = 0; i < subsetConcepts.length; i++) 
		{
			// Concepts that were not found add no filter, so an all-null array leaves the
			// expression holding only the namespace.
			if (subsetConcepts[i] == null) 
				continue;

	  		expBuilder.addConceptFilter(root, subsetConcepts[i], false);
    	}

		System.out.println("Expression looks like: ");
		System.out.println("\tDTS Concepts");
		System.out.println("\t\tFROM " + subsetNamespace.getName());

		// This printout only mirrors the filters added above; the real expression comes from
		// buildExpression.
		for (int i = 0; i < subsetConcepts.length; i++) {
			if (subsetConcepts[i] == null) 
				continue;

			System.out.println("\t\t\tALL " + subsetConcepts[i].getName());
		}

      	// get the expression to pass to the subset
      	String exp = expBuilder.buildExpression();

		// A fixed name that addSubset searches for to remove an earlier copy, so the example can
		// be rerun.
		String subsetName = "Tutuorial Test Subset";
		System.out.println("Constructing a new subset [" + subsetName + "] with concepts and all its descandants with the property filter as an exclude criteria...");

		// create subset definition
    	Subset newSubset = new Subset();
    	newSubset.setExpression(exp);
    	newSubset.setName(subsetName);
		// The description, name, expression and id are set locally; the id later used for build,
		// fetch and export is taken from the Subset returned by add.
		newSubset.setId(10);
    	newSubset.setDescription("This subset is created by tutorial classes");
		
		return newSubset;
	}

  /**
   * Add the new subset defined above to the database and display output
   * to screen for what was added.
   */
	public Subset addSubset(Subset newSubset) throws DTSException, Exception
	{
		Subset result;
		Subset[] existingSubsets;

		System.out.println("\nSearching database for [" +  newSubset.getName() + "] subset now...");
		DataTypeFilter dtf = new DataTypeFilter();
		dtf.setFilterBy("Name Matching");
		// The trailing * also matches longer names, for example "Tutuorial Test Subset 2"; such
		// subsets are listed but not deleted, because deletion requires an exact case-insensitive
		// match.
		dtf.setNamePattern(newSubset.getName() + "*");
		existingSubsets = subsetQry.find(dtf, new SubsetDescriptor(true, true));

		if (existingSubsets == null || existingSubsets.length == 0)
	    	System.out.println("No subset with name [" + newSubset.getName() + " found in database!");

		// The null check in the loop condition covers the case where find returned null.
		for (int i = 0; existingSubsets != null && i < existingSubsets.length; i++) 
		{
	    	System.out.println("\tSubset [" + existingSubsets[i].getName() + "] retrieved.");
	    	// Delete the subset if it already exists in databasess
	    	if (existingSubsets[i].getName().equalsIgnoreCase(newSubset.getName())) 
	    	{
	    		System.out.println("Deleting subset now..");
	      		deleteSubset(existingSubsets[i]);
	    	}
		}

	    // Add subset now.
		result = subsetQry.add(newSubset);

		if (result != null) 
		{
			System.out.println(" Subset [" + newSubset.getName() + "] successfully added!");
		} 
		else 
		{
	    	System.out.println(" Could not add subset [" + newSubset.getName() + "]!");
	    	// Returns null when add fails, and the build and fetch steps are skipped.
	    	return result;
		}
		
	    // Build the subset
	    System.out.println("\nBuilding subset [" + newSubset.getName() + "] now...");
		// Concepts are fetched only after build reports success; a failed build still returns the
		// stored subset.
		if (subsetQry.build(result.getId())) 
		{
	    	System.out.println(" Subset [" + newSubset.getName() + "] build successful!");
	    	
	    	// Display the results of the subset.
	    	DTSConcept[] conceptsInSubset = subsetQry.fetchConcepts(result.getId());
	    	System.out.println("\nSubset [" + newSubset.getName() + "] contains following [" + conceptsInSubset.length + "] concepts: \n");

	    	for (int i = 0; i < conceptsInSubset.length; i++) 
	    	{
	      		System.out.println("\t" + conceptsInSubset[i].getName() + " (id=" + conceptsInSubset[i].getId() + ", code=" + conceptsInSubset[i].getCode() + ")");
	    	} 
		} 
		else 
		{
	    	System.out.println("Could not build subset [" + newSubset.getName() + "]!");
		}
		return result;
	}

  	// method to delete subsets
	public void deleteSubset(Subset subsetToDelete) throws DTSException, Exception 
	{
		// Delete the given subset now.
		System.out.println("\nDeleting above subset [" + subsetToDelete.getName() + "]...");

		// A failed delete is only printed, not thrown, so addSubset still goes on to add.
		if (subsetQry.delete(subsetToDelete.getId())) 
		{
			System.out.println(" Subset [" + subsetToDelete.getName() + "] successfully deleted!");
		} 
		else 
		{
			System.out.println(" Could not delete subset [" + subsetToDelete.getName() + "]!");
		}
	}
  
	// method to create local namespace for subset export.  Contains namespace info and local authority
	public Namespace createNamespaceForExport() throws IOException, DTSException
	{
		String localName = (String) prop.get(localNspName);
		// Integer.parseInt throws NumberFormatException both when the key is missing (null) and
		// when its value is not numeric.
		int localId = Integer.parseInt((String) prop.get(localNspId));
		String localCode = (String) prop.get(localNspCode);
		int localAuthId = Integer.parseInt((String) prop.get(this.localAuthId));
		String localAuthDesc = (String)  prop.get(this.localAuthDesc);
	    
	    boolean isRootNamespace = true;
	    boolean isLocal = true;
	    Authority localAuthority = new Authority(localAuthDesc, localAuthId);
	    
	    // Create the namespace object to hold the concepts from the subset
	    Namespace lcl = new Namespace(localName, localId, localCode, localAuthority, NamespaceType.THESAURUS, isRootNamespace, isLocal);
		// The relative id is set to the same value as the namespace id.
		lcl.setRelativeId(localId);

	    // Removes any authority with the configured id or with the description "Tutorial
	    // Authority", so addAuthority below does not meet one left by an earlier run.
	    Authority[] allAuthorities = nameQry.getAuthorities();
	    for (int i=0; i<allAuthorities.length; i++)
	    {
	      	if (allAuthorities[i].getId() == localAuthId || allAuthorities[i].getDescription().equals("Tutorial Authority"))
	        	nameQry.deleteAuthority(allAuthorities[i]);	
	    }
	    
	    // Add authority and namespace
	    nameQry.addAuthority(localAuthority);
	    
	    // A namespace with the same name is deleted before the new one is added; the message below
	    // is printed only when the delete reports success.
	    Namespace existing = nameQry.findNamespaceByName(localName);
	    if(existing != null)
	    {
	        	System.out.println("Found namespace in database. Deleting it...");
	    		boolean isDelete = nameQry.deleteNamespaceByName(localName);
	        	if(isDelete)
	            System.out.println("Old subset deleted successfully!");
	    }
	    // A false result only suppresses the message; the locally built namespace object is
	    // returned either way, and its id is used for the export.
	    if (nameQry.addNamespace(lcl)) 
	        System.out.println("Namespace '" + lcl.getName() + "' added successfully.");
	    
	    return lcl;
	}
  
	public void exportSubset(Subset subset, Namespace localNamespace) throws DTSException, Exception 
	{
		// Export the subset now.
	    System.out.println("\nExporting above subset [" + subset.getName() + "] to a namespace...");
	    // The export target is given by localNamespace.getId(), the id taken from the localNspId
	    // property.
	    if (subsetQry.export(subset.getId(), localNamespace.getId(), 10 * 1000000L)) 
	    {
	      System.out.println(" Subset [" + subset.getName() + "] successfully exported to namespace!");

	      // Count the concepts now in the namespace
	      OntylogConcept[] test = searchQry.findConceptsWithNameMatching("*",new DTSSearchOptions(10000, localNamespace.getId()));
	      System.out.println("Total concepts in namespace [" + localNamespace.getName() + "] = " + test.length);
	  	} 
	  	else 
	  	{
	      System.out.println(" Could not export subset [" + subset.getName() + "]!");
	  	}  
	}
 
	// method to add local properties to local namespace
	public void addProperties(Namespace localNamespace, DTSConcept[] concepts) throws DTSException, Exception
	{
		System.out.println("\nAdding  local properties to namespace[" + localNamespace.getName() + "]");
		String propDispName = "local display name";
		// A concept property type named "local display name", with id 123 and code "p123", defined
		// in the local namespace.
		DTSPropertyType propDisp = new DTSPropertyType(propDispName, 123, "p123", localNamespace.getId(), PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
	    DTSPropertyType[] allTypes = searchQry.getConceptPropertyTypes(localNamespace.getId());
	    // Any type with the same name, compared case-insensitively, is deleted first so the add
	    // below can run again on a rerun.
	    for (int i=0; i<allTypes.length; i++)
	    {
	      	if (allTypes[i].getName().equalsIgnoreCase(propDispName))
	        	searchQry.deletePropertyType(allTypes[i]);	
	    }

		// Add a local display for the concept to the local namespace
		searchQry.addPropertyType(propDisp);
		System.out.println("Added local property type [" + propDispName + "]...");

		for (int i = 0; i < concepts.length; i++) 
		{
			if (concepts[i] == null) 
				continue;
			System.out.print("Adding local property to concept [" + concepts[i] + "]...");
			// The value is built from the lowercased concept name: a concept named "Aspirin" gets
			// "Custom display name : aspirin".
			DTSProperty dispProp = new DTSProperty(propDisp, "Custom display name : " + concepts[i].getName().toLowerCase(), true);
			searchQry.addProperty(concepts[i], dispProp);
			System.out.println("... added successfully.");
		}
	}
  
  	// method for adding synonymous terms to local namespace
	public void addSynonymousTerms(Namespace localNamespace, DTSConcept[] prescribedConcepts)throws DTSException, Exception 
	{
		String synonomName = "local synonym";
		// Reuses id 123 and code "p123" for an association type that links a concept with a
		// synonymous term, with purpose MAPPING, in the local namespace.
		AssociationType synonymType = new AssociationType(synonomName, 123, "p123", localNamespace.getId(), ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM, Purpose.MAPPING, "");

		// Add a synonomous term to each concept.
		AssociationType existing = assocQry.findAssociationTypeByName(synonomName, localNamespace.getId());

		// An earlier type with this name in the local namespace is removed so the add below can
		// run again on a rerun.
		if (existing != null)	// deletes existing association
		{
			assocQry.deleteAssociationType(existing);
		}

		assocQry.addAssociationType(synonymType);

		for (int i = 0; i < prescribedConcepts.length; i++) 
		{
			if (prescribedConcepts[i] == null) 
				continue;

			// Generate a synonymous term for the concept
			Term localTerm = new Term("My local term on " + prescribedConcepts[i].getName(), -1, "", localNamespace.getId());
			// Looks up a term by the id the unsaved term carries and deletes it if one exists.
			Term check = termQry.findTermById(localTerm.getId(), localNamespace.getId(), TermAttributeSetDescriptor.NO_ATTRIBUTES);

			if (check != null)	// deletes old synonymous term
			{
			  	termQry.deleteTerm(check);
			}

			// localTerm is replaced with the term that addTerm returns, so the synonym refers to
			// the stored term.
			localTerm = termQry.addTerm(localTerm);

			// The synonym ties together the new association type, the stored term and the source
			// concept; the thesaurus query then saves it.
			Synonym syn = new Synonym(synonymType, localTerm);
			syn.setConcept(prescribedConcepts[i]);

			thesQry.addSynonym(syn);

			System.out.println("Synonymous term [" + localTerm + "] successfully added to [" + prescribedConcepts[i] + "].");
		}
	}
}
