package com.eltelor.common.util.db.dao;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.xml.ErrorCollector;
import com.eltelor.common.xml.RedirEntityRes;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class GeneralDAO
{
    
    protected Map tableMap = new HashMap(); //hashmap: table name -> Map
    
    private DBSystemConfig daoConfig;
	
	protected static final String NO_OP = "";
	protected static final String DAO_SUFFIX =" ";
	protected static final String SQL_LITERAL_ESCAPE = "'";


	/**
	* Constructor
	* 
	*/
	protected GeneralDAO(DBSystemConfig daoConfig)
	{
	   this.daoConfig=daoConfig;
    }

    /**
    * Parse xml and store the resuls in the memory.
    * 
    * @param is an input stream
    * @throws SAXException
    */
    protected void parse(InputStream is) throws SAXException
    {
        try
        {
	        RedirEntityRes redirector = new RedirEntityRes();
			redirector.addToCatalog(daoConfig.getDaoDTDURL(),
	                    daoConfig.getDaoDTDClass(),
	                    daoConfig.getDaoDTDFileName());
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    factory.setValidating( true );
		    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    factory.setExpandEntityReferences(false);
			DocumentBuilder db = factory.newDocumentBuilder();
			db.setEntityResolver(redirector);

	        ErrorCollector ec = new ErrorCollector();
            db.setErrorHandler(ec);

			Document doc=db.parse(new InputSource(is));
            Element root= doc.getDocumentElement();
            NodeList tableList=root.getChildNodes();
            int numTable=tableList.getLength();
            for (int m=0; m< numTable; m++)
		    {
                Node t=tableList.item(m);
                if(t.getNodeType()!=Node.ELEMENT_NODE)
                {
                    continue;
                }
                String theTable=getAttributeName(t, "name");
                NodeList statementList=t.getChildNodes();
                Map statementMap=(Map)tableMap.get(theTable);
                if(statementMap==null)
                {
                    statementMap=new HashMap();
                }
                for(int n=0; n < statementList.getLength(); n++)
                {
                    Node s= statementList.item(n);
                    if (s.getNodeType() !=Node.ELEMENT_NODE)
                    {
                        continue;
                    }
                    String theStatement=getAttributeName(s, "name");
                    if(s.getFirstChild()==null)
                    {
                        statementMap.put(theStatement.trim(), NO_OP);
                    }
                    else
                    {
                        String statement=(s.getFirstChild()).getNodeValue();
                        statementMap.put(theStatement.trim(), statement.trim());
                    }
                }
                tableMap.put(theTable, statementMap);
            }//for every table
            is.close();
            if(ec.hasExceptions())
            {
                throw ec.firstException();                
            }
        }//try
        catch(Exception e)
        {
            throw new SAXException("Error while parsing: "+e.getMessage());
        }
        finally
        {
            try
            {
                if(is != null)
                {
                    is.close();
                }
            }
            catch(IOException e)
            {
            }
        }
    }
    
    /**
    * Returns the value of the attribute 'attrName'
    * 
    * @param n a node
    * @param attrName the attribute name
    * @return the value of the attribute
    */
    private String getAttributeName(Node n, String attrName)
    {
        return (n.getAttributes().getNamedItem(attrName)).getNodeValue();
    }

    /**
    * Return the statement for the corresponding table
    * and name.
    * 
    * @param table a table name
    * @param name a statement name
    * @return the statement
    * @throws IllegalArgumentException if the table or the statement is unknown
    */
    public String getStatement(String table, String name)
    {
        Map statementMap=(Map)tableMap.get(table);
        if(statementMap==null)
        {
               throw new IllegalArgumentException(table +" does not have any property");
        }
        String statement=(String)statementMap.get(name);
        if(statement==null)
        {
            throw new IllegalArgumentException(name +" does not exist");
        }
        return statement;
    }

	
	/**
	* Drop the named sequence from the database.
	*
	*@param con The connection in context
	*@param statement The drop statement to execute
	*/
	public void dropSequence(Connection con,
		String statement) throws SQLException
	{
		try
		{
			executeUpdate(con,statement);
		}
		catch(SQLException e)
		{
			if(e.getErrorCode() != 2289) //let it go if it was never there to begin with
			{
				Categories.dataDb().error("SQL.dropSequence: " +  e.getMessage() );
            	Categories.dataDb().error("SQL.dropSequence: " +  e.getSQLState() );
				Categories.dataDb().error("SQL.dropSequence: " +  e.getErrorCode() );
				throw e;
			}
		}
	}
	
	/**
	 * Executes the statement, ignoring an SQLException with the given error code.
	 */
	
	protected void executeUpdate (Connection con, 
			String statement, int errorCode) throws SQLException {

			try {
				executeUpdate(con,statement);
					}
			catch(SQLException e)
			{
				if(e.getErrorCode() != errorCode) //let it go if it was never there to begin with
				{
					Categories.dataDb().error("SQL.dropTable: " +  e.getMessage() );
					Categories.dataDb().error("SQL.dropTable: " +  e.getSQLState() );
					Categories.dataDb().error("SQL.dropTable: " +  e.getErrorCode() );
					throw e;
				}
			}
	}
	
	/**
	* Drop the named table from the database.
	* 
	*@param conn The connection in context
	*@param tablename The tablename to drop
	*throws SQLException The SQLException for the tablename
	*
	*/
	public abstract void dropTable (Connection conn, 
	String tablename) throws SQLException ;
	
	
	/**
	*  A general method to execute a statement on a database connection
	* 
	* @param con a database connection
	* @param sql the statement
	* @throws SQLException  if a database access error occurs
	*/
	public void executeUpdate(Connection con, String sql) throws SQLException 
	{
		if(sql.equals(NO_OP))
		{
			return;
		}
		 Statement stmt = null;
		try{
			stmt = con.createStatement();
			stmt.executeUpdate(sql);
		}finally
		{
			if(stmt != null)
			{
				stmt.close();
			}
		}
	}

	public long getSequence(Connection con,
		String statement) throws SQLException
	{
		if(statement.equals(NO_OP))
		{
			return 0;
		}
		Statement stmt = null;
		try{
			stmt = con.createStatement();
			String sqlst = statement;
			ResultSet rs = null;
			long i = 0;
			try
			{
					rs = stmt.executeQuery(sqlst);
					while(rs.next())
					{
						i = rs.getLong(1);
					} 
			}
			catch(SQLException e)
			{
				System.err.println(e.getMessage());
				throw e;
			}
			if(rs != null)
			{
				rs.close();
			}
			return i;
		}finally
		{
			if(stmt != null)
			{
				stmt.close();
			}
		}
	}
	/**
	* Drop the named index from the database
	* 
	* @param conn a database connection
	* @param idxName the index name
	* @throws SQLException
	*/
	
	public abstract void dropIndex(Connection conn,
		String idxName) throws SQLException;
    
	public void defineColumnType(Statement ps,  int[]CLOB_INDEX, 
		 int[] CLOB_TYPE) throws SQLException {

	}

    /**
    * Returns a statement. Replace '?i?" in the statement with replacement.
    * 
    * @param statement the original statement
    * @param i a positive number
    * @param replacement the replacement string, put in as given: callers escape their literals
    * @return the statement
    */
    public String getStatement(String statement, int i, String replacement)
    {
        if(statement.equals(NO_OP))
        {
            return statement;
        }
        String stub=eltelorDAOStub(i);
		return stringReplace(statement, stub, replacement);
    }
    
    /**
    * Returns the string "?i?"
    * 
    * @param i a positive number
    * @return "?i?"
    */
    private String eltelorDAOStub(int i)
    {
        return "?" + i + "?";
    }
    
    /**
     * This method escapes a single quote '\'' characters, replacing them with two
     * single quotes, as required in SQL text literals.
     * @param aStringLiteral The string literal to scan
     * @return the literal with single quotes replaced by double single quotes
     */
    protected static String escapeSingleQuote(String aStringLiteral) {
	    String aRE = "'";

	    String aTargetString = aStringLiteral;
	    boolean putQuotesBack =false;
	    String RETURN_PREFIX = "";
	    //Strip off the leading and trailing '
	    if(aTargetString.length() > 1 &&
	      aTargetString.startsWith(SQL_LITERAL_ESCAPE) &&
	      aTargetString.endsWith(SQL_LITERAL_ESCAPE)) {
	      aTargetString =  aTargetString.substring(1,aTargetString.length() - 1);
	      //Note that we need to re-enclose these in single quotes (')
	      //after converting contained SQL_LITERAL_ESCAPE's to pairs
	      putQuotesBack = true;
	    }

	    // Create a Matcher
	    Matcher mRE = Pattern.compile(aRE).matcher(aTargetString);

	    String ret = "";
	    if(putQuotesBack) {
	      aTargetString  = mRE.replaceAll("''");
	      ret =  "'" + aTargetString + "'";
	    }
	    else
	    {
	      ret = mRE.replaceAll("''");
	    }
	    return  ret;
    }
  
	/**
	* Returns a prepared statement for the given sql string.
	* 
	* @param con a database connection
	* @param sql a prepared statement in string form.
	* @throws SQLException
	*/
	public PreparedStatement prepareStatement(Connection con, String sql)
		throws SQLException
	{
		if(sql.equals(NO_OP))
		{
			return null;
		}
		return con.prepareStatement(sql);
	}
    
    private static String stringReplace(String str, String oldStr,
        String newStr) 
	{
        int idx = -1;
        String frontSub = null;
        String endSub = null;
        String newStr2 = null;
        int oldStrLen = oldStr.length();
        idx = str.indexOf(oldStr);
        if (idx != -1) {
             frontSub = str.substring(0, idx);
             endSub = str.substring(idx + oldStrLen);
             newStr2 = frontSub + newStr + endSub;
             return stringReplace(newStr2, oldStr, newStr);
        } else {
            return str;
        }
    }

}
