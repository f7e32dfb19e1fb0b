/*
 * Hands out one shared subset DAO per database vendor and configuration class. The cache key joins
 * the vendor name and the config class name. The method is synchronized, so the
 * look-up-then-create step is atomic and concurrent callers get the same instance.
 */
package com.eltelor.dts.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.GeneralDAO;

import java.util.HashMap;
import java.util.Map;

public abstract class SubsetDAOFactory {

    /**
     * Keyed by "vendor configClassName"; entries are never removed.
     */
    private static Map daoMap = new HashMap();

    public static synchronized GeneralDAO getDAOFactory(String dbVendor, DBSystemConfig dbsc) throws IllegalArgumentException {
        Object dao = null;
        // Only the config's class is in the key, so a later call with a different config object of
        // the same class receives the DAO built from the first one. For vendor "oracle" and a
        // config of class a.B, the key is "oracle a.B".
        String daoKey = new StringBuffer().append(dbVendor).append(" ").append(dbsc.getClass().getName()).toString();
        if (dbVendor.equals("oracle")) {
            dao = (GeneralDAO)daoMap.get(daoKey);
            if (dao == null){
                dao = new SubsetOracleGeneralDAO(dbsc);
                daoMap.put(daoKey, dao);
            }
        } else if (dbVendor.equals("sql2k")) {
            dao = (GeneralDAO)daoMap.get(daoKey);
            if (dao == null){
                dao = new SubsetSql2kGeneralDAO(dbsc);
                daoMap.put(daoKey, dao);
            }
        } else if (dbVendor.equals("cache")) {
            dao = (GeneralDAO)daoMap.get(daoKey);
            if (dao == null){
                dao = new SubsetCacheGeneralDAO(dbsc);
                daoMap.put(daoKey, dao);
            }
        } else {
            // Vendor matching is exact and case-sensitive, and any other vendor string throws
            // without touching the cache.
            throw new IllegalArgumentException(new StringBuffer().append("unknown type: ").append(dbVendor).toString());
        }
        return (GeneralDAO)dao;
    }


}
