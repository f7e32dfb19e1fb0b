/*
 * Single-item menu that asks for a namespace id and has the server classify that namespace through
 * ClassifyQuery; the label and method name sit at index 0 of the two arrays.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.classifier.ClassifyQuery;

public class ClassifyMenuTest extends MenuTest {
    private static final String[] mainItems = {
            "classify by namespace"};
    
    private static final String[] testMainItems = {
        "classifyByNamespace"};

    private static int choice;
    private ClassifyQuery classifyQuery;

    
    /**
     * This constructor is necessary for reflection
     */
    public ClassifyMenuTest() {
    }
    
    public ClassifyMenuTest(ServerConnection conn) {
        classifyQuery = ClassifyQuery.createInstance(conn);
        init(); 
    }

    public String[] getDisplayItems(){
        return mainItems;
    }
    
    public String[] getTestItems(){
        return testMainItems;
    }
    
    protected void init() {
    }
    
    public void classifyByNamespace() throws Exception {
        String inputString = getInput("enter the namespace id");
        // The boolean returned by classify is discarded, so nothing is printed here; a non-numeric
        // id throws NumberFormatException before the server is called.
        classifyQuery.classify(Integer.parseInt(inputString));
    }
}
