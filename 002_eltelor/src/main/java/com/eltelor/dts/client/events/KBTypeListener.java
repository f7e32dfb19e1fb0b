package com.eltelor.dts.client.events;

import java.util.EventListener;

/**
 * Interface which enables an implementing class to receive KBTypeEvents.
 * Classes implementing this interface will be notified if any of the possible KBType objects
 * are modified. The possible KBType objects applications can register to receive events for
 * include: Authority, AssociationType, DTSPropertyType, DTSRoleType, QualifierType.
 * 
 *
 * @see KBTypeEvent
 */
public interface KBTypeListener extends EventListener {
    /**
     * Exceptions thrown here are logged by DTSEventMulticaster and do not stop delivery to the
     * other chained listener.
     */
    public void kbtypeActionOccurred(KBTypeEvent event);
}
