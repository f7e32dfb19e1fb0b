package com.eltelor.dts.remkrep;

import java.util.Vector;

/** the result may be only a simple string, or a set associated with a property of a concept */

public abstract class KResult {
	public static final int StrToken = 0;
	public static final int SetToken = 1;
	
	public KResult () {
	}
	
  /** case of a KResult being a set */
	public Vector AsSet () {
		// Base defaults return null or 0, so subclasses override the methods that fit their kind.
		return null;
	}
	
  /** case of a KResult being a string */
	public String AsStr () {
		return null;
	}
  
  /** @return a copy of this result */
	public Object clone () {
		return null;
	}
	
  /** @return the string representation of this value */
	public String toString () {
		return null;
	}
	
  /** @return the type of this value */
	public int type () {
		// The default 0 equals StrToken, so a subclass that does not override this reports string
		// type.
		return StrToken;
	}
}
