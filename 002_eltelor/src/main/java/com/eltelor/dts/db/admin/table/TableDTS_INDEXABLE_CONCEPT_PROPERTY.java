/*
 * Rebuilds DTS_Indexable_Concept_Property on targetConn from the DTS_Indexable_Con_Prop_Archive
 * rows whose version_in equals versionGId. createTable goes through createTableWithSequence
 * instead of a plain create. buildTable may disable constraints and drop the four indexes, copies
 * with a fixed select and the INSERT statement from dao, and restores constraints and indexes in a
 * finally block. processResult binds each archived row into a six-parameter insert.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * class for handling DTSINDEXABLECONCEPTPROPERTY table.
 */
public class TableDTS_INDEXABLE_CONCEPT_PROPERTY extends DTSBaseTable {

    public TableDTS_INDEXABLE_CONCEPT_PROPERTY() throws SQLException {}


    /**
     * creates the table together with its sequence
     * **/
    public void createTable (String tableName) throws SQLException {

        createTableWithSequence (tableName);

    }


    /**
     * creates the indexable_concept_property index
     * @throws SQLException on error
     */
    protected void createIndex(boolean parallel) throws SQLException {

        // Builds four indexes: concept gid, property gid and both value columns, VALUE and
        // VALUE_U. dropIndex removes the same four through statements looked up by key, so both
        // lists must change together.
        SQL.createIndex(targetConn, "dts_index_prop_cgid_idx", "DTS_Indexable_Concept_Property(CONCEPT_GID)", parallel);
        SQL.createIndex(targetConn, "dts_index_prop_pgid_idx", "DTS_Indexable_Concept_Property(PROPERTY_GID)", parallel);
        SQL.createIndex(targetConn, "dts_index_prop_val_idx", "DTS_Indexable_Concept_Property(VALUE)", parallel);
        SQL.createIndex(targetConn, "dts_index_prop_val_u_idx", "DTS_Indexable_Concept_Property(VALUE_U)", parallel);
    }

    /**
     * Drops the indexable_concept_property indexes
     * @throws SQLException on error
     */
    protected void dropIndex(String tableName) throws SQLException {

        String s = dao.getStatement(tableName, "DROP_CGID_INDEX");
        dao.dropIndex(targetConn, s);
        s = dao.getStatement(tableName, "DROP_PGID_INDEX");
        dao.dropIndex(targetConn, s);
        s = dao.getStatement(tableName, "DROP_VAL_INDEX");
        dao.dropIndex(targetConn, s);
        s = dao.getStatement(tableName, "DROP_VALUE_U_INDEX");
        dao.dropIndex(targetConn, s);
    }

    /**
     * get the rows from source and stick it
     */
	protected void buildTable(String tableName) throws SQLException {

              //the select statement for export
        String s = "SELECT archive_iid, concept_gid, property_gid, value, concept_property_iid  FROM DTS_Indexable_Con_Prop_Archive where " +
                " version_in = " + versionGId;


          //the insert statement for import
         String ns = dao.getStatement(tableName, "INSERT");

       String sourceStatmentTable = "DTS_Indexable_Con_Prop_Archive";
       String targetStatmentTable = "DTS_Indexable_Concept_Property";



        // The archive and the live table both sit on targetConn, so the copy reads and writes the
        // same database.
        boolean indexCheck = getDropConstraintsIndexes(sourceStatmentTable, targetStatmentTable, targetConn, targetConn);

        //check if the constraints and index need to be dropped
        if (indexCheck) {

            //    disable constraint
            enableConstraints(tableName, targetConn, false);

            //     drop index
            dropIndex(tableName);
        }


        try {
        copyTable(targetStatmentTable, targetConn, s,
				targetConn, ns);
        } finally {

        if (indexCheck) {

            //    enable constraint
            enableConstraints(tableName, targetConn, true);

            //    create index
            createIndex(false);
        }
        }

     }

	protected void processResult(ResultSet set, PreparedStatement ps)
		throws SQLException {

        // These are declared outside the try so the catch can name the row that failed. They stay
        // -1 when the failure comes before they are read.
        long conceptGid = -1;
        long propertyGid = -1;

		try {

                            long index = set.getLong(1);

                                 conceptGid = set.getLong(2);

                                 propertyGid = set.getLong(3);
                                    // The one archived value fills both the value and value_search
                                    // parameters. The first parameter takes concept_property_iid
                                    // and the last takes archive_iid.
                                    String value_search = set.getString(4);
                                    String value = value_search;
                                    ps.setLong(1, set.getLong(5));
                             ps.setLong(2, conceptGid);
                             ps.setLong(3, propertyGid);
                             ps.setString(4, value);
                                 ps.setString(5, value_search);
                                    ps.setLong(6, index);


                            ps.executeUpdate();


		}
		catch(SQLException he) {
                              // An SQLException passes through unchanged. Any other exception is
                              // logged and wrapped with the concept and property gids in its
                              // message.
                              throw he;
		}
		catch(Exception e) {
	                           Categories.data().error("Unable to copy data " + "Concept:" + conceptGid + " property propid: "
	                                                   + propertyGid, e);

	                           throw new SQLException("unable to copy data " + e.getMessage() + "Concept: " + conceptGid + " property propid: " + propertyGid);

		}

	}


}
