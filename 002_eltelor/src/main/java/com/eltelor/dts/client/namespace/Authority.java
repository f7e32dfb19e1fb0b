package com.eltelor.dts.client.namespace;

/**
 * The authority by which a namespace is maintained: an ID and a description.
 *
 * @see Namespace
 */
public class Authority implements Cloneable
{
    private String description;
    private int id;

    /**
     * Authority constructor.
     *
     * @param description authority description
     * @param id authority ID
     */
    public Authority(String description, int id)
    {
       this.description = description;
       this.id = id;
    }

    /**
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
       return super.clone();
    }

    /**
     * Gets this authority's description.
     *
     * @return description
     */
    public String getDescription()
    {
       return this.description;
    }

    /**
     * Gets this authority's ID.
     *
     * @return authority ID
     */
    public int getId()
    {
       return this.id;
    }

    /**
     * Overriden toString
     *
     * @return for example "Local Authority (2)"
     */
    public String toString()
    {
       return description + " (" + id + ")";
    }
}
