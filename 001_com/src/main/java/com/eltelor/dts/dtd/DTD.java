/*
 * Holds four file-name constants, each a .dtd name kept as a plain string.
 */
package com.eltelor.dts.dtd;

public class DTD {

    public static final String QUERY = "query.dtd";

    public static final String LINK = "link.dtd";

    public static final String LOCALPROPERTY = "localproperty.dtd";

    public static final String RESULT = "result.dtd";
}
