package com.eltelor.dts.client.events;

import java.util.EventListener;

/**
 * Interface which enables an implementing class to receive NamespaceEvents.
 * Classes implementing this interface will be notified when a Namespace is
 * modified.
 *
 * @see NamespaceEvent
 */
public interface NamespaceListener extends EventListener {
    /**
     * Exceptions thrown here are logged by DTSEventMulticaster and do not stop delivery to the
     * other chained listener.
     */
    public void namespaceActionOccurred(NamespaceEvent event);
}
