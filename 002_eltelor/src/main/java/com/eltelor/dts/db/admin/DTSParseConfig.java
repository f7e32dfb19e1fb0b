package com.eltelor.dts.db.admin;

import com.eltelor.common.util.db.ParseConfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the schema tool's configuration: besides connections, properties and
 * namespaces, its synonym and mapping entries, each the list of the values of
 * its param elements in order.
 */
public class DTSParseConfig extends ParseConfig {
	private List synonyms = new ArrayList();
	private List mappings = new ArrayList();

	public DTSParseConfig(String debugURL, Class resClass, String resName) throws ParserConfigurationException {
		super(debugURL, resClass, resName);
	}

	public void setSynonym(Node node) {
		synonyms.add(paramValues(node));
	}

	public void setMapping(Node node) {
		mappings.add(paramValues(node));
	}

	public List getSynonyms() {
		return synonyms;
	}

	public List getMappings() {
		return mappings;
	}

	private List paramValues(Node node) {
		List values = new ArrayList();
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				values.add(getAttributeName(nodes.item(i), "value"));
			}
		}
		return values;
	}
}
