package com.eltelor.dts.db.admin;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.ParseConfig;

import java.sql.Connection;
import java.util.Map;

public class DTSDbUtil
{
	
	public static Connection createConnection() throws Exception
	{
		// The path comes from the system property if set. Otherwise it falls back to
		// kb/target-connection.xml, relative to the working directory.
		String filename = System.getProperty("connection.config.file", "kb/target-connection.xml");
		ConnectionParams connParams = parseConnection(filename);
		
		Connection conn = SQL.getConnection(connParams);
		return conn;
	}
	
    /**
     * Any parse failure is printed and rethrown as an unchecked exception carrying the cause, so the
     * caller never gets null parameters from a failed parse.
     */
    private static ConnectionParams parseConnection(String filename){
    	ConnectionParams cp = null;
        try {
            ParseConfig dtsConfig = new ParseConfig("http://eltelor.com/dtd/util/db/dtd/connectionconfig.dtd", com.eltelor.common.util.db.dtd.DTD.class, "connectionconfig.dtd");
        	Map connParamsMap = dtsConfig.parseForConnection(filename);
            // Only the entry keyed 0 is used from the parsed map.
            cp = (ConnectionParams)connParamsMap.get(new Integer(0));
        }catch(Exception ex){
        	ex.printStackTrace();
        	throw new IllegalStateException("Failed to parse connection config: " + filename, ex);
        }
        
        return cp;
    }

}
