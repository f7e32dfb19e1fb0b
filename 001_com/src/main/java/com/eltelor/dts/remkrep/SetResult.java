/*
 * Wraps a Vector as a set-type KResult: AsSet returns that same Vector, AsStr returns null, clone
 * shares the Vector, and toString prints each element on its own indented line inside braces.
 */
package com.eltelor.dts.remkrep;

import java.util.Enumeration;
import java.util.Vector;

public class SetResult extends KResult {
    private Vector contents;
    private int type = SetToken;
    
    public SetResult(Vector contents) {
	this.contents = contents;
    }

    public Vector AsSet() {
	return contents;
    }



    public String AsStr() {
	return null;
    }

    public Object clone() {
	return new SetResult(contents);
    }

    public String toString() {
	String out = " {\n";
	for (Enumeration e = contents.elements(); e.hasMoreElements(); ) {
	    Object c = e.nextElement();
	    String cs = c.toString();
	    out += "  "+cs+"\n";
	}
	out += " }\n";
	return out;
    }

    public int type() {
	return type;
    }
}
