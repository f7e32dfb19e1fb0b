package com.eltelor.dts.client.events;

import java.util.EventObject;

/**
 * Event object for Subset changes
 * (for e.g. Adding an entry to Subset, Modifying an entry in Subset, & deleting an entry from Subset).
 *
 * @see DTSEventMulticaster
 */
public class SubsetEvent extends EventObject {
    /**
     * These numbers equal ConceptAttributeChange's NEW, MODIFY and DELETE but are separate
     * constants.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_MODIFY = 2;
    public static final int ACTION_DELETE = 3;

    private int action;
    private int subsetId;
    


    /** Constructor to set the event creator and event type for a SubsetEvent
     *
     *  @param source        Object which is creating the event
     *  @param action      given action {add/modify/delete}
     *  @param subsetId   subsetId the SubsetEvent relates to
     */
    public SubsetEvent(Object source, int action, int subsetId) {
        super(source);
        // Unlike ClassifyEvent, action is stored without a range check, so values outside 1-3 pass
        // through unchanged. subsetId is stored unchecked as well.
        this.action = action;
        this.subsetId= subsetId;
    }

   
    public int getAction() {
		return action;
	}

	public int getSubsetId() {
		return subsetId;
	}

}
