/*
 * Supplies SQL Server style DAO behaviour for the DTS layer on top of SQL2KGeneralDAO. Insert
 * statements for link and local-property definitions are filled from an id read through a
 * caller-supplied query, and that id is combined with the parent platform id into a GID. When the
 * database rejects a write, handleSQLException takes the constraint name out of the driver message
 * with MessageFormat and rethrows it as a DTSValidationException carrying a user message from
 * SQLMessageHandler. Large property bytes are bound and written in one executeUpdate.
 */
package com.eltelor.dts.db.dao;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.SQL2KGeneralDAO;
import com.eltelor.dts.common.DTSValidationException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.StringTokenizer;

public class DTSSQL2KGeneralDAO extends SQL2KGeneralDAO implements DTSGeneralDAO
{

   public DTSSQL2KGeneralDAO(DBSystemConfig dbsc)
   { super(dbsc);
   }

// wraps each [ in brackets ([[]) so that it is matched literally in a LIKE pattern
public String sqlLeftBracketEscape(String sql)
{
	StringBuffer sb = new StringBuffer();
	// Because split returns each [ as a token of its own, only those one-character tokens pass the
	// test below. For "a[b" the tokens are "a", "[", "b", and the result is "a[[]b".
	String [] tokens = split(sql, "[");
	for (int index=0; index< tokens.length; index++) {
		String tok = tokens[index];
		if(tok.indexOf("[") >= 0) {
			sb.append(new StringBuffer().append("[").append(tok).append("]").toString());
		} else {
			sb.append(tok);
		}
	}

	return sb.toString();
}
protected String[] split( String original, String separator )
{	
	// With returnDelims set to true, each separator character comes back as its own token, so "[["
	// gives two "[" tokens and never an empty string. Every character of separator counts as a
	// delimiter, and an empty original yields an empty array.
	StringTokenizer st = new StringTokenizer( original, separator, true );
	// countTokens is read before any token is consumed, so the array holds exactly the tokens the
	// loop below reads.
	String[] st2 = new String[ st.countTokens() ];
	
	int i = 0;
	while( st.hasMoreTokens() )
	{
		st2[i] = st.nextToken();
		i++;
	}
	return st2;
}
	
   public void setAddLinDefStatement(PreparedStatement ps, PreparedStatement nstmt, String objectName, String parentPlatformId) throws SQLException
   {
      // Runs nstmt to get the next id before anything is bound. If that query returns no row, the
      // id is -1 and the token becomes "L-1". For id 42 and platform "3", the row gets getGID(3,
      // 42), 42, "L42", the object name and 3.
      int _next_id = getNextLinkId(nstmt);
      String tokenName = new StringBuffer().append("L").append(_next_id).toString();
	// parentPlatformId must be a decimal int string. Otherwise NumberFormatException is thrown
	// after the id query has already run and before any parameter is set.
	int platformId = Integer.parseInt(parentPlatformId);
      ps.setLong(1, GidGenerator.getGID(platformId, _next_id));
      ps.setInt(2, _next_id);
      ps.setString(3, tokenName);
      ps.setString(4, objectName);
      ps.setInt(5, platformId);
   }

   public void setAddLocPropDefStatement(PreparedStatement ps, PreparedStatement nstmt, String objectName, String parentPlatformId) throws SQLException
   {
      // Uses the same parameter layout as setAddLinDefStatement, but the id comes from
      // getNextLocalPropertyId and the token prefix is "LP" (id 7 gives "LP7"). The GID comes from
      // the getGID overload that takes true as a third argument.
      int _next_id = getNextLocalPropertyId(nstmt);
      String tokenName = new StringBuffer().append("LP").append(_next_id).toString();
	int platformId = Integer.parseInt(parentPlatformId);
      ps.setLong(1, GidGenerator.getGID(platformId, _next_id, true));
      ps.setInt(2, _next_id);
      ps.setString(3, tokenName);
      ps.setString(4, objectName);
      ps.setInt(5, platformId);
   }
   

   /**
    * In this implementation no SQLException is reported as a serialization error.
    */
   public boolean isSerializationError(SQLException sex)
   {
      return false;
   }

   /**
    * Only the two error codes below are translated. Any other SQLException returns normally, and
    * the caller stays responsible for it.
    */
   public void handleSQLException(SQLException sqle) throws DTSValidationException

   {


	   if(sqle.getErrorCode() == 2627)  // Unique Constraint
	   {

		   // If the driver message does not match the expected text, the parsed name is null and
		   // SQLMessageHandler falls back to its default unique-constraint message.
		   String errorMessage = SQLMessageHandler.handleUniqueConstraint(parseUniqueConstaint(sqle.getMessage()));
		   Categories.dataDb().debug(new StringBuffer().append("Unique constraint error message: OLD [").append(sqle.getMessage()).append("] NEW [")
		   							.append(errorMessage).append("]").toString());

		   DTSValidationException dtsve = new DTSValidationException(errorMessage);
		   // Copying the stack trace makes the validation exception point at the failing JDBC call
		   // rather than at this method.
		   dtsve.setStackTrace(sqle.getStackTrace());
		   throw dtsve;
	   }
	   else if(sqle.getErrorCode() == 547)  // Foreign Key Constraint
	   {

		   String errorMessage = SQLMessageHandler.handleForeignKeyConstraint(parseForeignKeyConstaint(sqle.getMessage()));
		   Categories.dataDb().debug(new StringBuffer().append("Foreign key constraint error message: OLD [").append(sqle.getMessage()).append("] NEW [")
		   							.append(errorMessage).append("]").toString());

		   DTSValidationException dtsve = new DTSValidationException(errorMessage);
		   dtsve.setStackTrace(sqle.getStackTrace());
		   throw dtsve;
	   }
   }




   /**
    * A null byte array skips the statement and reports 0 rows. Otherwise the whole array is bound
    * at colNum, and the statement is executed once; its other parameters must already be set. The
    * update count is returned.
    */
   public int addBigProperty(PreparedStatement ps, int colNum, byte [] clobBytes, long incomingClobLength, Statement readOnlyStmt) throws SQLException
   {
      if (clobBytes == null)
         return 0;
      ps.setBytes(colNum, clobBytes);
      return ps.executeUpdate();
   }

   private String parseUniqueConstaint(String message)
   {
	// The leading {2} absorbs any driver prefix, and the doubled quotes are MessageFormat's escape
	// for a literal quote. For "Violation of UNIQUE KEY constraint 'UQ_A'. Cannot insert duplicate
	// key in object 'T'." the parse yields {0} = "UQ_A".
	String uniqueOrPrimary = "{2}Violation of UNIQUE KEY constraint ''{0}''. Cannot insert duplicate key in object ''{1}''.";

	// message must be non-null. A PRIMARY KEY violation swaps in the matching template, so the
	// same {0} position still holds the key name.
	if(message.indexOf("PRIMARY KEY") > -1)
	{
		uniqueOrPrimary = "{2}Violation of PRIMARY KEY constraint ''{0}''. Cannot insert duplicate key in object ''{1}''.";
	}


	MessageFormat mf = new MessageFormat(uniqueOrPrimary);
	String constraintName = null;

	try
	{
		Object[] o = mf.parse(message);
		constraintName = (String) o[0];
	}
	catch (ParseException pe)
	{
		// On a mismatch the method returns null rather than throwing.
		Categories.dataDb().warn(new StringBuffer().append("Unable to parse SQL Error Message:").append(message).append("\nUsing generic error message.").toString());
	}

	return constraintName;

   }

   private String parseForeignKeyConstaint(String message)
   {

	// Only {0}, the constraint name, is used. The database, table and column captured in {1} to
	// {3} are discarded, and {4} absorbs any text before "conflicted".
	String pattern = "{4}conflicted with COLUMN FOREIGN KEY constraint ''{0}''. The conflict occurred in database ''{1}'', table ''{2}'', column ''{3}''.";

	MessageFormat mf = new MessageFormat(pattern);

	String constraintName = null;

	try
	{
		Object[] o = mf.parse(message);
		constraintName = (String) o[0];
	}
	catch (ParseException pe)
	{
		Categories.dataDb().warn(new StringBuffer().append("Unable to parse SQL Error Message:").append(message).append("\nUsing generic error message.").toString());
	}

	return constraintName;
   }

   private int getNextLinkId(PreparedStatement pstmt) throws SQLException {

      int link_id = -1;
      Categories.dataDb().debug("asking for next link id");
      // The id is the first column of the first row, and an empty result gives -1. The result set
      // is closed on both paths, but pstmt stays open for the caller.
      ResultSet rsRowCount = pstmt.executeQuery();
      if (rsRowCount.next()) {
         link_id = rsRowCount.getInt(1);
         rsRowCount.close();
      } else {
         rsRowCount.close();
         return -1;
      }
      return link_id;
   }
   /**
    * Works like getNextLinkId apart from the debug text; -1 again signals an empty result.
    */
   private int getNextLocalPropertyId(PreparedStatement pstmt) throws SQLException {

      int prop_id = -1;
      Categories.dataDb().debug("asking for next local property id");
      ResultSet rsRowCount = pstmt.executeQuery();
      if (rsRowCount.next()) {
         prop_id = rsRowCount.getInt(1);
         rsRowCount.close();
      } else {
         rsRowCount.close();
         return -1;
      }
      return prop_id;
   }

}
