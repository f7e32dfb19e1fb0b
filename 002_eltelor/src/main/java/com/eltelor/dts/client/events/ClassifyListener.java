package com.eltelor.dts.client.events;

import java.util.EventListener;

/**
 * Interface which enables an implementing class to receive ClassifyEvents.
 * Classes implementing this interface will be notified when classification
 * operations are completed., For example, classifyStarted, successful completion,
 * canceled, and unsuccessful completion.
 *
 * @see DTSEventMulticaster
 */
public interface ClassifyListener extends EventListener {
    /**
     * Called through DTSEventMulticaster, which logs any Exception thrown here and still notifies
     * the other chained listener.
     */
    public void classifyActionOccurred(ClassifyEvent event);
}
