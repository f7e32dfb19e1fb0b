package com.eltelor.dts.dtd;

public class DTD {
	/** Name of query DTD */
	public static final String QUERY = "query.dtd";
	/** Name of link DTD */
	public static final String LINK = "link.dtd";
	/** Name of local property DTD */
	public static final String LOCALPROPERTY = "localproperty.dtd";
	/** Name of query or concept find result DTD */
	public static final String RESULT = "result.dtd";
	/**
	 * Name of the DTD that the exporter's prolog names for link and local property output.
	 */
	public static final String APELONLINKLOCPROP = "apelonlinklocprop.dtd";
        public static final String MATCH = "match.dtd";

}
