/*
 * Serves concept-navigation queries from a NavContextDb. There are two ways in. getNavContext,
 * getRootConcepts and getAssociationContext pass a DOM request to processRequest, which picks a
 * query by the root element's tag name. processDTSRequest decodes a DTSRequest into typed
 * parameters, runs one of four subset queries and serializes the result through a DTSResponse.
 * Both paths use the db field built by initDbs, and both return an error document for database or
 * XML failures, except a lost connection, which marks the connection invalid and is rethrown.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.BadConnectionException;
import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.ConAttribSetTransferObject;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.NavContextTransferObject;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.NavContextDb;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NavQueryServer extends OntylogConceptServer {

    /**
     * Adds the navigation and namespace DTDs after the parent setup. Any exception, including one
     * from super.init(), is logged and swallowed, so registration stops at the failing step
     * without stopping the server.
     */
    public void init()
    {
        try
        {
            super.init();
            setDtd(com.eltelor.dts.dtd.query.DTD.class,
                   "http://eltelor.com/dtd/dts/query/nav.dtd", "nav.dtd");
            setDtd(com.eltelor.dts.dtd.common.DTD.class,
                   "http://eltelor.com/dtd/dts/common/namespace.dtd", "namespace.dtd");
        } catch(Exception e) {
            log("failed to init application object", e);
        }
    }

    protected BasicDb db() throws SQLException
    {
        // db is only assigned in initDbs; if that constructor failed, the recorded init exception
        // is thrown here instead of returning null.
        if(db == null)
            throw dbInitException();
        else
            return db;
    }


    /**
     * The cast relies on initDbs having stored a NavContextDb in db.
     */
    protected NavContextDb navContextDb() throws SQLException
    {
        if(db == null)
            throw dbInitException();
        else
            return (NavContextDb)(db);
    }


    /**
     * A SQLException from the NavContextDb constructor is recorded rather than thrown, leaving db
     * unassigned so that later db() and navContextDb() calls raise it.
     */
    protected void initDbs(Connection c)
    {
        try
        {
            db = new NavContextDb(c);
        } catch(SQLException e) {
            setDbInitException(e);
        }
    }


    /**
     * None of the three DOM entry points uses the Permissions argument; the root tag of req, not
     * which method was called, decides the query.
     */
    public String getNavContext(Document req, Permissions p)
    {
        return processRequest(req);
    }


    public String getRootConcepts(Document req, Permissions p)
    {
        return processRequest(req);
    }


    public String getAssociationContext(Document req, Permissions p)
    {
        return processRequest(req);
    }


    /**
     * Returns an empty string when the root tag names none of the three queries.
     * getAssociationContext requests are answered by the same NavContextDb.getNavContext call as
     * getNavContext.
     */
    private String processRequest(Document req)
    {
        String retval = "";

        Element ir = req.getDocumentElement();
        String rt = ir.getTagName();
        try
        {
            if(rt.equals("getNavContext"))
                retval = navContextDb().getNavContext(ir);
            else if(rt.equals("getRootConcepts"))
                retval = navContextDb().getRootConcepts(ir);
            else if(rt.equals("getAssociationContext"))
                retval = navContextDb().getNavContext(ir);

        } catch(SQLException se) {
            // Only a connection-level SQL failure leaves this method, as the unchecked
            // BadConnectionException, after the connection is flagged invalid; other SQL errors
            // fall through to become an error document.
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
     * The username comes only from a DTSPermission; any other Permissions leaves an empty user
     * string, which is still passed to each subset query. Returns null when the request type
     * matches none of the four names.
     */
    public String processDTSRequest(Document req, Permissions perm)
    {
        String user = "";
        if(perm instanceof DTSPermission)
        {
            DTSPermission dtsPerm = (DTSPermission) perm;
            user = dtsPerm.getUsername();
        }
        String xmlval = null;
        try
        {
            DTSRequest request = DTSRequest.getRequest(req);
            String rtype = request.getRequestType();
            if(rtype.equals("filterSubsetConcepts"))
            {
                // Integer parameters are unboxed directly, so if getParameter returns null for
                // subsetId or namespaceId this throws NullPointerException, which none of the
                // catch blocks handle.
                int subsetId = ((Integer) request.getParameter("subsetId")).intValue();
                int namespaceId = ((Integer) request.getParameter("namespaceId")).intValue();
                ArrayList conceptArray = (ArrayList) request.getParameter("conceptArray");
                ArrayList retval = navContextDb().filterSubsetConcepts(user, subsetId, namespaceId, conceptArray);
                DTSResponse response = new DTSResponse();
                response.setSerializer(request.getSerializer());
                response.setValue(retval);
                xmlval = response.toXML();

            }
            // These are separate ifs rather than else-if, but the four request types are distinct
            // strings, so at most one branch runs per request.
            if(rtype.equals("getSubsetConceptChildRoots"))
            {
                int subsetId = ((Integer) request.getParameter("subsetId")).intValue();
                int namespaceId = ((Integer) request.getParameter("namespaceId")).intValue();
                // optional second namespace; -1 when not given
                int namespaceId2 = -1;
                Object n2 = request.getParameter("namespaceId2");
                if(n2 != null)
                    namespaceId2 = ((Integer) n2).intValue();

                ConAttribSetTransferObject attribSet = (ConAttribSetTransferObject) request.getParameter("conAttribSetTransferObject");
                NavContextTransferObject[] retval = navContextDb().getSubsetConceptChildRoots(user, subsetId, namespaceId, namespaceId2, attribSet);
                DTSResponse response = new DTSResponse();
                response.setSerializer(request.getSerializer());
                response.setValue(retval);
                xmlval = response.toXML();
            }
            if(rtype.equals("getSubsetNavChildContext"))
            {
                int subsetId = ((Integer) request.getParameter("subsetId")).intValue();
                int namespaceId = ((Integer) request.getParameter("namespaceId")).intValue();
                int namespaceId2 = -1;
                Object n2 = request.getParameter("namespaceId2");
                if(n2 != null)
                    namespaceId2 = ((Integer) n2).intValue();

                // Decodes the same parameters as getSubsetConceptChildRoots plus the concept being
                // expanded, with namespaceId2 again defaulting to -1 when absent.
                DTSTransferObject concept = (DTSTransferObject) request.getParameter("concept");
                ConAttribSetTransferObject attribSet = (ConAttribSetTransferObject) request.getParameter("conAttribSetTransferObject");
                NavContextTransferObject retval = navContextDb().getSubsetNavChildContext(user, subsetId, concept, namespaceId, namespaceId2, attribSet);
                DTSResponse response = new DTSResponse();
                response.setSerializer(request.getSerializer());
                response.setValue(retval);
                xmlval = response.toXML();
            }
            if(rtype.equals("getSubsetNavParentContext"))
            {
                int subsetId = ((Integer) request.getParameter("subsetId")).intValue();
                int namespaceId = ((Integer) request.getParameter("namespaceId")).intValue();
                int namespaceId2 = -1;
                Object n2 = request.getParameter("namespaceId2");
                if(n2 != null)
                    namespaceId2 = ((Integer) n2).intValue();

                DTSTransferObject concept = (DTSTransferObject) request.getParameter("concept");
                ConAttribSetTransferObject attribSet = (ConAttribSetTransferObject) request.getParameter("conAttribSetTransferObject");
                NavContextTransferObject retval = navContextDb().getSubsetNavParentContext(user, subsetId, concept, namespaceId, namespaceId2, attribSet);
                DTSResponse response = new DTSResponse();
                response.setSerializer(request.getSerializer());
                response.setValue(retval);
                xmlval = response.toXML();
            }
        } catch(SQLException sqe) {
            // Same split as in processRequest: a lost connection is flagged and rethrown, while
            // any other SQL, transformer or I/O error is returned as an error document.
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
