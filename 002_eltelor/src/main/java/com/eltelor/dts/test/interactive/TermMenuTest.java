/*
 * Drives term upkeep and lookup on a terminology server from an interactive menu: searching,
 * adding, deleting and updating terms, and managing their properties and qualifiers. The
 * ServerConnection constructor builds a TermQuery for edits and lookups and a TermSearchQuery for
 * pattern searches. The test methods read their inputs from the shared DTSMenuInput, call one of
 * these objects and print the outcome. The batch add and delete methods build names the same way,
 * so a range added by one can be removed by the other with the same prefix and range.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.client.term.TermSearchOptions;
import com.eltelor.dts.client.term.TermSearchQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;
import com.eltelor.dts.transfer.TermHandler;

import java.io.IOException;

public class TermMenuTest extends MenuTest
{
  /**
   * Labels paired by index with testMainItems; "get property types by namespace" pairs with
   * getPropertyType, so the order matters more than the wording.
   */
  private static final String[] mainItems = {
    "search term",
    "add term",
    "add multiple terms",
    "delete term",
    "delete multiple terms",
    "update term",
    "find term by name",
    "find term by code",
    "find term by id",
    "add property",
    "delete property",
    "update property",
    "fetch property",
    "get all property types",
    "get property types by namespace",
    "ping"
   };
  /**
   * Each entry names a public no-argument method below and sits at the same index as its label.
   */
  private static final String[] testMainItems = {
    "searchTerm",
    "addTerm",
    "addMultipleTerms",
    "deleteTerm",
    "deleteMultipleTerms",
    "updateTerm",
    "findTermByName",
    "findTermByCode",
    "findTermById",
    "addProperty",
    "deleteProperty",
    "updateProperty",
    "fetchProperty",
    "getAllPropertyTypes",
    "getPropertyType",
    "ping"
  };

  private static int choice = 0;

  private TermQuery termServer;
  private TermSearchQuery termSearchQuery;
  private DTSMenuInput di;


  public String[] getDisplayItems()
  {
    return mainItems;
  }
  public String[] getTestItems()
  {
    return testMainItems;
  }
  /**
   * Create the menu instance
   */
  public TermMenuTest()
  {
  }
  /**
   * Creates both query objects from the connection and takes input from the static DTSMenuTest.di,
   * which must be set first; the no-argument constructor leaves all three null.
   */
  public TermMenuTest(ServerConnection sc)
  {
    this.termServer = termServer;
    termServer = TermQuery.createInstance(sc);
    termSearchQuery = TermSearchQuery.createInstance(sc);
    di = DTSMenuTest.di;
    init();
  }
  protected void init()
  {
  }
  /**
   * Adds three qualifiers of a user-chosen type to the property, valued as the prefix plus
   * consecutive numbers starting at prefix.hashCode(); if the hash were 100, the values would be
   * prefix100, prefix101 and prefix102. A null qualifier type returns with the property unchanged.
   */
  private void addQualifier(DTSProperty property, String prefix) throws Exception
  {
    int rand2 = prefix.hashCode();

    String qname = "qualifier";
    String qCode = "Q";
    QualifiesItemType itemType = QualifiesItemType.TERM_PROPERTY;

    QualifierType qtype;
    System.out.println("qualifiertype: ");
    qtype = di.getQualifierType();
    if (qtype==null)
      return;

    for (int i = 0; i < 3; i++, rand2++)
    {
      qname = "qualifier" + rand2;
      qCode = "Q" + rand2;
      DTSQualifier qualifier = new DTSQualifier(qtype, prefix + rand2); // suffix is to make it unique
      property.addQualifier(qualifier);
    }
  }

  /**
   * Builds a Term from four prompted values; used both for new terms and as the replacement term
   * in updateTerm.
   */
  private Term askTerm() throws IOException
  {
    String name = di.getName();
    int id = di.getId();
    String code = di.getCode();
    int namespaceId = di.getNamespaceId();
    Term t = new Term(name, id, code, namespaceId);

    return t;
  }

  // test methods
  public void searchTerm() throws Exception
  {
    // ALL_ATTRIBUTES asks for every term attribute, unlike the timed term search in the
    // performance menu, which asks for none.
    String name = di.getInput("enter term pattern");
    int namespaceId = di.getNamespaceId();
    int maxMatches = Integer.parseInt(di.getInput("enter limit of match"));

    TermSearchOptions options = new TermSearchOptions();
    options.setLimit(maxMatches);
    options.setNamespaceId(namespaceId);
    options.setAttributeSetDescriptor(TermAttributeSetDescriptor.ALL_ATTRIBUTES);

    Term[] terms = termSearchQuery.findTermsWithNameMatching(name, options);

    for(int i =0; i< terms.length; i++)
    {
      printTerm(terms[i]);
    }
  }

  public void addTerm() throws Exception
  {
    Term term = askTerm();


    Term addedTerm = termServer.addTerm(term);
    printTerm(addedTerm);
  }


  /**
   * Adds terms named prefix-i for startNum <= i < endNum, so start 3 and end 5 give prefix-3 and
   * prefix-4; endNum itself is excluded, and an end at or below the start adds nothing.
   */
  public void addMultipleTerms() throws Exception
  {
    int namespaceId = di.getNamespaceId();
    String name = di.getPrependName();
    int startNum = di.getStartNum();
    int endNum = di.getEndNum();


    String newTermName;
    Term newTerm;

    for (int i = startNum; i < endNum; i++)
    {
      // Each failure is printed and the loop moves on, so one bad name does not stop the rest of
      // the batch.
      try
      {
        newTermName = new StringBuffer().append(name).append("-").append(i).toString();
        newTerm = new Term(newTermName, namespaceId);
        newTerm = termServer.addTerm(newTerm);
        System.out.println(newTerm.getName()+"" +" ["+newTerm.getId()+": "+newTerm.getCode()+"]");
      }

      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }


  public void deleteTerm() throws Exception
  {
    boolean b = false;

    Term delTerm = di.getTermByName();
    b = termServer.deleteTerm(delTerm);

    printResult(b);
  }

  /**
   * Rebuilds the same prefix-i names as addMultipleTerms and deletes every term found under each
   * name in the namespace, so duplicates are all removed; names with no match are reported rather
   * than treated as errors.
   */
  public void deleteMultipleTerms() throws Exception
  {
    int namespaceId = di.getNamespaceId();
    String name = di.getPrependName();
    int startNum = di.getStartNum();
    int endNum = di.getEndNum();


    String newTermName;

    for (int i = startNum; i < endNum; i++)
    {
      try
      {
        newTermName = new StringBuffer().append(name).append("-").append(i).toString();

        Term[] termAr = termSearchQuery.findTermsByName(newTermName, namespaceId, TermAttributeSetDescriptor.ALL_ATTRIBUTES);
        if (termAr.length > 0)
        {
          for (int j = 0; j < termAr.length; j++)
          {
            Term term = termAr[j];
            if (termServer.deleteTerm(term))
            {
              System.out.println("Deleted: "+ term.getName()+"" +" ["+term.getId()+": "+term.getCode()+"]");
            }
            else
            {
              System.out.println("NOT deleted: "+ term.getName()+"" +" ["+term.getId()+": "+term.getCode()+"]");
            }
          }
        }
        else
        {
          System.out.println("Term not found: "+newTermName);
        }
      }

      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }
 /**
  * Picks the existing term by name, prompts for all of its new values, then replaces the old term
  * with them on the server.
  */
 public void updateTerm() throws Exception
 {
   Term oldTerm = di.getTermByName();
   Term newTerm = askTerm();

    Term updateTerm = termServer.updateTerm(oldTerm, newTerm);
    System.out.println("Term added to server: " + updateTerm.getName());
 }

  public void findTermByName() throws Exception
  {
    String termName = di.getName();
    int namespaceId = di.getNamespaceId();
    Term []terms = null;
    terms = termServer.findTermsByName(termName, namespaceId, TermAttributeSetDescriptor.ALL_ATTRIBUTES);

    for (int i = 0; i < terms.length; i++)
    {
       printTerm(terms[i]);
    }
  }

  /**
   * A null result prints nothing, because printTerm returns early on null.
   */
  public void findTermByCode() throws Exception
  {
    String termCode = di.getCode();
    int namespaceId = di.getNamespaceId();
    Term term = termServer.findTermByCode(termCode, namespaceId, TermAttributeSetDescriptor.ALL_ATTRIBUTES);
    printTerm(term);
  }

  public void findTermById() throws Exception
  {
    int termId = di.getId();
    int namespaceId = di.getNamespaceId();

    Term term = termServer.findTermById(termId, namespaceId, TermAttributeSetDescriptor.ALL_ATTRIBUTES);
    printTerm(term);
  }

  /**
   * Qualifiers are attached before the property is sent, so the server receives the property and
   * its three qualifiers in one call.
   */
  public void addProperty() throws Exception
  {
    Term fromTerm = null;
    DTSProperty addProp = null;

    System.out.println("Term");
    fromTerm = di.getTermByName();
    System.out.println("Property");
    addProp = di.getTermProperty();
    addQualifier(addProp, "termQualifier");
    Term updatedTerm = termServer.addProperty(fromTerm, addProp);
    System.out.println(updatedTerm);
  }

  public void deleteProperty() throws Exception
  {
    Term fromTerm = null;
    DTSProperty removeProp = null;

    System.out.println("Term");
    fromTerm = di.getTermByName();
    System.out.println("Property");
    removeProp = di.getTermProperty();

    Term updatedTerm = termServer.deleteProperty(fromTerm, removeProp);
    System.out.println(updatedTerm);
  }
  /**
   * The old property is entered as it stands, while the new one gets three qualifiers with the
   * updateTermQualifier prefix before the update.
   */
  public void updateProperty() throws Exception
  {
    Term fromTerm = null;
    DTSProperty oldProp = null;
    DTSProperty newProp = null;

    fromTerm = di.getTermByName();

    System.out.println("source: (to be updated)");
    oldProp = di.getTermProperty();
    System.out.println("target");
    newProp = di.getTermProperty();
    addQualifier(newProp, "updateTermQualifier");

    Term updatedTerm = termServer.updateProperty(fromTerm, oldProp, newProp);
    System.out.println(updatedTerm);
  }
  /**
   * fetchProperties returns a holder object; the properties themselves come from
   * getFetchedProperties.
   */
  public void fetchProperty() throws Exception
  {
    Term term = di.getTermByName();

    DTSProperty []props = termServer.fetchProperties(term).getFetchedProperties();
    for (int i = 0; i < props.length; i++)
    {
      System.out.println(props[i]);
    }
  }

  public void getAllPropertyTypes() throws Exception
  {
    DTSPropertyType[] pts = termServer.getAllTermPropertyTypes();
    for (int i = 0; i < pts.length; i++)
    {
      System.out.println(pts[i]);
    }
  }
  /**
   * Lists only the term property types of the entered namespace, unlike getAllPropertyTypes.
   */
  public void getPropertyType() throws Exception
  {
    int namespaceId = di.getNamespaceId();

    DTSPropertyType[] pts = termServer.getTermPropertyTypes(namespaceId);

    for (int i = 0; i < pts.length; i++)
    {
      System.out.println(pts[i]);
    }
  }

  /**
   * ping(true) returns a status string, which is printed as it comes.
   */
  public void ping() throws Exception
  {
    String stats = termServer.ping(true);
    System.out.println(stats);
  }
  /**
   * Static and package-visible so other menus can print terms; null terms are ignored instead of
   * being passed to TermHandler.
   */
  static void printTerm(Term t)
  {
    if(t==null)
    {
      return;
    }
    TermHandler.printTerm(t);
  }

  /**
   * Reports the boolean from deleteTerm, so a delete that returns false prints NO CHANGE.
   */
  private void printResult(boolean result)
  {
    if(result)
    {
      System.out.println("updated");
    }
    else
      System.out.println("NO CHANGE");
  }
}
