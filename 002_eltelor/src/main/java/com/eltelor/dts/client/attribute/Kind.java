package com.eltelor.dts.client.attribute;

import com.eltelor.dts.client.common.DTSObject;

/**
 * A <code>Kind</code> defines kind of concept.  Examples of kind
 * are <b> Biological Structure</b> and <b> Biological Chemical</b>.
 */
public class Kind extends DTSObject {
    private boolean fReference;
    
    /**
     * Dummy kind for when none must be specified.
     */
    public static Kind NO_KIND = new Kind("No_Kind", 0, "K0", -1, false);

    public Kind() {
    	// Produces the NO_KIND values, with the reference flag false.
    	super("No_Kind", 0, "K0", -1);
    }

    public Kind(String name, int kindId, String code, int displayIndex, boolean reference) {
        super(name, kindId, code, displayIndex);
        setReference(reference);
    }

    public boolean isReference() {
    	return this.fReference;
        }
    
    public void setReference(boolean reference) {
    	this.fReference = reference;
    }
}
