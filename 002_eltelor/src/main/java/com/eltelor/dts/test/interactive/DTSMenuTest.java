/*
 * Top-level console menu that connects to a DTS server over a socket and selects the first
 * namespace returned as the default. It creates the shared DTSMenuInput and one sub-menu object
 * per test area. Each entry method then passes control to that sub-menu's askChoice. A shutdown
 * hook closes the connection when the JVM exits.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;

/**
 *   Top level menu for testing Ontylog
 */

public class DTSMenuTest extends MenuTest {
    /**
     * Labels matched by position with testMainItems; both arrays have 15 entries, so "DTSConcept"
     * at index 6 pairs with "dtsConceptTest".
     */
    String[] mainItems = { "Namespace", "Authority","Term", "Association",
    "QualifierType","PropertyType", "DTSConcept", "OntylogConcept","Concept","DTSSearch",  "TermSearch",
    "MatchPack search", "NavContext", "ThesaurusConcept", "SearchPerformance" };

    private static String[] testMainItems = { "nameSpaceTest", "authorityTest",
        "termTest", "associationTest",
        "qualifierTypeTest", "propertyTypeTest","dtsConceptTest", "ontylogConceptTest", "conceptTest",
        "dtsSearchTest",  "termSearchTest", "matchTest",
        "navContextTest", "thesaurusConceptTest", "searchPerformanceTest" };


    
    private ServerConnection serverConn;

    private MenuTest namespaceMenuTest;

    private MenuTest authorityMenuTest;

    private MenuTest termMenuTest;

    private MenuTest associationMenuTest;

    private MenuTest qualifierTypeMenuTest;

    private MenuTest propertyTypeMenuTest;

    private MenuTest dtsConceptMenuTest;

    private MenuTest ontylogConceptMenuTest;

    private MenuTest dtsSearchMenuTest;

    private MenuTest termSearchMenuTest;

    private MenuTest navContextMenuTest;

    private MenuTest matchMenuTest;

    private MenuTest thesaurusConceptMenuTest;

    private MenuTest searchPerformanceMenuTest;

    /**
     * Static so sub-menu constructors such as DTSConceptMenuTest can copy it; it is assigned
     * before any sub-menu is built.
     */
    protected static DTSMenuInput di;

    String newLine = System.getProperty("line.separator");

    public DTSMenuTest() throws Exception {
        // host: port:
        parseConfig();

        String host = getInput("host: ");
        String port = getInput("port: ");

        // Integer.parseInt throws NumberFormatException for a non-numeric port, and no connection
        // is opened.
        serverConn = new ServerConnectionSocket(host, Integer.parseInt(port));
        
        System.out.println("Socket Server Connection is created.");
        
        //set to the default namespace:
        NamespaceQuery namespaceQuery = NamespaceQuery.createInstance(serverConn);
        // values[0] requires the server to return at least one namespace; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        Namespace[] values = namespaceQuery.getNamespaces();
        NamespaceQuery.setDefaultNamespace(values[0]);
        
        // Must come before the sub-menus below, because DTSConceptMenuTest reads DTSMenuTest.di in
        // its constructor.
        di = new DTSMenuInput(serverConn);
        
        // Every sub-menu gets the same connection object.
        namespaceMenuTest = new NamespaceMenuTest(serverConn);

        authorityMenuTest = new AuthorityMenuTest(serverConn);

        termMenuTest = new TermMenuTest(serverConn);

        associationMenuTest = new AssociationMenuTest(serverConn);

        qualifierTypeMenuTest = new QualifierTypeMenuTest(serverConn);

        propertyTypeMenuTest = new PropertyTypeMenuTest(serverConn);

        dtsConceptMenuTest = new DTSConceptMenuTest(serverConn);

        ontylogConceptMenuTest = new OntylogConceptMenuTest(serverConn);

        dtsSearchMenuTest = new DTSSearchMenuTest(serverConn);

        termSearchMenuTest = new TermSearchMenuTest(serverConn);

        matchMenuTest = new MatchMenuTest(serverConn);

        navContextMenuTest = new NavMenuTest(serverConn);

        thesaurusConceptMenuTest = new ThesaurusConceptMenuTest(serverConn);

        searchPerformanceMenuTest = new SearchPerformanceMenuTest(serverConn);
        
        // The hook runs at JVM exit, closes the shared connection only if it was created, and
        // prints the stack trace if closing throws.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    if ( serverConn != null ) {
                        serverConn.close();
                        System.out.println("Server Connection is closed.");
                    }
                } catch ( Exception e ) {
                    System.out.println("Server Connection is not closed.");
                    e.printStackTrace();
                }
            }
         });
           
    }

    public String[] getDisplayItems() {
        return mainItems;
    }

    public String[] getTestItems() {
        return testMainItems;
    }

    public String[] getMainItems() {
        return mainItems;
    }

    public String[] getTestMainItems() {
        return testMainItems;
    }

    /**
     * Control passes to the namespace sub-menu's own askChoice.
     */
    public void nameSpaceTest() {
    	namespaceMenuTest.askChoice();
    }

    public void authorityTest() {
        authorityMenuTest.askChoice();
    }

    public void termTest() {
        termMenuTest.askChoice();
    }

    public void associationTest() {
        associationMenuTest.askChoice();
    }

    public void qualifierTypeTest() {
        qualifierTypeMenuTest.askChoice();
    }

    public void propertyTypeTest() {
        propertyTypeMenuTest.askChoice();
    }

    public void dtsConceptTest() {
        dtsConceptMenuTest.askChoice();
    }

    public void ontylogConceptTest() {
        ontylogConceptMenuTest.askChoice();
    }

    public void dtsSearchTest() {
        dtsSearchMenuTest.askChoice();
    }

    public void termSearchTest() {
        termSearchMenuTest.askChoice();
    }

    public void matchTest() {
        matchMenuTest.askChoice();
    }

    public void navContextTest() {
        navContextMenuTest.askChoice();
    }

    public void thesaurusConceptTest() {
        thesaurusConceptMenuTest.askChoice();
    }

    public void searchPerformanceTest() {
        searchPerformanceMenuTest.askChoice();
    }

    protected void init() {
    }

    /**
     * Building the object connects and builds all sub-menus before the top menu is shown.
     */
    public static void main(String[] args) throws Exception {
        new DTSMenuTest().askChoice();
    }
}
