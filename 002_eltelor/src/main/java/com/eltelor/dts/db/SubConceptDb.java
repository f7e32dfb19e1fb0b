/*
 * Answers two hierarchy questions about stored concepts: it lists the subconcepts of a concept
 * found by a column/value criterion, and it tests whether one or more child concepts fall under a
 * parent. getSubConcepts builds SQL text from DAO templates kept under TABLE_KEY. It runs that SQL
 * on a fresh Statement and passes the rows to the inherited executeConceptQuery, which writes the
 * XML. isSubConcept resolves each concept to a gid through getConceptGID and runs the prepared
 * count statement once per child. The statement is prepared only by init, so isSubConcept needs an
 * instance built with initStmt true; close releases it after the parent's resources.
 */
package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Sub-Concept database lookup functionality.
 */

public class SubConceptDb extends ConceptDb {
    private static final String TABLE_KEY = "SUBCONCEPT_DB";

    // XML tags
    private static final String COLUMN = "column";
    private static final String VALUE = "value";
    private static final String MODE = "mode";
    private static final String NAMESPACE_ID = "namespaceId";
    private static final String ID = "id";

    /**
     * Count query bound with a parent gid and a child gid; a nonzero first column means the child
     * lies under the parent. It stays null until init runs and again after close.
     */
    protected PreparedStatement issubconcept_stmt;

    //-----------------------------------------------------------------------

    public SubConceptDb(Connection conn) throws SQLException {
        this(conn, true);
    }

    public SubConceptDb(Connection conn, boolean initStmt) throws SQLException {
        super(conn);
        // Passing false skips statement preparation and leaves issubconcept_stmt null, so
        // isSubConcept cannot run on such an instance.
        if (initStmt) init();
    }

    public void close() throws SQLException {
        super.close();

        if (issubconcept_stmt != null) issubconcept_stmt.close();
        // Setting the field to null after closing means a second close call skips the statement
        // instead of closing it again.
        issubconcept_stmt = null;
    }

    //-----------------------------------------------------------------------

    private void init() throws SQLException {
        // concept is descendent of concept
        String sql;
        sql = getDAO().getStatement(TABLE_KEY, "SELECT_COUNT");
        issubconcept_stmt = conn.prepareStatement(sql);

        sql = getDAO().getStatement(TABLE_KEY, "FIND_CONCEPT_ID");
    }

    // quotes a value as an SQL string literal, escaping embedded quotes
    private static String sqlLiteral(String value) {
        // Doubles each single quote so the value stays one literal: O'Neil becomes 'O''Neil'. A
        // null value becomes the text 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

	/**  Given a set of location criteria, returns the subconcepts of the specified concept.
	
	Assumes there will be no more than one concept whose location criteria satisfies
	the given input.
	
	 *  @param elem XML element for this subconcepts search; specifies above constraints.
	 *  @return XML for the search result
	 */
    public String getSubConcepts(Element elem) throws SQLException, XMLException {
        // Expected child layout: item 0 carries the criterion attributes, item 1 describes the
        // result shape, and an optional item 2 carries a second namespace id.
        Element wherePart = (Element) elem.getChildNodes().item(1);
        Node whereElement = elem.getChildNodes().item(0);
        String column = getAttribute(whereElement, COLUMN);
        String value = getAttribute(whereElement, VALUE);
        String namespaceId1 = getAttribute(whereElement, NAMESPACE_ID);
        int nid1 = Integer.parseInt(namespaceId1);

        Node ns = elem.getChildNodes().item(2);
        // -1 marks that no second namespace was given; a negative id in item 2 takes the same
        // branch as a missing one.
        int namespaceId2 = -1;
        if (ns != null) {

            String id = getAttribute(ns, ID);

            if (id != null)
                namespaceId2 = Integer.parseInt(id);
        }
        String whereCondition = "";
        String whereNamespace = "";
        String sql = "";
        if (namespaceId2 < 0) {
            String sqlCond = getDAO().getStatement(TABLE_KEY, "GET_SUBCONCEPTS");

            // The criterion column picks the template, so column "code" selects WHERE_CODE. Its
            // first placeholder gets the quoted value, and the namespace id is appended as bare
            // text right after it.
            sql = getDAO().getStatement(TABLE_KEY, "WHERE_" + column.toUpperCase());
            whereCondition = getDAO().getStatement(sql, 1, sqlLiteral(value));
            whereCondition = whereCondition + nid1 + " ";
            // Keeps subconcepts to the criterion's own namespace; with nid1 = 2 this appends "AND
            // c2.namespace_id = 2".
            whereNamespace = whereCondition + " AND c2.namespace_id = " + nid1 + " ";
            String namespaceCondition = getDAO().getStatement(TABLE_KEY, "GET_SUBCONCEPTS_CONDITION");
            sql = sqlCond + " " + whereNamespace + " " + namespaceCondition;
        } else {
            String sqlCond = getDAO().getStatement(TABLE_KEY, "GET_SUBCONCEPTS");

            sql = getDAO().getStatement(TABLE_KEY, "WHERE_" + column.toUpperCase());
            whereCondition = getDAO().getStatement(sql, 1, sqlLiteral(value));
            whereCondition = whereCondition + nid1 + " ";
            // Lets subconcepts come from either namespace; with namespaceId2 = 4 and nid1 = 2 this
            // appends "AND (c2.namespace_id = 4 OR c2.namespace_id = 2)".
            whereNamespace = whereCondition + " AND (c2.namespace_id = " + namespaceId2 + " OR " +
                    " c2.namespace_id = " + nid1 + ") ";
            String namespaceCondition = getDAO().getStatement(TABLE_KEY, "GET_SUBCONCEPTS_CONDITION");
            sql = sqlCond + " " + whereNamespace + " " + namespaceCondition;
        }


        Statement st = conn.createStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            // wherePart and nid1 go to the inherited formatter, which builds the returned XML from
            // the rows.
            String sb = executeConceptQuery(rs, wherePart, false, true, nid1);
            rs.close();
            return sb;
        } finally {
            st.close();
        }
    }

	 /**  Checks whether the given child concepts are subconcepts of the first concept.
	
	 *  @param elem XML element for this subconcepts search; specifies above constraints.
	 *  @return XML for the search result
	 */
	 public String isSubConcept(Element elem) throws SQLException {

		 // The first child names the parent concept. The second child is either a single child
		 // criterion or a CONCEPTPARAMS element listing several.
		 Element elem2 = (Element) elem.getFirstChild();

		 Element childDefinitionElement = (Element) elem.getChildNodes().item(1);


		 long cid1=-1,cid2=-1;
		 String value1=getAttribute(elem2,VALUE);
		 String column1=getAttribute(elem2,COLUMN).toUpperCase();
		 int nid1 =Integer.parseInt(getAttribute(elem2,NAMESPACE_ID));

		 String tag2 = elem2.getTagName().toUpperCase();

		 String tag3 = childDefinitionElement.getTagName().toUpperCase();

		 boolean is2manyChildren=false;
		 // The tag is compared after upper-casing, so conceptParams matches whatever its letter
		 // case.
		 if(tag3.equals("CONCEPTPARAMS"))
			 is2manyChildren=true;

		 //get array of childElements. if is2manyChildren=false then childElements.length=1.
		 Element [] childElements;
		 if(is2manyChildren)
		 {
			 int nooff = childDefinitionElement.getChildNodes().getLength();
			 childElements = new Element[nooff];
			 for(int i=0; i<nooff; i++)
			 {
				 childElements[i] = (Element)childDefinitionElement.getChildNodes().item(i);
			 }
			 }
		 else
		 {
			 childElements = new Element[1];
			 childElements[0] = childDefinitionElement;
		 }

		 // The parent gid is resolved once and reused for every child in the loop.
		 cid1 = this.getConceptGID(column1,value1,nid1);

		 ResultSet	rs;
 		 StringBuffer sb= new StringBuffer(500);

 		 String xmlPropList="booleans";

		 String xmlType = "boolean";

		 //start tags
		 if(is2manyChildren)
		 	{
			// With several children, the output wraps one boolean element per child, in input
			// order, in a booleans element. A single child yields one boolean element with no
			// wrapper.
			appendDtd(sb, "http://eltelor.com/dtd/dts/result/commonresult.dtd",xmlPropList);
			XML.asStartTag(sb,xmlPropList);
			}
		 else
		 	appendDtd(sb, "http://eltelor.com/dtd/dts/result/commonresult.dtd",xmlType);

		 for(int k=0; k<childElements.length; k++)
		 {
			 String value2=childElements[k].getAttribute(VALUE);
			 String column2 = childElements[k].getAttribute(COLUMN).toUpperCase();
			 int nid2 =Integer.parseInt(getAttribute(childElements[k],NAMESPACE_ID));

			 cid2 = this.getConceptGID(column2,value2,nid2);

			issubconcept_stmt.setLong(1,cid1);
			issubconcept_stmt.setLong(2,cid2);

			rs = issubconcept_stmt.executeQuery();

			XML.asStartTag(sb,xmlType);

			boolean isachild = false;
			// Both a missing row and a zero count give false.
			if(rs.next())
				if(rs.getInt(1) != 0)
					isachild = true;
			XML.asEmptyTag(sb,(""+isachild));

			XML.asEndTag(sb,xmlType);
			rs.close();
		 }

		 //end tags
		 if(is2manyChildren)
			 XML.asEndTag(sb,xmlPropList);
		 return sb.toString();
	 }
}
