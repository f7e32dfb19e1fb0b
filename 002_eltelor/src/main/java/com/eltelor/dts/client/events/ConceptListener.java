package com.eltelor.dts.client.events;

import java.util.EventListener;

/**
 * Interface which enables an implementing class to receive ConceptEvents.
 * Classes implementing this interface will be notified if the Concept
 * is modified.
 *
 * @see ConceptEvent
 */
public interface ConceptListener extends EventListener {
    /**
     * Exceptions thrown here are logged by DTSEventMulticaster and do not stop delivery to the
     * other chained listener.
     */
    public void conceptActionOccurred(ConceptEvent event);
}
