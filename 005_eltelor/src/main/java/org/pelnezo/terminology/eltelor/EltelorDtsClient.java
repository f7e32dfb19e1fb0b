package org.pelnezo.terminology.eltelor;

import com.eltelor.dts.client.concept.DTSConcept;

import java.util.Set;

/**
 * Provides methods for querying terminology data in an Eltelor DTS service. All
 * methods should throw an {@link EltelorClientException} when an error accessing
 * the DTS service occurs.
 * 
 */
public interface EltelorDtsClient {
	/**
	 * Finds all concepts with a given property name/value pair.
	 * 
	 * @param propertyName
	 *            the property name
	 * @param propertyValue
	 *            the property value
	 * @return a set of concepts that have a property with the given name/value
	 *         pair
	 * @throws EltelorClientException
	 */
	Set<DTSConcept> findConceptsWithProperty(String propertyName,
			String propertyValue) throws EltelorClientException;

	/**
	 * Finds all descendants of a concept.
	 * 
	 * @param concept
	 *            a concept to retrieve the descendants of
	 * @param depth
	 *            the number of layers to include in the search
	 * @param associationsToRoot
	 *            true to return direct parents, false to exclude them from the
	 *            set of descendants
	 * @return a set of descendants of the given concept
	 * @throws EltelorClientException
	 */
	Set<DTSConcept> findDescendantsOfConcept(DTSConcept concept, int depth,
			boolean associationsToRoot) throws EltelorClientException;

	/**
	 * Finds the direct children of a concept.
	 * 
	 * @param concept
	 *            a concept to retrieve the direct children of
	 * @param associationsToRoot
	 *            true to return direct parents, false to exclude them from the
	 *            set of direct children
	 * @return a set of concepts that are direct children of the given concept
	 * @throws EltelorClientException
	 */
	Set<DTSConcept> findDirectChildrenOfConcept(DTSConcept concept,
			boolean associationsToRoot) throws EltelorClientException;

	/**
	 * Finds a concept with a given code.
	 * 
	 * @param conceptCode
	 *            the code of the Eltelor concept to find
	 * @return the concept with a given code
	 * @throws EltelorClientException
	 */
	DTSConcept findConceptByCode(String conceptCode)
			throws EltelorClientException;

	/**
	 * Finds a concept with a given name.
	 * 
	 * @param conceptName
	 *            the name of the Eltelor concept to find
	 * @return the concept with a given name
	 * @throws EltelorClientException
	 */
	DTSConcept findConceptByName(String conceptName)
			throws EltelorClientException;
}
