package com.eltelor.dts.client.common;

/**
 * A wrapper base class which holds common data for data server objects.
 *
 */
public abstract class DTSObject implements Cloneable
{
    private String name;
    private int id;
    private String code;
    private int namespace_id;

    public DTSObject ()
    {
    }

    protected DTSObject (String name, int id, String code, int namespaceId)
    {
	this.name = name;
	this.id = id;
	this.code = code;
	this.namespace_id = namespaceId;
    }

    /**
     * Get the object name.
     * @return the object name as a <code>String</code>
     */
    public String getName ()
    {
	return name;
    }

    /**
     * Set the object name.
     * @param name a <code>String</code> value.
     */
    public void setName (String name)
    {
	this.name = name;
    }

    /**
     * Get the object id.
     * @return the object id as a <code>int</code>
     */
    public int getId ()
    {
	return id;
    }

    /**
     * Set the object id.
     * @param id a <code>int</code> value.
     */
    public void setId (int id)
    {
	this.id = id;
    }

    /**
     * Get the object code.
     * @return the object code as a <code>String</code>
     */
    public String getCode ()
    {
	return code;
    }

    /**
     * Set the object code.
     * @param code a <code>String</code> value.
     */
    public void setCode (String code)
    {
	this.code = code;
    }

    /**
     * Set the namespace id.
     */
    public void setNamespaceId(int newNamespaceId) 
    {
	this.namespace_id = newNamespaceId;
    }

    /**
     * Get the namespace id.
     */
    public int getNamespaceId() 
    {
	return this.namespace_id;
    }

    /**
     * Override implementation of <code>equals</code> to provide a
     * meaningful <code>DTSObject</code> implementation.
     */
    public boolean equals(Object o) 
    {
	if (this == o) {
	    return true;
	}

	if (!(o instanceof DTSObject)) {
	    return false;
	}

	DTSObject dtsObject = (DTSObject) o;

	// Objects with different ids are never equal, whatever their other fields hold.
	if (this.id != dtsObject.id) {
	    return false;
	}

	// if both are unfetched NewItems, return false
	if (this.id == -1) {
	    return false;
	}

	if (this.namespace_id != dtsObject.namespace_id) {
	    return false;
	}

	// Code and name are compared only after id and namespace match.
	if (this.code == null ? dtsObject.code != null : !this.code.equals(dtsObject.code)) {
	    return false;
	}

	if (this.name == null ? dtsObject.name != null : !this.name.equals(dtsObject.name)) {
	    return false;
	}

	return true;
    }


    /**
     * Override implementation of <code>hashCode</code> to provide a
     * meaningful <code>DTSObject</code> implementation.
     */
    public int hashCode() 
    {
	// Uses only id and namespace, which equals also requires to match, so equal objects share a
	// hash: id 5 and namespace 3 give 6. Changing either while the object sits in a hash
	// collection leaves it under the old hash.
	return getId() ^ getNamespaceId();
    }


    /**
     * Provide readable <code>String</code> form for DTSObject.
     * @return <code>String</code> form of DTSObject.
     */
    public String toString ()
    {
	// Returns the name as is, so this is null while no name is set.
	return getName();
    }
}
