/*
 * Serves Ontylog concept requests over a ConceptDb. init registers the concept query DTD after the
 * superclass setup, and initDbs builds the ConceptDb on a connection. db() and conceptDb() hand
 * that object out or throw the recorded init error. XML requests come in through fetchType to
 * processRequest, while DTS-format requests go through handleDTSRequest, which answers kind and
 * role-type requests itself and passes any other request type to the superclass. The query DTD
 * class is loaded once and cached in a static field shared by all instances.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.BadConnectionException;
import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.ConceptDb;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DTS application object for Ontylog concepts.
 */
public class OntylogConceptServer extends DTSConceptServer
{
	public void init()
	{
		// Any exception from super.init or the DTD setup is logged, not rethrown, and a failure in
		// super.init also skips the DTD registration. A NoClassDefFoundError from loadClass is an
		// Error, so it passes both catch blocks.
		try
		{
			super.init();
			// On the first call the ternary loads the DTD class and stores it in queryDtdClass;
			// later calls reuse the cached Class.
			setDtd(queryDtdClass == null ? queryDtdClass = loadClass("com.eltelor.dts.dtd.query.DTD") : queryDtdClass,
				"http://eltelor.com/dtd/dts/query/concept.dtd",
				"concept.dtd");
		}
		catch (SQLException e)
			{ log("failed to assoication db", e); }
		catch (Exception e)
			{ log("failed to init application object", e); }
	}

	protected BasicDb db() throws SQLException
	{
		// db is still null when initDbs failed, so callers get the exception from
		// dbInitException() rather than a null.
		if (db == null)
			throw dbInitException();
		return db;
	}

	protected ConceptDb conceptDb() throws SQLException
	{
		if (db == null)
			throw dbInitException();
		// The cast holds because initDbs here only ever assigns a ConceptDb.
		return (ConceptDb)db;
	}

	protected void initDbs(Connection con)
	{
		// If the ConceptDb constructor throws, db is not assigned and the exception is kept
		// through setDbInitException for db() and conceptDb() to report.
		try
			{ db = new ConceptDb(con); }
		catch (SQLException e)
			{ setDbInitException(e); }
	}

	public String fetchType(Document d, Permissions permissions)
	{
		// The permissions argument is not consulted.
		return processRequest(d);
	}

	private String processRequest(Document d)
	{
		// Any root tag other than fetchType leaves the result as the empty string.
		String result = "";
		Element requestElement = d.getDocumentElement();
		String tagName = requestElement.getTagName();
		try
		{
			if (tagName.equals("fetchType"))
				result = conceptDb().executeFetchType(requestElement);
		}
		catch (SQLException e)
		{
			// A connection-level failure marks the connection invalid and escapes as
			// BadConnectionException, which must be unchecked because processRequest declares no
			// exceptions. Other SQL errors and XML errors are returned as marshalled error text.
			if (DbConnExceptionVerifier.getInstance().isBadConnectionException(e))
			{
				setValidConnection(false);
				throw new BadConnectionException(e);
			}
			else
				result = errorMarshaller().marshal(e);
		}
		catch (XMLException e)
			{ result = errorMarshaller().marshal(e); }
		return result;
	}

	/**
	 * Handle DTS requests specific to Ontylog.  This
	 * method should be implemented by subclasses that
	 * wish to handle more requests.
	 * @param req the DTS request object.
	 * @param permission the permission for this request.
	 * @exception Exception if there is a problem.
	 */
	protected DTSResponse handleDTSRequest(DTSRequest req, DTSPermission permission) throws Exception
	{
		DTSResponse response = new DTSResponse();
		response.setSerializer(req.getSerializer());
		String rt = req.getRequestType();
		if ( rt.equals("getAllKinds"))
		{
			// -1 is passed to getAllKinds when the namespaceId parameter is absent.
			int namespaceId = -1;
			Object o = req.getParameter("namespaceId");
	        if( o != null)
	        	namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
			response.setValue(conceptDb().getAllKinds(namespaceId));
		}
		else if( rt.equals("addRoleType"))
		{
			ConceptDb.RoleTypeEntry re = new ConceptDb.RoleTypeEntry();
			re.setName((String)req.getParameter("name"));
			// Required numeric parameters are unboxed directly, so a missing one throws
			// NullPointerException out of this method.
			re.setId(((Integer)req.getParameter("id")).intValue());
			re.setCode((String)req.getParameter("code"));
			re.setNamespaceId(((Integer)req.getParameter("namespaceId")).intValue());
			re.setDomainKindId(((Integer)req.getParameter("domainKindId")).intValue());
			re.setDomainKindNamespaceId(((Integer)req.getParameter("domainKindNamespaceId")).intValue());
			re.setRangeKindId(((Integer)req.getParameter("rangeKindId")).intValue());
			re.setRangeKindNamespaceId(((Integer)req.getParameter("rangeKindNamespaceId")).intValue());
			// The right identity and the parent are optional, but when either id is present its
			// matching namespace parameter must be present too.
			Integer rightIdentityId = (Integer)req.getParameter("rightIdentityId");
			if( rightIdentityId != null)
			{
				re.setRightIdentityId(rightIdentityId.intValue());
				re.setRightIdentityNamespaceId(((Integer)req.getParameter("rightIdentityNamespaceId")).intValue());
			}
			Integer parentId = (Integer)req.getParameter("parentId");
			if( parentId != null)
			{
				re.setParentId(parentId.intValue());
				re.setParentNamespaceId(((Integer)req.getParameter("parentNamespaceId")).intValue());
			}
			boolean status = conceptDb().addRoleType(re,permission);
			response.setValue(new Boolean(status));
		}
		else if( rt.equals("updateRoleType"))
		{
			int id = ((Integer)req.getParameter("id")).intValue();
			int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
			ConceptDb.RoleTypeEntry re = new ConceptDb.RoleTypeEntry();
			re.setName((String)req.getParameter("name"));
			// Only the name is always set; the domain and range kinds, the right identity and the
			// parent are each changed only when their id parameter is present.
			Integer domainKindId = (Integer)req.getParameter("domainKindId");
			if( domainKindId != null)
			{
				re.setDomainKindId(domainKindId.intValue());
				re.setDomainKindNamespaceId(((Integer)req.getParameter("domainKindNamespaceId")).intValue());
			}
			Integer rangeKindId = (Integer)req.getParameter("rangeKindId");
			if( rangeKindId != null)
			{
				re.setRangeKindId(rangeKindId.intValue());
				re.setRangeKindNamespaceId(((Integer)req.getParameter("rangeKindNamespaceId")).intValue());
			}
			Integer rightIdentityId = (Integer)req.getParameter("rightIdentityId");
			if( rightIdentityId != null)
			{
				re.setRightIdentityId(rightIdentityId.intValue());
				re.setRightIdentityNamespaceId(((Integer)req.getParameter("rightIdentityNamespaceId")).intValue());
			}
			Integer parentId = (Integer)req.getParameter("parentId");
			if( parentId != null)
			{
				re.setParentId(parentId.intValue());
				re.setParentNamespaceId(((Integer)req.getParameter("parentNamespaceId")).intValue());
			}
			boolean status = conceptDb().updateRoleType(id,namespaceId,re,permission);
			response.setValue(new Boolean(status));
		}
		else if( rt.equals("deleteRoleType"))
		{
			int id = ((Integer)req.getParameter("id")).intValue();
			int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
			boolean removeReferencesInRoleTypes = ((Boolean)req.getParameter("removeReferencesInRoleTypes")).booleanValue();
			boolean status = conceptDb().deleteRoleType(id,namespaceId,removeReferencesInRoleTypes,permission);
			response.setValue(new Boolean(status));
		}
		else if( rt.equals("isRoleTypeUsed"))
		{
			int id = ((Integer)req.getParameter("id")).intValue();
			int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
			// The db method takes the namespace first and the id second, the reverse of the order
			// they are read in.
			boolean status = conceptDb().isRoleTypeUsed(namespaceId, id);
			response.setValue(new Boolean(status));
		}
		else if( rt.equals("fetchRightIdentityReferences"))
		{
			int id = ((Integer)req.getParameter("id")).intValue();
			int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
			response.setValue(conceptDb().fetchRightIdentityReferences(namespaceId,id));
		}
		else if( rt.equals("fetchParentReferences"))
		{
			int id = ((Integer)req.getParameter("id")).intValue();
			int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
			response.setValue(conceptDb().fetchParentReferences(namespaceId,id));
		}
		else
			response = super.handleDTSRequest(req,permission);
		return response;
	}

	static Class loadClass(String s)
	{
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			// Wrapping the failure in NoClassDefFoundError, with the original as its cause, turns
			// a missing class into an Error that init's catch blocks do not handle.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

	/**
	 * Static, so one cached Class is shared by every instance; it is null until the first init.
	 */
	static Class queryDtdClass;
}
