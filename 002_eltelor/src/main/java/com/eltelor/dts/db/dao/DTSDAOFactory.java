package com.eltelor.dts.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.DAOFactory;
import com.eltelor.common.util.db.dao.GeneralDAO;

import java.util.HashMap;
import java.util.Map;

/**
 * Returns the DTS data access object for a database type, one per type and
 * configuration class.
 */
public abstract class DTSDAOFactory
{
	private static Map daoMap = new HashMap();

	/**
	 * @param dbType oracle or sql2k; other types get the common DAO of that type
	 * @param daoConfig the configuration naming the statement files
	 * @return the DAO for the type
	 * @throws IllegalArgumentException if the database type is unknown
	 */
	public static synchronized GeneralDAO getDAOFactory(String dbType,
		DBSystemConfig daoConfig) throws IllegalArgumentException
	{
		String key = dbType + " " + daoConfig.getClass().getName();
		GeneralDAO dao = (GeneralDAO)daoMap.get(key);
		if(dao == null)
		{
			if(dbType.equals("oracle"))
			{
				dao = new DTSOracleGeneralDAO(daoConfig);
			}
			else if(dbType.equals("sql2k"))
			{
				dao = new DTSSQL2KGeneralDAO(daoConfig);
			}
			else
			{
				dao = DAOFactory.getDAOFactory(dbType, daoConfig);
			}
			daoMap.put(key, dao);
		}
		return dao;
	}
}
