package com.eltelor.dts.client.events;

import java.util.EventListener;

/**
 * Interface which enables an implementing class to receive SubsetEvents.
 * Classes implementing this interface will be notified when an entry of a
 * Subset is added, modified or deleted.
 *
 * @see SubsetEvent
 */
public interface SubsetListener extends EventListener {
    /**
     * Exceptions thrown here are logged by DTSEventMulticaster and do not stop delivery to the
     * other chained listener.
     */
    public void subsetActionOccurred(SubsetEvent event);
}
