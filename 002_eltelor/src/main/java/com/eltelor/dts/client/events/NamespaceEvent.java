package com.eltelor.dts.client.events;

import com.eltelor.dts.client.namespace.Namespace;

/**
 * Event object for all changes to Namespace objects.
 * The event includes the old and new Namespace references.
 *
 * @see DataChangeEvent
 * @see NamespaceListener
 */
public class NamespaceEvent extends DataChangeEvent
{
    /**
	 * Constructor to set the source and the new and old Namespace objects
	 * 
	 * @param source          Object firing the event
	 * @param oldNamespace    old state of Namespace
	 * @param newNamespace    new state of Namespace
	 */
    public NamespaceEvent(Object source, Namespace oldNamespace, Namespace newNamespace)
    {
        super(source, oldNamespace, newNamespace);
    }
	
	/**
	 * Retrieve the namespace object after the change has been made
	 * 
	 * @return the new Namespace object
	 */
    public Namespace getNewNamespace()
    {
        // The cast holds because the only constructor takes Namespace for both the old and the new
        // data.
        return (Namespace)getNewData();
    }
	/**
	 * Retrieve the namespace object before the change was made
	 * 
	 * @return the old Namespace object
	 */
    public Namespace getOldNamespace()
    {
        return (Namespace)getOldData();
    }     
}
