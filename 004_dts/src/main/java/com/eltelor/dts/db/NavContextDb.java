/*
 * Builds an XML navigation context for one taxonomy concept: the concept itself, then the concepts
 * linked to it one way through the direct-superiors table, then those linked the other way.
 * executeGetNavContext reads the lookup value and its kind from the request element. It then calls
 * the three exec methods in that fixed order, each appending to one shared buffer inside the
 * navContext root element. Each exec method picks a column by the kind (NAME, ID or CODE), binds
 * the value as the single parameter, and closes its statement when done. Query text is assembled
 * with SelectStatement and prepared on the inherited connection.
 */
package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides Navigation Context services.  Such a context would be used on a client
 * system that navigated items of a taxonomy.  This class provides means of contextual
 * navigation of taxonomy items.
 */
public class NavContextDb extends ConceptDb {
    /**
     * Constructor.
     */
    public NavContextDb(Connection conn) throws java.sql.SQLException {
        super(conn);
    }

    /**
     * Provide a means of contextually oriented view of a taxonomy
     * based on a concept.
     */
    public String executeGetNavContext(Element root)
            throws SQLException, XMLException {
        String tContextRootName = "navContext";
        // The first child node of the request root must be an element: its text holds the lookup
        // value and its "value" attribute names the lookup kind. The second child node (index 1)
        // is passed unchanged to every concept query.
        Node child1 = root.getFirstChild();
        Element child = (Element) child1;
        Element grandChild = (Element) ((NodeList) root.getChildNodes()).item(1);
        StringBuffer buf = new StringBuffer();

        // The DTD and start tag go in before any query, so the closing tag added after the three
        // queries wraps all of their output.
        appendDtd(buf, tContextRootName);
        XML.asStartTag(buf, tContextRootName);
        // build base query
        String val = child.getFirstChild().getNodeValue();
        // Upper-casing lets "id", "Id" and "ID" all select the ID branch; any other kind is
        // rejected inside each exec method.
        String valType = child.getAttribute("value").toUpperCase();    // NAME, ID or CODE
        try {
            // Add the immediate context
            execNavConBasic(buf, valType, val, grandChild);
            // Add the subordinates
            execNavConSub(buf, valType, val, grandChild);
            // Add the superiors
            execNavConSup(buf, valType, val, grandChild);
        }
        catch (IllegalArgumentException e) {
            // Integer.parseInt throws NumberFormatException, a subclass of
            // IllegalArgumentException, so a non-numeric ID such as "12a" lands here as well as an
            // unrecognized kind. Both are reported as an XMLException on the second child element,
            // and the partial output in buf is dropped.
            throw new XMLException(grandChild, e);
        }
        XML.asEndTag(buf, tContextRootName);
        return buf.toString();
    }

    /**
     * Used to fetch a specific concept by name, id or code.
     */
    protected void execNavConBasic(StringBuffer buf, String type, String val, Element grandChild2)
            throws SQLException, IllegalArgumentException, XMLException {

        // Stays null when the kind is unrecognized, so the finally block skips the close.
        PreparedStatement stmt = null;

        try {
        // The kind picks the column compared against the single "?" placeholder; ID values are
        // parsed and bound as int, NAME and CODE values as strings.
        if (type.equals("NAME")) {
            stmt = ordConFetchStmt(conNameFullCol());
            stmt.setString(1, val);
        } else if (type.equals("ID")) {
            stmt = ordConFetchStmt(conIdFullCol());
            stmt.setInt(1, Integer.parseInt(val));
        } else if (type.equals("CODE")) {
            stmt = ordConFetchStmt(conCodeFullCol());
            stmt.setString(1, val);
        } else {
            throw new IllegalArgumentException(
                    new StringBuffer().append("value type '")
                            .append(type).append
                            ("' is not recognized.").toString());
        }
        // execute query
        buf.append(executeConceptQuery(stmt, grandChild2, true, false));
        } finally {
            // The close comes after executeConceptQuery has returned its text, so the result is
            // already in buf; it also runs when binding or the query throws.
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Used to fetch the concepts related through navConSubStmt.
     */
    protected void execNavConSub(StringBuffer buf, String type, String val, Element grandChild2)
            throws SQLException, IllegalArgumentException, XMLException {

        PreparedStatement stmt = null;

        try {
        // Same kind dispatch as execNavConBasic but with the statement from navConSubStmt; the
        // third argument to executeConceptQuery is false here, whereas the basic fetch passes
        // true.
        if (type.equals("NAME")) {
            stmt = navConSubStmt(conNameFullCol());
            stmt.setString(1, val);
        } else if (type.equals("ID")) {
            stmt = navConSubStmt(conIdFullCol());
            stmt.setInt(1, Integer.parseInt(val));
        } else if (type.equals("CODE")) {
            stmt = navConSubStmt(conCodeFullCol());
            stmt.setString(1, val);
        } else {
            throw new IllegalArgumentException(new StringBuffer()
                    .append("value type '").append(type)
                    .append("' is not recognized.").toString());
        }
        // execute query
        buf.append(executeConceptQuery(stmt, grandChild2, false, false));
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Used to fetch the concepts related through navConSupStmt.
     */
    protected void execNavConSup(StringBuffer buf, String type, String val, Element grandChild2)
            throws SQLException, IllegalArgumentException, XMLException {

        PreparedStatement stmt = null;
        try {
        // Mirrors execNavConSub with navConSupStmt; because it runs last, this block ends the
        // navContext element.
        if (type.equals("NAME")) {
            stmt = navConSupStmt(conNameFullCol());
            stmt.setString(1, val);
        } else if (type.equals("ID")) {
            stmt = navConSupStmt(conIdFullCol());
            stmt.setInt(1, Integer.parseInt(val));
        } else if (type.equals("CODE")) {
            stmt = navConSupStmt(conCodeFullCol());
            stmt.setString(1, val);
        } else {
            throw new IllegalArgumentException(new StringBuffer()
                    .append("value type '").append(type)
                    .append("' is not recognized.").toString());
        }
        // execute query
        buf.append(executeConceptQuery(stmt, grandChild2, false, false));
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Prepared statement to get the concept whose given column matches
     * the parameter, ordered by concept name.
     */
    protected PreparedStatement ordConFetchStmt(String col)
            throws SQLException {
        // For a column X the text is SELECT conceptSelData FROM conceptTblName WHERE X = ? ORDER
        // BY conNameFullCol, since queryString adds WHERE and ORDER BY only when they are
        // non-empty.
        SelectStatement stmt = new SelectStatement(conceptSelData(),
                                                   conceptTblName(),
                                                   new StringBuffer().append(col)
                                                           .append(" = ?").toString(),
                                                   conNameFullCol());
        return conn.prepareStatement(stmt.queryString());
    }

    /**
     * Prepared statement joining the concept (as direct-superiors "con")
     * to the related concepts (as direct-superiors "sup").
     */
    protected PreparedStatement navConSubStmt(String col)
            throws SQLException {
        // The FROM list names the concept table twice, the second time followed by c2TableName as
        // an alias. One copy holds the matched concept and the other the related concepts, tied
        // together through the direct-superiors table.
        String[] RHS = {conceptTblName(), dirSupsTblName(),
                        new StringBuffer().append(conceptTblName())
                                .append(" ").append(c2TableName()).toString()};

        String s = null;
        s = new StringBuffer().append(col).append(" = ?").toString();
        // The matched concept must appear in the con column of a direct-superiors row.
        s = new StringBuffer().append(s)
                .append("   AND ").append(dirSupsConFull()).append(" = ")
                .append(conIdFullCol()).toString();
        // The aliased copy is joined on the sup column of that same row, and its columns are the
        // ones selected and ordered by name.
        s = new StringBuffer().append(s)
                .append("   AND ").append(c2IdFullCol()).append(" = ")
                .append(dirSupsSupFull()).toString();
        SelectStatement stmt = new SelectStatement(c2SelData(),
                                                   sqlList(RHS), s, c2NameFullCol());
        return conn.prepareStatement(stmt.queryString());
    }

    /**
     * Prepared statement joining the concept (as direct-superiors "sup")
     * to the related concepts (as direct-superiors "con").
     */
    protected PreparedStatement navConSupStmt(String col)
            throws SQLException {
        // Same three-table FROM list as navConSubStmt; only the join columns differ.
        String[] RHS =
                {conceptTblName(), dirSupsTblName(),
                 new StringBuffer().append(conceptTblName())
                         .append(" ").append(c2TableName()).toString()};
        String s = null;
        s = new StringBuffer().append(col).append(" = ?").toString();
        // Here the matched concept must be the sup side of the direct-superiors row and the
        // aliased copy the con side, the reverse of navConSubStmt.
        s = new StringBuffer().append(s)
                .append("   AND ").append(dirSupsSupFull()).append(" = ")
                .append(conIdFullCol()).toString();
        s = new StringBuffer().append(s)
                .append("   AND ").append(c2IdFullCol()).append(" = ")
                .append(dirSupsConFull()).append("").toString();
        SelectStatement stmt =
                new SelectStatement(c2SelData(), sqlList(RHS),
                                    s, c2NameFullCol());
        return conn.prepareStatement(stmt.queryString());
    }
}
