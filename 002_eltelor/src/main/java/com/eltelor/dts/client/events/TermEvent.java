package com.eltelor.dts.client.events;

import com.eltelor.dts.client.term.Term;

/**
 * Event object for all changes to Term objects.
 * The event includes the old and new Term references.
 *
 * @see DataChangeEvent
 * @see TermListener
 */
public class TermEvent extends DataChangeEvent
{
    /**
	 * Constructor to set the source and the new and old Term objects
	 *
	 * @param source   Object firing the event
	 * @param oldTerm  old state of Term, null for an addition
	 * @param newTerm  new state of Term, null for a deletion
	 */
    public TermEvent(Object source, Term oldTerm, Term newTerm)
    {
        super(source, oldTerm, newTerm);
    }

	/**
	 * Retrieve the term object after the change has been made
	 *
	 * @return the new Term object
	 */
    public Term getNewTerm()
    {
        return (Term)getNewData();
    }

	/**
	 * Retrieve the term object before the change was made
	 *
	 * @return the old Term object
	 */
    public Term getOldTerm()
    {
        return (Term)getOldData();
    }
}
