package com.eltelor.dts.client.subset;

import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.common.subset.expression.AssociationFilter;
import com.eltelor.dts.common.subset.expression.AttributeFilter;
import com.eltelor.dts.common.subset.expression.ConceptNameFilter;
import com.eltelor.dts.common.subset.expression.DefinedItem;
import com.eltelor.dts.common.subset.expression.NamespaceFilter;
import com.eltelor.dts.common.subset.expression.OntylogConceptFilter;
import com.eltelor.dts.common.subset.expression.PropertyFilter;
import com.eltelor.dts.common.subset.expression.SynonymFilter;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Builds a subset expression as a tree: the namespace at the root, filters below it. The
 * filters of one level are united; each deeper level narrows the levels above it (the tree
 * path); the filters under an EXCLUDE node are taken out of the result. buildExpression gives
 * the text to store in a Subset.
 */
public class SubsetExpressionBuilder
{
	/** the user object of an exclude node */
	public static final String EXCLUDE = "EXCLUDE";

	private DefaultMutableTreeNode root;

	/**
	 * Starts a new expression over the namespace.
	 * @return the root node
	 */
	public DefaultMutableTreeNode initNamespace(Namespace namespace)
	{
		root = new DefaultMutableTreeNode(new NamespaceFilter(namespace.getId(), namespace.getName()));
		return root;
	}

	/**
	 * Adds the concept with all its descendants, or with descendantsOnly just its descendants.
	 */
	public DefaultMutableTreeNode addConceptFilter(DefaultMutableTreeNode parent, DTSConcept concept,
		boolean descendantsOnly)
	{
		OntylogConceptFilter filter = new OntylogConceptFilter();
		filter.setModifier(descendantsOnly ? OntylogConceptFilter.MODIFIER_ONLY_DESCENDENTS_OF
			: OntylogConceptFilter.MODIFIER_ALL);
		filter.setConcept(new DefinedItem(concept.getId(), concept.getName(), concept.getNamespaceId()));
		return add(parent, filter);
	}

	/**
	 * Adds the concepts whose name (or, with orSynonym, a synonym) matches the pattern; * is a
	 * wildcard.
	 */
	public DefaultMutableTreeNode addConceptNameFilter(DefaultMutableTreeNode parent, String pattern,
		boolean orSynonym)
	{
		ConceptNameFilter filter = new ConceptNameFilter();
		filter.setAttribute(orSynonym ? ConceptNameFilter.ATTRIBUTE_CONCEPT_NAME_OR_SYNONYM
			: ConceptNameFilter.ATTRIBUTE_CONCEPT_NAME);
		filter.setValue(pattern);
		filter.setNamespaceId(((NamespaceFilter) ((DefaultMutableTreeNode) parent.getRoot()).getUserObject()).getNamespaceId());
		return add(parent, filter);
	}

	/**
	 * Adds the concepts having a property of the type whose value matches value (* is a
	 * wildcard); a null value matches any property of the type.
	 */
	public DefaultMutableTreeNode addPropertyFilter(DefaultMutableTreeNode parent, DTSPropertyType type,
		String value)
	{
		return add(parent, attributeFilter(new PropertyFilter(), type.getId(), type.getName(),
			type.getNamespaceId(), value));
	}

	/**
	 * Adds the concepts having an association of the type to a concept whose name matches value;
	 * a null value matches any association of the type.
	 */
	public DefaultMutableTreeNode addAssociationFilter(DefaultMutableTreeNode parent, AssociationType type,
		String value)
	{
		return add(parent, attributeFilter(new AssociationFilter(), type.getId(), type.getName(),
			type.getNamespaceId(), value));
	}

	/**
	 * Adds the concepts having a synonym of the type whose name matches value; a null value
	 * matches any synonym of the type.
	 */
	public DefaultMutableTreeNode addSynonymFilter(DefaultMutableTreeNode parent, AssociationType type,
		String value)
	{
		return add(parent, attributeFilter(new SynonymFilter(), type.getId(), type.getName(),
			type.getNamespaceId(), value));
	}

	/**
	 * @return a node whose filters are taken out of the result
	 */
	public DefaultMutableTreeNode addExclude(DefaultMutableTreeNode parent)
	{
		return add(parent, EXCLUDE);
	}

	/**
	 * @return the expression of the tree started by initNamespace
	 */
	public String buildExpression()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(out);
		encoder.writeObject(root);
		encoder.close();
		try
		{
			return out.toString("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	private static AttributeFilter attributeFilter(AttributeFilter filter, int id, String name,
		int namespaceId, String value)
	{
		filter.setAttribute(new DefinedItem(id, name, namespaceId));
		filter.setNamespaceId(namespaceId);
		filter.setToNamespaceId(namespaceId);
		filter.setValue(value);
		if (value == null)
			filter.setOperator(AttributeFilter.OPERATOR_NONE);
		return filter;
	}

	private static DefaultMutableTreeNode add(DefaultMutableTreeNode parent, Object item)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
		parent.add(node);
		return node;
	}
}
