/*
 * Builds the attribute descriptor that concept queries send to the server: for each of six
 * attribute kinds it keeps either a set of chosen types or an "all" flag, plus the definition,
 * hasSubs and hasSups flags and one limit for each kind. The typed public methods pass an index
 * constant to private add, remove, setAll and setAllFlag, which share the parallel arrays sets and
 * all. asXML turns a descriptor into one element with a child set element for each kind. Every
 * setter first calls checkForStatics, so the two shared instances keep the values the static block
 * writes straight into their fields.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.common.DTSObject;

import java.util.HashSet;
import java.util.Set;

/**
 * A ConceptAttributeSetDescriptor tells the server which attributes of a concept to return:
 * which property types, concept association types, inverse concept association types,
 * synonym types, role types and inverse role types, whether the definition (primitive flag,
 * kind, defining concepts and roles) is wanted, and whether the server should say if the
 * concept has sub- and superconcepts.
 * <br>
 * The static instances ALL_ATTRIBUTES and NO_ATTRIBUTES cannot be modified.
 */
public class ConceptAttributeSetDescriptor
{
	/** Turns on all attributes, with the limit DEFAULT_LIMIT */
	public static final ConceptAttributeSetDescriptor ALL_ATTRIBUTES;
	/** Turns off all attributes */
	public static final ConceptAttributeSetDescriptor NO_ATTRIBUTES;
	/** The default limit on the number of attributes of each kind */
	public static final int DEFAULT_LIMIT = 100;

	/**
	 * Each index picks a slot of sets and all and the tag pair at the same position of SET_TAGS
	 * and LIST_TAGS, so these values must stay 0 to 5 in the order of those arrays, which asXML
	 * walks by index.
	 */
	private static final int PROPERTIES = 0;
	private static final int CONCEPT_ASSOCIATIONS = 1;
	private static final int INVERSE_CONCEPT_ASSOCIATIONS = 2;
	private static final int SYNONYMS = 3;
	private static final int ROLES = 4;
	private static final int INVERSE_ROLES = 5;

	/** element names of the six sets, and of the items in them */
	private static final String[] SET_TAGS = {"propertySet", "conceptAssociationSet",
		"inverseConceptAssocSet", "synonymSet", "roleSet", "inverseRoleSet"};
	/**
	 * LIST_TAGS[i] is the element written once per chosen type, inside the SET_TAGS[i] element.
	 */
	private static final String[] LIST_TAGS = {"propertyList", "conceptAssociationList",
		"inverseConceptAssociationList", "synonymList", "roleList", "inverseRoleList"};

	private String name;
	/**
	 * Written as the limit attribute of the XML; no range is checked, so zero or a negative value
	 * goes to the server unchanged.
	 */
	private int attributesLimit;
	/**
	 * sets[i] holds the chosen types of kind i; asXML ignores it while all[i] is true.
	 */
	private Set[] sets = new Set[6];
	private boolean[] all = new boolean[6];
	private boolean definition;
	private boolean queryHasSubs;
	private boolean queryHasSups;

	static
	{
		// Both static instances get DEFAULT_LIMIT (100) through the one-argument constructor;
		// NO_ATTRIBUTES keeps every flag false and every set empty, so its XML holds six empty set
		// elements.
		ALL_ATTRIBUTES = new ConceptAttributeSetDescriptor("All Attributes");
		NO_ATTRIBUTES = new ConceptAttributeSetDescriptor("No Attributes");
		// set directly: the setters refuse to change the static instances
		for (int i = 0; i < 6; i++)
			ALL_ATTRIBUTES.all[i] = true;
		ALL_ATTRIBUTES.definition = true;
		ALL_ATTRIBUTES.queryHasSubs = true;
		ALL_ATTRIBUTES.queryHasSups = true;
	}

	public ConceptAttributeSetDescriptor(String name)
	{
		this(name, DEFAULT_LIMIT);
	}

	public ConceptAttributeSetDescriptor(String name, int limit)
	{
		this.name = name;
		this.attributesLimit = limit;
		// Every slot starts with an empty set, so the contains and get methods and asXML never
		// find a null set.
		for (int i = 0; i < 6; i++)
			sets[i] = new HashSet();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		checkForStatics();
		this.name = name;
	}

	/**
	 * Compares by identity, so a new descriptor named "All Attributes" is not protected and can be
	 * changed freely.
	 */
	private void checkForStatics()
	{
		if (this == ALL_ATTRIBUTES)
			throw new RuntimeException("Attempt to modify static ConceptAttributeSetDescriptor.ALL_ATTRIBUTES.");
		if (this == NO_ATTRIBUTES)
			throw new RuntimeException("Attempt to modify static ConceptAttributeSetDescriptor.NO_ATTRIBUTES.");
	}

	/**
	 * A null type is refused with false; a duplicate is stored once by the HashSet, but the call
	 * still returns true because the result of Set.add is ignored.
	 */
	private boolean add(int set, DTSObject type)
	{
		checkForStatics();
		if (type == null) return false;
		sets[set].add(type);
		return true;
	}

	/**
	 * Returns false both for null and for a type that was not in the set.
	 */
	private boolean remove(int set, DTSObject type)
	{
		checkForStatics();
		return type != null && sets[set].remove(type);
	}

	/**
	 * Puts in a new set instead of clearing the old one; null elements of types are skipped by
	 * add, and the all flag for the kind is left as it was.
	 */
	private void setAll(int set, DTSObject[] types)
	{
		checkForStatics();
		sets[set] = new HashSet();
		for (int i = 0; i < types.length; i++)
			add(set, types[i]);
	}

	/**
	 * The flag does not clear the chosen set: after setting it true and then false again, the
	 * earlier types are sent once more.
	 */
	private void setAllFlag(int set, boolean b)
	{
		checkForStatics();
		all[set] = b;
	}

	public boolean addPropertyType(DTSPropertyType type) { return add(PROPERTIES, type); }
	public boolean removePropertyType(DTSPropertyType type) { return remove(PROPERTIES, type); }
	public boolean containsPropertyType(DTSPropertyType type) { return sets[PROPERTIES].contains(type); }
	public void setPropertyTypes(DTSPropertyType[] types) { setAll(PROPERTIES, types); }
	/**
	 * Returns a new array, so changing it leaves the descriptor as it is; the cast holds because
	 * only DTSPropertyType values reach this set through the typed add and set methods.
	 */
	public DTSPropertyType[] getPropertyTypes() { return (DTSPropertyType[]) sets[PROPERTIES].toArray(new DTSPropertyType[0]); }
	public void setAllPropertyTypes(boolean b) { setAllFlag(PROPERTIES, b); }
	public boolean getAllPropertyTypes() { return all[PROPERTIES]; }

	public boolean addConceptAssociationType(AssociationType type) { return add(CONCEPT_ASSOCIATIONS, type); }
	public boolean removeConceptAssociationType(AssociationType type) { return remove(CONCEPT_ASSOCIATIONS, type); }
	public boolean containsConceptAssociationType(AssociationType type) { return sets[CONCEPT_ASSOCIATIONS].contains(type); }
	public void setConceptAssociationTypes(AssociationType[] types) { setAll(CONCEPT_ASSOCIATIONS, types); }
	public AssociationType[] getConceptAssociationTypes() { return (AssociationType[]) sets[CONCEPT_ASSOCIATIONS].toArray(new AssociationType[0]); }
	public void setAllConceptAssociationTypes(boolean b) { setAllFlag(CONCEPT_ASSOCIATIONS, b); }
	public boolean getAllConceptAssociationTypes() { return all[CONCEPT_ASSOCIATIONS]; }

	public boolean addInverseConceptAssociationType(AssociationType type) { return add(INVERSE_CONCEPT_ASSOCIATIONS, type); }
	public boolean removeInverseConceptAssociationType(AssociationType type) { return remove(INVERSE_CONCEPT_ASSOCIATIONS, type); }
	public boolean containsInverseConceptAssociationType(AssociationType type) { return sets[INVERSE_CONCEPT_ASSOCIATIONS].contains(type); }
	public void setInverseConceptAssociationTypes(AssociationType[] types) { setAll(INVERSE_CONCEPT_ASSOCIATIONS, types); }
	public AssociationType[] getInverseConceptAssociationTypes() { return (AssociationType[]) sets[INVERSE_CONCEPT_ASSOCIATIONS].toArray(new AssociationType[0]); }
	public void setAllInverseConceptAssociationTypes(boolean b) { setAllFlag(INVERSE_CONCEPT_ASSOCIATIONS, b); }
	public boolean getAllInverseConceptAssociationTypes() { return all[INVERSE_CONCEPT_ASSOCIATIONS]; }

	public boolean addSynonymType(AssociationType type) { return add(SYNONYMS, type); }
	public boolean removeSynonymType(AssociationType type) { return remove(SYNONYMS, type); }
	public boolean containsSynonymType(AssociationType type) { return sets[SYNONYMS].contains(type); }
	public void setSynonymTypes(AssociationType[] types) { setAll(SYNONYMS, types); }
	public AssociationType[] getSynonymTypes() { return (AssociationType[]) sets[SYNONYMS].toArray(new AssociationType[0]); }
	public void setAllSynonymTypes(boolean b) { setAllFlag(SYNONYMS, b); }
	public boolean getAllSynonymTypes() { return all[SYNONYMS]; }

	public boolean addRoleType(DTSRoleType type) { return add(ROLES, type); }
	public boolean removeRoleType(DTSRoleType type) { return remove(ROLES, type); }
	public boolean containsRoleType(DTSRoleType type) { return sets[ROLES].contains(type); }
	public void setRoleTypes(DTSRoleType[] types) { setAll(ROLES, types); }
	public DTSRoleType[] getRoleTypes() { return (DTSRoleType[]) sets[ROLES].toArray(new DTSRoleType[0]); }
	public void setAllRoleTypes(boolean b) { setAllFlag(ROLES, b); }
	public boolean getAllRoleTypes() { return all[ROLES]; }

	public boolean addInverseRoleType(DTSRoleType type) { return add(INVERSE_ROLES, type); }
	public boolean removeInverseRoleType(DTSRoleType type) { return remove(INVERSE_ROLES, type); }
	public boolean containsInverseRoleType(DTSRoleType type) { return sets[INVERSE_ROLES].contains(type); }
	public void setInverseRoleTypes(DTSRoleType[] types) { setAll(INVERSE_ROLES, types); }
	public DTSRoleType[] getInverseRoleTypes() { return (DTSRoleType[]) sets[INVERSE_ROLES].toArray(new DTSRoleType[0]); }
	public void setAllInverseRoleTypes(boolean b) { setAllFlag(INVERSE_ROLES, b); }
	public boolean getAllInverseRoleTypes() { return all[INVERSE_ROLES]; }

	/** Whether the definition (primitive flag, kind, defining concepts and roles) is fetched. */
	public void setDefinition(boolean b) { checkForStatics(); definition = b; }
	public boolean getDefinition() { return definition; }

	/** Whether the server tells if the concept has subconcepts. */
	public void setQueryHasSubs(boolean b) { checkForStatics(); queryHasSubs = b; }
	public boolean getQueryHasSubs() { return queryHasSubs; }

	/** Whether the server tells if the concept has superconcepts. */
	public void setQueryHasSups(boolean b) { checkForStatics(); queryHasSups = b; }
	public boolean getQueryHasSups() { return queryHasSups; }

	public void setAttributesLimit(int limit) { checkForStatics(); attributesLimit = limit; }
	public int getAttributesLimit() { return attributesLimit; }

	/**
	 * Conversion to XML is used for communication with the server, and should not be used or
	 * managed by applications.  A null descriptor asks for no attributes.
	 */
	public static String asXML(ConceptAttributeSetDescriptor asd)
	{
		// A null argument is sent exactly as NO_ATTRIBUTES would be.
		if (asd == null)
			asd = NO_ATTRIBUTES;
		StringBuffer xml = new StringBuffer();
		// StringBuffer writes the booleans as true or false; for ALL_ATTRIBUTES the element opens
		// as <conceptAttributeSetDescriptor limit='100' definition='true' hasSubs='true'
		// hasSups='true'>.
		xml.append("<conceptAttributeSetDescriptor limit='").append(asd.attributesLimit)
			.append("' definition='").append(asd.definition)
			.append("' hasSubs='").append(asd.queryHasSubs)
			.append("' hasSups='").append(asd.queryHasSups).append("'>");
		// All six set elements are written, empty ones included, in index order, from propertySet
		// to inverseRoleSet.
		for (int s = 0; s < 6; s++)
		{
			xml.append('<').append(SET_TAGS[s]);
			// With the flag set, the element carries all='true' and no list items; for
			// ALL_ATTRIBUTES the first one is <propertySet all='true'></propertySet>.
			if (asd.all[s])
				xml.append(" all='true'");
			xml.append('>');
			if (!asd.all[s])
			{
				// Each type is named by id and namespace id, in HashSet iteration order rather
				// than the order it was added; a property type with id 5 in namespace 2 gives
				// <propertyList column='id' value='5' namespaceId='2'/> inside <propertySet>.
				DTSObject[] types = (DTSObject[]) asd.sets[s].toArray(new DTSObject[0]);
				for (int i = 0; i < types.length; i++)
				{
					xml.append('<').append(LIST_TAGS[s]).append(" column='id' value='").append(types[i].getId())
						.append("' namespaceId='").append(types[i].getNamespaceId()).append("'/>");
				}
			}
			xml.append("</").append(SET_TAGS[s]).append('>');
		}
		xml.append("</conceptAttributeSetDescriptor>");
		return xml.toString();
	}
}
