package com.eltelor.dts.samples.tutorial;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.SearchQuery;
import com.eltelor.dts.client.match.MatchOptions;
import com.eltelor.dts.client.match.MatchQuery;
import com.eltelor.dts.client.match.MatchType;
import com.eltelor.dts.client.match.Silo;

import java.io.IOException;

/**
 * Tutorial step that looks up concepts by value within a user-chosen silo, using MatchQuery over a
 * connection supplied by the caller.
 */
public class Chapter6 {

  // The ServerConnection is passed in by the caller;
  // main() obtains it through Chapter 1.

  protected ServerConnection srvrConn = null;

  // Both a MatchQuery and a SearchQuery are created
  // from the same connection.

  protected MatchQuery matchQry = null;
  protected SearchQuery searchQry = null;

  /**
   * The constructor just needs a ServerConnection...
   */

  public Chapter6(ServerConnection srvrConn) throws DTSException {    
    this.srvrConn = srvrConn;
    // If either createInstance call throws, the constructor fails, but srvrConn has already been
    // stored.
    matchQry = MatchQuery.createInstance(srvrConn);
    searchQry = SearchQuery.createInstance(srvrConn);
  }

  /**
   * Clean shut down/close the connection used by
   * this chapter.
   */

  public void close()throws Exception {
    srvrConn.close();
    // Nulling the field means a second close() throws NullPointerException instead of closing
    // twice.
    srvrConn = null;
  }

  /**
   * Use the MatchQuery.findConceptsWithSiloMatching() method to
   * look at concepts with specific values in a specific
   * silo. 
   */

  public void findConceptsWithSiloMatching()
    throws DTSException, IOException {

    // Get all the silos
    Silo[] silos = matchQry.getAllSilos();
        
    // Select one silo from the general PromptUtil class.
    int index =
      PromptUtil.promptForArrayItem
        ("\nSelect Silo to search on...",silos);
    // The returned index is used directly, so it must lie within silos.
    Silo silo = silos[index];

    // Setup match options
    MatchOptions matchOptions = new MatchOptions();
    matchOptions.setAttributeSetDescriptor
      (ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
    matchOptions.setBestMatchOnly(false);
    // Partial undermatch with best-match-only off lets every qualifying concept through, up to the
    // limit of 10.
    matchOptions.setMatchType(MatchType.PARTIAL_UNDERMATCH); 
    matchOptions.setLimit(10);
    matchOptions.setShortestMatch(false); 
    // The silo is chosen by name, so only getName() of the selected Silo matters here.
    matchOptions.setSilo(silo.getName());
    matchOptions.setSpellCorrection(false); 

    // get a search string from the user.
    String searchString = PromptUtil.
      promptForString
        ("Enter silo value search string, 'needle*' for example >>");
    
    // use MatchQuery.findConceptsWithSiloMatching() method
    // passing in all of the matching controls in 
    // the MatchOptions.
    OntylogConcept[] concepts = matchQry.
      findConceptsWithSiloMatching(searchString, matchOptions);

    // Print each full OntylogConcept returned.
    if (concepts.length > 0) {
      for (int i = 0; i < concepts.length; i++) {
        // Each concept is printed with Chapter2's echoConcept.
        com.eltelor.dts.samples.tutorial.Chapter2.echoConcept(concepts[i]);
      }
    }
    else System.out.println("No concepts in "+silo.getName()+" silo with value matching '"+searchString+"'");
  } 

  public static void printChapInfo() {
    System.out.println("Chapter Info : ");
    System.out.println("--------------");
    System.out.println("\tUses MatchQuery to search knowledgebase silos.");
    System.out.println("");
  }

  public static void main(String args[]) {
    printChapInfo();
    Chapter1 c1 = null;
    // Always use the same log4j initialization method...
    Chapter1.initLog4j();
    c1 = new Chapter1();
    ServerConnectionSocket srvrConn = null;

    try {
      srvrConn = c1.promptConnectionSocket();

      Chapter6 chap6 = new Chapter6(srvrConn);

      chap6.findConceptsWithSiloMatching();
        
      // Reached only when the search completes; any exception above skips this close.
      chap6.close();
      srvrConn = null;

    } catch (Exception ex) {
      // Every exception is logged and swallowed, so main returns normally even on failure.
      Chapter1.getDtsClientLog4jCategory().error("Caught Exception", ex);
    } finally {
      if (srvrConn != null) {
        try {
          srvrConn.close();
        } catch (Exception ex) {
          Chapter1.getDtsClientLog4jCategory().error("Caught Exception", ex);
        }
      }
    }
  }
}
