package com.eltelor.dts.db.subset.expression;

import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.common.subset.expression.NamespaceFilter;
import com.eltelor.dts.db.subset.expression.query.QueryBuilder;
import com.eltelor.dts.util.DTSRequest;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Reads a subset expression, the tree that SubsetExpressionBuilder writes (java.beans XML of a
 * DefaultMutableTreeNode: a NamespaceFilter at the root, filter items and "EXCLUDE" below), and
 * groups the items by their depth below the root: level 0 holds the root's children. Items under
 * an EXCLUDE, and the EXCLUDE itself, go to the exclude levels.
 */
public class TreePathWalker
{
	private DefaultMutableTreeNode root;
	private HashMap levelNodesMap = new HashMap();
	private HashMap excLevelNodesMap = new HashMap();

	/**
	 * @throws DTSValidationException if the expression is not such a tree
	 */
	public TreePathWalker(String expression) throws DTSValidationException
	{
		Object tree = null;
		try
		{
			// a failure is told by the result below, not printed; only what the builder writes is read
			ByteArrayInputStream in = new ByteArrayInputStream(expression.getBytes("UTF-8"));
			DTSRequest.checkBeans(in);
			tree = new XMLDecoder(in, null, new ExceptionListener() {
				public void exceptionThrown(Exception e)
				{
				}
			}).readObject();
		}
		catch (Exception e)
		{
			// an unreadable document leaves tree null
		}
		if (!(tree instanceof DefaultMutableTreeNode)
				|| !(((DefaultMutableTreeNode) tree).getUserObject() instanceof NamespaceFilter))
		{
			throw new DTSValidationException("Not a valid subset expression.");
		}
		root = (DefaultMutableTreeNode) tree;
		walk(root, 0, false);
	}

	private void walk(DefaultMutableTreeNode node, int level, boolean excluded)
	{
		for (int i = 0; i < node.getChildCount(); i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			Object item = child.getUserObject();
			boolean exc = excluded || QueryBuilder.EXCLUDE_TAG.equals(item);
			HashMap map = exc ? excLevelNodesMap : levelNodesMap;
			ArrayList list = (ArrayList) map.get(new Integer(level));
			if (list == null)
			{
				list = new ArrayList();
				map.put(new Integer(level), list);
			}
			list.add(item);
			walk(child, level + 1, exc);
		}
	}

	/**
	 * @return the namespace at the root of the expression
	 */
	public NamespaceFilter getNamespaceFilter()
	{
		return (NamespaceFilter) root.getUserObject();
	}

	/**
	 * @return level (Integer) to the list of the included items at that level
	 */
	public HashMap getLevelNodesMap()
	{
		return levelNodesMap;
	}

	/**
	 * @return level (Integer) to the list of the excluded items at that level
	 */
	public HashMap getExcLevelNodesMap()
	{
		return excLevelNodesMap;
	}
}
