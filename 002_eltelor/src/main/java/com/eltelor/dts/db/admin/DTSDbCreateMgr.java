/*
 * Adds a step to the default database creation flow: after the inherited post-creation work, a
 * connection of type "cache" also gets a CacheImporter run on it. Pre-creation only delegates to
 * the parent and adds nothing.
 */
package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.db.DbTaskContext;
import com.eltelor.common.util.db.DefaultDbCreateMgr;
import com.eltelor.dts.db.admin.ext.cache.importer.CacheImporter;

public class DTSDbCreateMgr extends DefaultDbCreateMgr
{
	public DTSDbCreateMgr()
	{
		super();
	}
	
	public void preDatabaseCreation(DbTaskContext dbTaskContext) throws Exception
	{
		super.preDatabaseCreation(dbTaskContext);
		
	}
	
	public void postDatabaseCreation(DbTaskContext dbTaskContext) throws Exception
	{
		super.postDatabaseCreation(dbTaskContext);
		
		String connType = dbTaskContext.getConnType();
		if("cache".equals(connType)){
			
			CacheImporter cacheImp = new CacheImporter(dbTaskContext.getConnection());
			// An importer failure is logged and swallowed, so database creation still completes
			// even when the import step fails.
			try{
				cacheImp.run();
			}catch(Exception ex){
				Categories.dataDb().error("Error running Cache DB importer.", ex);
			}
		}
	}
}
