package com.eltelor.dts.client.events;

import java.util.EventListener;

/**
 * Interface which enables an implementing class to receive TermEvents.
 * Classes implementing this interface will be notified when a Term
 * is added, modified or deleted.
 *
 * @see TermEvent
 */
public interface TermListener extends EventListener {
    /**
     * Exceptions thrown here are logged by DTSEventMulticaster and do not stop delivery to the
     * other chained listener.
     */
    public void termActionOccurred(TermEvent event);
}
