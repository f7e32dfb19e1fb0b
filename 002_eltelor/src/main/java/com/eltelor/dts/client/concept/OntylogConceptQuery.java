package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.client.common.DTSObject;
import com.eltelor.dts.client.events.KBTypeEvent;
import com.eltelor.dts.transfer.RoleTypeHandler;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

/**
 * Finds the concepts of Ontylog namespaces (as <code>OntylogConcept</code>), and reads and
 * changes their kinds and role types.
 */
public abstract class OntylogConceptQuery extends BaseConceptQuery
{
	private static final String DTD = "http://eltelor.com/dtd/dts/query/concept.dtd";

	OntylogConceptQuery(ServerConnection sc, boolean isValidating)
	{
		super(sc, isValidating);
	}

	public static OntylogConceptQuery createInstance(ServerConnection sc) throws IllegalArgumentException
	{
		return createInstance(sc, true);
	}

	public static OntylogConceptQuery createInstance(ServerConnection sc, boolean isValidating)
		throws IllegalArgumentException
	{
		if (sc == null)
			throw new IllegalArgumentException("OntylogConceptQuery.createInstance() called with null argument");
		OntylogConceptQuery newQuery = new OntylogConceptQueryImpl(sc, isValidating);
		newQuery.setVersion("DTS:015");
		return newQuery;
	}

	/** @return the kinds of all namespaces. */
	public Kind[] getAllKinds() throws DTSException
	{
		DTSRequest request = new DTSRequest();
		request.setRequestType("getAllKinds");
		return (Kind[]) getResponse(request).getValue();
	}

	/** @return the kinds of one namespace. */
	public Kind[] getKinds(int namespaceId) throws DTSException
	{
		DTSRequest request = new DTSRequest();
		request.setRequestType("getAllKinds");
		request.setParameter("namespaceId", new Integer(namespaceId));
		return (Kind[]) getResponse(request).getValue();
	}

	/** @return the role types of all namespaces. */
	public DTSRoleType[] getAllRoleTypes() throws DTSException
	{
		return fetchRoleTypes("ALL", "", -1);
	}

	/** @return the role types of one namespace. */
	public DTSRoleType[] getRoleTypes(int namespaceId) throws DTSException
	{
		return fetchRoleTypes("NAMESPACE", "", namespaceId);
	}

	public DTSRoleType findRoleTypeByName(String name, int namespaceId) throws DTSException
	{
		return first(fetchRoleTypes("NAME", name, namespaceId));
	}

	public DTSRoleType findRoleTypeById(int id, int namespaceId) throws DTSException
	{
		return first(fetchRoleTypes("ID", String.valueOf(id), namespaceId));
	}

	public DTSRoleType findRoleTypeByCode(String code, int namespaceId) throws DTSException
	{
		return first(fetchRoleTypes("CODE", code, namespaceId));
	}

	/**
	 * Adds a role type; id -1 and a null code let the server assign them.  The domain and
	 * range kinds must be set; right identity and parent role type may be.
	 * @return true if added.
	 */
	public boolean addRoleType(DTSRoleType roleType) throws DTSException
	{
		if (roleType == null)
			throw new DTSException(new IllegalArgumentException("DTSRoleType roleType argument is null."));
		DTSRequest request = roleTypeRequest("addRoleType", roleType);
		request.setParameter("id", new Integer(roleType.getId()));
		request.setParameter("code", roleType.getCode());
		boolean status = ((Boolean) getResponse(request).getValue()).booleanValue();
		if (status)
			fireKBTypeAction(new KBTypeEvent(this, null, roleType));
		return status;
	}

	/**
	 * Changes the name, kinds, right identity and parent of <code>oldRoleType</code> to those
	 * of <code>newRoleType</code>.
	 * @return true if updated.
	 */
	public boolean updateRoleType(DTSRoleType oldRoleType, DTSRoleType newRoleType) throws DTSException
	{
		if (oldRoleType == null || newRoleType == null)
			throw new DTSException(new IllegalArgumentException("DTSRoleType argument is null."));
		DTSRequest request = roleTypeRequest("updateRoleType", newRoleType);
		request.setParameter("id", new Integer(oldRoleType.getId()));
		request.setParameter("namespaceId", new Integer(oldRoleType.getNamespaceId()));
		boolean status = ((Boolean) getResponse(request).getValue()).booleanValue();
		if (status)
			fireKBTypeAction(new KBTypeEvent(this, oldRoleType, newRoleType));
		return status;
	}

	/**
	 * Deletes a role type.
	 * @param removeReferencesInRoleTypes whether role types that name it as right identity
	 *        or parent lose that reference; if false, such references keep the delete from happening.
	 * @return true if deleted.
	 */
	public boolean deleteRoleType(DTSRoleType roleType, boolean removeReferencesInRoleTypes) throws DTSException
	{
		if (roleType == null)
			throw new DTSException(new IllegalArgumentException("DTSRoleType roleType argument is null."));
		DTSRequest request = idRequest("deleteRoleType", roleType);
		request.setParameter("removeReferencesInRoleTypes", Boolean.valueOf(removeReferencesInRoleTypes));
		boolean status = ((Boolean) getResponse(request).getValue()).booleanValue();
		if (status)
			fireKBTypeAction(new KBTypeEvent(this, roleType, null));
		return status;
	}

	/** @return true if a concept definition or role uses the role type. */
	public boolean isRoleTypeUsed(DTSRoleType roleType) throws DTSException
	{
		if (roleType == null)
			throw new DTSException(new IllegalArgumentException("DTSRoleType roleType argument is null."));
		return ((Boolean) getResponse(idRequest("isRoleTypeUsed", roleType)).getValue()).booleanValue();
	}

	private static DTSRequest idRequest(String type, DTSRoleType roleType)
	{
		DTSRequest request = new DTSRequest();
		request.setRequestType(type);
		request.setParameter("id", new Integer(roleType.getId()));
		request.setParameter("namespaceId", new Integer(roleType.getNamespaceId()));
		return request;
	}

	/**
	 * Request with the name, namespace, kinds, right identity and parent of a role type.
	 */
	private static DTSRequest roleTypeRequest(String type, DTSRoleType rt)
	{
		DTSRequest request = new DTSRequest();
		request.setRequestType(type);
		request.setParameter("name", rt.getName());
		request.setParameter("namespaceId", new Integer(rt.getNamespaceId()));
		setItem(request, "domainKind", rt.getDomainKind());
		setItem(request, "rangeKind", rt.getRangeKind());
		setItem(request, "rightIdentity", rt.getRightIdentity());
		setItem(request, "parent", rt.getParentRoleType());
		return request;
	}

	/**
	 * Sets the parameters prefixId and prefixNamespaceId of the item, if there is one.
	 */
	private static void setItem(DTSRequest request, String prefix, DTSObject item)
	{
		if (item != null)
		{
			request.setParameter(prefix + "Id", new Integer(item.getId()));
			request.setParameter(prefix + "NamespaceId", new Integer(item.getNamespaceId()));
		}
	}

	private static DTSRoleType first(DTSRoleType[] types)
	{
		return types.length == 0 ? null : types[0];
	}

	/**
	 * Sends a fetchType request for role types.
	 * @param column ALL, NAMESPACE, NAME, ID or CODE
	 */
	private DTSRoleType[] fetchRoleTypes(String column, String value, int namespaceId) throws DTSException
	{
		if (value == null)
			throw new DTSException(new IllegalArgumentException("String argument is null."));
		String query = XML.createProlog("fetchType", DTD, false)
			+ "<fetchType type='roleType' column='" + column + "' value='" + XML.asValue(value)
			+ "' namespaceId='" + namespaceId + "'/>";
		try
		{
			return RoleTypeHandler.getRoleTypes(executeQueryNoParse(query));
		}
		catch (XMLException ex)
		{
			throw new DTSException("Unable to create role types from XML result document.", ex);
		}
		catch (EltelorException ex)
		{
			throw new DTSException("Error executing XML query.", ex);
		}
	}

	private DTSResponse getResponse(DTSRequest request) throws DTSException
	{
		try
		{
			return DTSResponse.getResponse(executeQuery(request.toXML()));
		}
		catch (Exception ex)
		{
			throw new DTSException("Error executing request.", ex);
		}
	}
}

final class OntylogConceptQueryImpl extends OntylogConceptQuery
{
	private ServerConnection srvr;

	OntylogConceptQueryImpl(ServerConnection sc, boolean isValidating)
	{
		super(sc, isValidating);
		srvr = sc;
	}

	protected ServerConnection getServerConnection()
	{
		return srvr;
	}
}
