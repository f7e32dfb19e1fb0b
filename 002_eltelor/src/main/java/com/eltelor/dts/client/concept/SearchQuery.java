package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Searches concepts: by name, by the value of a property, by the name of a role value (or of the
 * concept holding the role), by the name of an associated concept, or by the name of a synonym.
 * Patterns take * as wildcard and match regardless of case; DTSSearchOptions give the limit,
 * the namespace and the attributes fetched of each concept found.
 */
public abstract class SearchQuery extends BaseConceptQuery {

	SearchQuery(ServerConnection sc, boolean isValidating) {
		super(sc, isValidating);
	}

	/**
	 * @param sc ServerConnection to use for communication with the server
	 * @return a validating SearchQuery
	 * @throws IllegalArgumentException if sc is null
	 */
	public static SearchQuery createInstance(ServerConnection sc)
		throws IllegalArgumentException {
		if (sc == null) {
			throw new IllegalArgumentException("SearchQuery.createInstance() called with null argument");
		}
		SearchQuery newQuery = new SearchQueryImpl(sc);
		newQuery.setVersion("DTS:007");
		return newQuery;
	}

	/**
	 * @param sc ServerConnection to use for communication with the server
	 * @param isValidating false for a non-validating parser of the results
	 * @return a SearchQuery
	 * @throws IllegalArgumentException if sc is null
	 */
	public static SearchQuery createInstance(ServerConnection sc, boolean isValidating)
		throws IllegalArgumentException {
		if (sc == null) {
			throw new IllegalArgumentException("SearchQuery.createInstance() called with null argument");
		}
		SearchQuery newQuery = new SearchQueryImpl(sc, isValidating);
		newQuery.setVersion("DTS:007");
		return newQuery;
	}

	/**
	 * Finds the concepts whose name matches the pattern.
	 */
	public OntylogConcept[] findConceptsWithNameMatching(String pattern, DTSSearchOptions options)
		throws DTSException {
		return search("<name/>", pattern, options);
	}

	/**
	 * Finds the concepts with a property of the type whose value matches the pattern.
	 */
	public OntylogConcept[] findConceptsWithPropertyMatching(DTSPropertyType propType, String pattern,
		DTSSearchOptions options) throws DTSException {
		if (propType == null)
			throw new DTSException(new IllegalArgumentException("DTSPropertyType propType argument is null."));
		return search("<propertyList value='" + propType.getId() + "' namespaceId='"
			+ propType.getNamespaceId() + "'/>", pattern, options);
	}

	/**
	 * Finds the concepts with a role of the type whose value concept's name matches the pattern.
	 */
	public OntylogConcept[] findConceptsWithRoleMatching(DTSRoleType roleType, String pattern,
		DTSSearchOptions options) throws DTSException {
		return searchByRole("NORMAL", roleType, pattern, options);
	}

	/**
	 * Finds the concepts that are the value of a role of the type held by a concept whose name
	 * matches the pattern.
	 */
	public OntylogConcept[] findConceptsWithInverseRoleMatching(DTSRoleType roleType, String pattern,
		DTSSearchOptions options) throws DTSException {
		return searchByRole("INVERSE", roleType, pattern, options);
	}

	/**
	 * Finds the concepts with an association of the type to a concept whose name matches.
	 */
	public OntylogConcept[] findConceptsWithConceptAssociationMatching(AssociationType assocType,
		String toConceptName, DTSSearchOptions options) throws DTSException {
		return searchByAssociation("NORMAL_CONCEPT", assocType, toConceptName, options);
	}

	/**
	 * Finds the concepts that a concept whose name matches has an association of the type to.
	 */
	public OntylogConcept[] findConceptsWithInverseConceptAssociationMatching(AssociationType assocType,
		String fromConceptName, DTSSearchOptions options) throws DTSException {
		return searchByAssociation("INVERSE_CONCEPT", assocType, fromConceptName, options);
	}

	/**
	 * Finds the concepts with a synonym of the type whose term name matches.
	 */
	public OntylogConcept[] findConceptsWithSynonymMatching(AssociationType synonymType,
		String termName, DTSSearchOptions options) throws DTSException {
		return searchByAssociation("SYNONYM", synonymType, termName, options);
	}

	private OntylogConcept[] searchByRole(String mode, DTSRoleType roleType, String pattern,
		DTSSearchOptions options) throws DTSException {
		if (roleType == null)
			throw new DTSException(new IllegalArgumentException("DTSRoleType roleType argument is null."));
		return search("<roleValue value='" + roleType.getId() + "' namespaceId='"
			+ roleType.getNamespaceId() + "' mode='" + mode + "'/>", pattern, options);
	}

	/**
	 * A search request: the target element, the pattern and the attribute set descriptor.
	 */
	private OntylogConcept[] search(String target, String pattern, DTSSearchOptions options)
		throws DTSException {
		if (pattern == null)
			throw new DTSException(new IllegalArgumentException("String pattern argument is null."));
		if (options == null)
			throw new DTSException(new IllegalArgumentException("DTSSearchOptions options argument is null."));
		StringBuffer buff = new StringBuffer();
		buff.append(XML.createProlog("search", "http://eltelor.com/dtd/dts/query/search.dtd", false));
		buff.append("<search namespaceId='" + options.getNamespaceId() + "' matchLimit='"
			+ options.getLimit() + "'>");
		buff.append(target);
		buff.append(XML.asTagValue("pattern", pattern));
		buff.append(ConceptAttributeSetDescriptor.asXML(options.getAttributeSetDescriptor()));
		buff.append("</search>");
		return getConcepts(buff.toString());
	}

	/**
	 * mode: NORMAL_CONCEPT, INVERSE_CONCEPT or SYNONYM, as the server's statements name them.
	 */
	private OntylogConcept[] searchByAssociation(String mode, AssociationType assocType, String name,
		DTSSearchOptions options) throws DTSException {
		if (assocType == null)
			throw new DTSException(new IllegalArgumentException("AssociationType argument is null."));
		if (name == null)
			throw new DTSException(new IllegalArgumentException("String name argument is null."));
		if (options == null)
			throw new DTSException(new IllegalArgumentException("DTSSearchOptions options argument is null."));
		StringBuffer buff = new StringBuffer();
		buff.append(XML.createProlog("findConceptsByAssociation",
			"http://eltelor.com/dtd/dts/query/dtssearch.dtd", false));
		buff.append("<findConceptsByAssociation namespaceId='" + options.getNamespaceId()
			+ "' matchLimit='" + options.getLimit() + "' value='"
			+ DTSXMLFactory.escapeXMLAttribute(name) + "' mode='" + mode + "'>");
		buff.append("<associationType id='" + assocType.getId() + "' namespaceId='"
			+ assocType.getNamespaceId() + "'/>");
		buff.append(ConceptAttributeSetDescriptor.asXML(options.getAttributeSetDescriptor()));
		buff.append("</findConceptsByAssociation>");
		return getConcepts(buff.toString());
	}
}
