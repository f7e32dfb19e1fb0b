package com.eltelor.dts.client.events;

import java.util.EventObject;

/**
 * Base of the events that report a change of DTS data. It holds the data before and after
 * the change and the type of the change: added, modified or deleted.
 *
 * @see NamespaceEvent
 * @see KBTypeEvent
 * @see ConceptEvent
 * @see TermEvent
 */
public class DataChangeEvent extends EventObject
{
    public static final int DATA_ADDED = 1001;
    public static final int DATA_MODIFIED = 1002;
    public static final int DATA_DELETED = 1003;

    private Object oldData;
    private Object newData;
    private int eventType;

    /**
     * Constructor for a change from old to new data. A null old value makes the event an
     * addition, a null new value a deletion, otherwise it is a modification.
     *
     * @param source   Object firing the event
     * @param oldData  data before the change, null for an addition
     * @param newData  data after the change, null for a deletion
     */
    public DataChangeEvent(Object source, Object oldData, Object newData)
    {
        super(source);
        this.oldData = oldData;
        this.newData = newData;
        if (oldData == null)
            eventType = DATA_ADDED;
        else if (newData == null)
            eventType = DATA_DELETED;
        else
            eventType = DATA_MODIFIED;
    }

    /**
     * Constructor for a change of the given type to one object.
     *
     * @param source       Object firing the event
     * @param changedData  the changed data, returned by getChangedData and getNewData
     * @param eventType    DATA_ADDED, DATA_MODIFIED or DATA_DELETED
     */
    public DataChangeEvent(Object source, Object changedData, int eventType)
    {
        super(source);
        this.newData = changedData;
        this.eventType = eventType;
    }

    /**
     * @return DATA_ADDED, DATA_MODIFIED or DATA_DELETED
     */
    public int getEventType()
    {
        return eventType;
    }

    /**
     * @return the data before the change, null for an addition
     */
    public Object getOldData()
    {
        return oldData;
    }

    /**
     * @return the data after the change, null for a deletion
     */
    public Object getNewData()
    {
        return newData;
    }

    /**
     * @return the data after the change, or for a deletion the data before it
     */
    public Object getChangedData()
    {
        return (newData != null) ? newData : oldData;
    }
}
