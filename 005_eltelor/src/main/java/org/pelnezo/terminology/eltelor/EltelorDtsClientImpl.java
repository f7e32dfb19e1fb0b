package org.pelnezo.terminology.eltelor;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.ConceptChild;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.DTSSearchOptions;
import com.eltelor.dts.client.concept.NavQuery;
import com.eltelor.dts.client.concept.OntylogConceptQuery;
import com.eltelor.dts.client.concept.SearchQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An {@link EltelorDtsClient} over a ServerConnection to a DTS server, for the concepts of one
 * namespace. Concepts are found by code and name with all their attributes (OntylogConceptQuery),
 * by property value with SearchQuery (the value may hold * as wildcard; case is ignored), and
 * navigated to their children with NavQuery. With associationsToRoot each child is fetched with
 * its definition, so that it carries its direct parents (getFetchedDefiningConcepts of the
 * OntylogConcept); without, the children come with no attributes.
 */
public class EltelorDtsClientImpl implements EltelorDtsClient {
	/** the most concepts a property search returns */
	private static final int SEARCH_LIMIT = 10000;

	private static final ConceptAttributeSetDescriptor PARENTS = new ConceptAttributeSetDescriptor("Direct parents");

	static {
		PARENTS.setDefinition(true);
	}

	private int namespaceId;
	private OntylogConceptQuery conceptQuery;
	private SearchQuery searchQuery;
	private NavQuery navQuery;

	/**
	 * @param sc the connection to the server
	 * @param namespaceId the namespace of the concepts
	 */
	public EltelorDtsClientImpl(ServerConnection sc, int namespaceId) {
		this.namespaceId = namespaceId;
		conceptQuery = OntylogConceptQuery.createInstance(sc);
		searchQuery = SearchQuery.createInstance(sc);
		navQuery = NavQuery.createInstance(sc);
	}

	public Set<DTSConcept> findConceptsWithProperty(String propertyName, String propertyValue)
			throws EltelorClientException {
		try {
			DTSPropertyType type = searchQuery.findPropertyTypeByName(propertyName, namespaceId);
			if (type == null)
				throw new EltelorClientException("No property type " + propertyName + " in namespace " + namespaceId);
			return new LinkedHashSet<DTSConcept>(Arrays.asList((DTSConcept[]) searchQuery.findConceptsWithPropertyMatching(
					type, propertyValue, new DTSSearchOptions(SEARCH_LIMIT, namespaceId))));
		} catch (DTSException e) {
			throw new EltelorClientException("Unable to find the concepts with property " + propertyName, e);
		}
	}

	public Set<DTSConcept> findDescendantsOfConcept(DTSConcept concept, int depth, boolean associationsToRoot)
			throws EltelorClientException {
		Set<DTSConcept> descendants = new LinkedHashSet<DTSConcept>();
		List<DTSConcept> layer = new ArrayList<DTSConcept>();
		layer.add(concept);
		for (int i = 0; i < depth && !layer.isEmpty(); i++) {
			List<DTSConcept> next = new ArrayList<DTSConcept>();
			for (DTSConcept c : layer)
				for (DTSConcept child : findDirectChildrenOfConcept(c, associationsToRoot))
					if (descendants.add(child))
						next.add(child);
			layer = next;
		}
		return descendants;
	}

	public Set<DTSConcept> findDirectChildrenOfConcept(DTSConcept concept, boolean associationsToRoot)
			throws EltelorClientException {
		try {
			ConceptChild[] children = navQuery.getNavChildContext(concept,
					associationsToRoot ? PARENTS : ConceptAttributeSetDescriptor.NO_ATTRIBUTES).getChildren();
			return new LinkedHashSet<DTSConcept>(Arrays.asList(children));
		} catch (DTSException e) {
			throw new EltelorClientException("Unable to find the children of concept " + concept, e);
		}
	}

	public DTSConcept findConceptByCode(String conceptCode) throws EltelorClientException {
		try {
			return found(conceptQuery.findConceptByCode(conceptCode, namespaceId,
					ConceptAttributeSetDescriptor.ALL_ATTRIBUTES), "code", conceptCode);
		} catch (DTSException e) {
			throw new EltelorClientException("Unable to find the concept with code " + conceptCode, e);
		}
	}

	public DTSConcept findConceptByName(String conceptName) throws EltelorClientException {
		try {
			return found(conceptQuery.findConceptByName(conceptName, namespaceId,
					ConceptAttributeSetDescriptor.ALL_ATTRIBUTES), "name", conceptName);
		} catch (DTSException e) {
			throw new EltelorClientException("Unable to find the concept with name " + conceptName, e);
		}
	}

	/** @return the concept; none is an EltelorClientException */
	private DTSConcept found(DTSConcept concept, String column, String value) throws EltelorClientException {
		if (concept == null)
			throw new EltelorClientException("No concept with " + column + " " + value + " in namespace " + namespaceId);
		return concept;
	}
}
