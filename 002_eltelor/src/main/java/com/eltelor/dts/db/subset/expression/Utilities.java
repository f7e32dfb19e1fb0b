package com.eltelor.dts.db.subset.expression;

import com.eltelor.dts.common.subset.expression.ConceptNameFilter;
import com.eltelor.dts.common.subset.expression.DefinedItem;
import com.eltelor.dts.common.subset.expression.NamespaceFilter;
import com.eltelor.dts.common.subset.expression.OntylogConceptFilter;
import com.eltelor.dts.common.subset.expression.PropertyFilter;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A utility class that contains handy functions for easy sql manipulation
 */
public class Utilities
{

	// Query length above which compactQuery squeezes runs of spaces.
	public static final int VARCHAR_ALLOWED_LENGTH = 8000;

	/**
	 * Replaces all instances of "search" in a String with "replace" within
	 * query If quoteIt is set to true. The "replace" value is quoted while
	 * substitution.
	 * 
	 * @param replace
	 *            The String value that will be replced into the query
	 * @param search
	 *            The String value to be replced in the query
	 * @param query
	 *            The query String
	 * @param quoteIt
	 *            Quote the value.
	 * @return A String with all the serch ts being replaced by replace
	 */

	public static String replaceSQLWith(String replace, String search, String query,
			boolean quoteIt)
	{
		if (quoteIt)
			replace = "'" + replace + "'";

		String temp;
		int from = 0;
		while (search.length() > 0 && query.indexOf(search, from) >= 0)
		{
			temp = query;
			int indx = temp.indexOf(search, from);
			query = (query.substring(0, indx)) + replace
					+ (query.substring(indx + search.length(), query.length()));
			from = indx + replace.length();
		}
		return query;
	}

	/**
	 * Convert character ' into '' as per requirement of SQL format for constant
	 * stings and returns the resultant String
	 * 
	 * @param origStr
	 *            The original String
	 * @return resultant String after replacing character ' by ''
	 */
	public static String escapeSQL(String origStr)
	{
		StringBuffer strToRet = new StringBuffer();
		for (int i = 0; i < origStr.length(); i++)
		{
			strToRet.append(origStr.charAt(i));
			if (origStr.charAt(i) == '\'')
				strToRet.append('\'');
		}
		return strToRet.toString();
	}

	/**
	 * Sets the connection to READ_COMMITTED isolation mode with auto-commit off.
	 * 
	 * @param conn
	 *            Connection Object
	 * @return the previous isolation mode
	 */
	public static int beginTransaction(Connection conn) throws SQLException
	{
		int oldIsolationMode = conn.getTransactionIsolation();
		conn.setAutoCommit(false);
		conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		return oldIsolationMode;
	}

	/**
	 * Restores the connection to the old isolation mode with auto-commit on.
	 * 
	 * @param conn
	 *            Connection Object
	 * @param oldIsolationMode
	 *            int value
	 */
	public static void endTransaction(Connection conn, int oldIsolationMode)
			throws SQLException
	{
		conn.setTransactionIsolation(oldIsolationMode);
		conn.setAutoCommit(true);
	}

	public static String numOfIndent(int num)
	{
		String retStr = "";
		for (int indx = 0; indx < num; indx++)
		{
			retStr += "\t";
		}
		return retStr;
	}

	public static String getText(Object obj)
	{
		String retStr = "";

		if (obj instanceof OntylogConceptFilter)
		{
			retStr = "(Ontylog Concept Filter) "
					+ ((OntylogConceptFilter) obj).getConcept().getName();
		}
		else if (obj instanceof PropertyFilter)
		{
			PropertyFilter filterObj = (PropertyFilter) obj;
			String propType = ((DefinedItem) filterObj.getAttribute()).getName();
			retStr = "(Property Filter) " + propType;
		}
		else if (obj instanceof ConceptNameFilter)
		{
			ConceptNameFilter filterObj = (ConceptNameFilter) obj;
			retStr = "(Concept Name Filter) " + filterObj.getValue();
		}
		else if (obj instanceof NamespaceFilter)
		{
			NamespaceFilter filterObj = (NamespaceFilter) obj;
			retStr = "(Namespace Filter) " + filterObj.getName();
		}
		else
		{
			retStr = obj.toString();
		}
		
		return retStr;
	}// getText
	
	public static String compactQuery ( String stmt )
	{
		stmt   = stmt.trim( );
		
		if ( stmt.length( ) > VARCHAR_ALLOWED_LENGTH )
		{
			for ( int indx = 0; indx < 10; indx++ )
			{
				StringBuffer tmpBuff = new StringBuffer(100);
				
				for ( int indx2 = 0; indx2 <= indx; indx2++ )
				{
					tmpBuff.append(" ");
				}
				stmt = replaceOutsideQuotes( stmt, tmpBuff.toString( ) );
				
			}
		}
		
		return stmt;
	}

	private static String replaceOutsideQuotes ( String stmt, String spaces )
	{
		StringBuffer out = new StringBuffer( stmt.length( ) );
		boolean inQuote = false;
		int indx = 0;
		while ( indx < stmt.length( ) )
		{
			char ch = stmt.charAt( indx );
			if ( ch == '\'' )
				inQuote = !inQuote;
			if ( !inQuote && stmt.startsWith( spaces, indx ) )
			{
				out.append( ' ' );
				indx += spaces.length( );
			}
			else
			{
				out.append( ch );
				indx++;
			}
		}
		return out.toString( );
	}
}
