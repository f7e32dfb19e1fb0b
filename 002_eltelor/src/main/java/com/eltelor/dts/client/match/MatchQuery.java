package com.eltelor.dts.client.match;

import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.xml.RedirEntityRes;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.dtd.DTD;
import com.eltelor.dts.transfer.OntylogConceptHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Searches the silos (indexed term lists) of the match engine for concepts whose terms match a
 * free text, through the query server com.eltelor.dts.server.MatchServer (protocol DTS:004,
 * the requests of the older client com.eltelor.dts.client.MatchServer). Without an attribute set
 * descriptor in the options, MatchQuery asks for no attributes, as the older client does with a
 * null descriptor, and the server answers with the name, id and code of each concept found; with
 * one, the server writes the concepts as the concept servers do, with the attributes it names.
 */
public class MatchQuery extends BasicQuery {
	/** the match server's request, of the older client's form, with no attributes asked for */
	private static final String NO_ATTRIBUTES =
		"<attributeSetDescriptor><roleSet></roleSet><propertySet></propertySet></attributeSetDescriptor>";

	private ServerConnection srvr;
	private boolean validating;
	/** all results of the match server name result.dtd, whatever the path before it */
	private RedirEntityRes resolver = new RedirEntityRes(DTD.RESULT, DTD.class, DTD.RESULT);

	private MatchQuery(ServerConnection srvr, boolean isValidating) {
		this.srvr = srvr;
		this.validating = isValidating;
	}

	protected ServerConnection getServerConnection() {
		return srvr;
	}

	/**
	 * @param sc the connection to the server
	 * @return a validating MatchQuery
	 * @exception IllegalArgumentException if sc is null
	 */
	public static MatchQuery createInstance(ServerConnection sc) {
		return createInstance(sc, true);
	}

	public static MatchQuery createInstance(ServerConnection sc, boolean isValidating) {
		if (sc == null) {
			throw new IllegalArgumentException("MatchQuery.createInstance() called with null argument");
		}
		MatchQuery query = new MatchQuery(sc, isValidating);
		query.setVersion("DTS:004");
		return query;
	}

	/**
	 * @return all silos of the server
	 */
	public Silo[] getAllSilos() throws DTSException {
		NodeList sets = siloSets().getDocumentElement().getChildNodes();
		List silos = new ArrayList();
		for (int i = 0; i < sets.getLength(); i++) {
			NodeList node = sets.item(i).getChildNodes();
			// silo id -1 marks an empty silo set
			if (!node.item(1).getFirstChild().getNodeValue().equals("-1")) {
				silos.add(new Silo(node.item(0).getFirstChild().getNodeValue()));
			}
		}
		return (Silo[]) silos.toArray(new Silo[0]);
	}

	/**
	 * @return silo id (String) to silo name; empty if the silos cannot be read (the error is
	 * logged)
	 */
	public HashMap getIdMap() {
		return siloMap(1, 0);
	}

	/**
	 * @return silo name to silo id (String); empty if the silos cannot be read (the error is
	 * logged)
	 */
	public HashMap getNameMap() {
		return siloMap(0, 1);
	}

	/**
	 * Finds the concepts whose terms in the silo of the options match the pattern.
	 * @param pattern free text; "word*" matches words starting with "word"
	 * @param options silo, match type, limit and flags
	 * @return the concepts found (name, id and code, and the attributes of the options'
	 * descriptor), ordered by name
	 * @exception DTSException if the search fails, for example in a silo that does not exist
	 */
	public OntylogConcept[] findConceptsWithSiloMatching(String pattern, MatchOptions options)
		throws DTSException {
		ConceptAttributeSetDescriptor asd = options.getAttributeSetDescriptor();
		String query = XML.createProlog("matchSearch", DTD.MATCH, false)
			+ XML.asStartTag("matchSearch")
			+ XML.asStartTag("pattern") + XML.asCdata(pattern) + XML.asEndTag("pattern")
			+ XML.asStartTag("searchParams") + XML.asCdata(options.toString()) + XML.asEndTag("searchParams")
			+ (asd == null ? NO_ATTRIBUTES : ConceptAttributeSetDescriptor.asXML(asd))
			+ XML.asEndTag("matchSearch");
		if (asd != null) {
			try {
				return OntylogConceptHandler.getOntylogConcepts(send(query));
			} catch (XMLException e) {
				throw new DTSException("Invalid result: " + e.getMessage(), e);
			}
		}
		Element root = execute(query).getDocumentElement();
		List concepts = new ArrayList();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) concepts.add(createConcept((Element) n));
		}
		return (OntylogConcept[]) concepts.toArray(new OntylogConcept[0]);
	}

	/**
	 * Searches a silo: each concept found, with its name as the preferred term. The match
	 * server does not tell which item of the concept matched (getMatchItem is null).
	 */
	public Match[] searchSilo(String pattern, MatchOptions options) throws DTSException {
		OntylogConcept[] concepts = findConceptsWithSiloMatching(pattern, options);
		Match[] matches = new Match[concepts.length];
		for (int i = 0; i < concepts.length; i++) {
			matches[i] = new Match(concepts[i].getName(), concepts[i], null);
		}
		return matches;
	}

	/**
	 * Executes a silo sets query.
	 */
	Document siloSets() throws DTSException {
		return execute(XML.createProlog("siloSets", DTD.MATCH, false) + XML.asEmptyTag("siloSets"));
	}

	private Document execute(String query) throws DTSException {
		String result = send(query);
		try {
			return XML.parse(result, resolver, validating);
		} catch (XMLException e) {
			throw new DTSException("Invalid result: " + e.getMessage(), e);
		}
	}

	/** @return the server's answer to the query */
	private String send(String query) throws DTSException {
		try {
			return executeQueryNoParse(query);
		} catch (EltelorException e) {
			throw new DTSException(e.getMessage(), e);
		}
	}

	/**
	 * Reads the silo set into a map; each silo_set holds the name in its first child and the id
	 * in its second.
	 */
	private HashMap siloMap(int key, int value) {
		HashMap map = new HashMap();
		try {
			NodeList sets = siloSets().getDocumentElement().getChildNodes();
			for (int i = 0; i < sets.getLength(); i++) {
				NodeList node = sets.item(i).getChildNodes();
				map.put(node.item(key).getFirstChild().getNodeValue(), node.item(value).getFirstChild().getNodeValue());
			}
		} catch (DTSException dte) {
			Categories.dataClient().error("Couldn't load silo set");
			Categories.dataClient().error(dte.toString());
		}
		return map;
	}

	/**
	 * A concept of the match server's result: its name, id and code.
	 */
	private static OntylogConcept createConcept(Element e) {
		String name = null, code = null;
		int id = -1;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			String tag = n.getNodeName();
			if (tag.equals("name")) name = n.getTextContent();
			else if (tag.equals("id")) id = Integer.parseInt(n.getTextContent().trim());
			else if (tag.equals("code")) code = n.getTextContent();
		}
		return new OntylogConcept(name, id, code, -1);
	}
}
