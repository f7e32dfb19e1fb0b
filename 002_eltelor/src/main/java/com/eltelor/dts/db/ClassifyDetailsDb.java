/*
 * Reads classification status and error listings for one snapshot revision over the JDBC
 * connection inherited from BasicDb. Each query's SQL text is looked up from a DAO by statement
 * key, and the revision number is appended to that text, so every stored statement must end where
 * that number completes it. init runs after super(conn) and reads the inherited fSqlTarget to
 * fetch the DAO once per instance. The error and concept queries return XML text: a doctype, one
 * root element and one child per result row. The status query returns a small value object.
 */
package com.eltelor.dts.db;

import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.db.config.DTSClassifyDetailsConfig;
import com.eltelor.dts.db.dao.DTSDAOFactory;
import com.eltelor.dts.db.dao.DTSGeneralDAO;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ClassifyDetailsDb extends BasicDb {

  
/* ------------------------
   instance attributes
   ------------------------ */
   private GeneralDAO  dao;

   private static final String TABLE_KEY = "CLASSIFY_DETAILS_DB";
  /**
   * One config object shared by every instance and by the static loadDAO, so every factory call
   * for this table passes the same configuration.
   */
  private static DTSClassifyDetailsConfig dbConfig = new DTSClassifyDetailsConfig();

  /**
   * Constructor
   */
   public ClassifyDetailsDb(Connection conn) {
      super(conn);
      init();
   }
   
  /**
   * Asks the factory for a DAO for the given connection id without building an instance; the
   * returned DAO is not kept here.
   */
  public static void loadDAO(String connDataId) {
    DTSDAOFactory.getDAOFactory(connDataId, dbConfig);
  } 

  private void init() {
    dao = DTSDAOFactory.getDAOFactory(fSqlTarget, dbConfig);
  }
  
  public GeneralDAO getDAO() {
      return (dao);
  }

  /**
   * The cast throws ClassCastException if the factory returned a GeneralDAO that is not a
   * DTSGeneralDAO.
   */
  public DTSGeneralDAO getDTSDAO() {
      return (DTSGeneralDAO)dao;
  }
   
   public ClassifyDetailItem getClassifyDetail(int snapRev) throws SQLException {
      // The revision is concatenated as decimal text; for revision 42 the characters 42 are
      // appended to the stored statement.
      String sql = getDAO().getStatement(TABLE_KEY, "GET_CLASSIFY_DETAIL") + snapRev;
      ClassifyDetailItem cdi = null;
      int i = 1;
      Statement stmt = conn.createStatement();
      try {
         ResultSet rs = stmt.executeQuery(sql);
         // Only the first row is read; with no row the method returns null, so callers must check
         // for it.
         if (rs.next()) {
            i=1;
            // Only the exact string Y marks classification as required; any other value gives
            // false.
            boolean classifyRequired = (rs.getString(i++).equals("Y"));
            // Kept as milliseconds since the epoch, taken from the column's timestamp.
            long classifiedLastAt = rs.getTimestamp(i++).getTime();
            cdi = new ClassifyDetailItem(classifyRequired, classifiedLastAt);
         }
      } finally {
         // Runs in finally so the statement is handed to closeStatement even when the query or a
         // column read throws.
         closeStatement(stmt);
      }
      return cdi;
   }

    public String getCycleErrors(int snapRev) throws SQLException {
        String sql = getDAO().getStatement(TABLE_KEY, "GET_CYCLE_ERRORS") + snapRev;
        StringBuffer sb = new StringBuffer(1024);
        String dtdLocation = "http://vendor.example/dtd/dts/result/classifyresult.dtd";
        appendDtd(sb, dtdLocation, "cycleErrors"); 
        XML.asStartTag(sb, "cycleErrors");
        int i = 1;
        Statement stmt = conn.createStatement();
        try {
           ResultSet rs = stmt.executeQuery(sql);
            // Reset per row because the counter advances across all the column reads in the call
            // below.
            while (rs.next()) {
                i=1;
                // Nine columns are passed positionally in query order (int, int, string, string,
                // int, int, string, string, int), so the stored query must select them in that
                // order. With no rows the result is just the doctype and an empty cycleErrors
                // element.
                DTSXMLFactory.appendCycleErrorXML(sb
                            ,rs.getInt(i++)
                            ,rs.getInt(i++)
                            ,rs.getString(i++)
                            ,rs.getString(i++)
                            ,rs.getInt(i++)
                            ,rs.getInt(i++)
                            ,rs.getString(i++)
                            ,rs.getString(i++)
                            ,rs.getInt(i++)
                        );
            }
        } finally {
            closeStatement(stmt);
        }
        XML.asEndTag(sb, "cycleErrors");
        return sb.toString();
    }

    public String getEqErrors(int snapRev) throws SQLException {
      String sql = getDAO().getStatement(TABLE_KEY, "GET_EQ_ERRORS") + snapRev;
        StringBuffer sb = new StringBuffer(1024);
        String dtdLocation = "http://vendor.example/dtd/dts/result/classifyresult.dtd";
        appendDtd(sb, dtdLocation, "eqErrors"); 
        XML.asStartTag(sb, "eqErrors");
        int i = 1;
        Statement stmt = conn.createStatement();
        try {
           ResultSet rs = stmt.executeQuery(sql);
            while (rs.next()) {
                i=1;
                // Same pattern as the cycle errors, but with eight columns; the query's select
                // list must match the order int, string, string, int, int, string, string, int.
                DTSXMLFactory.appendEqErrorXML(sb
                            ,rs.getInt(i++)
                            ,rs.getString(i++)
                            ,rs.getString(i++)
                            ,rs.getInt(i++)
                            ,rs.getInt(i++)
                            ,rs.getString(i++)
                            ,rs.getString(i++)
                            ,rs.getInt(i++)
                        );
            }
        } finally {
            closeStatement(stmt);
        }
        XML.asEndTag(sb, "eqErrors");
        return sb.toString();
    }

    /**
     * Both concept listings share getConcepts and differ only in the statement key.
     */
    public String getNoKindConcepts(int snapRev) throws SQLException {
      String sql = getDAO().getStatement(TABLE_KEY, "GET_NO_KIND_CONCEPTS") + snapRev;
        return getConcepts(sql);
    }

    public String getNoParentConcepts(int snapRev) throws SQLException {
      String sql = getDAO().getStatement(TABLE_KEY, "GET_NO_PARENT_CONCEPTS") + snapRev;
        return getConcepts(sql);
    }

    private String getConcepts(String sql) throws SQLException {
        StringBuffer sb = new StringBuffer(1024);
        String dtdLocation = "http://vendor.example/dtd/dts/result/dtsconceptresult.dtd";
        appendDtd(sb, dtdLocation, "dtsConcepts"); 
        XML.asStartTag(sb, "dtsConcepts");
        int i = 1;                        
        Statement stmt = conn.createStatement();
        try {
           ResultSet rs = stmt.executeQuery(sql);
            while (rs.next()) {
                i=1;
                // Columns 1 and 2 are read into locals first because the factory takes column 3
                // before them. Java evaluates arguments left to right, so the call below reads
                // column 3 as a string and then column 4 as an int.
                int conceptId = rs.getInt(i++);
                String name = rs.getString(i++);
                sb.append(DTSXMLFactory.createDTSConceptXML( rs.getString(i++), conceptId, name, rs.getInt(i++)));
            }
        } finally {
            closeStatement(stmt);
        }
        XML.asEndTag(sb, "dtsConcepts");
        return sb.toString();
    }

    /**
     * Mutable holder for the row read by getClassifyDetail; the constructor's isDirty argument
     * becomes classifyRequired.
     */
    public static class  ClassifyDetailItem {

        private boolean classifyRequired;
        private long classifiedLastAt;
        
        public ClassifyDetailItem(boolean isDirty, long lastClassifiedAt) {
            this.classifyRequired = isDirty;
            this.classifiedLastAt = lastClassifiedAt;
        }
        
        public boolean isClassifyRequired() {
            return classifyRequired;
        }
        public void setClassifyRequired(boolean classifyRequired) {
            this.classifyRequired = classifyRequired;
        }
        public long getClassifiedLastAt() {
            return classifiedLastAt;
        }
        public void setClassifiedLastAt(long classifiedLastAt) {
            this.classifiedLastAt = classifiedLastAt;
        }
    }
}
