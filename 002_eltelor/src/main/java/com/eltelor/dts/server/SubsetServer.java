/*
 * Runs every subset operation through one dispatcher. initDbs opens a SubsetDb on the connection.
 * processDTSRequest builds a DTSRequest from the document and branches on its request type. Each
 * branch reads typed parameters, calls one SubsetDb method and returns XML. Connection-level SQL
 * failures are thrown to the caller; the other checked failures are returned as marshalled error
 * XML. The setDtd override shares each registered DTD with entityResolver, and the fetchConcepts
 * branch uses that resolver to parse a descriptor string.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.BadConnectionException;
import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.xml.RedirEntityRes;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.common.DataTypeFilter;
import com.eltelor.dts.common.subset.PreviewOptions;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetDescriptor;
import com.eltelor.dts.common.subset.SubsetUpdate;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.QuerySession;
import com.eltelor.dts.db.subset.SubsetDb;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SubsetServer extends DTSConceptServer {
    
    /**
     * db stays null when initDbs failed or has not yet run, so callers get the exception from
     * dbInitException() rather than a null database.
     */
    protected BasicDb db() throws SQLException {
    	if(db == null)
    	  throw dbInitException();
    	return db;
    }
    
    protected SubsetDb getSubsetDb() throws SQLException {
        if(db == null)
    	  throw dbInitException();
    	return (SubsetDb)db;
    }    

	/**
	 * A failing SubsetDb constructor is recorded instead of thrown, and no database is stored, so
	 * later db() and getSubsetDb() calls throw dbInitException().
	 */
	protected void initDbs(Connection conn) {
		try {
          db = new SubsetDb(conn);
        }
		catch(SQLException e) {
		  setDbInitException(e);
		}
	}

	/**
	 * Entry point for Subset operations. The operation is given by the request type
	 * of the DTSRequest built from the document, along with any additional parameters.
	 */
    public String processDTSRequest(Document doc, Permissions perm) {
        // uname stays empty unless the caller's permission object is a DTSPermission. It is passed
        // to add, updateSubsetExpression, subsetNamespaces, fetchSubsetPreview, export and update.
        String uname = "";

        if(perm instanceof DTSPermission) {
		  uname = ((DTSPermission)perm).getUsername();
		}
        // response stays null when requestType matches no branch, so an unknown type returns null
        // and skips the debug log below.
        String response = null;
        
        try {
            DTSRequest req = DTSRequest.getRequest(doc);
            String requestType = req.getRequestType();
        
            // Branches follow one pattern: read parameters from the request, call a single
            // SubsetDb method, and wrap the result in a DTSResponse with the serializer the
            // request itself supplied.
            if(requestType.equals("find")) {
                DataTypeFilter filter = (DataTypeFilter)req.getParameter("filter");
                SubsetDescriptor descr = (SubsetDescriptor)req.getParameter("descriptor");
                Subset[] subsets = getSubsetDb().getSubsets(filter, descr);
                DTSResponse res = new DTSResponse();
                res.setSerializer(req.getSerializer());
                res.setValue(subsets);
                response = res.toXML();
                
                
            }
            else if(requestType.equals("fetch")) {
                // Only the exact value name selects lookup by subsetName. Any other value falls
                // through to lookup by subsetId, and a null by throws NullPointerException at the
                // equals call.
                String by = (String)req.getParameter("by");
                Subset fetchedSubset = null;
                
                if(by.equals("name")) {
                    String subsetName = (String)req.getParameter("subsetName");
                    fetchedSubset = getSubsetDb().getSubset(subsetName);
                }
                else {
                    // The Integer cast and intValue call need the parameter present and of type
                    // Integer. A null or other type throws a runtime exception that none of the
                    // catch blocks below handles, and the same holds for every subsetId read.
                    int subsetId = ((Integer)req.getParameter("subsetId")).intValue();
                    fetchedSubset = getSubsetDb().getSubset(subsetId);
                }
                
                DTSResponse res = new DTSResponse();
                res.setSerializer(req.getSerializer());
                res.setValue(fetchedSubset);
                response = res.toXML();
            }
             else if(requestType.equals("add")) {
                Subset newSubset = (Subset)req.getParameter("subset");
                Subset added = getSubsetDb().addSubset(uname, newSubset);
                DTSResponse res = new DTSResponse();
                res.setSerializer(req.getSerializer());
                res.setValue(added);
                response = res.toXML();
            }
            else if(requestType.equals("updateSubsetExpression")) {
                int subsetId = ((Integer)req.getParameter("subsetId")).intValue();
                String subsetExpression = (String)req.getParameter("expr");  
                // This branch and the others that cast perm to DTSPermission require a
                // DTSPermission. Any other Permissions type throws ClassCastException, whereas
                // uname above merely stays empty.
                boolean success = getSubsetDb().updateSubsetExpression(subsetId, uname, subsetExpression, (DTSPermission)perm);
                DTSResponse res = new DTSResponse();
                res.setSerializer(req.getSerializer());
                res.setValue(new Boolean(success));
                response = res.toXML();
            }
            else if(requestType.equals("updateSubsetName")) {
                int subsetId = ((Integer)req.getParameter("subsetId")).intValue();
                String newName = (String)req.getParameter("name");  
                boolean success = getSubsetDb().updateSubsetName(subsetId, newName, (DTSPermission)perm);
                DTSResponse res = new DTSResponse();
                res.setSerializer(req.getSerializer());
                res.setValue(new Boolean(success));
                response = res.toXML();
            }
            else if(requestType.equals("delete")) {
                int subsetId = ((Integer)req.getParameter("subsetId")).intValue();
                boolean success = getSubsetDb().deleteSubset(subsetId, (DTSPermission)perm);
                DTSResponse res = new DTSResponse();
                res.setSerializer(req.getSerializer());
                res.setValue(new Boolean(success));
                response = res.toXML();
            }
            else if(requestType.equals("fetchConcepts")) {
                int subsetId = ((Integer)req.getParameter("subsetId")).intValue();
                String casdStr = (String)req.getParameter("casd");
                Element casd = null;
                try {
                    StringBuffer temp = new StringBuffer();
                    // The descriptor arrives as a bare string, so a prolog naming
                    // attributeSetDescriptor and the dtsconcept DTD is put in front of it to make
                    // a complete document. The parser then resolves that DTD through
                    // entityResolver.
                    temp.append(XML.createProlog("attributeSetDescriptor",
                            "http://eltelor.com/dtd/dts/query/dtsconcept.dtd", false));
                    temp.append(casdStr);
                    casd = XML.parse(temp.toString(), entityResolver, false).getDocumentElement();
                }
                catch(Exception exc) {
                    // Any failure while building or parsing the descriptor becomes a
                    // DTSValidationException, which the outer catch turns into a marshalled error
                    // response.
                    throw new DTSValidationException("Error constructing CSAD");
                }
                // Unlike the other branches, this one returns SubsetDb's string as it is, without
                // a DTSResponse wrapper or the request serializer.
                response = getSubsetDb().getSubsetConcepts(subsetId, casd);               
            }
            else if(requestType.equals("fetchConceptCount")) {
                int subsetId = ((Integer)req.getParameter("subsetId")).intValue();
                int conceptCount = getSubsetDb().getSubsetConceptsCount(subsetId);
                DTSResponse res = new DTSResponse();
                res.setSerializer(req.getSerializer());
                res.setValue(new Integer(conceptCount));
                response = res.toXML();
            }
            else if(requestType.equals("build")) {
                int subsetId = ((Integer)req.getParameter("subsetId")).intValue();
                boolean success = getSubsetDb().build(subsetId, (DTSPermission)perm);
                DTSResponse res = new DTSResponse();
                res.setSerializer(req.getSerializer());
                res.setValue(new Boolean(success));
                response = res.toXML();
            }
            else if(requestType.equals("subsetNamespaces")) {
               int subsetId = ((Integer)req.getParameter("subsetId")).intValue();
               int[] subsetNamespaces = getSubsetDb().getSubsetNamespaces(uname, subsetId);
               DTSResponse res = new DTSResponse();
               res.setSerializer(req.getSerializer());
               res.setValue(subsetNamespaces);
               response = res.toXML();
            }
            else if(requestType.equals("fetchSubsetPreview")) {
                //may be a subset selection preview or a diff preview
                PreviewOptions options = (PreviewOptions)req.getParameter("options");
                // A missing options parameter makes this call throw NullPointerException, and no
                // catch block below handles it.
                String expression = options.getSubsetExpression();
                int subsetId = options.getSubsetId();
                DTSTransferObject[] previewData = null;
               
                // DIFF_ADDITIONS and DIFF_DELETIONS compare the expression against the stored subset and use
                // subsetId. Every other type previews the expression alone.
                if(options.getPreviewType() == PreviewOptions.DIFF_ADDITIONS 
                        || options.getPreviewType() == PreviewOptions.DIFF_DELETIONS)
                    previewData = getSubsetDb().previewDifferences(uname, expression, subsetId, options);
                else
                    previewData = getSubsetDb().previewSubset(uname, expression, options);
                    
                DTSResponse res = new DTSResponse();
                res.setSerializer(req.getSerializer());
                res.setValue(previewData);
                response = res.toXML();
            }
            else if(requestType.equals("fetchConceptSubsets")) {
                int conceptId = ((Integer)req.getParameter("conceptId")).intValue();
                int conceptNamespaceId = ((Integer)req.getParameter("conceptNamespaceId")).intValue();
                Subset[] subsets = getSubsetDb().getConceptSubsets(conceptId, conceptNamespaceId);
                DTSResponse res = new DTSResponse();
                res.setSerializer(req.getSerializer());
                res.setValue(subsets);
                response = res.toXML();
            }
            else if(requestType.equals("export")) {
               int subsetId = ((Integer)req.getParameter("subsetId")).intValue();
               int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
               Long reqId = (Long)req.getParameter("requestId");
               // The session is keyed by the request id, and endSession runs in finally, so the
               // session is ended with that id even when exportSubset throws.
               QuerySession session = startSession(reqId);
               try {
                   boolean success = getSubsetDb().exportSubset(uname, subsetId, namespaceId, session, (DTSPermission)perm);
                   DTSResponse res = new DTSResponse();
                   res.setSerializer(req.getSerializer());
                   res.setValue(new Boolean(success));
                   response = res.toXML();
               }
               finally {
                  endSession(reqId);
               }  
            }
            else if(requestType.equals("update")) {
               SubsetUpdate update = (SubsetUpdate)req.getParameter("subsetUpdate");
               boolean success = getSubsetDb().updateSubset(uname, update, (DTSPermission)perm);
               DTSResponse res = new DTSResponse();
               res.setSerializer(req.getSerializer());
               res.setValue(new Boolean(success));
               response = res.toXML();
            }
            // The null check is needed because an unmatched request type leaves response null.
            if(response != null) {
                Categories.dataServer().debug("Request ["+requestType+"] result size "+response.length()+" bytes");
            }
        }
        catch(SQLException e) {
          // Only connection-level SQL errors leave this method: the server is marked invalid and
          // BadConnectionException is thrown. Every other exception caught here is marshalled into
          // the returned string instead.
          if(DbConnExceptionVerifier.getInstance().isBadConnectionException(e)) {
            setValidConnection(false);
            throw new BadConnectionException(e);
          }
          else {
            response = errorMarshaller().marshal(e);
          }
        }
        catch(TransformerException e) {
            response = errorMarshaller().marshal(e);
        }
        catch(DTSValidationException e) {
            response = errorMarshaller().marshal(e);
        }
        catch(PermissionException e) {
            response = errorMarshaller().marshal(e);
        }
        catch(IOException e) {
            response = errorMarshaller().marshal(e);
        }
        catch(XMLException e) {
            response = errorMarshaller().marshal(e);
        }
        return response;
        
    }
       
    
    /**
     * Catalog of DTD locations, filled by setDtd and consulted when the fetchConcepts descriptor
     * is parsed.
     */
    private RedirEntityRes entityResolver = new RedirEntityRes();
    
    /**
     * Registers with the superclass first, then adds the same URI, class and name to
     * entityResolver, so any DTD set up through this method can also be resolved during the
     * descriptor parse.
     */
    public void setDtd(Class dtdClass, String uri, String name) throws Exception {
        super.setDtd(dtdClass, uri, name);
        entityResolver.addToCatalog(uri, dtdClass, name);
    }
  

}
