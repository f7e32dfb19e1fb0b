/*
 * Entry point of the interactive tool: main prints a banner, builds this menu and calls askChoice.
 * The constructor parses the config, prompts for host and port, opens a TransientSCSocket and
 * builds the classify submenu on that one connection.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.TransientSCSocket;

/**
 * 
 *  The <code>FrontMenuTest</code> is the top-level menu test. It connects to 
 *  a DTS server and lets the user move into the classify menu.
 * 
 */
public class FrontMenuTest extends MenuTest {
	String[] mainItems = {"Classify"};

	private static String[] testMainItems = {"classifyTest"};

	private ServerConnection serverConn;

	private MenuTest classifyMenuTest;
	
	String newLine = System.getProperty("line.separator");
	
	public FrontMenuTest() throws Exception {

		parseConfig();
		String host = getInput("host: ");
		String port = getInput("port: ");
		// A non-numeric port makes Integer.parseInt throw, which propagates out of the constructor
		// and main before any menu is shown.
		serverConn = new TransientSCSocket(host, Integer.parseInt(port));
		                            	
		classifyMenuTest = new ClassifyMenuTest(serverConn);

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

	public void classifyTest() {
		classifyMenuTest.askChoice();
	}
  
  protected void init() {
  }

	public static void main(String[] args) throws Exception {
		System.out.println("TestMenu v1.0");
		FrontMenuTest main = new FrontMenuTest();
		main.askChoice();
	}
	
}
