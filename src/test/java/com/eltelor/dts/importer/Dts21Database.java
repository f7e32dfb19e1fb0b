package com.eltelor.dts.importer;

import com.eltelor.common.SessionMgr;
import com.eltelor.dts.db.DbAdmin2_1;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;
import com.eltelor.dts.db.admin.DTSDbUtil;

import java.io.File;
import java.sql.Connection;

/**
 * A new H2 database (DTSDbCreate, then the older version's tables of dts21-schema.sql), with the
 * sample content kb/dts21-sample.sql, the links and local properties of kb/dts21-termeditor.xml
 * imported, and the derived tables built by DbAdmin2_1.
 */
public class Dts21Database {
	/** progress of the importer, ignored */
	static final SessionMgr QUIET = new SessionMgr() {
		public void setNumStages(int n) {}
		public void setCurStage(int s) {}
		public void setCurStageInfo(int s, String t) {}
		public void setCurStageText(String t) {}
		public void addLogEntry(String t) {}
		public void setPollInterval(int m) {}
	};

	/** @return the connection configuration file of the database created in dir */
	public static String create(File dir) throws Exception {
		String file = CreateDatabaseTest.useDatabase(dir);
		DTSDbCreate.main(new String[0]);
		Connection c = DTSDbUtil.createConnection();
		c.createStatement().execute("RUNSCRIPT FROM 'classpath:/com/eltelor/dts/db/dts21-schema.sql'");
		c.createStatement().execute("RUNSCRIPT FROM 'kb/dts21-sample.sql'");
		new OntylogTermEditorImporter(c, "kb/dts21-termeditor.xml", QUIET, true).performImport();
		new DbAdmin2_1(c).run();
		return file;
	}
}
