package com.eltelor.dts.remkrep;

import java.util.Enumeration;
import java.util.Vector;

/** a result obtained from a query generally speaking. Associates a name with the results
of a query. */

public class DefinedConcept {
  private String name;
  private Vector results;

  /** @param name the name of the query
    * @param res the result of the query */
  public DefinedConcept (String name, Vector res) {
    this.name = name;
    // The Vector is kept by reference, not copied.
    results = res;
  }

  /** @return the name of the query */
  public String name () {
	  return name;
  }

  /** @return the result of the query */
  public Vector queryResults () {
    // Returns the live Vector, so caller changes affect this object.
    return results;
  }

  /** @return the result of this query as a string  */
  public String toString () {
    String res = "";
    res += "DefinedConcept:\n";
    res += "Name:   " + name();
    res += "\nResult:\n";
    res += "{\n";
    // Every element must be a KResult, or the cast fails. A null results list throws here.
    Enumeration enumeration = results.elements();
    while (enumeration.hasMoreElements()) {
      // For example, name "q" with one CharResult "a" gives "DefinedConcept:\nName:
      // q\nResult:\n{\n  a\n};\n".
      KResult current = (KResult)enumeration.nextElement();
      res += current.toString();
    }
    res += "};\n";
    return res;
  }
}
