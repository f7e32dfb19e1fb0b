package com.eltelor.dts.client.events;

import java.util.EventObject;

/**
 * Event object for classification operations, for example classification
 * started, successful completion, canceled, and unsuccessful completion.
 *
 * @see ClassifyListener
 * @see DTSEventMulticaster
 */
public class ClassifyEvent extends EventObject {
    /**
     * FIRST and LAST bound the range the constructor accepts and share their values with START and
     * CANCEL. A new type above 2103 needs LAST raised, or the constructor will turn it into
     * INVALID_CLASSIFY_EVENT.
     */
    public static final int CLASSIFY_FIRST = 2100;
    public static final int CLASSIFY_START = 2100;
    public static final int CLASSIFY_SUCCESS = 2101;
    public static final int CLASSIFY_ERRORS = 2102;
    public static final int CLASSIFY_CANCEL = 2103;
    public static final int CLASSIFY_LAST = 2103;
    public static final int INVALID_CLASSIFY_EVENT = -1;

    private int classifyEventType = INVALID_CLASSIFY_EVENT;
    private int namespaceId = -1;



    /** Constructor to set the event creator and event type for a ClassifyEvent
     *
     *  @param source        Object which is creating the event
     *  @param eventType     the type of event which occured
     *  @param namespaceId   namespaceId the ClassifyEvent relates to
     */
    public ClassifyEvent(Object source, int eventType, int namespaceId) {
        super(source);
        // An out-of-range type is not rejected and the event is still built. For example, 2104
        // leaves the type at -1. namespaceId is stored without any check.
        if (eventType >= CLASSIFY_FIRST && eventType <= CLASSIFY_LAST) {
            classifyEventType = eventType;
        }
        this.namespaceId = namespaceId;
    }

    /**
     * Gets the type of Classification event.
     * Valid types are CLASSIFY_START, CLASSIFY_SUCCESS, CLASSIFY_CANCEL, and CLASSIFY_ERRORS.
     *
     * @return the type of the ClassifyEvent
     */
    public int getClassifyEventType() {
        return classifyEventType;
    }

    /**
     * Gets the namespaceId of the namespace the ClassifyEvent relates to.
     *
     * @return the namespaceId
     */
    public int getNamespaceId() {
        return namespaceId;
    }

}
