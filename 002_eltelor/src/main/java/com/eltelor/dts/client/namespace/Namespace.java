package com.eltelor.dts.client.namespace;

/**
 * Representation for a namespace. A namespace has a name, ID and code, an authority,
 * a namespace type and optionally an associated content version.
 * A namespace may be linked to another namespace, in which case it
 * holds the linked namespace ID.
 *
 */
public class Namespace implements Cloneable
{
    /** Threshold for local namespace ID (see getRelativeId/setRelativeId) */
    public static int LOCAL_NAMESPACE_ID_THRESHOLD = 32768;

    /** Maximum possible namespace ID */
    public static int MAXIMUM_NAMESPACE_ID = 65535;

    private String name;
    private int id;
    private String code;

    private Authority authority;
    private ContentVersion contentVersion;
    private NamespaceType namespaceType;

    /**
     * Holds -1 when no linked namespace was given.
     */
    private int linkedNamespaceId;
    private boolean writable;
    /**
     * Only local namespaces have their IDs shifted by LOCAL_NAMESPACE_ID_THRESHOLD in
     * setRelativeId and getRelativeId.
     */
    private boolean local;

    /**
     * Namespace constructor. <P>
     *
     * @param name namespace name
     * @param id namespace ID
     * @param code namespace code
     * @param authority authority by which this namespace is maintained
     * @param namespaceType the namespace type
     * @param writable if this namespace is writable
     * @param local if this namespace is a local delta
     */
    public Namespace(String name, int id, String code, Authority authority,
                     NamespaceType namespaceType, boolean writable, boolean local)
    {
       // -1 marks "no linked namespace" and is what getLinkedNamespaceId returns for namespaces
       // built here.
       this(name, id, code, authority, namespaceType, -1, writable, local);
    }

    /**
     * Namespace constructor.  <P>
     *
     * @param name namespace name
     * @param id namespace ID
     * @param code namespace code
     * @param authority authority by which this namespace is maintained
     * @param namespaceType the namespace type
     * @param linkedNamespaceId the namespace ID that this namespace is linked to.
     * @param writable if this namespace is writable
     * @param local if this namespace is a local delta
     */
    public Namespace(String name, int id, String code, Authority authority,
                     NamespaceType namespaceType, int linkedNamespaceId, boolean writable, boolean local)
    {
       this.name = name;
       this.id = id;
       this.code = code;
       this.authority = authority;
       this.namespaceType = namespaceType;
       this.linkedNamespaceId = linkedNamespaceId;
       this.writable = writable;
       this.local = local;
    }

    /**
     * @see java.lang.Object#clone()
     */
    public Object clone()  throws CloneNotSupportedException
    {
       // super.clone copies fields shallowly, and the authority is then replaced by its own clone
       // so changes to it stay with the copy. The namespace type and the content version stay
       // shared with the original.
       Namespace namespace = (Namespace) super.clone();
       namespace.setAuthority((Authority)this.getAuthority().clone());
       namespace.setNamespaceType(this.getNamespaceType());
       return namespace;
    }

    /**
     * Gets this namespaces name.<P>
     *
     * @return namespace name
     */
    public String getName()
    {
       return this.name;
    }

    /**
     * Sets this namespaces name.<P>
     *
     * @param name namespace name
     */
    public void setName(String name)
    {
       this.name = name;
    }

    /**
     * Gets this namespaces ID.
     *
     * @return namespace ID
     */
    public int getId()
    {
       return this.id;
    }

    /**
     * Sets this namespaces ID.
     *
     * @param id namespace ID
     */
    public void setId(int id)
    {
       this.id = id;
    }

    /**
     * Gets this namespaces code.
     *
     * @return namespace code
     */
    public String getCode()
    {
       return this.code;
    }

    /**
     * Sets this namespaces code.
     *
     * @param code namespace code
     */
    public void setCode(String code)
    {
       this.code = code;
    }

    /**
     * Sets this namespaces relative ID.
     * Only applies if the namespace is LOCAL and relativeId is below the LOCAL_NAMESPACE_ID_THRESHOLD.
     * It's actual id will be LOCAL_NAMESPACE_ID_THRESHOLD+relativeId
     *
     * @param relativeId namespace ID
     */
    public void setRelativeId(int relativeId)
    {
       // For local namespaces a relative ID is offset into the upper range, so relativeId 5
       // becomes ID 32773 and 32767 becomes 65535. For a non-local namespace, or relativeId at or
       // above 32768, the call leaves the ID unchanged.
       if(isLocal() && (relativeId < LOCAL_NAMESPACE_ID_THRESHOLD))
       {
          setId(relativeId+LOCAL_NAMESPACE_ID_THRESHOLD);
       }
    }

    /**
     * Gets this namespaces relative ID.
     * If the namespace is LOCAL and its ID is at or above the LOCAL_NAMESPACE_ID_THRESHOLD,
     * relative id=getId()-LOCAL_NAMESPACE_ID_THRESHOLD; otherwise it is getId().
     *
     * @return namespace ID
     */
    public int getRelativeId()
    {
       int id = getId();
       // This reverses setRelativeId, so ID 32773 gives 5. A local ID below the threshold, or any
       // non-local ID, is returned unchanged.
       if(isLocal() && (id >= LOCAL_NAMESPACE_ID_THRESHOLD))
       {
          id -= LOCAL_NAMESPACE_ID_THRESHOLD;
       }
       return id;
    }


    /**
     * Sets the authority by which this namespace is maintained.
     *
     * @param authority for this namespace
     *
     * @see Authority
     */
    public void setAuthority(Authority authority) {
       this.authority = authority;
    }

    /**
     * Gets the authority by which this namespace is maintained.
     *
     * @return authority for this namespace
     *
     * @see Authority
     */
    public Authority getAuthority() {
       return this.authority;
    }

    /**
     * Sets the namespaceType.
     *
     * @param namespaceType for this namespace
     *
     * @see NamespaceType
     */
    public void setNamespaceType(NamespaceType namespaceType) {
       this.namespaceType = namespaceType;
    }

    /**
     * Gets the namespace type for this namespace
     *
     * @return namespace type for this namespace
     *
     * @see NamespaceType
     */
    public NamespaceType getNamespaceType() {
       return this.namespaceType;
    }

    /**
     * Gets the namespace ID to which this namespace links.
     * Returns -1 if no linked namespace ID was given.
     *
     * @return linked namespace ID
     *
     * @see NamespaceType
     */
    public int getLinkedNamespaceId() {
        return this.linkedNamespaceId;
    }

   /**
    * Sets whether or not this namespace is writable.
    *
    * @param writable true - namespace is writable, false - not writable
    */
    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    /**
     * Returns whether or not this namespace is writable
     *
     * @return true - namespace is writable, false - not writable
     */
    public boolean isWritable() {
        return this.writable;
    }

    /**
     * Returns whether or not this namespace is local
     *
     * @return true - namespace is local, false - not local
     */
    public boolean isLocal() {
        return this.local;
    }

    /**
     * Gets the ContentVersion associated with this namespace.
     *
     * @return ContentVersion for this namespace
     *
     * @see ContentVersion
     */
    public ContentVersion getContentVersion() {
        return this.contentVersion;
    }

    /**
     * Associates the specified ContentVersion with this namespace.
     *
     * @param contentVersion ContentVersion to associate with this namespace
     *
     * @see ContentVersion
     */
    public void setContentVersion(ContentVersion contentVersion) {
        this.contentVersion = contentVersion;
    }


    /**
     * Indicates whether some other object is "equal to" this namespace.
     * Compares the other objects id, name and code with this namespaces id, name and code to
     * determine equality. Returns false if obj is null.
     *
     * @param obj reference object with which to compare.
     * @return true if this object is the same as the obj argument; false otherwise.
     *
     */
    public boolean equals(Object obj)
    {
       if (this == obj) {
           return true;
       }
       else if (!(obj instanceof Namespace)) {
           return false;
       }

       Namespace namespace = (Namespace)obj;
       // Namespaces are equal only when ID, code and name all match. Authority, type, content
       // version and flags are ignored.
       if (this.id == namespace.id) {
           //
           // cant be equal if no id set (both will be -1)
           //
           if (this.id == -1) {
              return false;
           }

           // Code and name of this namespace must be non-null here, because equals is called on
           // them directly.
           if ((this.code.equals(namespace.code)) &&
               (this.name.equals(namespace.name))) {
              return true;
           }
       }
       return false;
    }

    /**
     * Overriden hashCode
     *
     * @return hashCode
     */
    public int hashCode()
    {
       // Using only the ID keeps hashCode consistent with equals, since equal namespaces share an
       // ID. Changing the ID through setId or setRelativeId while the namespace sits in a
       // hash-based collection moves its hash bucket.
       return this.id;
    }


    /**
     * Overriden toString
     *
     * @return string representation of this namespace
     */
    public String toString()
    {
       // Produces, for example, "Name (CODE, 5, versionName)" with a content version and "Name
       // (CODE, 5)" without one.
       String s = name+" ("+code+", "+id;
       if(contentVersion != null)
       {
          s += ", "  + contentVersion.getName() + ")";
       }
       else
       {
          s += ")";
       }
       return s;
    }
}
