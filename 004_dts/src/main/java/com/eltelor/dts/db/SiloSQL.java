/*
 * Reads match specs (SPEC_NAME, SPEC_ID) from MATCH_SPEC and returns them as XML strings with a
 * result.dtd prolog. siloQuery filters by one name or id taken from a request document and wraps
 * each row in silo_info under silo. siloSets lists every row as silo_set under silo_sets. Both
 * build the row elements in one buffer first, then emit the prolog and root, substituting a single
 * UNDEFINED/-1 entry when no row matched, and log the finished XML.
 */
package com.eltelor.dts.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.xml.XML;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SiloSQL {

    private Connection conn;

    private PreparedStatement silo_query = null;

    /**
     * The connection is kept for every query; each method closes its own statement, but the
     * connection itself is not closed here.
     */
    public SiloSQL(Connection conn) {
        this.conn = conn;
    }

    private void openStatements() throws SQLException {
    }


    /**
     * Looks up match specs by name or id taken from the first element in the document element. It
     * returns a silo document with one silo_info per row.
     */
    public String siloQuery(Document d) throws DOMException, SQLException {
        // The filter text is appended to this trailing "where " once the column is known, and the
        // value is bound as a parameter rather than concatenated.
        StringBuffer sb = new StringBuffer(
            "select DISTINCT SPEC_NAME, SPEC_ID from MATCH_SPEC where ");
        Element e = d.getDocumentElement();
        // "*" matches every descendant element in document order, so item(0) is the first element
        // inside the root; it must exist and have a child node holding the value.
        NodeList nl = e.getElementsByTagName("*");

        // need to determine what field (name or id) is selected
        String value;
        // Any first element not named siloName (ignoring case and surrounding whitespace) is
        // treated as an id.
        if (nl.item(0).getNodeName().toUpperCase().trim().equals("SILONAME")) {
            StringBuffer name
                = new StringBuffer(nl.item(0).getFirstChild().getNodeValue());
            // Both sides are upper-cased, so "Alpha" matches a stored "ALPHA".
            sb.append("UPPER(SPEC_NAME) = UPPER(?)");
            value = name.toString();
        } else {
            StringBuffer id = new StringBuffer(nl.item(0).getFirstChild().getNodeValue());
            // The id is bound with setString exactly as read, without parsing.
            sb.append("SPEC_ID = ?");
            value = id.toString();
        }
        // statement built, execute it.
        StringBuffer sb1 = new StringBuffer();
        StringBuffer result = new StringBuffer();
        // execute the statement
        PreparedStatement stmt = conn.prepareStatement(sb.toString());
        int k;
        int count = 0;
        try {
            stmt.setString(1, value);
            ResultSet rs = stmt.executeQuery();
            // Columns are read by position 1 and 2 in select-list order; getInt returns 0 when
            // SPEC_ID is SQL NULL. count records whether any row was seen.
            while (rs.next()) {
                k = 1;
                String name = rs.getString(k++);
                int id = rs.getInt( k++ );
                sb1.append(XML.asStartTag("silo_info"));
                XML.asTagValue(sb1, "silo_name", name);
                XML.asTagValue(sb1, "silo_id", String.valueOf(id));
                sb1.append(XML.asEndTag("silo_info"));
                count++;
            }
            rs.close();
        } finally {
            stmt.close();
        }
        // The rows are held in sb1 until here because the prolog and root tag must come before
        // them in result.
        if (count > 0) {
            XML.createProlog(result, "silo", "result.dtd", false);
            result.append(XML.asStartTag("silo"));
            result.append(sb1.toString());
        } else {
            // empty result set     
            XML.createProlog(result, "silo", "result.dtd", false);
            result.append(XML.asStartTag("silo"));
            // With no matching row the document still carries one silo_info holding "UNDEFINED"
            // and -1, so callers never receive an empty silo element.
            sb1.append(XML.asStartTag("silo_info"));
            XML.asTagValue(sb1, "silo_name", "UNDEFINED");
            XML.asTagValue(sb1, "silo_id", "-1");
            sb1.append(XML.asEndTag("silo_info"));
            result.append(sb1.toString());
        }
        result.append(XML.asEndTag("silo"));

        // Logged at info on the dataDb category, unlike siloSets.
        Categories.dataDb().info(new StringBuffer()
                .append("silo xml: ")
                .append(result.toString())
                .toString());
        return result.toString();
    }


    /**
     * Lists every match spec with no filter or parameters, hence a plain Statement; DISTINCT drops
     * repeated name/id pairs, and the output mirrors siloQuery using silo_sets and silo_set
     * elements.
     */
    public String siloSets() throws DOMException, SQLException {
        StringBuffer sb = new StringBuffer(
            "select DISTINCT SPEC_NAME, SPEC_ID from MATCH_SPEC");
        // statement built, execute it.
        StringBuffer sb1 = new StringBuffer();
        StringBuffer result = new StringBuffer();
        // execute the statement
        Statement stmt = conn.createStatement();
        int k;
        int count = 0;
        try {
            ResultSet rs = stmt.executeQuery(sb.toString());
            while (rs.next()) {
                k = 1;
                String name = rs.getString(k++);
                int id = rs.getInt( k++ );
                sb1.append(XML.asStartTag("silo_set"));
                XML.asTagValue(sb1, "silo_name", name);
                XML.asTagValue(sb1, "silo_id", String.valueOf(id));
                sb1.append(XML.asEndTag("silo_set"));
                count++;
            }
            rs.close();
        } finally {
            stmt.close();
        }
        if (count > 0) {
            XML.createProlog(result, "silo_sets", "result.dtd", false);
            result.append(XML.asStartTag("silo_sets"));
            result.append(sb1.toString());
        } else {
            // empty result set     
            XML.createProlog(result, "silo_sets", "result.dtd", false);
            result.append(XML.asStartTag("silo_sets"));
            // Same single UNDEFINED/-1 placeholder as siloQuery when the table has no rows.
            sb1.append(XML.asStartTag("silo_set"));
            XML.asTagValue(sb1, "silo_name", "UNDEFINED");
            XML.asTagValue(sb1, "silo_id", "-1");
            sb1.append(XML.asEndTag("silo_set"));
            result.append(sb1.toString());
        }
        result.append(XML.asEndTag("silo_sets"));

        // Logged at debug on the dataXml category.
        Categories.dataXml().debug(new StringBuffer()
                .append("silo_sets xml: ")
                .append(result.toString())
                .toString());
        return result.toString();
    }


}
