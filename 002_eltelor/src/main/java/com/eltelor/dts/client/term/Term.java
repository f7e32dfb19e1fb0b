package com.eltelor.dts.client.term;

import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.PropertiedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A <code>Term</code> is a word or phrase of a namespace. It can have
 * properties, associations to other terms, and it can be the synonym of
 * concepts. Which of them a query fetches is set by a
 * <code>TermAttributeSetDescriptor</code>.
 *
 * @see TermQuery
 * @see TermAttributeSetDescriptor
 */
public class Term extends PropertiedObject implements DTSTerm
{
	private List termAssociations = new ArrayList();
	private List inverseTermAssociations = new ArrayList();
	private List synonyms = new ArrayList();

	private int numberOfSpecifiedTermAssociations;
	private int numberOfSpecifiedInverseTermAssociations;
	private int numberOfSpecifiedSynonyms;

	public Term()
	{
	}

	/**
	 * Creates a new term; the server gives it its id and, if it has none, its code.
	 * @param name the term name
	 * @param namespaceId the namespace of the term
	 */
	public Term(String name, int namespaceId)
	{
		this(name, -1, null, namespaceId);
	}

	/**
	 * @param name the term name
	 * @param id the term id in its namespace, -1 for a new term
	 * @param code the term code
	 * @param namespaceId the namespace of the term
	 */
	public Term(String name, int id, String code, int namespaceId)
	{
		super(name, id, code, namespaceId);
	}

	/**
	 * Adds a fetched term association from this term.
	 * @return false if the association is null
	 */
	public boolean addTermAssociation(TermAssociation termAssociation)
	{
		if (termAssociation == null)
			return false;
		termAssociations.add(termAssociation);
		return true;
	}

	/**
	 * Adds a fetched term association to this term.
	 * @return false if the association is null
	 */
	public boolean addInverseTermAssociation(TermAssociation termAssociation)
	{
		if (termAssociation == null)
			return false;
		inverseTermAssociations.add(termAssociation);
		return true;
	}

	/**
	 * Adds a fetched synonym with this term.
	 * @return false if the synonym is null
	 */
	public boolean addSynonym(Synonym synonym)
	{
		if (synonym == null)
			return false;
		synonyms.add(synonym);
		return true;
	}

	public TermAssociation[] getFetchedTermAssociations()
	{
		return (TermAssociation[]) termAssociations.toArray(new TermAssociation[termAssociations.size()]);
	}

	public TermAssociation[] getFetchedInverseTermAssociations()
	{
		return (TermAssociation[]) inverseTermAssociations.toArray(new TermAssociation[inverseTermAssociations.size()]);
	}

	public Synonym[] getFetchedSynonyms()
	{
		return (Synonym[]) synonyms.toArray(new Synonym[synonyms.size()]);
	}

	/**
	 * @return how many term associations the term has in the data store,
	 *         fetched or not
	 */
	public int getNumberOfSpecifiedTermAssociations()
	{
		return numberOfSpecifiedTermAssociations;
	}

	public void setNumberOfSpecifiedTermAssociations(int count)
	{
		numberOfSpecifiedTermAssociations = count;
	}

	/**
	 * @return how many term associations point at the term in the data store,
	 *         fetched or not
	 */
	public int getNumberOfSpecifiedInverseTermAssociations()
	{
		return numberOfSpecifiedInverseTermAssociations;
	}

	public void setNumberOfSpecifiedInverseTermAssociations(int count)
	{
		numberOfSpecifiedInverseTermAssociations = count;
	}

	/**
	 * @return how many synonyms the term is the term of in the data store,
	 *         fetched or not
	 */
	public int getNumberOfSpecifiedSynonyms()
	{
		return numberOfSpecifiedSynonyms;
	}

	public void setNumberOfSpecifiedSynonyms(int count)
	{
		numberOfSpecifiedSynonyms = count;
	}
}
