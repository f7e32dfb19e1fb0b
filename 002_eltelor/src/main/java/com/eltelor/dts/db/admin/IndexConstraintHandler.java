package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.db.BaseTable;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * This class is responsible for providing the ability to any database
 * administration utilities that DTS DB to manage indexes and constraints
 * for data tables during batch data load / import.  The utility provides
 * functionality in three areas : <br><br>
 * 	1) enable / disable constraints<br>
 * 	2) drop / add indexes<br>
 * 	3) drop / re-create foreign key constraints<br><br>
 * 
 * This class uses properties defined in the <code>phases.properties</code>
 * file in order to determine which constraints and indexes to drop,
 * recreate/add and which constraints to enable / disable.
 *
 * @see DTSBaseTable#dropIndexConstraints
 * 
 */
public class IndexConstraintHandler
{
	// Tables whose indexes and constraints have already been dropped / disabled
	private Vector tableIndexConstr = new Vector();
	private DBContext context;
	private DTSBaseTable bt;
	/**
	 * This is the highest n tried for the ENABLE_CONSTRAINTn and DISABLE_CONSTRAINTn lookups; gaps
	 * below it are skipped.
	 */
	private int MAX_CONSTRAINTS = 50;
	private int MAX_POST_LOAD_PROCESSES = 50;
			
	/** Constructs a phase indexes and constraint handler utility instance - one per load. */
	public IndexConstraintHandler(DBContext context, DTSBaseTable bt)
	{
		this.context = context;
		this.bt = bt;
	}

	/**
	 * Drops indexes, foreign keys and normal constraints on data tables.
	 * This information is obtained from the phases.properties file that must exist.
	 */
	public void dropIndexDisableConstr() throws Exception
	{
		List namespaces = context.getNamespaces();
		List tables = context.getTableNames();

		for (int nsIndex = 0; nsIndex < namespaces.size(); nsIndex++)
		{
			List namespace = (List)namespaces.get(nsIndex);

			// Restrict the base table to the current namespace
			List nsList = new ArrayList();
			// The namespace entry itself becomes the only element, so bt works on one namespace
			// per pass.
			nsList.add(0, namespace);
			bt.setNamespacesList(nsList);

			for (int i = 0; i < tables.size(); i++)
			{
				String tableName = (String)tables.get(i);

				// check if the table has constraints & index disabled
				if ( !tableIndexConstr.contains(tableName) )
				{
					String category = context.getContentType();
					// In case of importing a DIFF database
					if(context.getContentType().equalsIgnoreCase("diff")){
						category = DTSBaseTable.CATEGORY_NEW;
					}
					if ( bt.dropIndexConstraints(tableName, category) ){
						/* 
						 * Special handling of versioned database data tables with their
						 * respective non-versioned tables.
						 */
						String noverTableName = bt.getBaseTableName(tableName);
						// Both the versioned table and its base table are called with false here.
						// addIndexEnableConstr later repeats the same calls with true.
						BaseTable.createIndexes(tableName, context.getConn(), false);
						BaseTable.createIndexes(noverTableName, context.getConn(), false);
						BaseTable.enableConstraints(tableName, context.getConn(), false);
						BaseTable.enableConstraints(noverTableName, context.getConn(), false);
						
						// Add table to check if constraints & indexes are already processed
						tableIndexConstr.addElement(tableName);
					}
				}
			}
		}
	}
	
	/**
	 * Creates indexes and enables constraints on data tables.
	 * This corresponds to the declaration in dropIndexDisableConstr().
	 * For short descriptions, look at the contents of dropIndexDisableConstr.
	 */
	public void addIndexEnableConstr() throws Exception
	{
		// Only tables recorded by dropIndexDisableConstr are restored, in the order they were
		// recorded. Calling this first does nothing.
		for (int i = 0; i < tableIndexConstr.size(); i++)
		{
			String tableName = (String)tableIndexConstr.elementAt(i);

			String noverTableName = bt.getBaseTableName(tableName);
			// Recreate the indexes and enable the constraints
			BaseTable.createIndexes(tableName, context.getConn(), true);
			BaseTable.createIndexes(noverTableName, context.getConn(), true);
			BaseTable.enableConstraints(tableName, context.getConn(), true);
			BaseTable.enableConstraints(noverTableName, context.getConn(), true);
		}
	}

	/**
	 * Enable / disable constraints
	 *
	 * @param tableName The name under which the stored statements ENABLE_CONSTRAINTn
	 *                  or DISABLE_CONSTRAINTn (n starting from 1) are looked up
	 *                  and executed, for example :
	 *					<br><br>
	 * 		ENABLE_CONSTRAINT1=alter table table_name enable constraints XXXX<br>
	 *	        ENABLE_CONSTRAINT2=alter table table_name enable constraints YYYY<br><br>
	 *			    OR<br>
	 * 		DISABLE_CONSTRAINT1=alter table table_name disable constraints XXXX<br>
	 *	        DISABLE_CONSTRAINT2=alter table table_name disable constraints YYYY<br><br>
	 *		     
	 * @param enable When set to <code>true</code>, enables constraints.  
	 *               Else, <code>false</code>, the constraints on tableName
	 *               are disabled.
	 *
	 * @param noValidate Issues the noValidate option when enabling constraints. 
	 */
	public void enableConstraints(String tableName, boolean enable, boolean noValidate)
	{
		String constrBaseName = "";
		if ( enable ){
			constrBaseName = "ENABLE_CONSTRAINT";
		} else {
			constrBaseName = "DISABLE_CONSTRAINT";
		}

		boolean first = true;
		String currentConstr = "";
		String statement = "";

		try
		{		
			/* 
			 * Look up phase entry in the config for enable or disable
			 * constraints.  Each constraint is identified by 
			 * constrBaseName concatenated with an integer starting from 1
			 */
			for (int i = 1; i <= MAX_CONSTRAINTS; i++)
			{
				currentConstr = constrBaseName + i;	
				// A failed lookup (no such entry) only skips this number. A failed update is logged
				// with its details and the loop goes on with the next constraint.
				try {
					statement = context.getDao().getStatement(tableName, currentConstr);
				} catch (Exception e) {
					Categories.dataDb().debug("*-* Problem [" + e.getMessage() + "] with constraint [" + currentConstr + "] for " + tableName);
					continue;
				}

				if ( statement == null || statement.equals("") )
					continue;
				
				if( first )
				{
					if ( enable ){
						Categories.dataDb().info("Enabling all constraints for table[" + tableName + "]..");
					} else {
						Categories.dataDb().info("Disabling all constraints for table[" + tableName + "]..");
					}
					first = false;
				}

				// For example, "alter table t enable constraint c" becomes "alter table t enable
				// constraint c NOVALIDATE ". Disabling never gets the suffix.
				if(enable && noValidate)
					statement = statement + " NOVALIDATE ";
				
				try {
				context.getDao().executeUpdate(context.getConn(), statement);
				} catch (Exception e) {
					Categories.dataDb().error("*-* Exception [" + e.getMessage() + "] handling constraint [" + currentConstr + "] for " + tableName, e);
				}
			}
		} catch (Exception e)
		{
			Categories.dataDb().error("*-* Exception handling constraint [" + currentConstr + "] for " + tableName, e);
		}
	}

	/**
	 * Execute the necessary post load processes in order
	 * to provide more accurate and appropriate table statistics after load.
	 * The database must have a POST_DATA_LOAD_PROCESSING defined in any of the
	 * configuration files with the correlating "keywords" indicating the table for
	 * which processing needs to be performed.
	 * @param vTablesProcessed Keywords that indicate which phases to process.  Only phases
	 * with statements containing the keywords will be executed.
	 * 
	 */
	public void postDataAnalyzing(Vector vTablesProcessed)
	{
		// post loading computations
		String phase = "POST_DATA_LOAD_PROCESSING";
		String processBaseName = "PROCESS";

		boolean first = true;
		String currentPhase = "";
		
		try
		{			
			for (int j = 0; j < vTablesProcessed.size(); j++)
			{
				String descriptor = ((String)vTablesProcessed.elementAt(j)).toUpperCase();
				
				/* 
				 * Looping through can behaviors of the processes
				 * and processing those behavior found 
				 */
				for (int i = 1; i <= MAX_POST_LOAD_PROCESSES; i++)
				{
					currentPhase = processBaseName + i;
					
					String statement = "";
					// A failed lookup only skips this PROCESSn. A failed execution at 698 escapes
					// to the outer catch and stops all remaining processes and descriptors.
					try {
						statement = context.getDao().getStatement(phase, currentPhase);
					} catch (Exception e) {
						Categories.dataDb().debug("*-* Problem [" + e.getMessage() + "] with process found [" + currentPhase + "] for " + phase);
					}
					
					if ( statement == null || statement.equals("") )
						continue;
					
					String upperStmt = statement.toUpperCase();
					// The match ignores case but must occur after position 0. For example,
					// descriptor "dts_concept" matches "ANALYZE TABLE DTS_CONCEPT" at index 14. A
					// statement that begins with the keyword never runs. A statement matching
					// several descriptors runs once per descriptor.
					if ( upperStmt.indexOf(descriptor) > 0 )
					{
						if( first ){
							Categories.dataDb().info("Executing post load processes : ");
							first = false;
						}
						
						Categories.dataDb().info("\tProcess #" + i +" [" + statement + "]");
						
						Statement stmt = null;
						try {
							stmt = context.getConn().createStatement();
							stmt.executeUpdate(statement);
						} finally {
							if ( stmt != null )
								stmt.close();
						}
					}
				}
			}
		} catch (Exception e)
		{
			Categories.dataDb().error("*-* Problem [" + e.getMessage() + "] with process found [" + currentPhase + "] for " + phase);
		}
	}
}
