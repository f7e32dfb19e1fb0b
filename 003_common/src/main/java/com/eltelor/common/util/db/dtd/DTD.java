/*
 * Constants pairing the connection-config DTD's system URL with its local file name.
 */
package com.eltelor.common.util.db.dtd;

public class DTD
{
    public static final String CONNECTION_URL="http://eltelor.com/dtd/util/db/dtd/connectionconfig.dtd";
    public static final String CONNECTION_FILE="connectionconfig.dtd";
}
