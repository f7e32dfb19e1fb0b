/*
 * Rebuilds the live synonym class table from its archive by running one insert-select for each
 * distinct version listed in TableDTS_TERM_ARCHIVE.synonymList. isOKToBuild allows the build only
 * when namespaceType is O, ignoring case. buildTable disables constraints, drops the three
 * indexes, then copies and commits each version. In a finally block it closes the statement,
 * re-enables the constraints and recreates the indexes.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is for restoring of a db
 * <br>
 * Purpose: DB Restore
 * <br>
 * This class copies the rows of dst.DTS_SYNONYM_CLASS_ARCHIVE for the versions
 * in TableDTS_TERM_ARCHIVE.synonymList to dst.DTS_SYNONYM_CLASS
 */
public class TableDTS_SYNONYM_CLASS extends DTSBaseTable
{
    /**
     * Constructor, parameter-free.
     * 
     * @throws SQLException
     */
    public TableDTS_SYNONYM_CLASS() throws SQLException
    {

    }

    protected void createIndex(boolean verbose) throws SQLException
    {
	// Creating the indexes on dts_synonym_class
	SQL.createIndex(targetConn, "dts_syn_class_con_idx",
		"DTS_SYNONYM_CLASS(CONCEPT_GID)", verbose);
	SQL.createIndex(targetConn, "dts_syn_class_term_idx",
		"DTS_SYNONYM_CLASS(TERM_GID)", verbose);

	// The association index depends on the connection type. sql2k gets a plain index; oracle gets
	// a bitmap index, or a plain one if creating the bitmap index fails; any other type gets no
	// association index.
	if (SQL.getConnType(targetConn).equals("sql2k"))
	{
	    SQL.createIndex(targetConn, "dts_syn_class_assn_idx",
		    "DTS_SYNONYM_CLASS(association_gid)", verbose);
	} else if (SQL.getConnType(targetConn).equals("oracle"))
	{
	    try
	    {
		Statement stmt = targetConn.createStatement();
		try
		{
		stmt
			.executeUpdate("create bitmap index dts_syn_class_assn_idx on dts_synonym_class (association_gid)");
		} finally
		{
		stmt.close();
		}
	    } catch (SQLException sqle)
	    {
		Categories.dataDb()
			.warn(
				"Problem creating bitmap index dts_syn_class_assn_idx on dts_synonym_class (association_gid). Will create normal index instead");
		SQL.createIndex(targetConn, "dts_syn_class_assn_idx",
			"DTS_SYNONYM_CLASS(association_gid)", verbose);
	    }
	}
    }

    protected void dropIndex(String table) throws SQLException
    {
	// Drop the index on dts_synonym_class
	String dropIndex = dao.getStatement(table, "DROP_ASSN_INDEX");
	dao.dropIndex(targetConn, dropIndex);
	dropIndex = dao.getStatement(table, "DROP_CON_INDEX");
	dao.dropIndex(targetConn, dropIndex);
	dropIndex = dao.getStatement(table, "DROP_TERM_INDEX");
	dao.dropIndex(targetConn, dropIndex);
    }

    protected boolean isOKToBuild(String tableName) throws SQLException
    {
	if (!namespaceType.equalsIgnoreCase("O"))
	{
	    return false;
	}
	return true;
    }

    protected void buildTable(String tableName) throws SQLException
    {
	this.tableName = tableName;
	// An empty list returns before any constraint or index is touched.
	int size = TableDTS_TERM_ARCHIVE.synonymList.size();
	if (size <= 0)
	    return;
	Statement st = targetConn.createStatement();
	try
	{
	enableConstraints(tableName, targetConn, false);
	dropIndex(tableName);

	// This set is local to the build, so each version id in the list is copied at most once;
	// repeats are logged and skipped.
	Set duplicateKey = new HashSet();
	DBAdminArg dbArg;
	long versionID;
	Long idKey;
	String strTmp;

	for (int i = 0; i < size; i++)
	{
	    dbArg = (DBAdminArg) TableDTS_TERM_ARCHIVE.synonymList.get(i);
	    versionID = dbArg.versionId;
	    idKey = new Long(versionID);
	    if (duplicateKey.contains(idKey))
	    {
		logDuplicateDebug(tableName + " there is a duplicate information");
		logDuplicateDebug(tableName + " " + idKey);
		// skip this version
		continue;
	    }

	    duplicateKey.add(idKey);

	    // The insert lists no target columns, so the selected columns must match the table's
	    // column order.
	    strTmp = "insert into DTS_SYNONYM_CLASS " + ENDLINE;
	    strTmp += "select CONCEPT_GID, ASSOCIATION_GID, TERM_GID, ";
	    strTmp += " PREFERRED_TERM_FLAG, ARCHIVE_IID from " +
		      "DTS_SYNONYM_CLASS_ARCHIVE where ";
	    strTmp += " version_in = " + versionID;
	    st.executeUpdate(strTmp);
	    // Committing after each version keeps the versions already copied even if a later insert
	    // fails.
	    targetConn.commit();
	}
	} finally
	{
	st.close();
	// This runs after a failed copy as well, so the constraints and indexes are still restored.
	enableConstraints(tableName, targetConn, true);
	createIndex(false);
	}
    }
}
