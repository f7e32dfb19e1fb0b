package com.eltelor.dts.client.namespace;

import com.eltelor.dts.client.common.DTSObject;

import java.util.Date;

/**
 * Representation for a content version.
 *
 */
public class ContentVersion extends DTSObject
{
    /**
     * Stored and returned as the same Date reference, so changing the Date obtained from
     * getReleaseDate changes this version's release date.
     */
    private Date releaseDate;

    /**
     * ContentVersion constructor.
     *
     * @param name content version name
     * @param id content version ID
     * @param code content version code
     * @param timestamp content version timestamp
     * @param releaseDate content version release date
     */
    public ContentVersion(String name, int id, String code, int timestamp, Date releaseDate)
    {
       super(name,id,code,timestamp);
       this.releaseDate = releaseDate;
    }

    /**
     * Gets the content versions release date.
     *
     * @return date
     */
    public Date getReleaseDate() {
        return releaseDate;
    }

    /**
     * Overriden toString
     *
     * @return string representation of this content version
     */
    public String toString()
    {
       // The timestamp is not included, and a missing release date prints as "releaseDate=null".
       return "name="+getName()+" id="+getId()+" code="+getCode()+" releaseDate="+releaseDate;
    }

}
