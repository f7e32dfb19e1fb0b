package com.eltelor.dts.remkrep;

import java.util.Vector;

/** case of a KResult being a string
  */

public class CharResult extends KResult {
  private String contents;
  private int type;

  public CharResult (String str) {
    super();
    contents = str;
    // Always StrToken here; no method of this class changes it.
    type = StrToken;
  }

  /**
    *  @Override
 * a string result has no set value
    */
  public Vector AsSet () {
    // A string result has no set form, so callers should check type() first.
    return null;
  }

  /**
    *  @Override
 * @return return the string value of this result
    */
  public String AsStr () {
    return contents;
  }
  
  /**
    * @return a copy of this result
    */
  public Object clone() {
    // Shares the same contents string, which is immutable.
    return new CharResult(contents);
  }

  /**
    * returns the string representation of this result
    */
  public String toString() {
    // For example, "abc" gives "  abc\n", and null contents give "  null\n".
    String res = "  ";
    res = res + contents + "\n";
    return res;
  }

  /**
    * @return return the type of this result
    */
  public int type() {
    return type;
  }
}
