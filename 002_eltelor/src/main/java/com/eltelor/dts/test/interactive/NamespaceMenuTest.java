/*
 * Console test menu that drives a NamespaceQuery: each public test method prompts for input, calls
 * one query method, and prints either the returned objects or "updated"/"NO CHANGE" for boolean
 * results. Prompts come from getInput and from the shared DTSMenuInput helper, which supplies
 * names, codes, ids, authorities and existing namespaces. askNamespace and getNamespaceType gather
 * the fields for the add and update calls. Only the ServerConnection constructor sets the query
 * and the helper, so the test methods rely on that constructor having been used.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.ContentVersion;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;

import java.io.IOException;

public class NamespaceMenuTest extends MenuTest {
    /**
     * Display labels where entry i labels the method named at index i of testMainItems, so the two
     * arrays must keep the same length and order.
     */
    private static final String[] mainItems = {"add namespace", "delete namespace by name", "delete namespace by code",
            "delete namespace by id", "find namespace by name", "find namespace by code",
            "find namespace by id", "update namespace", "update type", "udpate authority",
            "update writability", "get namespace", "get content version"};

    /**
     * Names of the public test methods in this class, in the same order as mainItems.
     */
    private static final String[] testMainItems = {"addNamespace", "deleteNamespaceByName", "deleteNamespaceByCode",
            "deleteNamespaceById", "findNamespaceByName", "findNamespaceByCode", "findNamespaceById",
            "updateNamespace", "updateType", "updateAuthority", "updateWritable", "getNamespace",
            "getContentVersion"};

    private static int choice;

    private NamespaceQuery namespaceServer;

    private DTSMenuInput di;

    public NamespaceMenuTest() {
    }

    /**
     * di is copied from the static DTSMenuTest.di at construction time, so that field must already
     * be set; if it is null here, every later di prompt throws NullPointerException.
     */
    public NamespaceMenuTest(ServerConnection sc) {
        namespaceServer = NamespaceQuery.createInstance(sc);
        di = DTSMenuTest.di;
        init();
    }

    public String[] getDisplayItems() {
        return mainItems;
    }

    public String[] getTestItems() {
        return testMainItems;
    }

    protected void init() {
    }

    /**
     * Builds a namespace from prompts in a fixed order; a non-numeric id throws
     * NumberFormatException before the later questions are asked.
     */
    private Namespace askNamespace() throws Exception {
        String name = getInput("enter name");
        int id = Integer.parseInt(getInput("enter id"));
        String code = getInput("enter code");
        // the referencedBy answer is read but not passed to the Namespace
        getInput("enter referencedBy (N/C)");
        // Boolean.valueOf yields true only for "true" in any letter case, so "yes", "1" or a blank
        // answer all become false.
        String isLocal = getInput("enter local (true/false)");
        String isWritable = getInput("enter writable (true/false)");
        NamespaceType namespaceType = getNamespaceType();
        Authority authority = di.getAuthority();
        Namespace namespace = new Namespace(name, id, code, authority, namespaceType, Boolean.valueOf(isWritable).booleanValue(), Boolean.valueOf(isLocal).booleanValue());
        return namespace;
    }

    /**
     * Only the exact strings "O" and "C" are matched; anything else, including lowercase "o" or an
     * empty line, falls through to THESAURUS.
     */
    private NamespaceType getNamespaceType() throws IOException {
        String type = getInput("enter namespaceType (O/C/T)");
        NamespaceType nt = null;
        if (type.equals("O")) nt = NamespaceType.ONTYLOG;
        else if (type.equals("C")) nt = NamespaceType.CONNECTION;
        else nt = NamespaceType.THESAURUS;
        return nt;
    }

    public void addNamespace() throws Exception {
        Namespace namespace = askNamespace();
        printResult(namespaceServer.addNamespace(namespace));
    }

    public void deleteNamespaceByName() throws Exception {
        String name = di.getName();
        printResult(namespaceServer.deleteNamespaceByName(name));
    }

    public void deleteNamespaceByCode() throws Exception {
        String code = di.getCode();
        printResult(namespaceServer.deleteNamespaceByCode(code));
    }

    public void deleteNamespaceById() throws Exception {
        int id = di.getId();
        printResult(namespaceServer.deleteNamespaceById(id));
    }

    public void findNamespaceByName() throws Exception {
        String name = di.getName();
        Namespace namespace = namespaceServer.findNamespaceByName(name);
        System.out.println(namespace);
    }

    public void findNamespaceByCode() throws Exception {
        String code = di.getCode();
        Namespace namespace = namespaceServer.findNamespaceByCode(code);
        System.out.println(namespace);
    }

    public void findNamespaceById() throws Exception {
        int id = di.getId();
        Namespace namespace = namespaceServer.findNamespaceById(id);
        System.out.println(namespace);
    }

    /**
     * Lists every namespace numbered from 1, then maps the answer back to a zero-based index, so
     * entering 3 selects namespaces[2]; an answer of 0 or above the list length throws
     * ArrayIndexOutOfBoundsException.
     */
    public void updateNamespace() throws Exception {
        Namespace[] namespaces = namespaceServer.getNamespaces();
        for (int i = 0; i < namespaces.length; i++)
            System.out.println("choice:" + (i + 1) + " " + namespaces[i] + " id: " + namespaces[i].getId());
        int choice = Integer.parseInt(getInput("enter choice"));
        Namespace oldNamespace = namespaces[choice - 1];
        // The replacement is entered from scratch, so every field, including id and code, must be
        // retyped even if it is unchanged.
        Namespace newNamespace = askNamespace();
        printResult(namespaceServer.updateNamespace(oldNamespace, newNamespace));
    }

    public void updateType() throws Exception {
        Namespace namespace = di.getNamespaceById();
        NamespaceType namespaceType = getNamespaceType();
        printResult(namespaceServer.updateNamespaceType(namespace, namespaceType));
    }

    public void updateWritable() throws Exception {
        Namespace namespace = di.getNamespaceById();
        // Follows the same Boolean.valueOf rule as askNamespace: anything other than "true" sends
        // false.
        boolean writable = Boolean.valueOf(getInput("enter isWritable(true/false"));
        printResult(namespaceServer.updateNamespaceWritability(namespace, writable));
    }


    public void updateAuthority() throws Exception {
        Namespace namespace = di.getNamespaceById();
        Authority authority = di.getAuthority();
        printResult(namespaceServer.updateNamespaceAuthority(namespace, authority));
    }

    public void getNamespace() throws Exception {
        Namespace[] namespaces = namespaceServer.getNamespaces();
        for (int i = 0; i < namespaces.length; i++)
            System.out.println(namespaces[i]);
    }

    public void getContentVersion() throws Exception {
        int namespaceId = di.getNamespaceId();
        // Versions are looked up by numeric namespace id rather than by a Namespace object.
        ContentVersion[] rst = namespaceServer.getVersions(namespaceId);
        for (int i = 0; i < rst.length; i++)
            System.out.println(rst[i]);
    }

    /**
     * Shared by the add, delete and update methods, so "updated" also reports a successful add or
     * delete.
     */
    private void printResult(boolean result) {
        if (result == true) System.out.println("updated");
        else System.out.println("NO CHANGE");
    }
}
