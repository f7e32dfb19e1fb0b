package com.eltelor.dts.db;

import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSDataLimits;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.db.modules.WFPlugin;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Concept database maintenance functionality.
 */

public class ThesaurusConceptDb extends DTSConceptDb {
    private static final String TABLE_KEY = "THESAURUSCONCEPT_DB";

	// XML tags
	private static final String COLUMN = "column";
	private static final String VALUE = "value";
	private static final String NAME = "name";
	private static final String ID = "id";
    private static final String CODE = "code";
	private static final String NAMESPACE_ID = "namespaceId";

	private PreparedStatement insertSt = null;
    private PreparedStatement updateSt = null;
    private PreparedStatement updateConceptRelatedSt = null;
    private PreparedStatement deleteConceptRelatedSt = null;
    private Statement stmt = null;

	public ThesaurusConceptDb(Connection c) throws SQLException {
		this(c, true);
	}

    public ThesaurusConceptDb(Connection c, boolean initStmt) throws SQLException {
        super(c);
        if (initStmt) init();
    }

	protected void init() throws SQLException {
	
		// create an insert statement for a new concept
		String sql = getDAO().getStatement(TABLE_KEY, "INSERT");
		insertSt = conn.prepareStatement(sql);
         
        
        sql = getDAO().getStatement(TABLE_KEY, "UPDATE");
		updateSt = conn.prepareStatement(sql);
                
        stmt = conn.createStatement();
        
        sql = getDAO().getStatement(TABLE_KEY, "FIND_CONCEPT_ASSN");
        updateConceptRelatedSt = conn.prepareStatement(sql);
        
        sql = getDAO().getStatement(TABLE_KEY, "DELETE_CONCEPT_ASSN");
        deleteConceptRelatedSt = conn.prepareStatement(sql);
 	}
   
	public void close() throws SQLException {
		super.close();
		closeStatements(new Statement [] { insertSt, updateSt, stmt, updateConceptRelatedSt,
		    deleteConceptRelatedSt });
	}

    // quotes a value as an SQL string literal, escaping embedded quotes
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

	/** Adds a concept to the database under the given namespace.
	 *
	 *  @param elem XML element describing the concept to add
	 *  @return the newly added concept
	 */
	public String addConcept(Element elem, DTSPermission per) throws SQLException, XMLException, PermissionException {

		String code = null;

        NodeList nList = elem.getChildNodes();
		int nooff = nList.getLength();
	
		Node info = nList.item(0);
		Element wherePart = (Element) nList.item(1);
	
	
		// get the info node
		String name = getAttribute(info, NAME);
        String id = getAttribute(info, ID);
        code = getAttribute(info, CODE);
		String namespaceId = getAttribute(info, NAMESPACE_ID);
        
        checkPermission(per, namespaceId);
		

		int nid = Integer.parseInt(namespaceId);
        int cid = Integer.parseInt(id);
		
        
		if(cid==-1)
        {
            cid = getItemSeq("C",nid);
        } 
        
        if (code == null || code.equals("") || code.equals("null"))
        {
            code =  generateCode(cid);
        }
		
        name = com.eltelor.dts.util.DTSUtil.checkValue("Concept Name",name,DTSDataLimits.LEN_NAME_TERM);
		code = com.eltelor.dts.util.DTSUtil.checkValue("Concept Code",code,DTSDataLimits.LEN_CODE);
        
        long gid = getGID(nid, cid);
        
        insertSt.setLong(1,gid);
        insertSt.setInt(2,cid);
		insertSt.setString(3,code);
        
        insertSt.setString(4,name);
		insertSt.setInt(5,nid);
		insertSt.setString(6,name.toUpperCase());
		
        doTransaction(null, insertSt, cid, nid, per, 'C', 'A');
        return findConcept("ID", Integer.toString(cid), Integer.toString(nid), wherePart, true, true);

	}

    protected String generateCode(int cid)
    {
        String code = "C"+cid;
        return code;
    }
	
	/** Deletes a concept from the database.
	 *
	 *  @param elem XML element describing the concept to delete
	 *  @return the true result if the concept was deleted, the false result otherwise
	 */
	public String deleteConcept(Element elem, DTSPermission per) throws SQLException, XMLException, PermissionException {

		String column = elem.getAttribute(COLUMN);
		String value  = elem.getAttribute(VALUE);
		String namespaceId = elem.getAttribute(NAMESPACE_ID);
                
        checkPermission(per, namespaceId);
		return deleteConcept(column, value,namespaceId,per);
	}

	/** Deletes a concept from the database and informs the workflow of the deletion.
	 *  This method determines the effect of the deletion (i.e. success or otherwise) by 
	 *  searching for the concept after performing the delete.  If the concept is found,
	 *  the deletion has failed.  If the concept is not found, the deletion has succeeded.
	 *  If the concept does not exist before the delete, nothing is processed.
	 *
	 *  @param column name of the column used to search for the concept
	 *  @param value the value to search for the concept
	 *  @param namespaceId id of the namespace
 	 *
 	 *  @return the false result if the concept still exists, the true result otherwise
	 *
	 *  @throws SQLException deletion failed at the database level
	 *  @throws XMLException something wrong with the XML produced
	 */
	public String deleteConcept(String column, String value, String namespaceId, DTSPermission per) throws SQLException, XMLException {

      boolean success = conceptExists(column,value,namespaceId);
      if(success) {
	      String sql = getDAO().getStatement(TABLE_KEY, "DELETE_BY_" + column.toUpperCase());
	      sql = getDAO().getStatement(sql,1,sqlLiteral(value));
          sql = sql+Integer.parseInt(namespaceId);
          // the concept's id, for a lookup by name or code too: the low 31 bits of its gid
          String findSql = getDAO().getStatement(getDAO().getStatement(TABLE_KEY, "FIND_BY_" + column.toUpperCase()), 1, sqlLiteral(value));
          int cid = (int) (getSingleLong(findSql + Integer.parseInt(namespaceId)) & Integer.MAX_VALUE);

          doTransaction(sql, stmt, cid, Integer.parseInt(namespaceId), per, 'C', 'D');
	      success = conceptExists(column,value,namespaceId);
           
      }
      Object res = null;
      
      String resStr = null;
      
		if (success) 
          resStr = getFalseResult();
		else 
          resStr = getTrueResult();
		
		return resStr; 
	}
    
    private boolean conceptExists(String column, String value, String namespaceId) throws SQLException, XMLException
    {
        // test if the concept exists
		  boolean success = false;
		  ResultSet rs2 = null;
		  String sql = getDAO().getStatement(TABLE_KEY, "FIND_BY_" + column.toUpperCase());
		  sql = getDAO().getStatement(sql,1,sqlLiteral(value));
          sql = sql+Integer.parseInt(namespaceId); 
          try{
              rs2 = stmt.executeQuery(sql);

              if (rs2.next()) success = true;
          }
          catch(SQLException e)
          {
                throw e;
          }
          finally
          {
                if(rs2!=null) rs2.close();
          }
          
          return success;  
    }

	public String updateConcept(Element elem, DTSPermission per) throws SQLException, XMLException, PermissionException, DTSValidationException {

        String id = elem.getAttribute(ID);
        String namespaceId = elem.getAttribute(NAMESPACE_ID);
        
		NodeList nList = elem.getChildNodes();
		int nooff = nList.getLength();
		
		
		Node info = nList.item(0);
		Element wherePart = (Element) nList.item(1);
	
	
		// get the info node
        String code = DTSXMLFactory.getAttribute(info, CODE);
		String name = DTSXMLFactory.getAttribute(info, NAME);
        String nsId = DTSXMLFactory.getAttribute(info,NAMESPACE_ID);
        
        checkPermission(per, namespaceId);
		
        name = com.eltelor.dts.util.DTSUtil.checkValue("Concept Name",name,DTSDataLimits.LEN_NAME_TERM);
		code = com.eltelor.dts.util.DTSUtil.checkValue("Concept Code",code,DTSDataLimits.LEN_CODE);
        updateSt.setString(1,code);
        updateSt.setString(2,name);
		updateSt.setString(3,name.toUpperCase());
		updateSt.setInt(4,Integer.parseInt(id));
		updateSt.setInt(5,Integer.parseInt(namespaceId));
        
        int nid = Integer.parseInt(namespaceId);
        int cid = Integer.parseInt(id);
        
        boolean updSuccess = doTransaction(null, updateSt, cid, nid, per, 'C', 'U');
        
        if(!updSuccess)
        {
            // the update failed; this is an error only if the concept no longer exists
            boolean conceptExists = conceptExists("id", id, namespaceId);
            if(!conceptExists)
                throw new DTSValidationException("Unable to update concept: id="+id+", namespaceId="+namespaceId+
                    ". The concept doesn't exist in knowledgebase.");
        }
        
		return   findConcept("CODE", code, namespaceId, wherePart, true, true);
	}

    private boolean doTransaction(String sql, Statement st, int id, int namespaceId, 
        DTSPermission per, char type, char mode) throws SQLException
    {
        conn.setAutoCommit(false);
        int level = conn.getTransactionIsolation();    
        conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        
        int upCount=0, updWf=0;
        try
        {
            WFPlugin wf = getConceptWF(per);
            if(mode=='D')
            {
                wf.update(id, namespaceId, per, type, mode);
                updateConceptRelatedWF(wf, per, id, namespaceId);
            }
            
            if(sql==null)
                upCount = ((PreparedStatement)st).executeUpdate();
            else
                upCount = st.executeUpdate(sql);
            
            
            boolean success = (upCount == 1);
            
            if(!success)
            {
                conn.rollback();
                return success;
            }
            
            if(mode!='D')
            {
                wf.update(id, namespaceId, per, type, mode);
            }
            
            conn.commit();
            
            return success;
        }
        catch(SQLException e)
        {
            conn.rollback();
            throw e;
        }
        catch(Exception e)
        {
            conn.rollback();
            throw new SQLException("unable to update concept: id "+id+" namespaceId: "+namespaceId+" edit mode:"+mode);
        }
        finally
        {
            conn.setTransactionIsolation(level);
            conn.setAutoCommit(true);
        }
    }
    
 
    private void updateConceptRelatedWF(WFPlugin wf, DTSPermission per, int cid, int nid) throws SQLException
    {
        ResultSet rs= null;
        try
        {
            //select the associations related to the concept
            updateConceptRelatedSt.setInt(1,cid);
            updateConceptRelatedSt.setInt(2,nid);
    
            rs = updateConceptRelatedSt.executeQuery();
            
            HashMap hm = new HashMap(5);
         
            while(rs.next())
            {    hm.put(new Integer(rs.getInt(1)), new Integer(rs.getInt(2)));
            }

			//now delete the assns from db
            deleteConceptRelatedSt.setLong(1,GidGenerator.getGID(nid, cid));
            deleteConceptRelatedSt.executeUpdate();
            
            //and the hierarchy and definition rows that name the concept
            updateEach(TABLE_KEY, "DELETE_HIERARCHY", new Long(GidGenerator.getGID(nid, cid)));
            
            //now update wf for each element
            Iterator it = hm.keySet().iterator();
            while(it.hasNext())
            {
                Integer id = (Integer)it.next();
                int id2 = id.intValue();
                int nid2 = ((Integer)hm.get(id)).intValue();
                wf.update(id2, nid2, per, 'A', 'D');
            }
        }
        finally
        {
            if(rs!=null)
                rs.close();
        }
    }
}
