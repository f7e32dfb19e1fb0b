/*
 * Interactive menu for adding, deleting and listing authorities through NamespaceQuery. Labels in
 * mainItems pair by index with the names of the public methods in testMainItems. Each action
 * prompts with getInput, calls the server once and prints the outcome.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.NamespaceQuery;

public class AuthorityMenuTest extends MenuTest {
    private static final String[] mainItems = {
            "add authority", 
            "delete authority by id",
            "delete authority by description",
            "get authority"};

    /**
     * Same length and order as mainItems; each string is the name of a public no-argument method
     * below.
     */
    private static final String[] testMainItems = {
            "addAuthority", 
            "deleteAuthorityById",
            "deleteAuthorityByDescription",
            "getAuthority"};

    private static int choice;
    private NamespaceQuery namespaceServer;

    public String[] getDisplayItems(){
        return mainItems;
    }
    
    public String[] getTestItems(){
        return testMainItems;
    }
    
    /**
     * This constructor is necessary for reflection
     */
    public AuthorityMenuTest() {
    }
    
    public AuthorityMenuTest(ServerConnection conn) {
        // The no-argument constructor skips this, leaving namespaceServer null.
        namespaceServer = NamespaceQuery.createInstance(conn);
        init();
    }
    
    protected void init() {
    }
    

    public void addAuthority() throws Exception{
        String description = getInput("enter description");
        // The id must parse as an integer; otherwise NumberFormatException is thrown before the
        // authority is built or sent.
        int id =Integer.parseInt(getInput("enter id"));
        Authority authority = new Authority(description, id);
        boolean status = namespaceServer.addAuthority(authority);
        printResult(status);
    }
    public void deleteAuthorityById() throws Exception{
        int id =Integer.parseInt(getInput("enter id"));
        boolean status = namespaceServer.deleteAuthorityById(id);
        printResult(status);
    }
    public void deleteAuthorityByDescription() throws Exception{
        String description = getInput("enter description");
        boolean status = namespaceServer.deleteAuthorityByDescription(description);
        printResult(status);
    }
    //List all the found authorities    
    public void getAuthority()throws Exception{
        // Prints each authority the server returns on its own line; an empty array prints nothing.
        Authority[] authorities = namespaceServer.getAuthorities();
        for(int i=0; i<authorities.length; i++)
            System.out.println(authorities[i]);
    }
    
    /**
     * True prints updated and false prints NO CHANGE, for additions and deletions alike.
     */
    private void printResult(boolean status)
    {
        if( status )
            System.out.println("updated");
        else
            System.out.println("NO CHANGE");
    }

}
