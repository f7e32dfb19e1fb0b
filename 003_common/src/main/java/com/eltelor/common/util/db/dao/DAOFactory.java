package com.eltelor.common.util.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class DAOFactory
{
    private GeneralDAO oracleDAO;
	private GeneralDAO SQL2KGeneralDAO;
	private GeneralDAO DB2GeneralDAO;
    private static Map daoMap = new HashMap();
    
    /**
    * Returns the DAO for the given database type, creating and caching it if needed.
    * 
    * @param dbType the database type
    * @param daoConfig an instance of DBSystemConfig
    * @return the DAO for the given database type
    * @throws IllegalArgumentException if the database type is unknown
    */
    public static synchronized GeneralDAO getDAOFactory(String dbType, 
    	DBSystemConfig daoConfig) throws IllegalArgumentException
    {
        GeneralDAO dao=null;
        String key=dbType+" "+daoConfig.getClass().getName();
        if(dbType.equals("oracle"))
        {
            	dao=(GeneralDAO)daoMap.get(key);
                if(dao  == null)
                {
                   dao = new ORACLEGeneralDAO(daoConfig);
                   daoMap.put(key, dao);
                }
            }
            else if (dbType.equals("sql2k"))
            {
            	dao=(GeneralDAO)daoMap.get(key);
                if(dao  == null)
                {
                   dao = new SQL2KGeneralDAO(daoConfig);
                   daoMap.put(key, dao);
                }
            }
            else if(dbType.equals("cache"))
            {
            	dao=(GeneralDAO)daoMap.get(key);
                if(dao == null)
                {
                   dao = new CacheGeneralDAO(daoConfig);
                   daoMap.put(key, dao);
                }
            }
            else  //dbType was not valid
            {
                throw new IllegalArgumentException("unknown type: " + dbType);
            }
        return dao;
    }
}
