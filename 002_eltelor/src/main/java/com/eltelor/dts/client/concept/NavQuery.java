package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.common.ConAttribSetTransferObject;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.NavContextTransferObject;
import com.eltelor.dts.transfer.NavContextHandler;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;
import com.eltelor.dts.util.DTSXMLFactory;

import java.io.IOException;

import javax.xml.transform.TransformerException;

/**
 * Navigation of the concept hierarchy: the root concepts of a namespace, and the children or
 * parents of a concept, by the hierarchy or by an association type, in a namespace or in a subset.
 */
public class NavQuery extends BaseConceptQuery {
	private static final String NAV_DTD = "http://eltelor.com/dtd/dts/query/nav.dtd";

	private ServerConnection srvr;

	private NavQuery(ServerConnection sc, boolean isValidating) {
		super(sc, isValidating);
		srvr = sc;
	}

	protected ServerConnection getServerConnection() {
		return srvr;
	}

	/**
	 * @param sc ServerConnection to use for communication with the server
	 * @return a validating NavQuery
	 * @throws IllegalArgumentException if sc is null
	 */
	public static NavQuery createInstance(ServerConnection sc) throws IllegalArgumentException {
		return createInstance(sc, true);
	}

	/**
	 * @param sc ServerConnection to use for communication with the server
	 * @param isValidating false for a non-validating parser of the results
	 * @return a NavQuery
	 * @throws IllegalArgumentException if sc is null
	 */
	public static NavQuery createInstance(ServerConnection sc, boolean isValidating)
		throws IllegalArgumentException {
		if (sc == null) {
			throw new IllegalArgumentException("NavQuery.createInstance() called with null argument");
		}
		NavQuery newQuery = new NavQuery(sc, isValidating);
		newQuery.setVersion("DTS:006");
		return newQuery;
	}

	/**
	 * Returns the concepts of the namespace that have no superconcept, with the attributes asd
	 * asks for; a root has children if asd asks for hasSubs and it has subconcepts.
	 */
	public ConceptChild[] getConceptChildRoots(ConceptAttributeSetDescriptor asd, int namespaceId)
		throws DTSException {
		String query = XML.createProlog("getRootConcepts", NAV_DTD, false)
			+ "<getRootConcepts namespaceId='" + namespaceId + "'>"
			+ ConceptAttributeSetDescriptor.asXML(asd) + "</getRootConcepts>";
		OntylogConcept[] roots = getConcepts(query);
		ConceptChild[] children = new ConceptChild[roots.length];
		for (int i = 0; i < roots.length; i++) {
			OntylogConcept c = roots[i];
			children[i] = new ConceptChild(c.getName(), c.getId(), c.getCode(), c.getNamespaceId(),
				c.getFetchedHasSubs());
			copyAttributes(c, children[i]);
		}
		return children;
	}

	public NavChildContext getNavChildContext(DTSConcept concept, ConceptAttributeSetDescriptor asd)
		throws DTSException {
		return (NavChildContext) getNavContext("CHILD", concept, null, asd);
	}

	/**
	 * The children by an association type: the concepts with such an association to the concept.
	 */
	public NavChildContext getNavChildContext(DTSConcept concept, ConceptAttributeSetDescriptor asd,
		AssociationType assocType) throws DTSException {
		if (assocType == null)
			throw new DTSException(new IllegalArgumentException("AssociationType assocType argument is null."));
		return (NavChildContext) getNavContext("CHILD", concept, assocType, asd);
	}

	public NavParentContext getNavParentContext(DTSConcept concept, ConceptAttributeSetDescriptor asd)
		throws DTSException {
		return (NavParentContext) getNavContext("PARENT", concept, null, asd);
	}

	/**
	 * The parents by an association type: the concepts the concept has such an association to.
	 */
	public NavParentContext getNavParentContext(DTSConcept concept, ConceptAttributeSetDescriptor asd,
		AssociationType assocType) throws DTSException {
		if (assocType == null)
			throw new DTSException(new IllegalArgumentException("AssociationType assocType argument is null."));
		return (NavParentContext) getNavContext("PARENT", concept, assocType, asd);
	}

	/**
	 * The children of the concept that are in the subset, of the namespace.
	 */
	public NavChildContext getSubsetNavChildContext(OntylogConcept concept, int subsetId,
		Namespace namespace, ConceptAttributeSetDescriptor asd) throws DTSException {
		NavContextTransferObject context = getSubsetNavContext("getSubsetNavChildContext", concept,
			subsetId, namespace, asd);
		DTSTransferObject[] items = context.getChildren();
		ConceptChild[] children = new ConceptChild[items.length];
		for (int i = 0; i < items.length; i++) {
			NavContextTransferObject item = (NavContextTransferObject) items[i];
			children[i] = new ConceptChild(item.getName(), item.getId(), item.getCode(),
				item.getNamespaceId(), item.getHasSubs());
		}
		return new NavChildContext(new OntylogConcept(context.getName(), context.getId(),
			context.getCode(), context.getNamespaceId()), children);
	}

	/**
	 * The parents of the concept that are in the subset, of the namespace.
	 */
	public NavParentContext getSubsetNavParentContext(OntylogConcept concept, int subsetId,
		Namespace namespace, ConceptAttributeSetDescriptor asd) throws DTSException {
		NavContextTransferObject context = getSubsetNavContext("getSubsetNavParentContext", concept,
			subsetId, namespace, asd);
		DTSTransferObject[] items = context.getParent();
		ConceptParent[] parents = new ConceptParent[items.length];
		for (int i = 0; i < items.length; i++) {
			NavContextTransferObject item = (NavContextTransferObject) items[i];
			parents[i] = new ConceptParent(item.getName(), item.getId(), item.getCode(),
				item.getNamespaceId(), item.getHasSups());
		}
		return new NavParentContext(new OntylogConcept(context.getName(), context.getId(),
			context.getCode(), context.getNamespaceId()), parents);
	}

	/**
	 * mode: CHILD or PARENT. With an association type the request's second element names it.
	 */
	private Object getNavContext(String mode, DTSConcept concept, AssociationType assocType,
		ConceptAttributeSetDescriptor asd) throws DTSException {
		if (concept == null)
			throw new DTSException(new IllegalArgumentException("DTSConcept concept argument is null."));
		StringBuffer buff = new StringBuffer();
		buff.append(XML.createProlog("getNavContext", NAV_DTD, false));
		buff.append("<getNavContext mode='" + mode + "' target='"
			+ (assocType == null ? "CONCEPT" : "ASSOCIATION") + "'>");
		buff.append(DTSXMLFactory.createConceptParamXML("id", String.valueOf(concept.getId()),
			concept.getNamespaceId()));
		if (assocType != null)
			buff.append(DTSXMLFactory.createConceptParamXML("id", String.valueOf(assocType.getId()),
				assocType.getNamespaceId()));
		buff.append(ConceptAttributeSetDescriptor.asXML(asd));
		buff.append("</getNavContext>");
		try {
			return NavContextHandler.getObject(executeQueryNoParse(buff.toString()));
		} catch (XMLException ex) {
			throw new DTSException("Unable to create the navigation context from XML result document.", ex);
		} catch (EltelorException ex) {
			throw new DTSException("Error executing XML query.", ex);
		}
	}

	private NavContextTransferObject getSubsetNavContext(String requestType, OntylogConcept concept,
		int subsetId, Namespace namespace, ConceptAttributeSetDescriptor asd) throws DTSException {
		DTSRequest request = new DTSRequest();
		request.setRequestType(requestType);
		request.setParameter("subsetId", new Integer(subsetId));
		request.setParameter("namespaceId", new Integer(namespace.getId()));
		request.setParameter("concept", new DTSTransferObject(concept.getId(), concept.getCode(),
			concept.getName(), concept.getNamespaceId()));
		request.setParameter("conAttribSetTransferObject", new ConAttribSetTransferObject(asd.getName()));
		try {
			return (NavContextTransferObject) DTSResponse.getResponse(executeQuery(request.toXML())).getValue();
		} catch (IOException ex) {
			throw new DTSException("Error open/close request.", ex);
		} catch (TransformerException ex) {
			throw new DTSException("Error building request.", ex);
		} catch (EltelorException ex) {
			throw new DTSException("Error executing XML query.", ex);
		}
	}

	/**
	 * Gives a root, child or parent the attributes fetched of the concept it stands for.
	 */
	public static void copyAttributes(OntylogConcept from, OntylogConcept to) {
		to.setProperties(from.getFetchedProperties());
		for (int i = 0; i < from.getFetchedSynonyms().length; i++)
			to.addSynonym(from.getFetchedSynonyms()[i]);
		for (int i = 0; i < from.getFetchedConceptAssociations().length; i++)
			to.addConceptAssociation(from.getFetchedConceptAssociations()[i]);
		for (int i = 0; i < from.getFetchedInverseConceptAssociations().length; i++)
			to.addInverseConceptAssociation(from.getFetchedInverseConceptAssociations()[i]);
		for (int i = 0; i < from.getFetchedRoles().length; i++)
			to.addRole(from.getFetchedRoles()[i]);
		for (int i = 0; i < from.getFetchedInverseRoles().length; i++)
			to.addInverseRole(from.getFetchedInverseRoles()[i]);
		to.setFetchedSuperconcepts(from.getFetchedSuperconcepts());
		to.setFetchedSubconcepts(from.getFetchedSubconcepts());
		to.setFetchedHasSubs(from.getFetchedHasSubs());
		to.setFetchedHasSups(from.getFetchedHasSups());
		to.setFetchedPrimitive(from.getFetchedPrimitive());
		to.setFetchedKind(from.getFetchedKind());
		for (int i = 0; i < from.getFetchedDefiningConcepts().length; i++)
			to.addDefiningConcept(from.getFetchedDefiningConcepts()[i]);
		for (int i = 0; i < from.getFetchedDefiningRoles().length; i++)
			to.addDefiningRole(from.getFetchedDefiningRoles()[i]);
	}
}
