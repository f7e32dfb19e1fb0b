package com.eltelor.dts.samples.tutorial;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;

import org.apache.log4j.Category;

/**
 * Base of the other tutorials: sets up client-side logging, connects to a DTS server over a
 * socket (host and port are prompted for) and lets the user pick a namespace.
 */
public class Chapter1 {

  /**
   * Loads the log configuration TutorialLog.xml (working directory first, else the one that
   * ships beside this class).
   */
  public static void initLog4j() {
    new LogConfigLoader("TutorialLog.xml", Chapter1.class).loadDefault();
  }

  /**
   * @return the category the tutorials log their exceptions to
   */
  public static Category getDtsClientLog4jCategory() {
    return Categories.dataClient();
  }

  /**
   * Prompts for the server's host and port and connects to it.
   */
  public ServerConnectionSocket promptConnectionSocket() throws Exception {
    String host = PromptUtil.promptForString("Enter DTS server host >>");
    String port = PromptUtil.promptForString("Enter DTS server port >>");
    ServerConnectionSocket srvrConn = new ServerConnectionSocket(host, Integer.parseInt(port));
    System.out.println("Connected to " + host + ":" + port);
    return srvrConn;
  }

  /**
   * @return the connection the tutorials use: a socket connection to the prompted server
   */
  public ServerConnection getConnection() throws Exception {
    return promptConnectionSocket();
  }

  /**
   * Lists the server's namespaces and returns the one chosen.
   */
  public Namespace promptForNamespace(ServerConnection srvrConn) throws Exception {
    Namespace[] namespaces = NamespaceQuery.createInstance(srvrConn).getNamespaces();
    return namespaces[PromptUtil.promptForArrayItem("\nSelect Namespace...", namespaces)];
  }
}
