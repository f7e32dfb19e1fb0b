package com.eltelor.dts.db.admin.table;

/**
 * A concept property value read for conversion into terms: the concept, the
 * property type, the value and the concept property table holding it.
 */
public class DTSProperty {
	public long conceptGID;
	public long propertyGID;
	public String value;
	public String table;

	public DTSProperty(long conceptGID, long propertyGID, String value, String table) {
		this.conceptGID = conceptGID;
		this.propertyGID = propertyGID;
		this.value = value;
		this.table = table;
	}
}
