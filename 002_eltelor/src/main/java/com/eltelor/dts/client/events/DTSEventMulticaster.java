package com.eltelor.dts.client.events;

import com.eltelor.common.log4j.Categories;

import java.awt.AWTEventMulticaster;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.EventListener;

/** Simple utility class for multicasting events of different types.
 *  Exceptions thrown by a listener are logged and do not stop delivery
 *  to the other listener.
 */
public class DTSEventMulticaster extends AWTEventMulticaster
        implements NamespaceListener, KBTypeListener, ConceptListener, TermListener, ClassifyListener, SubsetListener
{
    /**
    * Creates an event multicaster instance which chains
    * listener-a with listener-b.
    * @param a listener-a
    * @param b listener-b
    */

    protected DTSEventMulticaster(EventListener a, EventListener b) {
        // a and b are the inherited AWTEventMulticaster fields. Either one may itself be a
        // multicaster, so chains form a binary tree and a single dispatch reaches every leaf.
        super(a, b);
    }


    /**
     * Adds namespace-listener-a with namespace-listener-b and
     * returns the resulting multicast listener.
     * @param a namespace-listener-a
     * @param b namespace-listener-b
     */
    public static NamespaceListener add(NamespaceListener a, NamespaceListener b) {
        // The typed add overloads keep each chain to one listener type. The dispatch methods below
        // cast a and b to that type.
        return (NamespaceListener)addInternal(a, b);
    }

    /**
     * Adds kbtype-listener-a with kbtype-listener-b and
     * returns the resulting multicast listener.
     * @param a kbtype-listener-a
     * @param b kbtype-listener-b
     */
    public static KBTypeListener add(KBTypeListener a, KBTypeListener b) {
        return(KBTypeListener)addInternal(a, b);
    }

    /**
     * Adds concept-listener-a with concept-listener-b and
     * returns the resulting multicast listener.
     * @param a concept-listener-a
     * @param b concept-listener-b
     */
    public static ConceptListener add(ConceptListener a, ConceptListener b) {
        return(ConceptListener)addInternal(a, b);
    }

    /**
     * Adds term-listener-a with term-listener-b and
     * returns the resulting multicast listener.
     * @param a term-listener-a
     * @param b term-listener-b
     */
    public static TermListener add(TermListener a, TermListener b) {
        return(TermListener)addInternal(a, b);
    }

    /**
     * Adds classify-listener-a with classify-listener-b and
     * returns the resulting multicast listener.
     * @param a classify-listener-a
     * @param b classify-listener-b
     */
    public static ClassifyListener add(ClassifyListener a, ClassifyListener b) {
      return(ClassifyListener)addInternal(a, b);
    }

    /**
     * Adds subset-listener-a with subset-listener-b and
     * returns the resulting multicast listener.
     * @param a subset-listener-a
     * @param b subset-listener-b
     */
    public static SubsetListener add(SubsetListener a, SubsetListener b) {
        return(SubsetListener)addInternal(a, b);
    }


    /**
     * Removes the old namespace-listener from namespace-l and returns the
     * resulting multicast listener.
     * @param l namespace-l the listener being removed from
     * @param oldl the listener being removed
     */
    public static NamespaceListener remove(NamespaceListener l, NamespaceListener oldl) {
        return (NamespaceListener)removeInternal(l, oldl);
    }

    /**
     * Removes the old kbtype-listener from kbtype-l and returns the
     * resulting multicast listener.
     * @param l kbtype-l the listener being removed from
     * @param oldl the listener being removed
     */
    public static KBTypeListener remove(KBTypeListener l, KBTypeListener oldl) {
        return (KBTypeListener)removeInternal(l, oldl);
    }

    /**
     * Removes the old concept-listener from concept-l and returns the
     * resulting multicast listener.
     * @param l concept-l the listener being removed from
     * @param oldl the listener being removed
     */
    public static ConceptListener remove(ConceptListener l, ConceptListener oldl) {
        return (ConceptListener)removeInternal(l, oldl);
    }

    /**
     * Removes the old term-listener from term-l and returns the
     * resulting multicast listener.
     * @param l term-l the listener being removed from
     * @param oldl the listener being removed
     */
    public static TermListener remove(TermListener l, TermListener oldl) {
        return (TermListener)removeInternal(l, oldl);
    }

    /**
     * Removes the old classify-listener from classify-l and returns the
     * resulting multicast listener.
     * @param l classify-l the listener being removed from
     * @param oldl the listener being removed
     */
    public static ClassifyListener remove(ClassifyListener l, ClassifyListener oldl) {
        return (ClassifyListener)removeInternal(l, oldl);
    }

    /**
     * Removes the old subset-listener from subset-l and returns the
     * resulting multicast listener.
     * @param l subset-l the listener being removed from
     * @param oldl the listener being removed
     */
    public static SubsetListener remove(SubsetListener l, SubsetListener oldl) {
        return (SubsetListener)removeInternal(l, oldl);
    }


    /**
     * Internal utility method for compound listener additions.
     */
    protected static EventListener addInternal(EventListener a, EventListener b) {
        // Adding to an empty chain returns the listener itself rather than a wrapper. Adding null
        // to null returns null.
        if (a == null) return b;
        if (b == null) return a;
        return new DTSEventMulticaster(a, b);
    }


    /**
     * Internal utility method for compound listener removal.
     */
    protected EventListener remove(EventListener oldl) {
        // Only one occurrence is removed. A listener added twice needs two removals.
        if (oldl == a) return b;
        if (oldl == b) return a;
        EventListener a2 = removeInternal(a, oldl);
        EventListener b2 = removeInternal(b, oldl);
        // Returning the same object lets callers detect by identity that nothing was removed.
        if (a2 == a && b2 == b) {
            return this;        // it's not here
        }
        // addInternal collapses a side that became null. For example, removing the only listener
        // under a leaves just b.
        return addInternal(a2, b2);
    }


    /**
     * Internal utility method for compound listener removal.
     */
    protected static EventListener removeInternal(EventListener l, EventListener oldl) {
        // A null chain or an exact match yields null. A plain listener that does not match is
        // returned unchanged.
        if (l == oldl || l == null) {
            return null;
        } else if (l instanceof DTSEventMulticaster) {
            return ((DTSEventMulticaster)l).remove(oldl);
        } else {
            return l;           // it's not here
        }
    }


    /**
     * Internal utility method for saving.
     */
    protected static void save(ObjectOutputStream s, String k, EventListener l)
        throws IOException {

        // AWT's save writes the key and listener only when the listener is Serializable.
        AWTEventMulticaster.save(s, k, l);
    }

    // implementation of NamespaceListener
    public void namespaceActionOccurred(NamespaceEvent event) {
        // a is always notified before b, and each call is wrapped separately so an Exception from
        // a still lets b run. Errors and other non-Exception throwables are not caught and stop
        // delivery. A ClassCastException from a listener of another type is caught and logged like
        // any other Exception.
        try {
            ((NamespaceListener)a).namespaceActionOccurred(event);
        } catch (Exception exc) {
            Categories.dataClient().error("Exception in NamespaceListener", exc);
        }

        try {
            ((NamespaceListener)b).namespaceActionOccurred(event);
        } catch (Exception exc) {
            Categories.dataClient().error("Exception in NamespaceListener", exc);
        }
    }

    // implementation of KBTypeListener
    public void kbtypeActionOccurred(KBTypeEvent event) {
        try {
            ((KBTypeListener)a).kbtypeActionOccurred(event);
        } catch (Exception exc) {
            Categories.dataClient().error("Exception in KBTypeListener", exc);
        }

        try {
            ((KBTypeListener)b).kbtypeActionOccurred(event);
        } catch (Exception exc) {
            Categories.dataClient().error("Exception in KBTypeListener", exc);
        }
    }

    // implementation of ConceptListener
    public void conceptActionOccurred(ConceptEvent event) {
        try {
            ((ConceptListener)a).conceptActionOccurred(event);
        } catch (Exception exc) {
            Categories.dataClient().error("Exception in ConceptListener", exc);
        }

        try {
            ((ConceptListener)b).conceptActionOccurred(event);
        } catch (Exception exc) {
            Categories.dataClient().error("Exception in ConceptListener", exc);
        }
    }

    // implementation of TermListener
    public void termActionOccurred(TermEvent event) {
        try {
            ((TermListener)a).termActionOccurred(event);
        } catch (Exception exc) {
            Categories.dataClient().error("Exception in TermListener", exc);
        }

        try {
            ((TermListener)b).termActionOccurred(event);
        } catch (Exception exc) {
            Categories.dataClient().error("Exception in TermListener", exc);
        }
    }

    // implementation of ClassifyListener
    public void classifyActionOccurred(ClassifyEvent event) {
        try {
            ((ClassifyListener)a).classifyActionOccurred(event);
        } catch (Exception exc) {
            Categories.dataClient().error("Exception in ClassifyListener", exc);
        }

        try {
            ((ClassifyListener)b).classifyActionOccurred(event);
        } catch (Exception exc) {
            Categories.dataClient().error("Exception in ClassifyListener", exc);
        }
    }

    // implementation of SubsetListener
    public void subsetActionOccurred(SubsetEvent event) {
        try {
            ((SubsetListener)a).subsetActionOccurred(event);
        } catch (Exception exc) {
            Categories.dataClient().error("Exception in SubsetListener", exc);
        }

        try {
            ((SubsetListener)b).subsetActionOccurred(event);
        } catch (Exception exc) {
            Categories.dataClient().error("Exception in SubsetListener", exc);
        }
    }
}
