/*
 * Serves Ontylog thesaurus concept edits, role groups included, over an OntylogExtConceptDb. init
 * registers the thesaurus concept query DTD and the common concept DTD after the superclass setup.
 * initDbs builds the db object, and OntylogExtConceptDb() returns it cast or throws the recorded
 * init error. The addConcept, deleteConcept and updateConcept entry points call the inherited
 * processRequest, and handleRequest dispatches those same three tag names to the db while leaving
 * other tags to the superclass. processDTSRequest separately decodes DTS-format requests for
 * primitive flags, defining concepts, defining roles and role groups, and returns an XML reply or
 * marshalled error text.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.BadConnectionException;
import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.OntylogExtConceptDb;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DTS application object for Ontylog thesaurus concepts with role groups.
 */
public class OntylogExtConceptServer extends DTSConceptServer
{
	public void init()
	{
		// Exceptions from super.init or the DTD setup are logged, not rethrown, and a failed
		// super.init skips both DTD registrations.
		try
		{
			super.init();
			// Each ternary loads its DTD class on first use and caches it in the matching static
			// field.
			setDtd(queryDtdClass == null ? queryDtdClass = loadClass("com.eltelor.dts.dtd.query.DTD") : queryDtdClass,
				"http://eltelor.com/dtd/dts/query/thesaurusconcept.dtd",
				"thesaurusconcept.dtd");
			setDtd(commonDtdClass == null ? commonDtdClass = loadClass("com.eltelor.dts.dtd.common.DTD") : commonDtdClass,
				"http://eltelor.com/dtd/dts/common/dtsconcept.dtd",
				"dtsconcept.dtd");
		}
		catch (SQLException e)
			{ log("failed to assoicate db", e); }
		catch (Exception e)
			{ log("failed to init application object", e); }
	}

	protected BasicDb db() throws SQLException
	{
		// db is null after a failed initDbs, so the recorded exception is thrown instead of
		// returning null.
		if (db == null)
			throw dbInitException();
		return db;
	}

	protected OntylogExtConceptDb OntylogExtConceptDb() throws SQLException
	{
		if (db == null)
			throw dbInitException();
		// The method is named after the type it returns. The cast holds because initDbs here only
		// assigns an OntylogExtConceptDb.
		return (OntylogExtConceptDb)db;
	}

	protected void initDbs(Connection con)
	{
		// On failure db is not assigned, and the exception is stored for later db calls to throw.
		try
			{ db = new OntylogExtConceptDb(con); }
		catch (SQLException e)
			{ setDbInitException(e); }
	}

	public String addConcept(Document d, Permissions permissions)
	{
		// The cast requires DTSPermission objects; any other Permissions type throws
		// ClassCastException.
		return processRequest(d, (DTSPermission)permissions);
	}

	public String deleteConcept(Document d, Permissions permissions)
	{
		return processRequest(d, (DTSPermission)permissions);
	}

	public String updateConcept(Document d, Permissions permissions)
	{
		return processRequest(d, (DTSPermission)permissions);
	}
	protected String handleRequest(String tagName, Element requestElement, DTSPermission permission) throws Exception
	{
                String result = "";

                // Only these three tag names are handled here; any other tag goes to
                // super.handleRequest.
                if (tagName.equals("addConcept"))
                        result = OntylogExtConceptDb().addConcept(requestElement, permission);
                else if (tagName.equals("deleteConcept"))
                        result = OntylogExtConceptDb().deleteConcept(requestElement, permission);
                else if (tagName.equals("updateConcept"))
                        result = OntylogExtConceptDb().updateConcept(requestElement, permission);
                else
	                result = super.handleRequest(tagName,requestElement,permission);

             	return result;
	}

	/**
	 * Process XML requests in the DTS request format that
	 * change primitive flags, defining concepts, defining
	 * roles and role groups.
	 * @param doc the XML document for the request.
	 * @param perm the permissions object for this request.
	 * @return the XML document for the response, or null if
	 * the request type is not one of these.
	 */
	public String processDTSRequest(Document doc, Permissions perm)
	{
	    // response stays null when the request type matches none of the branches, which is the
	    // documented sign that this method does not take the request.
	    DTSRequest req = null;
		String response = null;
		try 
		{
			// Parsing sits inside the try, so any of the caught checked exceptions it throws comes
			// back as marshalled error text.
			req = DTSRequest.getRequest(doc);
		    String rt = req.getRequestType();

			if( rt.equals("updatePrimitive"))
			{
				// Every parameter a branch reads is required. A missing one makes intValue or
				// booleanValue throw NullPointerException, which none of the catch blocks handles,
				// so it leaves this method.
				int conceptId = ((Integer)req.getParameter("conceptId")).intValue();
				int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
				boolean primitive = ((Boolean)req.getParameter("primitive")).booleanValue();

				boolean result = OntylogExtConceptDb().updatePrimitive(conceptId,namespaceId,primitive, perm);
				// Each branch builds its reply with the request's own serializer.
				DTSResponse dtsResponse = new DTSResponse();
				dtsResponse.setSerializer(req.getSerializer());
				dtsResponse.setValue(new Boolean(result));
				response = dtsResponse.toXML();
			}
			else if( rt.equals("addDefiningConcept") || rt.equals("deleteDefiningConcept"))
			{
				int conceptId = ((Integer)req.getParameter("conceptId")).intValue();
				int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
				// The definingConceptId and definingNamespaceId parameters fill the parentId pair,
				// and the add and delete variants take the same six arguments.
				int parentId = ((Integer)req.getParameter("definingConceptId")).intValue();
				int parentNamespaceId = ((Integer)req.getParameter("definingNamespaceId")).intValue();
				boolean result = false;

				if( rt.equals("addDefiningConcept"))
					result = OntylogExtConceptDb().addDefiningConcept(conceptId,namespaceId,parentId,parentNamespaceId, perm);
				else
					result = OntylogExtConceptDb().deleteDefiningConcept(conceptId,namespaceId,parentId,parentNamespaceId, perm);

				DTSResponse dtsResponse = new DTSResponse();
				dtsResponse.setSerializer(req.getSerializer());
				dtsResponse.setValue(new Boolean(result));
				response = dtsResponse.toXML();
			}
			else if( rt.equals("addDefiningRole") || rt.equals("deleteDefiningRole"))
			{
				int conceptId = ((Integer)req.getParameter("conceptId")).intValue();
				int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
				int roleId = ((Integer)req.getParameter("roleId")).intValue();
				int roleNamespaceId = ((Integer)req.getParameter("roleNamespaceId")).intValue();
				int valueConceptId = ((Integer)req.getParameter("valueConceptId")).intValue();
				int valueConceptNamespaceId = ((Integer)req.getParameter("valueConceptNamespaceId")).intValue();
				// Both add and delete identify the role by all eight values, modifierId and
				// roleGroup included.
				int modifierId = ((Integer)req.getParameter("modifierId")).intValue();
				int roleGroup = ((Integer)req.getParameter("roleGroup")).intValue();
				boolean result = false;

				if( rt.equals("addDefiningRole"))
					result = OntylogExtConceptDb().addDefiningRole(conceptId,namespaceId,roleId,roleNamespaceId,valueConceptId,valueConceptNamespaceId,
				                          modifierId,roleGroup,perm);
				else
					result = OntylogExtConceptDb().deleteDefiningRole(conceptId,namespaceId,roleId,roleNamespaceId,valueConceptId,valueConceptNamespaceId,
				                          modifierId,roleGroup,perm);

				DTSResponse dtsResponse = new DTSResponse();
				dtsResponse.setSerializer(req.getSerializer());
				dtsResponse.setValue(new Boolean(result));
				response = dtsResponse.toXML();
			}
			else if( rt.equals("updateDefiningConcept"))
			{
				int conceptId = ((Integer)req.getParameter("conceptId")).intValue();
				int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
				// The deleteDefining pair goes to updateDefiningConcept as parentId and
				// parentNamespaceId, and the addDefining pair goes as childId and
				// childNamespaceId, in that order.
				int parentId = ((Integer)req.getParameter("deleteDefiningConceptId")).intValue();
				int parentNamespaceId = ((Integer)req.getParameter("deleteDefiningNamespaceId")).intValue();
				int childId = ((Integer)req.getParameter("addDefiningConceptId")).intValue();
				int childNamespaceId = ((Integer)req.getParameter("addDefiningNamespaceId")).intValue();

				boolean result = OntylogExtConceptDb().updateDefiningConcept(conceptId,namespaceId,parentId,parentNamespaceId,childId,childNamespaceId,perm);

				DTSResponse dtsResponse = new DTSResponse();
				dtsResponse.setSerializer(req.getSerializer());
				dtsResponse.setValue(new Boolean(result));
				response = dtsResponse.toXML();
			}
			else if( rt.equals("updateDefiningRole"))
			{
				int conceptId = ((Integer)req.getParameter("conceptId")).intValue();
				int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
				// The delete set names the existing role and the add set names its replacement;
				// they are passed to updateDefiningRole as two blocks of six, delete first.
				int deleteRoleId = ((Integer)req.getParameter("deleteRoleId")).intValue();
				int deleteRoleNamespaceId = ((Integer)req.getParameter("deleteRoleNamespaceId")).intValue();
				int deleteValueConceptId = ((Integer)req.getParameter("deleteValueConceptId")).intValue();
				int deleteValueConceptNamespaceId = ((Integer)req.getParameter("deleteValueConceptNamespaceId")).intValue();
				int deleteModifierId = ((Integer)req.getParameter("deleteModifierId")).intValue();
				int deleteRoleGroup = ((Integer)req.getParameter("deleteRoleGroup")).intValue();

				int addRoleId = ((Integer)req.getParameter("addRoleId")).intValue();
				int addRoleNamespaceId = ((Integer)req.getParameter("addRoleNamespaceId")).intValue();
				int addValueConceptId = ((Integer)req.getParameter("addValueConceptId")).intValue();
				int addValueConceptNamespaceId = ((Integer)req.getParameter("addValueConceptNamespaceId")).intValue();
				int addModifierId = ((Integer)req.getParameter("addModifierId")).intValue();
				int addRoleGroup = ((Integer)req.getParameter("addRoleGroup")).intValue();
				boolean result = false;

				result = OntylogExtConceptDb().updateDefiningRole(conceptId,namespaceId,deleteRoleId,deleteRoleNamespaceId,deleteValueConceptId,
				                                                  deleteValueConceptNamespaceId,deleteModifierId,deleteRoleGroup,
				                                                  addRoleId,addRoleNamespaceId,addValueConceptId,
				                                                  addValueConceptNamespaceId, addModifierId, addRoleGroup,perm);
				DTSResponse dtsResponse = new DTSResponse();
				dtsResponse.setSerializer(req.getSerializer());
				dtsResponse.setValue(new Boolean(result));
				response = dtsResponse.toXML();
			}
			else if( rt.equals("createRoleGroup"))
			{
				int conceptId = ((Integer)req.getParameter("conceptId")).intValue();
				int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
				// roles is an untyped ArrayList handed to the db unchanged.
				ArrayList roles = (ArrayList)req.getParameter("roles");

				int result = OntylogExtConceptDb().createRoleGroup(conceptId,namespaceId,roles,perm);

				DTSResponse dtsResponse = new DTSResponse();
				dtsResponse.setSerializer(req.getSerializer());
				// Unlike the other branches, this reply carries the Integer returned by
				// createRoleGroup rather than a Boolean.
				dtsResponse.setValue(new Integer(result));
				response = dtsResponse.toXML();
			}
			else if( rt.equals("ungroupRoleGroup"))
			{
				int conceptId = ((Integer)req.getParameter("conceptId")).intValue();
				int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
				int roleGroupNum = ((Integer)req.getParameter("roleGroupNum")).intValue();

				boolean result = OntylogExtConceptDb().ungroupRoleGroup(conceptId,namespaceId,roleGroupNum,perm);

				DTSResponse dtsResponse = new DTSResponse();
				dtsResponse.setSerializer(req.getSerializer());
				dtsResponse.setValue(new Boolean(result));
				response = dtsResponse.toXML();
			}
        }
        catch (SQLException e)
        {
            // Connection-level failures mark the connection invalid and are rethrown as
            // BadConnectionException. Other SQL errors become marshalled error text.
            if (DbConnExceptionVerifier.getInstance().isBadConnectionException(e))
            {
                setValidConnection(false);
                throw new BadConnectionException(e);
            }
            else
                response = errorMarshaller().marshal(e);
        }
        catch (DTSValidationException e)
        {
            response = errorMarshaller().marshal(e);
        }
        catch (TransformerException e)
        {
            response = errorMarshaller().marshal(e);
        }
        catch (IOException e)
        {
            response = errorMarshaller().marshal(e);
        }
        catch (XMLException e)
        {
            response = errorMarshaller().marshal(e);
        }
        catch (PermissionException e)
        {
        	// A PermissionException is rewrapped as a DTSValidationException carrying only its
        	// message, so the client gets a validation error rather than the permission exception
        	// itself.
        	response = errorMarshaller().marshal(new DTSValidationException(e.getMessage()));
        }
		
		return response;
	}

	static Class loadClass(String s)
	{
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			// This Error is not caught by init's catch of Exception.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

	/**
	 * Static caches shared by all instances, set on the first init.
	 */
	static Class queryDtdClass;
	static Class commonDtdClass;
}
