package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.Kind;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles roleType elements (and roleTypes lists): name, id, code and namespace id, and
 * optionally two kind children, the domain kind and the range kind.
 */
public class RoleTypeHandler extends DTSSaxHandler {
	static final String HANDLER_NAME = "roleType";
	static final String NAMES = "roleTypes";

	public RoleTypeHandler() {
		handlerName = HANDLER_NAME;
		resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd",
							com.eltelor.dts.dtd.common.DTD.class, "roletype.dtd");
		resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd",
							com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
	}

	public void startElement(String uri, String localName,
								   String qName, Attributes attributes) throws SAXException {
		if (localName.equals(HANDLER_NAME)) {
			dtsObjectEntry = new DTSObjectEntry();
			stack.push(new SaxEntry(localName, dtsObjectEntry, START));
			processSelf(uri, localName, qName, attributes);
		} else if (localName.equals(NAMES)) {
			stack.push(new SaxEntry(localName, null, START));
		} else {
			delegateEvent(uri, localName, qName, attributes);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals(NAMES)) {
			endElements(NAMES, new DTSRoleType[0]);
		} else if (localName.equals(HANDLER_NAME)) {
			// kind children lie above the roleType entry, the range kind on top
			Kind[] kinds = new Kind[2];
			int n = 0;
			while (((SaxEntry) stack.peek()).name.equals(KindHandler.HANDLER_NAME)) {
				KindHandler.DTSKindEntry k = (KindHandler.DTSKindEntry) ((SaxEntry) stack.pop()).value;
				kinds[n++] = new Kind(k.name, k.id, k.code, k.namespaceId, Boolean.valueOf(k.reference).booleanValue());
			}
			SaxEntry entry = (SaxEntry) stack.peek();
			DTSObjectEntry e = (DTSObjectEntry) entry.value;
			DTSRoleType roleType = new DTSRoleType(e.name, e.id, e.code, e.namespaceId);
			if (n == 2) {
				roleType.setDomainKind(kinds[1]);
				roleType.setRangeKind(kinds[0]);
			}
			entry.value = roleType;
			entry.mode = END;
			targetObject = roleType;
		} else if (DTSHandlerFactory.getHandler(localName) != null) {
			DTSHandlerFactory.getHandler(localName).endElement(uri, localName, qName);
		}
	}

	/**
	 * @return the role types of a result document: none for a null result, one for a
	 *         single roleType
	 */
	public static DTSRoleType[] getRoleTypes(String xml) throws XMLException {
		Object o = getObject(xml, HANDLER_NAME);
		if (o == null)
			return new DTSRoleType[0];
		if (o instanceof DTSRoleType)
			return new DTSRoleType[] {(DTSRoleType) o};
		return (DTSRoleType[]) o;
	}
}
