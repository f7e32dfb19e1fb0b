/*
 * Holds a name, an integer id and a code. Two forms are equal when they are of the same runtime
 * class, have the same id, name and code, and the id is not -1. The hash is the id.
 */
package com.eltelor.dts.client;

/**
 * Base class for types identified by a name, an id and a code.
 */

public abstract class Form
{
  private String name;
  private int id;
  private String code;

  protected Form(String name, String id, String code)
  {
    this.name = name;
    // The id string is parsed as a number, so a non-numeric id throws NumberFormatException.
    this.id = new Integer(id).intValue();
    this.code = code;
  }

  public int getId()                     { return id;   }
  public String getName()                { return name; }
  public String getCode()                { return code; }
  public String toString()               { return getName(); }
  
  public boolean equals(Form form)                                  
  {
    if ( !getClass().getName().equals(form.getClass().getName()) )                  return false;
    
    // An id of -1 makes this comparison false even for an identical copy.
    return (getId()==form.getId() && getId()!=-1 && getName().equals(form.getName()) &&
            getCode().equals(form.getCode()));
  }

  public boolean equals(Object obj)
  {
    return obj == this || (obj instanceof Form && equals((Form) obj));
  }

  public int hashCode()
  {
    // Equal forms share an id, so hashing on the id alone stays consistent with equals.
    return getId();
  }
}
