package com.eltelor.dts.db.subset;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.common.DataTypeFilter;
import com.eltelor.dts.common.subset.PreviewOptions;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetDescriptor;
import com.eltelor.dts.common.subset.SubsetUpdate;
import com.eltelor.dts.common.subset.expression.AssociationFilter;
import com.eltelor.dts.common.subset.expression.AttributeFilter;
import com.eltelor.dts.common.subset.expression.DefinedItem;
import com.eltelor.dts.common.subset.expression.OntylogConceptFilter;
import com.eltelor.dts.common.subset.expression.PropertyFilter;
import com.eltelor.dts.common.subset.expression.SynonymFilter;
import com.eltelor.dts.db.DTSConceptDb;
import com.eltelor.dts.db.QuerySession;
import com.eltelor.dts.db.config.DTSDBConfig;
import com.eltelor.dts.db.dao.SubsetDAOFactory;
import com.eltelor.dts.db.dao.SubsetGeneralDAO;
import com.eltelor.dts.db.subset.expression.TreePathStmtProcessor;
import com.eltelor.dts.db.subset.expression.TreePathWalker;
import com.eltelor.dts.db.subset.expression.Utilities;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Stores subsets (DTS_SUBSET), checks and turns their expressions into SQL
 * (TreePathWalker, TreePathStmtProcessor) and keeps the built concepts of each subset
 * (DTS_SUBSET_CONCEPT). Statements: SUBSET_DB of the statement file.
 */
public class SubsetDb extends DTSConceptDb
{
	private static final String TABLE_KEY = "SUBSET_DB";
	/** where INSERT_SUBSET_CONCEPTS and the PREVIEW statements take the expression's statement */
	private static final String PATH_TAG = "?path?";

	private SubsetGeneralDAO subsetDao;

	public SubsetDb(Connection conn) throws SQLException
	{
		super(conn);
		subsetDao = (SubsetGeneralDAO) SubsetDAOFactory.getDAOFactory(sqlTarget(), new DTSDBConfig());
	}

	public Subset[] getSubsets(DataTypeFilter filter, SubsetDescriptor descr) throws SQLException
	{
		String pattern = "%";
		if (filter != null && DataTypeFilter.NAME_MATCHING.equals(filter.getFilterBy()))
			pattern = filter.getNamePattern().replace('*', '%');
		Subset[] subsets = readSubsets(prepare("FIND_SUBSETS", new Object[] {pattern}));
		for (int i = 0; i < subsets.length; i++)
		{
			if (descr.isFetchExpression())
				subsets[i].setExpression(subsetDao.getSubsetExpression(conn, subsets[i].getId()));
			if (descr.isFetchConceptCount())
				subsets[i].setConceptCount(getSubsetConceptsCount(subsets[i].getId()));
		}
		return subsets;
	}

	/**
	 * @return the subset with its expression, or null
	 */
	public Subset getSubset(int subsetId) throws SQLException
	{
		return withExpression(readSubsets(prepare("GET_SUBSET_BY_ID", new Object[] {new Integer(subsetId)})));
	}

	public Subset getSubset(String subsetName) throws SQLException
	{
		return withExpression(readSubsets(prepare("GET_SUBSET_BY_NAME", new Object[] {subsetName})));
	}

	/**
	 * Stores the subset under a new id, created and modified by the user.
	 * @return the stored subset
	 * @throws DTSValidationException if the expression is not valid
	 */
	public Subset addSubset(String uname, Subset subset) throws SQLException, DTSValidationException
	{
		pathStatement(subset.getExpression());
		int id = readInts(prepare("NEXT_SUBSET_ID", new Object[0]))[0];
		subset.setCreatedBy(uname);
		subset.setModifiedBy(uname);
		PreparedStatement ps = prepare("ADD_SUBSET", new Object[0]);
		try
		{
			subsetDao.addSubset(ps, id, subset);
		}
		finally
		{
			ps.close();
		}
		subsetDao.insertSubsetExpression(conn, id, subset.getExpression());
		return getSubset(id);
	}

	public boolean updateSubsetExpression(int subsetId, String uname, String expression, DTSPermission perm)
		throws SQLException, DTSValidationException
	{
		pathStatement(expression);
		if (subsetDao.insertSubsetExpression(conn, subsetId, expression) == -1)
			return false;
		update("SET_MODIFIED", new Object[] {uname, new Timestamp(System.currentTimeMillis()), new Integer(subsetId)});
		return true;
	}

	public boolean updateSubsetName(int subsetId, String name, DTSPermission perm) throws SQLException
	{
		return update("UPDATE_SUBSET_NAME", new Object[] {name, new Integer(subsetId)}) > 0;
	}

	/**
	 * Sets the name, description and (unless null) expression of the subset.
	 */
	public boolean updateSubset(String uname, SubsetUpdate upd, DTSPermission perm)
		throws SQLException, DTSValidationException
	{
		Subset old = getSubset(upd.getSubsetId());
		if (old == null)
			return false;
		if (upd.getExpression() != null)
			updateSubsetExpression(upd.getSubsetId(), uname, upd.getExpression(), perm);
		return update("UPDATE_SUBSET", new Object[] {upd.getName() != null ? upd.getName() : old.getName(),
			upd.getDescription(), uname, new Integer(upd.getSubsetId())}) > 0;
	}

	public boolean deleteSubset(int subsetId, DTSPermission perm) throws SQLException
	{
		update("DELETE_SUBSET_CONCEPTS", new Object[] {new Integer(subsetId)});
		return update("DELETE_SUBSET", new Object[] {new Integer(subsetId)}) > 0;
	}

	/**
	 * Makes the subset's concepts from its stored expression.
	 * @return false if there is no such subset
	 */
	public boolean build(int subsetId, DTSPermission perm) throws SQLException, DTSValidationException
	{
		String expression = subsetDao.getSubsetExpression(conn, subsetId);
		if (expression == null)
			return false;
		String path = pathStatement(expression);
		update("DELETE_SUBSET_CONCEPTS", new Object[] {new Integer(subsetId)});
		if (path.length() > 0)
		{
			PreparedStatement ps = conn.prepareStatement(withPath("INSERT_SUBSET_CONCEPTS", path));
			try
			{
				ps.setInt(1, subsetId);
				ps.executeUpdate();
			}
			finally
			{
				ps.close();
			}
		}
		return true;
	}

	/**
	 * @return the dtsConcepts document of the built subset's concepts, with the attributes casd
	 *         asks for
	 */
	public String getSubsetConcepts(int subsetId, Element casd) throws SQLException, XMLException
	{
		PreparedStatement ps = prepare("GET_SUBSET_CONCEPTS", new Object[] {new Integer(subsetId)});
		try
		{
			return executeConceptQuery(ps.executeQuery(), casd, false, true);
		}
		finally
		{
			ps.close();
		}
	}

	public int getSubsetConceptsCount(int subsetId) throws SQLException
	{
		return readInts(prepare("COUNT_SUBSET_CONCEPTS", new Object[] {new Integer(subsetId)}))[0];
	}

	/**
	 * @return the namespaces of the built subset's concepts
	 */
	public int[] getSubsetNamespaces(String uname, int subsetId) throws SQLException
	{
		return readInts(prepare("GET_SUBSET_NAMESPACES", new Object[] {new Integer(subsetId)}));
	}

	/**
	 * @return the concepts the expression selects, at most options.getLimit()
	 */
	public DTSTransferObject[] previewSubset(String uname, String expression, PreviewOptions options)
		throws SQLException, DTSValidationException
	{
		String path = pathStatement(expression);
		if (path.length() == 0)
			return new DTSTransferObject[0];
		return readConcepts(conn.prepareStatement(withPath("PREVIEW", path)), options.getLimit());
	}

	/**
	 * @param expression the expression to compare with the built subset; if empty, the stored one
	 * @return the concepts the expression adds to the subset (DIFF_ADDITIONS) or takes from it
	 */
	public DTSTransferObject[] previewDifferences(String uname, String expression, int subsetId,
		PreviewOptions options) throws SQLException, DTSValidationException
	{
		if (expression == null || expression.length() == 0)
			expression = subsetDao.getSubsetExpression(conn, subsetId);
		String path = pathStatement(expression);
		if (path.length() == 0)
			path = "SELECT concept_gid FROM dts_concept WHERE 1 = 0";
		String name = options.getPreviewType() == PreviewOptions.DIFF_ADDITIONS ? "PREVIEW_ADDITIONS" : "PREVIEW_DELETIONS";
		PreparedStatement ps = conn.prepareStatement(withPath(name, path));
		ps.setInt(1, subsetId);
		return readConcepts(ps, options.getLimit());
	}

	/**
	 * @return the subsets whose built concepts hold the concept
	 */
	public Subset[] getConceptSubsets(int conceptId, int namespaceId) throws SQLException
	{
		return readSubsets(prepare("GET_CONCEPT_SUBSETS", new Object[] {new Integer(conceptId), new Integer(namespaceId)}));
	}

	/**
	 * Copies the built subset's concepts (name and code) into the namespace as new concepts.
	 */
	public boolean exportSubset(String uname, int subsetId, int namespaceId, QuerySession session,
		DTSPermission perm) throws SQLException, PermissionException
	{
		checkPermission(perm, String.valueOf(namespaceId));
		PreparedStatement ps = prepare("GET_EXPORT_CONCEPTS", new Object[] {new Integer(subsetId)});
		ArrayList rows = new ArrayList();
		try
		{
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				rows.add(new String[] {rs.getString(1), rs.getString(2)});
		}
		finally
		{
			ps.close();
		}
		session.setMaximumValue(rows.size());
		for (int i = 0; i < rows.size(); i++)
		{
			session.check();
			String[] row = (String[]) rows.get(i);
			int cid = getItemSeq("C", namespaceId);
			update("INSERT_CONCEPT", new Object[] {new Long(getGID(namespaceId, cid)), new Integer(cid), row[0],
				row[1], new Integer(namespaceId), row[1].toUpperCase()});
			session.setValue(i + 1);
		}
		return true;
	}

	/**
	 * Checks the expression and the items it names, and turns it into one statement that
	 * selects the gids of its concepts ("" if it has no filters).
	 * @throws DTSValidationException if it is no expression or names a missing item
	 */
	private String pathStatement(String expression) throws SQLException, DTSValidationException
	{
		if (expression == null)
			throw new DTSValidationException("The subset has no expression.");
		TreePathWalker walker = new TreePathWalker(expression);
		checkItems(walker.getLevelNodesMap().values().iterator());
		checkItems(walker.getExcLevelNodesMap().values().iterator());
		TreePathStmtProcessor processor = new TreePathStmtProcessor(walker, getDAO(), conn);
		processor.process();
		return processor.getPathStatement();
	}

	private void checkItems(Iterator levels) throws SQLException, DTSValidationException
	{
		while (levels.hasNext())
		{
			ArrayList items = (ArrayList) levels.next();
			for (int i = 0; i < items.size(); i++)
			{
				Object item = items.get(i);
				if (item instanceof OntylogConceptFilter)
					checkItem("Concept", "COUNT_CONCEPT", ((OntylogConceptFilter) item).getConcept());
				else if (item instanceof PropertyFilter)
					checkItem("Property type", "COUNT_PROPERTY_TYPE", (DefinedItem) ((AttributeFilter) item).getAttribute());
				else if (item instanceof AssociationFilter || item instanceof SynonymFilter)
					checkItem("Association type", "COUNT_ASSOCIATION_TYPE", (DefinedItem) ((AttributeFilter) item).getAttribute());
			}
		}
	}

	private void checkItem(String kind, String statement, DefinedItem item) throws SQLException, DTSValidationException
	{
		if (readInts(prepare(statement, new Object[] {new Integer(item.getId()), new Integer(item.getNamespaceId())}))[0] == 0)
			throw new DTSValidationException(kind + " [" + item.getName() + "] (id " + item.getId()
				+ ") does not exist in namespace " + item.getNamespaceId() + ".");
	}

	private Subset withExpression(Subset[] subsets) throws SQLException
	{
		if (subsets.length == 0)
			return null;
		subsets[0].setExpression(subsetDao.getSubsetExpression(conn, subsets[0].getId()));
		return subsets[0];
	}

	/**
	 * Runs and closes a query of id, name, description, created by and modified by.
	 */
	private Subset[] readSubsets(PreparedStatement ps) throws SQLException
	{
		ArrayList list = new ArrayList();
		try
		{
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				Subset s = new Subset();
				s.setId(rs.getInt(1));
				s.setName(rs.getString(2));
				s.setDescription(rs.getString(3));
				s.setCreatedBy(rs.getString(4));
				s.setModifiedBy(rs.getString(5));
				list.add(s);
			}
		}
		finally
		{
			ps.close();
		}
		return (Subset[]) list.toArray(new Subset[list.size()]);
	}

	/**
	 * Runs and closes a query of id, code, name and namespace id.
	 */
	private DTSTransferObject[] readConcepts(PreparedStatement ps, int limit) throws SQLException
	{
		ArrayList list = new ArrayList();
		try
		{
			ResultSet rs = ps.executeQuery();
			while (list.size() < limit && rs.next())
				list.add(new DTSTransferObject(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4)));
		}
		finally
		{
			ps.close();
		}
		return (DTSTransferObject[]) list.toArray(new DTSTransferObject[list.size()]);
	}

	/**
	 * Runs and closes a query of one int column.
	 */
	private int[] readInts(PreparedStatement ps) throws SQLException
	{
		ArrayList list = new ArrayList();
		try
		{
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				list.add(new Integer(rs.getInt(1)));
		}
		finally
		{
			ps.close();
		}
		int[] values = new int[list.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = ((Integer) list.get(i)).intValue();
		return values;
	}

	private String withPath(String statement, String path)
	{
		return Utilities.replaceSQLWith(path, PATH_TAG, getDAO().getStatement(TABLE_KEY, statement), false);
	}

	private PreparedStatement prepare(String statement, Object[] values) throws SQLException
	{
		return prepare(TABLE_KEY, statement, values);
	}

	private int update(String statement, Object[] values) throws SQLException
	{
		return update(TABLE_KEY, statement, values);
	}
}
