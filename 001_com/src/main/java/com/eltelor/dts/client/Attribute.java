package com.eltelor.dts.client;

/**
 * Superclass of all DTS attributes.
*/
public abstract class Attribute extends Form {
	/**
	 * Construct a minimal DTS attribute (base class only).
	 * @param source_name Optional source to associate with attribute value
	 * @param value Attribute value
	*/
	protected Attribute(String source_name, String value) {
		// Only the source name comes from the caller. Both other Form values are always "-1".
		super(source_name, "-1", "-1");
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	private String value = null;
}
