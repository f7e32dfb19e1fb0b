package com.eltelor.dts.db.config;

/**
 * Configuration of the user manager's data access (UserManagerDb): its named statements
 * (table USERMANAGER_DB) ship in the DTS statement files dts-[type].xml beside this class.
 */
public class UserManagerConfig extends DTSDBConfig {
}
