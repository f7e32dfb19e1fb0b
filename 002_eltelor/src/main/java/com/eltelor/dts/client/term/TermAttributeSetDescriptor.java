package com.eltelor.dts.client.term;

import com.eltelor.beans.apelmsg.ApelMsgHandler;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;

import java.util.HashSet;
import java.util.Set;

/**
 * A TermAttributeSetDescriptor is used to give the user of the API control over how much information is returned from the server.
 * An application can control which property types, term association types, inverse term association types and synonym types
 * are returned, as well as how many attributes of the Term can be retrieved.
 * <br>
 * The static instances TermAttributeSetDescriptor.ALL_ATTRIBUTES and TermAttributeSetDescriptor.NO_ATTRIBUTES
 * cannot be modified.
 */
public class TermAttributeSetDescriptor
{
	/** Static convenience object that turns on all attributes, and sets limit to DEFAULT_LIMIT */
	public static final TermAttributeSetDescriptor ALL_ATTRIBUTES;
	/** Static convenience object that turns off all attributes */
	public static final TermAttributeSetDescriptor NO_ATTRIBUTES;
    /** The default limit on the number of allowable properties */
    public static final int DEFAULT_LIMIT = 100;

	/**
	 * The name is only stored and returned; none of the XML produced below includes it.
	 */
	private String name;
    /**
     * Not range-checked. Whatever int is stored is written as-is into the limit attribute by
     * asXML.
     */
    private int attributesLimit;
	/**
	 * The four sets hold only non-null entries, because every add method rejects null before
	 * touching a set.
	 */
	private Set propertyTypes;
	private Set termAssociationTypes;
	private Set inverseTermAssociationTypes;
	private Set synonymTypes;

	/**
	 * Each all-flag is independent of its matching set. When a flag is true, asXML writes
	 * all="true" for that section and ignores the set's contents.
	 */
	private boolean fAllPropertyTypes;
	private boolean fAllTermAssociationTypes;
	private boolean fAllInverseTermAssociationTypes;
	private boolean fAllSynonymTypes;

	static
	{
		ALL_ATTRIBUTES = new TermAttributeSetDescriptor("All Attributes");
		NO_ATTRIBUTES = new TermAttributeSetDescriptor("No Attributes");

		// The flags are assigned directly rather than through the setters. ALL_ATTRIBUTES is
		// already assigned at this point, so checkForStatics would throw if a setter were used.
		ALL_ATTRIBUTES.fAllPropertyTypes = true;
		ALL_ATTRIBUTES.fAllTermAssociationTypes = true;
		ALL_ATTRIBUTES.fAllInverseTermAssociationTypes = true;
		ALL_ATTRIBUTES.fAllSynonymTypes = true;
	}

	/**
     * Constructs a TermAttributeSetDescriptor with the specified name and a default attribute limit of 100.
     * @param name An arbitrary name for the new TermAttributeSetDescriptor
     */
	public TermAttributeSetDescriptor(String name)
	{
        // DEFAULT_LIMIT is 100, so new TermAttributeSetDescriptor("x") has getAttributesLimit() ==
        // 100.
        this(name, DEFAULT_LIMIT);
	}

	/**
     * Constructs a TermAttributeSetDescriptor with the specified name and attribute limit.
     * @param name An arbitrary name for the new TermAttributeSetDescriptor
     * @param limit The maximum number of attributes for the TermAttributeSetDescriptor.
     */
    public TermAttributeSetDescriptor(String name, int limit)
	{
		this.name = name;
        this.attributesLimit = limit;
		// Each instance gets its own sets, so changes to one descriptor never show up in another.
		propertyTypes = new HashSet();
		termAssociationTypes = new HashSet();
		inverseTermAssociationTypes = new HashSet();
		synonymTypes = new HashSet();
	}

	/**
     * Returns the arbitrary name initially assigned to this TermAttributeSetDescriptor
     * @return String
     */
    public String getName()
	{
		return name;
	}

	/**
     * Sets the name of this TermAttributeSetDescriptor.
     * @param name The new name.
     */
    public void setName(String name)
	{
		// Every mutator calls this first, so a rejected call on a shared instance leaves no
		// partial change behind.
		checkForStatics();
		this.name = name;
	}

	/**
     * Sets the property types that should be included in the query.
     * @param propertyTypes The array of DTSPropertyType objects.
     * @see #setAllPropertyTypes
     */
    public void setPropertyTypes(DTSPropertyType[] propertyTypes)
	{
		checkForStatics();
		// A new set replaces the old one, so any earlier selections are dropped. Null elements are
		// skipped by addPropertyType. A null array is not checked and makes the loop throw
		// NullPointerException.
		this.propertyTypes = new HashSet();
		for (int i = 0; i < propertyTypes.length; i++)
		{
			addPropertyType(propertyTypes[i]);
		}
	}

	private void checkForStatics()
	{
		// This guards the two shared instances against any change through the mutators. It only
		// compares through equals; a separate descriptor built with the same flags is still
		// mutable.
		if (this.equals(ALL_ATTRIBUTES))
		{
			throw new RuntimeException("Attempt to modify static TermAttributeSetDescriptor.ALL_ATTRIBUTES.");
		}
		if (this.equals(NO_ATTRIBUTES))
		{
			throw new RuntimeException("Attempt to modify static TermAttributeSetDescriptor.NO_ATTRIBUTES.");
		}
	}

	/**
     * Returns true if the query is configured to show values for the specified property type.
     * Returns false if not or if propType is null.
     * @param propType the DTSPropertyType object
     * @return boolean
     */
    public boolean containsPropertyType(DTSPropertyType propType)
	{
		if (propType == null) return false;

		return (propertyTypes.contains(propType));
	}

	/**
     * Adds the specified property type to the current attribute set descriptor.
     * @param propType The DTSPropertyType object.
     * @return boolean  return true if successful, false if propType is null.
     * Throws a RuntimeException if the instance is any of the static instances of TermAttributeSetDescriptor.
     */
    public boolean addPropertyType(DTSPropertyType propType)
	{
		checkForStatics();

		if (propType == null) return false;

		// Adding a type already present leaves the set unchanged, but this still returns true.
		propertyTypes.add(propType);
		return true;
	}

	/**
     * Removes the specified property type from the current attribute set descriptor.
     * @param propType The DTSPropertyType object.
     * @return boolean  return true if the property type was removed, false if not or if propType is null.
     * Throws a RuntimeException if the instance is any of the static instances of TermAttributeSetDescriptor.
     */
    public boolean removePropertyType(DTSPropertyType propType)
	{
		checkForStatics();

		if (propType == null) return false;

		return propertyTypes.remove(propType);
	}

	/**
     * Returns an array of the property types represented in this TermAttributeSetDescriptor.
     * @return DTSPropertyType[]
     */
    public DTSPropertyType[] getPropertyTypes()
	{
		// Each call returns a new array, so changing it does not change the descriptor. The
		// element order follows the HashSet and is not fixed.
		DTSPropertyType[] res = (DTSPropertyType[])propertyTypes.toArray(new DTSPropertyType[0]);
		return res;
	}

	/**
     * Instructs this attribute set descriptor to include all property types.
     * @param b The boolean
     * @see #setPropertyTypes
     */
    public void setAllPropertyTypes(boolean b)
	{
		checkForStatics();
		this.fAllPropertyTypes = b;
	}

	/**
     * Returns true if this attribute set descriptor has been set to include all property types.
     * @return boolean
     * @see #setAllPropertyTypes
     */
    public boolean getAllPropertyTypes()
	{
		return fAllPropertyTypes;
	}

	/**
     * Sets the term association types that should be included in the query.
     * @param termAssocTypes The array of AssociationType objects
     * @see #setAllTermAssociationTypes
     */
    public void setTermAssociationTypes(AssociationType[] termAssocTypes)
	{
		checkForStatics();
		// This replaces the set the same way setPropertyTypes does. Null entries are skipped and a
		// null array throws NullPointerException.
		termAssociationTypes = new HashSet();
		for (int i = 0; i < termAssocTypes.length; i++)
		{
			addTermAssociationType(termAssocTypes[i]);
		}
	}

	/**
     * Returns true if the query is configured to show necessary association values pertaining to specified termAssocType.
     * Returns false if not or if termAssocType is null.
     * @return boolean		returns true if termAssocType is included in this query
     */
    public boolean containsTermAssociationType(AssociationType termAssocType)
	{
		if (termAssocType == null) return false;
		else return (termAssociationTypes.contains(termAssocType));
	}

	/**
     * Adds the specified association type to the current attribute set descriptor.
     * @param termAssocType The AssociationType object
     * @return boolean	return true if successful, false if termAssocType is null.
     * Throws a RuntimeException if the instance is any of the static instances of TermAttributeSetDescriptor.
     */
    public boolean addTermAssociationType(AssociationType termAssocType)
	{
		checkForStatics();

		if (termAssocType == null) return false;

		termAssociationTypes.add(termAssocType);

		return true;
	}

	/**
     * Removes the specified association type from the current attribute set descriptor.
     * @param termAssocType The termAssocType object.
     * @return boolean  return true if successful, false if termAssocType is null.
     * Throws a RuntimeException if the instance is any of the static instances of TermAttributeSetDescriptor.
     */
    public boolean removeTermAssociationType(AssociationType termAssocType)
	{
		checkForStatics();
	
		if (termAssocType == null) return false;

		// The result of remove is not used, so any non-null argument returns true.
		termAssociationTypes.remove(termAssocType);
	
		return true;
	}

	/**
     * Returns an array of the AssociationTypes represented in this attribute set descriptor.
     * @return AssociationType[]
     */
    public AssociationType[] getTermAssociationTypes()
	{
		AssociationType[] res = (AssociationType[])termAssociationTypes.toArray(new AssociationType[0]);
		return res;
	}

	/**
     * Instructs this attribute set descriptor to include all association types.
     * @param b boolean
     * @see #setTermAssociationTypes
     */
    public void setAllTermAssociationTypes(boolean b)
	{
		checkForStatics();
		this.fAllTermAssociationTypes = b;
	}

	/**
     * Returns true if this attribute set descriptor has been set to include all association types.
     * @return boolean
     * @see #setAllTermAssociationTypes
     */
    public boolean getAllTermAssociationTypes()
	{
		return fAllTermAssociationTypes;
	}

	/**
     * Sets the inverse term association types that should be included in the query.
     * @param invTermAssocTypes An array of AssociationType objects
     * @see #setAllInverseTermAssociationTypes
     */
    public void setInverseTermAssociationTypes(AssociationType[] invTermAssocTypes)
	{
		checkForStatics();
		// This replaces the set the same way setPropertyTypes does. Null entries are skipped and a
		// null array throws NullPointerException.
		inverseTermAssociationTypes = new HashSet();
		for (int i = 0; i < invTermAssocTypes.length; i++)
		{
			addInverseTermAssociationType(invTermAssocTypes[i]);
		}
	}

	/**
     * Returns true if the query is configured to show relationships to this kind of invTermAssocType.
     * Returns false if not or if invTermAssocType is null.
     * @param invTermAssocType The inverse association type.
     * @return boolean
     */
    public boolean containsInverseTermAssociationType(AssociationType invTermAssocType)
	{
		if (invTermAssocType == null) return false;
		else return (inverseTermAssociationTypes.contains(invTermAssocType));
	}

	/**
     * Adds the specified inverse term association type to the current attribute set descriptor.
     * @param invTermAssocType The inverse association type.
     * @return boolean 		returns true if successful, false if invTermAssocType is null.
     * Throws a RuntimeException if the instance is any of the static instances of TermAttributeSetDescriptor.
     */
    public boolean addInverseTermAssociationType(AssociationType invTermAssocType)
	{
		checkForStatics();

		if (invTermAssocType == null) return false;

		inverseTermAssociationTypes.add(invTermAssocType);

		return true;
	}

	/**
     * Removes the specified inverse term association from the current attribute set descriptor.
     * @param invTermAssocType The inverse term association type to be removed from the descriptor.
     * @return boolean returns true if successful, false if invTermAssocType is null.
     * Throws a RuntimeException if the instance is any of the static instances of TermAttributeSetDescriptor.
     */
    public boolean removeInverseTermAssociationType(AssociationType invTermAssocType)
	{
		checkForStatics();
	
		if (invTermAssocType == null) return false;

		// The result of remove is not used, so any non-null argument returns true.
		inverseTermAssociationTypes.remove(invTermAssocType);
	
		return true;
	}

	/**
     * Returns an array of the AssociationTypes represented in this attribute set descriptor.
     * @return AssociationType[]
     */
    public AssociationType[] getInverseTermAssociationTypes()
	{
		AssociationType[] res = (AssociationType[])inverseTermAssociationTypes.toArray(new AssociationType[0]);
		return res;
	}

	/**
     * Instructs this attribute set descriptor to include all inverse term association types.
     * @param b A boolean value.
     * @see #setInverseTermAssociationTypes
     */
    public void setAllInverseTermAssociationTypes(boolean b)
	{
		checkForStatics();
		this.fAllInverseTermAssociationTypes = b;
	}

	/**
     * Returns true if this attribute set descriptor has been set to include all inverse term association types.
     * @return boolean
     * @see #setAllInverseTermAssociationTypes
     */
    public boolean getAllInverseTermAssociationTypes()
	{
		return fAllInverseTermAssociationTypes;
	}

	/**
     * Sets the synonym types that should be included in the query.
     * @param synonymTypes The synonymTypes array
     * @see #setAllSynonymTypes
     */
    public void setSynonymTypes(AssociationType[] synonymTypes)
	{
		checkForStatics();
		// The set is cleared before the null check, so a null argument leaves no synonym types
		// selected and then throws. Unlike the other setters, this one keeps the same set object.
		this.synonymTypes.clear();
		if (synonymTypes == null)
		{
            String[] msgArgs = { "AssociationType[] synonymTypes" };
            // The message text comes from ApelMsgHandler under key DTS-0009, with the parameter
            // description as its argument.
            String msg = ApelMsgHandler.getInstance().getMsgText("DTS-0009", msgArgs);
			throw new IllegalArgumentException(msg);
		}

		for (int i = 0; i < synonymTypes.length; i++)
		{
			addSynonymType(synonymTypes[i]);
		}
	}

	/**
     * Returns true if the query is configured to show synonyms of this type for terms matching this query.
     * Returns false if not or if synonymType is null.
     * @return boolean
     */
    public boolean containsSynonymType(AssociationType synonymType)
	{
		if (synonymType == null) return false;
		else return (synonymTypes.contains(synonymType));
	}

	/**
     * Adds the specified synonym type to the current attribute set descriptor.
     * @param synonymType The synonyms association type.
     * @return boolean 		returns true if the synonym type was added, false if it was already present or synonymType is null.
     * Throws a RuntimeException if the instance is any of the static instances of TermAttributeSetDescriptor.
     */
    public boolean addSynonymType(AssociationType synonymType)
	{
		checkForStatics();
	
		if (synonymType == null) return false;
		else return synonymTypes.add(synonymType);
	}

	/**
     * Removes the specified synonym type from the current attribute set descriptor.
     * @param synonymType The synonyms association type.
     * @return boolean 	returns true if the synonym type was removed, false if it was not present or synonymType is null.
     * Throws a RuntimeException if the instance is any of the static instances of TermAttributeSetDescriptor.
     */
    public boolean removeSynonymType(AssociationType synonymType)
	{
		checkForStatics();
	
		if (synonymType == null) return false;
		else return synonymTypes.remove(synonymType);
	}

	/**
     * Returns an array of the AssociationTypes represented in this attribute set descriptor.
     * @return AssociationType[]
     */
    public AssociationType[] getSynonymTypes()
	{
		AssociationType[] res = (AssociationType[])synonymTypes.toArray(new AssociationType[0]);
		return res;
	}

	/**
     * Instructs this attribute set descriptor to include all synonym types.
     * @param b	A boolean value.
     * @see #setSynonymTypes
     */
    public void setAllSynonymTypes(boolean b)
	{
		checkForStatics();
		this.fAllSynonymTypes = b;
	}

	/**
     * Returns true if this attribute set descriptor has been set to include all synonym types.
     * @return boolean
     * @see #setAllSynonymTypes
     */
    public boolean getAllSynonymTypes()
	{
		return fAllSynonymTypes;
	}

	/**
     * Sets the maximum number of properties that can be returned from this query.
     * @param limit The number of allowable attributes.
     * @see #getAttributesLimit
     */
    public void setAttributesLimit(int limit)
	{
        this.checkForStatics();
        // No lower or upper bound is applied here.
        this.attributesLimit = limit;
	}

	/**
     * Returns the maximum number of properties that can be returned from the results of this query.
     * @return int
     * @see #setAttributesLimit
     */
    public int getAttributesLimit()
	{
		return attributesLimit;
	}

    /**
     * Conversion to XML is used for communication with the server, and should not be used or managed by applications.
     * @param dtsAsd TermAttributeSetDescriptor
     * @return String
     */
    static String asXML(TermAttributeSetDescriptor dtsAsd)
    {
        // For a null descriptor this writes no limit attribute and four empty sections without
        // all="true". For ALL_ATTRIBUTES it writes <termAttributeSetDescriptor  limit='100' >
        // followed by <propertySet all="true"></propertySet> and the same pattern for the other
        // three sections.
        String xml = "";
        xml += "<termAttributeSetDescriptor ";
        if(dtsAsd != null)
            xml += " limit='" + dtsAsd.attributesLimit + "'";
        xml +=  " >";

        // Each section chooses only its opening tag from three cases: null descriptor, all-flag
        // set, or an explicit list. The closing tag is written once after the choice, so all three
        // paths stay balanced.
        if(dtsAsd == null)
            xml +=  "<propertySet>";
        else if(dtsAsd.fAllPropertyTypes)
            xml += "<propertySet all=\"true\">";
        else
        {
            xml += "<propertySet>";
            xml += asXML(dtsAsd.getPropertyTypes());
        }
        xml += "</propertySet>";

        if(dtsAsd == null)
            xml += "<termAssociationSet>";
        else if(dtsAsd.fAllTermAssociationTypes)
            xml += "<termAssociationSet all=\"true\">";
        else
        {
            xml += "<termAssociationSet>";
            xml += asTermAssocXML(dtsAsd.getTermAssociationTypes());
        }
        xml += "</termAssociationSet>";

        if(dtsAsd == null)
            xml += "<inverseTermAssocSet>";
        else if(dtsAsd.fAllInverseTermAssociationTypes)
            xml += "<inverseTermAssocSet all=\"true\">";
        else
        {
            xml += "<inverseTermAssocSet>";
            xml += asInverseTermAssocXML(dtsAsd.getInverseTermAssociationTypes());
        }

        xml += "</inverseTermAssocSet>";

        if(dtsAsd == null)
            xml += "<synonymSet>";
        else if(dtsAsd.fAllSynonymTypes)
            xml += "<synonymSet all=\"true\">";
        else
        {
            xml += "<synonymSet>";
            xml += asSynXML(dtsAsd.getSynonymTypes());
        }
        xml += "</synonymSet>";

        xml += "</termAttributeSetDescriptor>";

        return xml;
    }

    /**
     * Conversion to XML is used for communication with the server, and should not be used or managed by applications.
     * @param propTypes An array of DTSPropertyType objects.
     * @return String
     */
    static String asXML(DTSPropertyType[] propTypes)
    {
        // Each property type becomes one empty propertyList element carrying its id and
        // namespaceId, for example <propertyList column='id'  value='5'
        // namespaceId='1'></propertyList>. An empty array gives an empty string.
        StringBuffer xml = new StringBuffer();

        for(int i=0; i<propTypes.length; i++)
        {
            xml.append("<propertyList column='id' ");
            xml.append(" value='" + propTypes[i].getId() + "'");
            xml.append(" namespaceId='" + propTypes[i].getNamespaceId() + "'>");
            xml.append("</propertyList>");
        }
        return xml.toString();
    }

    /**
     * Conversion to XML is used for communication with the server, and should not be used or managed by applications.
     * @param termAssocTypes Association type
     * @return String
     */
    static String asTermAssocXML(AssociationType[] termAssocTypes)
    {
        // Each type becomes one empty termAssociationList element with its id and namespaceId. An
        // empty array gives an empty string.
        StringBuffer xml = new StringBuffer();

        for(int i=0; i<termAssocTypes.length; i++)
        {
            xml.append("<termAssociationList column=\"id\" ");
            xml.append("value=\"" + termAssocTypes[i].getId() + "\"");
            xml.append(" namespaceId='" + termAssocTypes[i].getNamespaceId() + "'>");
            xml.append("</termAssociationList>");
        }
        return xml.toString();
    }

    /**
     * Conversion to XML is used for communication with the server, and should not be used or managed by applications.
     * @param inverseTermAssocTypes Inverse association type
     * @return String
     */
    static String asInverseTermAssocXML(AssociationType[] inverseTermAssocTypes)
    {
        // Each type becomes one empty inverseTermAssociationList element with its id and
        // namespaceId. An empty array gives an empty string.
        StringBuffer xml = new StringBuffer();

        for(int i=0; i<inverseTermAssocTypes.length; i++)
        {
            xml.append("<inverseTermAssociationList column=\"id\" ");
            xml.append(" value=\"" + inverseTermAssocTypes[i].getId() + "\"");
            xml.append(" namespaceId='" + inverseTermAssocTypes[i].getNamespaceId() + "'>");
            xml.append("</inverseTermAssociationList>");
        }
        return xml.toString();
    }

    /**
     * Conversion to XML is used for communication with the server, and should not be used or managed by applications.
     * @param synTypes Synonym types
     * @return String
     */
    static String asSynXML(AssociationType[] synTypes)
    {
        // Each type becomes one empty synonymList element with its id and namespaceId in single
        // quotes. An empty array gives an empty string.
        StringBuffer xml = new StringBuffer();
        
        for(int i=0; i<synTypes.length; i++)
        {
            xml.append("<synonymList column=\"id\" ");
            xml.append("value=\'").append(synTypes[i].getId()).append("'");
            xml.append(" namespaceId='").append(synTypes[i].getNamespaceId()).append("'>");
            xml.append("</synonymList>");
        }
        return xml.toString();
    }
}
