/*
 * Builds one SQL string for a subset expression from the per-level filter nodes held by a tree
 * walker. process handles the include levels in ascending order, then the levels of the exclude
 * map. Each filter item becomes a SELECT through a query builder, the SELECTs of one level are
 * joined with UNION, and each level block is added to the include or exclude buffer with INTERSECT
 * between levels. namespaceId and lastFilterConceptName, set by concept filters, carry over to
 * later filters, and an "EXCLUDE" marker sends every later level to the exclude buffer.
 * getPathStatement joins the two buffers as include MINUS exclude.
 */
package com.eltelor.dts.db.subset.expression;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.common.subset.expression.AssociationFilter;
import com.eltelor.dts.common.subset.expression.ConceptNameFilter;
import com.eltelor.dts.common.subset.expression.DefinedItem;
import com.eltelor.dts.common.subset.expression.OntylogConceptFilter;
import com.eltelor.dts.common.subset.expression.PropertyFilter;
import com.eltelor.dts.common.subset.expression.SynonymFilter;
import com.eltelor.dts.db.subset.expression.query.AssociationQueryBuilder;
import com.eltelor.dts.db.subset.expression.query.ConceptNameQueryBuilder;
import com.eltelor.dts.db.subset.expression.query.OntylogConceptQueryBuilder;
import com.eltelor.dts.db.subset.expression.query.PropertyQueryBuilder;
import com.eltelor.dts.db.subset.expression.query.QueryBuilder;
import com.eltelor.dts.db.subset.expression.query.SynonymQueryBuilder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class TreePathStmtProcessor
{

	/**
	 * Holds the SQL-escaped name from the latest OntylogConceptFilter, and is empty until one is
	 * seen. Later property, association and synonym filters reuse it as their concept name, in
	 * this level and in all following levels.
	 */
	private String lastFilterConceptName = "";

	/**
	 * Holds the level blocks added so far, with an INTERSECT tag between consecutive blocks.
	 */
	private StringBuffer includePathStmt = new StringBuffer(500);
	private StringBuffer excludePathStmt = new StringBuffer(500);
	/**
	 * Holds the same level blocks as separate entries in the order they were added, for
	 * getIncludeStmts.
	 */
	private ArrayList includeStmtList = new ArrayList(10);
	private ArrayList excludeStmtList = new ArrayList(10);
	private TreePathWalker treePath;
	/**
	 * Supplies named SQL text to the query builders and to getPropSize.
	 */
	private GeneralDAO dao = null;
	
	//--------------------------------------------------
	private static String LS = System.getProperty("line.separator");
	
	//--------------------------------------------------
	private boolean inExcludeBranch = false;
	//--------------------------------------
	private Connection conn                = null;
	/**
	 * Set by OntylogConceptFilter and ConceptNameFilter items and stays -1 if neither appears;
	 * property, association and synonym filters pass it on as the concept namespace.
	 */
	private int        namespaceId         = -1;
	
	/**
	 * Wraps each UNION member and each intersected level in parentheses; it is true only for a
	 * connection whose type is "oracle".
	 */
	private boolean parenthesisForOra    = false;


	//------------- Constructor -----------------------
	public TreePathStmtProcessor(TreePathWalker treePath, GeneralDAO dao, Connection conn)
	{
		this.treePath = treePath;
		this.dao      = dao;
		this.conn     = conn;
		// Runs here so that the Oracle flag is known before process builds any statement.
		init();
		
	}
	
	//------------------------------------
	public void init()
	{
		// Any failure, including a null type reaching equals, is logged and swallowed, so the flag
		// stays false and statements are built without the extra parentheses.
		try
		{
		
			String connType = SQL.getConnType(this.conn);
			if ( connType.equals( "oracle" ) )
			{
				parenthesisForOra = true;
			}
		}
		catch ( Exception ex )
		{
			Categories.dataDb().error( "Problem reading connection object.." );
		}

	}
	//------------------------------------
	public void process() throws SQLException, DTSValidationException
	{
		// Process the include path
		processInc();
		// Process the exclude path
		processExc();
		
	}
	
	//--------------------------------------------------
	private void processInc() throws SQLException, DTSValidationException
	{
		HashMap map = treePath.getLevelNodesMap();
		
		int mapSize = map.size();
		ArrayList list;
		// Visits keys 0 to size-1 in order, which gives top-down level order and relies on the
		// level numbers running contiguously from 0.
		for (int levelNum=0; levelNum < mapSize; levelNum++)
		{
			list = (ArrayList)map.get(new Integer(levelNum));
			if (list != null && list.size() > 0)
			{
				processLevelNodes(levelNum, list);				
			}
		}
	}
	
	//--------------------------------------------------
	private void processExc() throws SQLException, DTSValidationException
	{
		HashMap map = treePath.getExcLevelNodesMap();
		ArrayList list;
		// Uses the key order of the HashMap rather than a counted loop like processInc.
		for (Integer levelNum : (Set<Integer>) map.keySet())
		{
			list = (ArrayList)map.get(levelNum);
			if (list != null && list.size() > 0)
			{
				processLevelNodes(levelNum.intValue(), list);				
			}
		}		
	}
	
	//--------------------------------------------------
	public int getTreeNamespaceId()
	{
		// Only meaningful after process has run, since it returns the namespace of the last
		// concept or concept-name filter evaluated.
		return namespaceId;
	}
		

	//--------------------------------------------------
	private void processLevelNodes(int levelNum, ArrayList list) throws SQLException, DTSValidationException
	{
		ArrayList statements = new ArrayList(10);
		String stmt;
		for (int i = 0; i < list.size(); i++)
		{
			// Null items and marker strings yield "" and are dropped, so unionStatements gets only
			// real SELECTs.
			stmt = evaluateLevelNodeStatement(list.get(i));
			if (stmt !=null && stmt.length() > 0)
			{
				statements.add(stmt);
			}
		}
		// Still runs when no statements remain. For example, a level holding only "EXCLUDE"
		// switches to the exclude branch first, then adds "" there as an empty block and list
		// entry.
		addChildStatement(levelNum, unionStatements(levelNum, statements, this.parenthesisForOra));		
	}
	
	//--------------------------------------------------
	private String evaluateLevelNodeStatement(Object filterItem) throws SQLException, DTSValidationException
	{
		String statement = "";
		if (filterItem != null)
		{
			//if this is the first item in the subset expression
			if (filterItem instanceof OntylogConceptFilter)
			{
				OntylogConceptFilter filterObj = (OntylogConceptFilter) filterItem;
				// Overwrites the shared namespace for every later filter, including those in
				// following levels.
				namespaceId = filterObj.getNamespaceId();
				
				String conceptName = filterObj.getConcept().getName();
				// Doubles single quotes before the name is placed in SQL, so O'Brien becomes
				// O''Brien.
				conceptName        = Utilities.escapeSQL(conceptName);
				
				int conceptId      = filterObj.getConcept().getId();
				// The escaped form is stored, so later filters receive it already escaped.
				lastFilterConceptName = conceptName;
				
				HashMap attribMap = new HashMap(3);
				attribMap.put(QueryBuilder.CONCEPT_NAME_TAG, this.lastFilterConceptName);
				attribMap.put(QueryBuilder.CONCEPT_ID_TAG, new Integer(conceptId));
				attribMap.put(QueryBuilder.CONCEPT_NAMESPACE_TAG, new Integer(namespaceId));

				statement = OntylogConceptQueryBuilder.buildSelectConStmt(dao, (OntylogConceptFilter) filterItem, attribMap);
			}
			// Evaluate property filter item
			else if (filterItem instanceof PropertyFilter)
			{
				PropertyFilter filterObj = (PropertyFilter) filterItem;
				String propType          = ((DefinedItem) filterObj.getAttribute()).getName();
				int propTypeId           = ((DefinedItem) filterObj.getAttribute()).getId();
				int propTypeNamespaceId  = ((DefinedItem) filterObj.getAttribute()).getNamespaceId();
				String propValue         = filterObj.getValue();
				
				if (propValue != null) {propValue = Utilities.escapeSQL(propValue);}
				
				// Reads the size from the database for each property filter; a type sized "B", in
				// any case, stops the whole process.
				String propSize = this.getPropSize( propType,
				                                    propTypeNamespaceId
				                                  );
				if ( propSize != null && propSize.equalsIgnoreCase( "B" ) )
				{
					throw new DTSValidationException(
					                                  "Big Concept Property Type ["
							                              +
							                              propType
							                              +
							                              "] is not supported in Subsets."
							                 );
				}

		
				// The concept name and namespace come from the shared state set by earlier
				// filters, not from this filter.
				HashMap attribMap = new HashMap(7);
				attribMap.put(QueryBuilder.CONCEPT_NAME_TAG     , this.lastFilterConceptName);
				attribMap.put(QueryBuilder.CONCEPT_NAMESPACE_TAG, new Integer(namespaceId));
				
				attribMap.put(QueryBuilder.PROPERTY_NAME_TAG, propType);
				attribMap.put(QueryBuilder.PROPERTY_ID_TAG, new Integer(propTypeId));
				attribMap.put(QueryBuilder.PROPERTY_VALUE_TAG, propValue);
				attribMap.put(QueryBuilder.PROPERTY_NAMESPACE_TAG, new Integer(propTypeNamespaceId));
				attribMap.put(QueryBuilder.PROPERTY_SIZE, propSize);

				statement = PropertyQueryBuilder.buildSelectConStmt(dao, (PropertyFilter) filterItem, attribMap);
			}
			//Evaluate Concept Name Filter item
			else if (filterItem instanceof ConceptNameFilter)
			{
				ConceptNameFilter filterObj = (ConceptNameFilter) filterItem;
				
				int    namespaceId = filterObj.getNamespaceId();
				// The local variable shadows the field, so this line is what updates the shared
				// namespace.
				this.namespaceId   = namespaceId;
					
				filterObj.getAttribute().toString();
				String value      = filterObj.getValue();
				value = Utilities.escapeSQL(value);
				
				HashMap attribMap = new HashMap(2);
				// Places the filter's own escaped value under the concept name tag, and leaves
				// lastFilterConceptName unchanged.
				attribMap.put(QueryBuilder.CONCEPT_NAME_TAG, value);
				attribMap.put(QueryBuilder.CONCEPT_NAMESPACE_TAG, new Integer(namespaceId));
				
				statement = ConceptNameQueryBuilder.buildSelectConStmt(dao, (ConceptNameFilter) filterItem, attribMap);	
			}
			
			// Evaluate Association item
			else if (filterItem instanceof AssociationFilter)
	        {
	        	AssociationFilter filterObj = (AssociationFilter)filterItem;
				String assocType         = ((DefinedItem) filterObj.getAttribute()).getName();
				int assocTypeId          = ((DefinedItem) filterObj.getAttribute()).getId();
				int assocTypeNamespaceId = ((DefinedItem) filterObj.getAttribute()).getNamespaceId();
				// The target namespace is passed apart from the namespace of the association type.
				int toNamespaceId        = filterObj.getToNamespaceId();
				String targetConcept                 = filterObj.getValue();
				
				if (targetConcept != null) {targetConcept = Utilities.escapeSQL(targetConcept);}

				HashMap attribMap = new HashMap(7);
				attribMap.put(QueryBuilder.CONCEPT_NAME_TAG, this.lastFilterConceptName);
				attribMap.put(QueryBuilder.CONCEPT_NAMESPACE_TAG, new Integer(namespaceId));
				
				attribMap.put(QueryBuilder.ASSOCIATION_NAME_TAG, assocType);
				attribMap.put(QueryBuilder.ASSOCIATION_ID_TAG, new Integer(assocTypeId));
				attribMap.put(QueryBuilder.ASSOCIATION_VALUE_TAG, targetConcept);
				attribMap.put(QueryBuilder.ASSOCIATION_NAMESPACE_TAG, new Integer(assocTypeNamespaceId));
				attribMap.put(QueryBuilder.ASSOCIATON_TO_NAMESPACE_TAG, new Integer(toNamespaceId));
	
				statement = AssociationQueryBuilder.buildSelectConStmt(dao, (AssociationFilter) filterItem, attribMap);
	        }
	        
	        
			// Evaluate synonym filter item
			else if (filterItem instanceof SynonymFilter)
			{
				SynonymFilter filterObj = (SynonymFilter)filterItem;
				String synType         = ((DefinedItem) filterObj.getAttribute()).getName();
				int synTypeId          = ((DefinedItem) filterObj.getAttribute()).getId();
				int synTypeNamespaceId = ((DefinedItem) filterObj.getAttribute()).getNamespaceId();
				int toNamespaceId      = filterObj.getToNamespaceId();
				String syn             = filterObj.getValue();
				
				if (syn != null) {syn = Utilities.escapeSQL(syn);}

				HashMap attribMap = new HashMap(7);
				attribMap.put(QueryBuilder.CONCEPT_NAME_TAG, this.lastFilterConceptName);
				attribMap.put(QueryBuilder.CONCEPT_NAMESPACE_TAG, new Integer(namespaceId));
				
				attribMap.put(QueryBuilder.SYNONYM_NAME_TAG, synType);
				attribMap.put(QueryBuilder.SYNONYM_ID_TAG, new Integer(synTypeId));
				attribMap.put(QueryBuilder.SYNONYM_VALUE_TAG, syn);
				attribMap.put(QueryBuilder.SYNONYM_NAMESPACE_TAG, new Integer(synTypeNamespaceId));
				attribMap.put(QueryBuilder.SYNONYM_TO_NAMESPACE_TAG, new Integer(toNamespaceId));

				statement = SynonymQueryBuilder.buildSelectConStmt(dao, (SynonymFilter) filterItem, attribMap);
			}
			else if (filterItem instanceof String)
			{
				// Any other string is ignored and adds no statement; "EXCLUDE" is never reset
				// within this object.
				if (filterItem.toString().equals("EXCLUDE"))
				{
					inExcludeBranch = true;
				}
			}
			else
			{
				// Aborts the whole process, so earlier levels stay partly added to the buffers.
				throw new DTSValidationException(filterItem + " is not a valid filter item for the subset expression");
			}
		}
		return statement;
	}

			
	//--------------------------------------------------
	// Parenthesizing follows the oraParen argument.
	public static String unionStatements(int levelNum, ArrayList statements, boolean oraParen)
	{
		String startParen = "";
		String endParen   = "";
		
		// Without this flag each member still gets line separators around it, so members never run
		// together.
		if (oraParen)
		{
			startParen = " ( ";
			endParen   = " ) ";
		}

		StringBuffer fullStatement = new StringBuffer(250);

		String tempStmt;
		// Only a non-last index adds UNION. For example, [A, B] gives A, then UNION, then B, each
		// on its own line. An empty last element would leave a trailing UNION, so callers pass
		// only non-empty statements.
		for (int i = 0; i < statements.size(); i++)
		{
			tempStmt = (String)statements.get(i);
			
			if (tempStmt != null && !tempStmt.equals(""))
			{
				if (i < statements.size() -1)
				{
					fullStatement.append( startParen + LS +
								          tempStmt   + LS +
								          endParen   + LS +
								          QueryBuilder.UNION_TAG      + LS
								        );
				}
				else
				{
					fullStatement.append(startParen + LS +
							             tempStmt + LS +
							             endParen
							            );
				}
			}
		}
			
		return fullStatement.toString();
	}
	
	//--------------------------------------------------
	private void intersectStatements(String parentSt, String childSt)
	{
	}
	//--------------------------------------------------
	public static String minusStatements(String sourceStmt, String exludedStmt)
	{
		String minusStmt = "";
		// With a blank excluded part, the source comes back unchanged. Otherwise the result is
		// "source MINUS ( excluded )".
		if (!exludedStmt.trim().equals(""))
		{
			minusStmt = sourceStmt + " " + QueryBuilder.MINUS_TAG + " ( "
			+ exludedStmt + " ) ";
		}
		else
		{
			minusStmt = sourceStmt;
		}
		return minusStmt;
	}

	//--------------------------------------------------
	public String toString()
	{
		return getPathStatement();
	}

	//--------------------------------------------------	
	private void addChildStatement(int levelNum, String childSt)
	{
		boolean addParen = false;
		
		if (!inExcludeBranch)
		{
		
			// The first block gets no INTERSECT. In the non-Oracle path, no separator follows the
			// tag because every unionStatements result begins with a line separator.
			if (!includePathStmt.toString().trim().equals("")) 
			{
				if ( parenthesisForOra )
				{
					includePathStmt.append( LS + 
											QueryBuilder.INTERSECT_TAG + 
											LS +
											"(" + LS
										  );		
					addParen = true;
				}
				else
				{
					includePathStmt.append( LS + 
											QueryBuilder.INTERSECT_TAG);		
				}
			}
			if (addParen)
			{
				// The closing parenthesis becomes part of childSt, so the list entry has ")" while
				// the matching "(" exists only in the buffer.
				childSt += LS + ")" + LS;
			}
			includePathStmt.append(childSt);		
			includeStmtList.add(childSt);
		}
		else
		{
			// Mirrors the include branch for the exclude buffer.
			if (!excludePathStmt.toString().trim().equals(""))
			{
				if ( parenthesisForOra )
				{
					excludePathStmt.append( LS + 
											QueryBuilder.INTERSECT_TAG + 
											LS +
											"(" + LS
										  );		
					addParen = true;
				}
				else
				{
					excludePathStmt.append( LS + 
											QueryBuilder.INTERSECT_TAG
										  );		
				}				
			}
			if (addParen)
			{
				childSt += LS + ")" + LS;
			}
			excludePathStmt.append(childSt);
			excludeStmtList.add(childSt);
		}
	}
	//--------------------------------------------------
	public String getPathStatement()
	{
		String fullStmt = "";
		
		// Both buffers empty leaves the result "".
		if (includePathStmt.length() > 0 && excludePathStmt.length() == 0)
		{
			fullStmt = includePathStmt.toString();
		}
		else if (includePathStmt.length() > 0 && excludePathStmt.length() > 0)
		{

			// The marker text after MINUS is an SQL line comment, and the following line separator
			// ends it so that "(" and the exclude block still run.
			fullStmt = includePathStmt.toString() + LS +
			           QueryBuilder.MINUS_TAG + "-- ##### EXCLUDE BRANCH BELOW ##### -- " +
			           LS + " ( " + LS +
			           excludePathStmt.toString() + LS +
			           " ) ";
		}
		else if (includePathStmt.length() == 0 && excludePathStmt.length() > 0)
		{
			// Gives only the bracketed exclude block, with no MINUS and nothing to subtract from.
			fullStmt =  LS + "-- ##### EXCLUDE BRANCH BELOW ##### -- " +
			            LS + " ( " + LS +
			            excludePathStmt.toString() + LS +
			            " ) ";
		}
		return fullStmt;		
	}
	//--------------------------------------------------
	public ArrayList getIncludeStmts()
	{
		// Returns the internal list itself, so changes by a caller alter this processor's list.
		return includeStmtList;
	}
	//--------------------------------------------------
	public ArrayList getExludeStmts()
	{
		return excludeStmtList;
	}
	
	// Get property value size.
	private String getPropSize(String propName, int namespaceId) throws SQLException
	{
		
		Statement stmt = null;
		String sql     = "";
		String propSize = "";
		try
		{
			// Fetches named SQL and fills placeholders 1 and 2. The property name is escaped
			// because it is spliced straight into the text.
			sql = dao.getStatement( "SUBSET_DB"    , 
									"GET_PROPERTY_TYPE_SIZE"
								  );
			sql = dao.getStatement( sql     , 1, Utilities.escapeSQL(propName) );
			sql = dao.getStatement( sql     , 2, String.valueOf(namespaceId) );

			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			// With several rows the last value wins, and with no rows the result stays "".
			while( rs.next() )
			{
				propSize = rs.getString( 1 );
			}
		}
		finally
		{
			// Closing the Statement also closes its ResultSet under JDBC rules.
			if (stmt != null) { stmt.close(); }
		}

		return propSize;
	}

}
