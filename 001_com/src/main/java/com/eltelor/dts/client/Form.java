/*
 * Base for named items that carry an int id and a code, with value equality over class, id, name
 * and code.
 */
package com.eltelor.dts.client;

public abstract class Form {
  private String name;
  private int id;
  private String code;

  /* Form Constructor */
  protected Form( String pName, String pId, String pCode ) {
    name = pName;
    // The id text must parse as a decimal int, so "42" becomes 42, while "abc" makes the Integer
    // constructor throw NumberFormatException.
    id = (new Integer(pId)).intValue();
    code = pCode;
  } /* End Form( String Name, String Id, String Code )*/

  public boolean equals(Form pForm) {
    // Forms of different concrete classes never match, and an id of -1 keeps two distinct objects
    // unequal even when every field agrees.
    if (this.getClass().getName().equals(pForm.getClass().getName()) && this.getId() == pForm.getId() && this.getId() != -1){
      if (this.getName().equals(pForm.getName())){
        if (this.getCode().equals(pForm.getCode())){
          return true;
        }
      }
    }
    return false;
  }

  public boolean equals(Object pObject) {
    return this == pObject || (pObject instanceof Form && equals((Form) pObject));
  }

  public int hashCode() {
    return 31 * id + (name == null ? 0 : name.hashCode());
  }

  public String getCode( ) {
    return code;
  }

  public int getId( ) {
    return id;
  }

  public String getName( ) {
    return name;
  }

  public String toString( ) {
    return ( getName() );
  }

}
