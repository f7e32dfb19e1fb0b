/*
 * Runs concept and association searches against a SearchDb. The five DOM entry points pass through
 * processRequest, which applies an optional matchLimit attribute to the SearchDb and then
 * dispatches on the root tag. processDTSRequest instead decodes a DTSRequest into typed parameters
 * for one of eight find methods and serializes the array result with a DTSResponse that uses the
 * request's own serializer. Both paths use the db field built in initDbs. Both return an error
 * document for recoverable failures but rethrow a lost connection after marking it invalid.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.BadConnectionException;
import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.SearchDb;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SearchQueryServer extends OntylogConceptServer {

    /**
     * Adds the association-type and two search DTDs after parent setup; any exception, including
     * one from super.init(), is logged and the remaining registrations are skipped.
     */
    public void init() {
        try {
            super.init();
            setDtd(com.eltelor.dts.dtd.common.DTD.class,
                   "http://eltelor.com/dtd/dts/common/associationtype.dtd",
                   "associationtype.dtd");
            setDtd(com.eltelor.dts.dtd.query.DTD.class,
                   "http://eltelor.com/dtd/dts/query/search.dtd", "search.dtd");
            setDtd(com.eltelor.dts.dtd.query.DTD.class,
                   "http://eltelor.com/dtd/dts/query/dtssearch.dtd", "dtssearch.dtd");
        } catch(Exception e) {
            log("failed to init application object", e);
        }
    }

    /**
     * Throws the SQLException recorded by initDbs when the SearchDb could not be created.
     */
    protected BasicDb db() throws SQLException {
        if(db == null)
            throw dbInitException();
        else
            return db;
    }


    /**
     * The cast relies on initDbs having stored a SearchDb in db.
     */
    protected SearchDb searchDb() throws SQLException {
        if(db == null)
            throw dbInitException();
        else
            return (SearchDb)(db);
    }


    /**
     * The constructor's SQLException is kept for db() and searchDb() to throw on first use.
     */
    protected void initDbs(Connection c) {
        try {
            db = new SearchDb(c);
        } catch(SQLException e) {
            setDbInitException(e);
        }
    }


    /**
     * Permissions is ignored by every search entry point; the tag of the root element, not the
     * method called, picks the query.
     */
    public String search(Document req, Permissions p) {
        return processRequest(req);
    }


    public String findAssociations(Document req, Permissions p) {
        return processRequest(req);
    }


    public String findSynonymsConceptMatch(Document req, Permissions p) {
        return processRequest(req);
    }


    public String findSynonymsTermMatch(Document req, Permissions p) {
        return processRequest(req);
    }


    public String findConceptsByAssociation(Document req, Permissions p) {
        return processRequest(req);
    }


    /**
     * Returns an empty string when the root tag is none of the five search names.
     */
    private String processRequest(Document req) {
        Element ir = req.getDocumentElement();
        // DOM's getAttribute returns an empty string for a missing attribute, so the empty-string
        // test below normally catches an absent matchLimit.
        String matchLimitString = ir.getAttribute("matchLimit");
        String rt = ir.getTagName();
        String retval = "";

        try {

            // without a matchLimit attribute the current search limit is kept
            if(matchLimitString == null || (matchLimitString.equals("")))
            {}
            else
                searchDb().setSearchLimit(matchLimitString);
            // The limit has to be applied before dispatch so that this request's query runs with
            // it; the attribute text is passed on unparsed.
            if(rt.equals("search"))
                retval = searchDb().executeSearch(ir);
            else if(rt.equals("findAssociations"))
                retval = searchDb().findAssociations(ir);
            else if(rt.equals("findSynonymsConceptMatch"))
                retval = searchDb().findSynonymsConceptMatch(ir);
            else if(rt.equals("findSynonymsTermMatch"))
                retval = searchDb().findSynonymsTermMatch(ir);
            else if(rt.equals("findConceptsByAssociation"))
                retval = searchDb().findConceptsByAssociation(ir);

        } catch(SQLException se) {
            // A connection-level failure flags the connection invalid and escapes as the unchecked
            // BadConnectionException; any other SQLException, like an XMLException, is returned as
            // an error document.
            if(DbConnExceptionVerifier.getInstance().isBadConnectionException( se)){
                setValidConnection(false);
                throw new BadConnectionException(se);
            }
             retval = errorMarshaller().marshal(se);
        } catch(XMLException xe) {
            retval = errorMarshaller().marshal(xe);
        }

        return retval;
    }


    /**
     * The Permissions argument is unused, so no username reaches SearchDb. Returns null when the
     * request type matches none of the eight names. For example, a findConceptsWithNameMatching
     * request carrying pattern, subsetId, synonyms and limit makes one SearchDb call and returns
     * its array serialized as XML.
     */
    public String processDTSRequest(Document req, Permissions p) {
        String xmlval = null;
        try {
            DTSRequest request = DTSRequest.getRequest(req);
            String rtype = request.getRequestType();
            if(rtype.equals("findConceptsWithNameMatching"))
            {
                String name = (String)request.getParameter("pattern");
                int subsetId = ((Integer)request.getParameter("subsetId")).intValue();
                // The synonyms flag becomes the third argument to findConceptsWithNameMatching.
                // Boolean and Integer parameters are unboxed directly, so one that getParameter
                // returns as null throws NullPointerException outside the catch blocks.
                boolean fullname = ((Boolean)request.getParameter("synonyms")).booleanValue();
                int limit = ((Integer)request.getParameter("limit")).intValue();
                DTSTransferObject[] retval = searchDb().findConceptsWithNameMatching(name, subsetId, fullname, limit);
                DTSResponse response = new DTSResponse();
                response.setSerializer(request.getSerializer());
                response.setValue(retval);
                xmlval = response.toXML();
            } else if(rtype.equals("findConceptsWithPropertyMatching"))
            {
                String property = (String)request.getParameter("pattern");
                int subsetId = ((Integer)request.getParameter("subsetId")).intValue();
                int limit = ((Integer)request.getParameter("limit")).intValue();
                DTSTransferObject propertyType = (DTSTransferObject)request.getParameter("propType");
                DTSTransferObject[] retval = searchDb().findConceptsWithPropertyMatching(property, subsetId, limit, propertyType);
                DTSResponse response = new DTSResponse();
                response.setSerializer(request.getSerializer());
                response.setValue(retval);
                xmlval = response.toXML();
            } else if(rtype.equals("findConceptsWithRoleMatching"))
            {
                // The forward and inverse role searches take identical parameters (pattern,
                // subsetId, limit and roleType) and differ only in the SearchDb method called.
                String name = (String)request.getParameter("pattern");
                int subsetId = ((Integer)request.getParameter("subsetId")).intValue();
                int limit = ((Integer)request.getParameter("limit")).intValue();
                DTSTransferObject roleType = (DTSTransferObject)request.getParameter("roleType");
                DTSTransferObject[] retval = searchDb().findConceptsWithRoleMatching(name, subsetId, limit, roleType);
                DTSResponse response = new DTSResponse();
                response.setSerializer(request.getSerializer());
                response.setValue(retval);
                xmlval = response.toXML();
            } else if(rtype.equals("findConceptsWithInverseRoleMatching"))
            {
                String name = (String)request.getParameter("pattern");
                int subsetId = ((Integer)request.getParameter("subsetId")).intValue();
                int limit = ((Integer)request.getParameter("limit")).intValue();
                DTSTransferObject roleType = (DTSTransferObject)request.getParameter("roleType");
                DTSTransferObject[] retval = searchDb().findConceptsWithInverseRoleMatching(name, subsetId, limit, roleType);
                DTSResponse response = new DTSResponse();
                response.setSerializer(request.getSerializer());
                response.setValue(retval);
                xmlval = response.toXML();
            } else if(rtype.equals("findConceptsWithConceptAssociationMatching"))
            {
                // The forward association search reads its concept name from toConceptName, and
                // the inverse one reads it from fromConceptName; both take the association type
                // from assocType.
                String targetConceptName = (String)request.getParameter("toConceptName");
                int subsetId = ((Integer)request.getParameter("subsetId")).intValue();
                int limit = ((Integer)request.getParameter("limit")).intValue();
                DTSTransferObject assoType = (DTSTransferObject)request.getParameter("assocType");
                DTSTransferObject[] retval = searchDb().findConceptsWithConceptAssociationMatching(targetConceptName, subsetId, limit, assoType);
                DTSResponse response = new DTSResponse();
                response.setSerializer(request.getSerializer());
                response.setValue(retval);
                xmlval = response.toXML();
            } else if(rtype.equals("findConceptsWithInverseConceptAssociationMatching"))
            {
                String targetConceptName = (String)request.getParameter("fromConceptName");
                int subsetId = ((Integer)request.getParameter("subsetId")).intValue();
                int limit = ((Integer)request.getParameter("limit")).intValue();
                DTSTransferObject assoType = (DTSTransferObject)request.getParameter("assocType");
                DTSTransferObject[] retval = searchDb().findConceptsWithInverseConceptAssociationMatching(targetConceptName,
                                                                             subsetId, limit, assoType);
                DTSResponse response = new DTSResponse();
                response.setSerializer(request.getSerializer());
                response.setValue(retval);
                xmlval = response.toXML();
            } else if(rtype.equals("findConceptsWithSynonymMatching"))
            {
                // Unlike the other branches, the search text comes from synonymTermName rather
                // than pattern, and the type object from synonymType.
                String synonymTermName = (String)request.getParameter("synonymTermName");
                int subsetId = ((Integer)request.getParameter("subsetId")).intValue();
                int limit = ((Integer)request.getParameter("limit")).intValue();
                DTSTransferObject synonymType = (DTSTransferObject)request.getParameter("synonymType");
                DTSTransferObject[] retval = searchDb().findConceptsWithSynonymMatching(
                                                     synonymTermName, subsetId, limit, synonymType);
                DTSResponse response = new DTSResponse();
                response.setSerializer(request.getSerializer());
                response.setValue(retval);
                xmlval = response.toXML();
            } else if(rtype.equals("findConceptsWithPropertyContaining"))
            {
                // Takes the same pattern, subsetId, limit and propType parameters as
                // findConceptsWithPropertyMatching but calls findConceptsWithPropertyContaining.
                String property = (String)request.getParameter("pattern");
                int subsetId = ((Integer)request.getParameter("subsetId")).intValue();
                int limit = ((Integer)request.getParameter("limit")).intValue();
                DTSTransferObject propertyType = (DTSTransferObject)request.getParameter("propType");
                DTSTransferObject[] retval = searchDb().findConceptsWithPropertyContaining(property, subsetId, limit, propertyType);
                DTSResponse response = new DTSResponse();
                response.setSerializer(request.getSerializer());
                response.setValue(retval);
                xmlval = response.toXML();
            }
        } catch(SQLException sqe) {
            // Same connection handling as processRequest; transformer and I/O errors also become
            // error documents rather than propagating.
            if(DbConnExceptionVerifier.getInstance().isBadConnectionException( sqe)){
                setValidConnection(false);
                throw new BadConnectionException(sqe);
            }
            xmlval = errorMarshaller().marshal(sqe);
        } catch(TransformerException txe) {
            xmlval = errorMarshaller().marshal(txe);
        } catch(IOException ioe) {
            xmlval = errorMarshaller().marshal(ioe);
        }
        return xmlval;
    }
}
