package com.eltelor.dts.db.config;

/**
 * Configuration of the classification results' data access (ClassifyDetailsDb): its named
 * statements (table CLASSIFY_DETAILS_DB) ship in the DTS statement files dts-[type].xml beside
 * this class.
 */
public class DTSClassifyDetailsConfig extends DTSDBConfig {
}
