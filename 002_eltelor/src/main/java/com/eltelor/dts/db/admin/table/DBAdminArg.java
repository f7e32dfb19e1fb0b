/*
 * Holds one entry of a synonym or mapping list as public, mutable fields that the constructor
 * fills one for one from its 23 parameters, in the order the fields are declared. Nothing is
 * checked, defaulted or derived, so callers read and change the fields directly.
 */
package com.eltelor.dts.db.admin.table;

import java.util.List;

/**
 * One checked entry of a synonym or mapping list of the schema tool: the
 * namespaces, version and properties it names, and for a mapping the association
 * to create.
 */
public class DBAdminArg {
	/**
	 * Each namespace is kept both by name and by id. The namespace ids are int, while the version
	 * and property ids are long, so keep those widths when passing them on.
	 */
	public String sourceNameSpace;
	public int sourceNameSpaceId;
	public String targetNameSpace;
	public int targetNameSpaceId;
	public long versionId;
	public long sourcePropertyId;
	public String sourceProperty;
	public long targetPropertyId;
	public String targetProperty;
	public String preferredFlag;
	public String termPropertyName;
	public String termPropertyValue;
	/**
	 * The delete and reuse settings are Strings, not booleans, and this class gives them no
	 * meaning of its own.
	 */
	public String deleteSourceProperty;
	public String deleteTargetProperty;
	public int associationNameSpaceId;
	public String newAssociationName;
	public String reuseAssociation;
	public String newAssociationCode;
	public int newAssociationId;
	public String newAssociationConnects;
	public String newAssociationPurpose;
	public String newAssociationInverseName;
	/** the entry as given in the configuration */
	public List properties;

	/**
	 * The parameters are positional and many neighbours share a type, so a swapped argument still
	 * compiles. Callers must follow this exact order.
	 */
	public DBAdminArg(String sourceNameSpace, int sourceNameSpaceId, String targetNameSpace,
			int targetNameSpaceId, long versionId, long sourcePropertyId, String sourceProperty,
			long targetPropertyId, String targetProperty, String preferredFlag,
			String termPropertyName, String termPropertyValue, String deleteSourceProperty,
			String deleteTargetProperty, int associationNameSpaceId, String newAssociationName,
			String reuseAssociation, String newAssociationCode, int newAssociationId,
			String newAssociationConnects, String newAssociationPurpose,
			String newAssociationInverseName, List properties) {
		this.sourceNameSpace = sourceNameSpace;
		this.sourceNameSpaceId = sourceNameSpaceId;
		this.targetNameSpace = targetNameSpace;
		this.targetNameSpaceId = targetNameSpaceId;
		this.versionId = versionId;
		this.sourcePropertyId = sourcePropertyId;
		this.sourceProperty = sourceProperty;
		this.targetPropertyId = targetPropertyId;
		this.targetProperty = targetProperty;
		this.preferredFlag = preferredFlag;
		this.termPropertyName = termPropertyName;
		this.termPropertyValue = termPropertyValue;
		this.deleteSourceProperty = deleteSourceProperty;
		this.deleteTargetProperty = deleteTargetProperty;
		this.associationNameSpaceId = associationNameSpaceId;
		this.newAssociationName = newAssociationName;
		this.reuseAssociation = reuseAssociation;
		this.newAssociationCode = newAssociationCode;
		this.newAssociationId = newAssociationId;
		this.newAssociationConnects = newAssociationConnects;
		this.newAssociationPurpose = newAssociationPurpose;
		this.newAssociationInverseName = newAssociationInverseName;
		// The list reference is stored, not copied, so changes the caller later makes to that list
		// show up in this entry.
		this.properties = properties;
	}
}
