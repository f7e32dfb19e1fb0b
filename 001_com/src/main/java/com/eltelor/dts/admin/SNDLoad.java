/*
 * Measures how long it takes to open a socket connection to a concept server and fetch its root
 * concepts, and repeats that from the command line. main gathers host, port and iteration count,
 * then for each iteration builds a fresh SNDLoad and calls getLoad. getLoad connects, queries the
 * roots, closes the connection and returns the elapsed milliseconds, or -1.
 */
package com.eltelor.dts.admin;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.NavServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class SNDLoad {
	  public SNDLoad() {
	  }

	  /**
	   * Timing starts before the connection is opened, so the result covers connecting, creating
	   * the NavServer and the root query. The caller gets -1 both for an exception and for an
	   * empty root list, and cannot tell these apart.
	   */
	  public int getLoad(String host, int port, PrintWriter out) {
	    final int errVal = -1;
	    ServerConnection srvr = null;
	    try {
	      long st = System.currentTimeMillis();
	      srvr = new ServerConnectionSocket(host, port);
	      NavServer nsrvr = NavServer.createInstance(srvr);
	      Concept[] roots = nsrvr.getRootConcepts();
	      // Closed before the empty check so the connection is released on that path too. On an
	      // exception before this line it is closed in the catch.
	      srvr.close();
	      if (roots.length == 0) {
	        return -1;
	      }
	      int elapsed = (int) (System.currentTimeMillis() - st);
	      if (out != null) {
	        out.println("Load " + elapsed + " (" + roots.length + " roots)");
	        out.flush();
	      }
	      return elapsed;
	    }
	    catch (Exception ex) {
	      if (srvr != null) {
	        try {
	          srvr.close();
	        }
	        catch (Exception closeEx) {
	        }
	      }
	      return errVal;
	    }
	  }


	public static void main(String[] args) {
	    String server = "";
	    String portStr = "";
	    String iterStr = "";
	    try {
	      BufferedReader ir;
	      // Exactly three arguments skip the prompts. Any other count, including none, falls back
	      // to reading three lines from standard input.
	      if (args.length == 3) {
	        server = args[0];
	        portStr = args[1];
	        iterStr = args[2];
	      } else {
	        System.out.println("Usage: host port iterations");
	        System.out.println("No command line args, prompting...");
	        ir = new BufferedReader(new InputStreamReader(System.in));
	        System.out.print("Host: ");
	        server = ir.readLine();
	        System.out.print("Port: ");
	        portStr = ir.readLine();
	        System.out.print("Iterations: ");
	        iterStr = ir.readLine();
	      }
	      // A non-numeric port or iteration count throws here, and the catch below reports it, so
	      // the loop never runs.
	      int port = (new Integer(portStr)).intValue();
	      int maxIter = (new Integer(iterStr)).intValue();
	      System.out.println("Server: " + server + ":" + port);
	      System.out.println("Remember to start the server...");
	      for (int iter = 1; iter <= maxIter; iter++) {
	        int load = (new SNDLoad()).getLoad(server, port,
	                                           new PrintWriter(System.out));
	        System.out.println("Load is: " + load + " iteration " + iter + " of " +
	                           maxIter);

	        // The pause also follows the last iteration, so three iterations add at least 15
	        // seconds of sleep.
	        Thread.sleep(5000);
	      }
	    }
	    catch (Exception ex) {
	      ex.printStackTrace();
	      System.out.println(ex.getMessage());
	    }
	    try {
	      System.out.println("-----");
	      System.out.println("Hit enter to terminate.");
	      System.in.read();
	    } catch (IOException ex1) {
	      ex1.printStackTrace();
	      System.out.println(ex1.getMessage());
	    }
	  }
}
