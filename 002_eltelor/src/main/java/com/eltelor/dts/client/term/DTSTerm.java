package com.eltelor.dts.client.term;

import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.association.TermAssociation;

/**
 * The attributes of a term that a query fetched: its term associations, the
 * inverse term associations that point at it, and the synonyms it is the term of.
 *
 * @see Term
 */
public interface DTSTerm
{
	/**
	 * @return the term associations from this term that were fetched
	 */
	public TermAssociation[] getFetchedTermAssociations();

	/**
	 * @return the term associations to this term that were fetched
	 */
	public TermAssociation[] getFetchedInverseTermAssociations();

	/**
	 * @return the synonyms of concepts with this term that were fetched
	 */
	public Synonym[] getFetchedSynonyms();
}
