/*
 * Exports terminology data from a relational store into one XML file. performExport drives a fixed
 * order: the prolog and an opening terminology tag, link definitions, the namespace, local
 * property definitions, link concepts, and finally each concept's local property values. The
 * ref_by setting decides whether every reference is written as a name, a code or an id. The
 * definition passes fill caches and namespace fields that the later passes read. Progress goes to
 * an optional SessionMgr.
 */
package com.eltelor.dts.importer;

import com.eltelor.common.SessionMgr;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.IO;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.dtd.DTD;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;

public class OntylogTermEditorExporter {

	/** Reference terms by their name */
	public static final int REF_BY_NAME = 1;
	/** Reference terms by their code */
	public static final int REF_BY_CODE = 2;
	/** Reference terms by their id */
	public static final int REF_BY_ID = 3;

	/** Replace existing term in database with term from import file. */
	public static final int IF_EXISTS_REPLACE = 1;
	/** Ignore term from import file, but continue normal processing. */
	public static final int IF_EXISTS_IGNORE = 2;
	/** Throw an exception and stop importing. */
	public static final int IF_EXISTS_ERROR = 3;


	/**
	 * Shared by every export query. No method in this class closes it, so the caller owns it.
	 */
	protected Connection conn;
	/**
	 * Holds one of the REF_BY_* values. Any other value makes refBy() return "error" and asRefBy()
	 * return "-1".
	 */
	protected int ref_by;
	/**
	 * Holds one of the IF_EXISTS_* values. It is only written out as an attribute of the
	 * terminology tag.
	 */
	protected int if_exists;
	protected int count;
    /**
     * Opened by the constructor and closed in performExport's finally block, so an instance can
     * write its file only once.
     */
    protected PrintWriter out;
    /**
     * Set by getNamespace. Until that runs, namespace_id is 0 and namespace_tag is null, so the
     * property queries and tags depend on getNamespace being called first.
     */
    protected int namespace_id;
    protected String namespace_code;
    protected String namespace_name;
    protected String namespace_tag;
    /**
     * Maps a link definition id to its ready-made name element, in the form chosen by ref_by.
     */
    protected Hashtable link_cache;
    /**
     * Maps a local property gid to its ready-made name element. exportLocalPropertyStr looks
     * values up here, so an empty cache prints "null" in place of the property name.
     */
    protected Hashtable local_property_cache;
    /**
     * Stays null unless the five-argument constructor is used, in which case reportSessionProgress
     * does nothing.
     */
    private SessionMgr sess_mgr = null;

    /**
     * Leaves every field unset, including the writer and both caches, so a subclass has to set
     * them before any export runs.
     */
    protected OntylogTermEditorExporter() {
    }

    /**
     * Creates or truncates the file at out_path right away and fails with IOException if it cannot
     * be opened.
     */
    public OntylogTermEditorExporter(Connection conn, String out_path,
			int ref_by,
            int if_exists) throws IOException {
    	this.conn = conn;
        this.out = new PrintWriter(new BufferedWriter(new FileWriter(out_path)));
    	this.ref_by = ref_by;
    	this.if_exists = if_exists;
        link_cache = new Hashtable();
        local_property_cache = new Hashtable();
    }


	/**
	 * Picks one of the three identifiers according to ref_by; for example, with REF_BY_CODE,
	 * ("Heart","H1",7) returns "H1".
	 */
	protected String asRefBy(String name, String code, int id) {
		if(ref_by == REF_BY_NAME)	return name;
		if(ref_by == REF_BY_CODE)	return code;
		if(ref_by == REF_BY_ID)		return String.valueOf(id);

		return "-1";
	}

	/**
	 * Returns the column name spliced straight into the SQL text, so only id, code or name give a
	 * valid query.
	 */
	protected String refBy() {
		if(ref_by == REF_BY_ID)		return "id";
		if(ref_by == REF_BY_CODE)	return "code";
		if(ref_by == REF_BY_NAME)	return "name";

		return "error";
	}

	protected void closeStmtResSets() throws SQLException {
	}


	private void debugOut(String msg) {
	}

	/**
	 * Counts the rows first so the join loop can report progress in tenths, then writes one
	 * linkConcept element per joined row.
	 */
	protected void exportLinkConcept() throws SQLException {
		int txmy_cnt=0;
		int cnt = 0;
		String sql = null;
		Statement stmt = null;
		ResultSet rs = null;
		// Each time the row count passes another 10% of the total, the next entry is reported.
		// With txmy_cnt=200, row 21 gives 10.5 > 10, so progArray[0]=19 is sent and curIndex
		// becomes 20.
		int[] progArray = {19,28,37,46,55,64,73,82,90,99};
		int curIndex = 10;
		int curProg = 0;

		sql = "select count(*) from dl_link_concept";
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		if(rs.next()) {
			txmy_cnt = rs.getInt(1);
		}
		rs.close();
		stmt.close();

		// Joins each link concept to its link definition and both concepts, selecting the ref_by
		// column of each. Ordering by the link groups the output by link. Rows that fail the join
		// are left out, so cnt can end up below txmy_cnt.
		sql = " SELECT dl_link_def."+refBy()+", con1."+refBy()+", con2."+refBy()+
			  " FROM dl_link_concept, dl_link_def, dl_concept con1, dl_concept con2 "+
			  " WHERE link_def_id = dl_link_def.id "+
			  " AND from_con_gid = con1.gid "+
			  " AND to_con_gid = con2.gid "+
			  " ORDER BY dl_link_def."+refBy();
        
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);

        cnt = 0;
		while(rs.next()) {
			++cnt;
			// Multiplying by 1.0 forces floating-point division; integer division would stay at 0
			// until the last row.
			if((cnt/(txmy_cnt*1.0) * 100)>curIndex) {
				curProg = progArray[(curIndex/10)-1];
				reportSessionProgress(curProg, "Exported "+cnt+" link concepts...", false);
				curIndex += 10;	
			}
			
            int i=1;
            String link_id = rs.getString(i++);
            String from_c = rs.getString(i++);
            String to_c = rs.getString(i++);

			out.println(XML.asStartTag("linkConcept"));
			out.println("  "+XML.asTagValue("sourceconcept", from_c));
			out.println("  "+XML.asTagValue("link", link_id));
            out.println("  "+XML.asTagValue("targetconcept", to_c));
			out.println(XML.asEndTag("linkConcept"));
			out.println();
		}

		rs.close();
		stmt.close();
	}

	/**
	 * Writes each concept's local property values by merging one ordered concept cursor with three
	 * ordered value cursors, one per string-length table, without loading the tables into memory.
	 */
	protected void exportLocalPropertyStr() throws SQLException {
  
		int txmy_cnt=0;
		int long_txmy_cnt=0;
		int rlong_txmy_cnt=0;
		int cnt = 0;
		String sql = null;
		Statement stmt = null;
		ResultSet rs = null;
        int[] progArray = {19,28,37,46,55,64,73,82,90,99};
		int curIndex = 10;
		int curProg = 0;

		// One Statement is reused for all three counts. Under JDBC, running a new query on it
		// closes the previous ResultSet.
		sql = "select count(*) from dl_local_property_str";
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		if(rs.next()) {
			txmy_cnt = rs.getInt(1);
		}

		sql = "select count(*) from dl_long_local_property_str";
		rs = stmt.executeQuery(sql);
		if(rs.next()) {
			long_txmy_cnt = rs.getInt(1);
		}

		sql = "select count(*) from dl_real_long_local_prop_str";
		rs = stmt.executeQuery(sql);
		if(rs.next()) {
			rlong_txmy_cnt = rs.getInt(1);
		}

		rs.close();
		stmt.close();

		// total row count over all three property tables
		rlong_txmy_cnt+=long_txmy_cnt+txmy_cnt;

		// Stops before writing any concept if ref_by is invalid, because every query below splices
		// refBy() into its SQL.
		if(refBy().equalsIgnoreCase("error")) {
			Categories.dataClient().error("The ref_by attribute should be \"name\", \"id\" or \"code\". Please check and correct it.");
			return;
		}

		// Drives the outer loop: each distinct concept that has a value in any of the three
		// tables, in ascending gid order, together with its ref_by identifier.
		sql =  "SELECT DISTINCT gid, "+refBy()+
		" FROM dl_concept con, dl_local_property_str lps "+
		" WHERE con.gid = lps.con_gid "+
		" UNION "+
		" (SELECT DISTINCT gid, "+refBy()+
		" FROM dl_concept con, dl_long_local_property_str llps "+
		" WHERE con.gid = llps.con_gid "+
		" UNION "+
		" SELECT DISTINCT gid, "+refBy()+
		" FROM dl_concept con, dl_real_long_local_prop_str rllps "+
		" WHERE con.gid = rllps.con_gid ) "+
		" ORDER BY gid ";

		String sql_l;
		Statement stmt_l = null;
		ResultSet rs_l = null;
		Statement stmt_ll = null;
		ResultSet rs_ll = null;
		Statement stmt_rll = null;
		ResultSet rs_rll = null;
		try {
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);

		// Marks whether the buffered row has been written yet. A row that belongs to a later
		// concept stays buffered, with the flag false, until the outer loop reaches that gid.
		boolean advance_l = true;
		int con_gid_l=-1;
		int prop_gid_l=-1;
		String val_l="";

		// Each value cursor is sorted by con_gid like the outer query, which is what lets the
		// merge move forward only, as a merge join does.
		sql_l = "SELECT con_gid, prop_gid, value   FROM dl_local_property_str, dl_concept con "+
		" WHERE con.namespace_id = " + namespace_id +
		" AND con.gid = con_gid " +
		" ORDER BY con_gid ";

		stmt_l = conn.createStatement();
		rs_l = stmt_l.executeQuery(sql_l);

		//long strings
		boolean advance_ll = true;
		int con_gid_ll=-1;
		int prop_gid_ll=-1;
		String val_ll="";

		sql_l = "SELECT con_gid, prop_gid, value   FROM dl_long_local_property_str, dl_concept con "+
		" WHERE con.namespace_id = " + namespace_id +
		" AND con.gid = con_gid " +
		" ORDER BY con_gid ";

		stmt_ll = conn.createStatement();
		rs_ll = stmt_ll.executeQuery(sql_l);

		//real long strings
		sql_l = "SELECT con_gid, prop_gid, value   FROM dl_real_long_local_prop_str, dl_concept con "+
		" WHERE con.namespace_id = " + namespace_id +
		" AND con.gid = con_gid " +
		" ORDER BY con_gid ";

		stmt_rll = conn.createStatement();
		rs_rll = stmt_rll.executeQuery(sql_l);

		// Same buffering scheme for the third table, whose value column is read as raw bytes.
		boolean advance_rll = true;
		int con_gid_rll=-1;
		int prop_gid_rll=-1;
		String val_rll="";
		byte[] b_arr_rll;

        cnt = 0;
		while(rs.next()) {
			++cnt;
			if((cnt/(rlong_txmy_cnt*1.0) * 100)>curIndex) {
				curProg = progArray[(curIndex/10)-1];
				reportSessionProgress(curProg, "Exported "+cnt+" concepts...", false);
				curIndex += 10;	
			}

            int i=1;
            int c_gid = rs.getInt(i++);
            String c_name = rs.getString(i++);

			out.println(XML.asStartTag("localPropertyConcept"));
			out.println("  "+XML.asTagValue("concept", c_name));
			out.println("  "+namespace_tag);
			out.println("  "+XML.asStartTag("localProperties"));

			// Writes every buffered short-table row whose gid matches the current concept. It
			// stops at the first row for another concept, or at -1 when the cursor runs out. For
			// concepts 5 and 9 with rows 5,5,9: concept 5 writes two rows and keeps row 9, which
			// concept 9 then writes without another read.
			while(true) {
				if(advance_l) {
					if(rs_l.next()) {
						int i_l=1;
						con_gid_l = rs_l.getInt(i_l++);
						prop_gid_l = rs_l.getInt(i_l++);
						val_l = rs_l.getString(i_l++);
					}
					else {
						con_gid_l =-1;
					}
				}
				advance_l=false;

				if(c_gid==con_gid_l) {
					out.println("    "+XML.asStartTag("localProperty"));
					out.println("      "+local_property_cache.get(new Integer(prop_gid_l)));
					out.println("      "+XML.asTagValue("value", val_l));
					out.println("    "+XML.asEndTag("localProperty"));
					advance_l=true;
				}else
					break;
			}

			// Within one concept, values appear in this order: short table, then the byte-valued
			// table, then the long table.
			while(true) {
				if(advance_rll) {
					if(rs_rll.next()) {
						int i_rll=1;
						con_gid_rll = rs_rll.getInt(i_rll++);
						prop_gid_rll = rs_rll.getInt(i_rll++);
						b_arr_rll = rs_rll.getBytes(i_rll++);
						// Converts the bytes with the platform default charset.
						val_rll = new String(b_arr_rll);
					}
					else {
						con_gid_rll =-1;
					}
				}
				advance_rll=false;

				if(c_gid==con_gid_rll) {
					out.println("    "+XML.asStartTag("localProperty"));
					out.println("      "+local_property_cache.get(new Integer(prop_gid_rll)));
					out.println("      "+XML.asTagValue("value", val_rll));
					out.println("    "+XML.asEndTag("localProperty"));
					advance_rll=true;
				}else
					break;
			}

			while(true) {
				if(advance_ll) {
					if(rs_ll.next()) {
						int i_ll=1;
						con_gid_ll = rs_ll.getInt(i_ll++);
						prop_gid_ll = rs_ll.getInt(i_ll++);
						val_ll = rs_ll.getString(i_ll++);
					}
					else {
						con_gid_ll =-1;
					}
				}
				advance_ll=false;

				if(c_gid==con_gid_ll) {
					out.println("    "+XML.asStartTag("localProperty"));
					out.println("      "+local_property_cache.get(new Integer(prop_gid_ll)));
					out.println("      "+XML.asTagValue("value", val_ll));
					out.println("    "+XML.asEndTag("localProperty"));
					advance_ll=true;
				}else 
					break;
			}
			
			out.println("  "+XML.asEndTag("localProperties"));
			out.println(XML.asEndTag("localPropertyConcept"));
			out.println();
		}

		} finally {
		// All six auxiliary handles are closed even if writing fails part way, and the driving
		// cursor and statement are closed after them.
		if(rs_l != null) rs_l.close();
		if(stmt_l != null) stmt_l.close();
		if(rs_ll != null) rs_ll.close();
		if(stmt_ll != null) stmt_ll.close();
		if(rs_rll != null) rs_rll.close();
		if(stmt_rll != null) stmt_rll.close();
		rs.close();
		stmt.close();
		}

	}

	protected void exportLocalProperty() throws SQLException {
		// Writes the definitions and fills the cache.
		this.exportLocalProperty(true);
	}
	/**
	 * With show false, nothing is written, but the cache is still filled, so later property values
	 * can still be resolved.
	 */
	protected void exportLocalProperty(boolean show) throws SQLException {
		String sql =  "SELECT name, code, id, gid, rng_gid, contains_index "+
  				  " FROM dl_local_property_def "+
				  " WHERE namespace_id = " + namespace_id +
				  " ORDER BY id ";

		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);


		while(rs.next()) {

            int i=1;
            String pd_name = rs.getString(i++);
			String pd_code= rs.getString(i++);
			int pd_id= rs.getInt(i++);
			int pd_gid= rs.getInt(i++);
			int pd_range= rs.getInt(i++);
			String is_indexed= rs.getString(i++);

			if(show){

				out.println(XML.asStartTag("localPropertyDef"));
				out.println("  "+XML.asTagValue("name", pd_name));
				out.println("  "+XML.asTagValue("code", pd_code));
				out.println("  "+XML.asTagValue("id", String.valueOf(pd_id)));
				out.println("  "+namespace_tag);

				// Range codes 0, 1 and 2 become string, long_string and real_long_string; any
				// other code writes no range element.
				if(pd_range==0)
					out.println("  "+XML.asTagValue("range", "string"));
				else if(pd_range==1)
					out.println("  "+XML.asTagValue("range", "long_string"));
				else if(pd_range==2)
					out.println("  "+XML.asTagValue("range", "real_long_string"));
				

				// containsIndex is written only when the column holds exactly "T"; null or any
				// other value leaves it out.
				if(is_indexed!=null) {
					if(is_indexed.equals("T"))
						out.println("  "+XML.asEmptyTag("containsIndex"));
				}

				out.println(XML.asEndTag("localPropertyDef"));
				out.println();
			}
			// Keyed by gid rather than id, because the property value tables refer to definitions
			// through prop_gid.
			local_property_cache.put(new Integer(pd_gid), XML.asTagValue("name", asRefBy(pd_name,pd_code, pd_id)));
		}

		rs.close();
		stmt.close();

	}

	protected void exportLink() throws SQLException {
		this.exportLink(true);
	}

	/**
	 * Same pattern as exportLocalProperty(boolean): show controls only the XML output, and
	 * link_cache is keyed by the definition id.
	 */
	protected void exportLink(boolean show) throws SQLException {
		String sql =  "SELECT id, code, name "+
  				  " FROM dl_link_def "+
                  " ORDER BY id ";

		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);

		while(rs.next()) {

            int i=1;
            int id = rs.getInt(i++);
			String link_code = rs.getString(i++);
			String name = rs.getString(i++);

			if(show){
				out.println(XML.asStartTag("linkDef"));
				out.println("  "+XML.asTagValue("name", name));
				out.println("  "+XML.asTagValue("code", link_code));
				out.println("  "+XML.asTagValue("id", String.valueOf(id)));
				out.println(XML.asEndTag("linkDef"));
				out.println();
			}
			link_cache.put(new Integer(id), XML.asTagValue("name", asRefBy(name,link_code, id)));
		}

		rs.close();
		stmt.close();

	}
	/**
	 * Formats the current time in the GMT zone with the US locale, as month abbreviation, day,
	 * year and 24-hour time followed by the literal GMT.
	 */
	protected String getGMTDate() {
		Date date = new Date();
		java.text.SimpleDateFormat simpleDateFormat =
		new java.text.SimpleDateFormat(
			"MMM dd yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
		simpleDateFormat.setTimeZone(
			java.util.TimeZone.getTimeZone("GMT"));
		return simpleDateFormat.format(date);
	}

	/**
	 * Runs three exports over one connection, one per ref_by mode, each to its own file. Any
	 * exception is logged, and the terminate prompt runs either way.
	 */
	public static void main(String[] args) {
		try {
			String user = "snomedrt";
			String passwd = "<db-password>";
			String log_path = "triad2nameindx.xml";
            String out_path = null;
            
			Connection conn = SQL.getConnection(user, user, passwd);

            out_path = new StringBuffer().append(user).append("id.xml").toString();
	    	new OntylogTermEditorExporter(conn, out_path, REF_BY_ID, IF_EXISTS_REPLACE).performExport();

            out_path = new StringBuffer().append(user).append("name.xml").toString();
	    	new OntylogTermEditorExporter(conn, out_path, REF_BY_NAME, IF_EXISTS_REPLACE).performExport();

            out_path = new StringBuffer().append(user).append("code.xml").toString();
	    	new OntylogTermEditorExporter(conn, out_path, REF_BY_CODE, IF_EXISTS_REPLACE).performExport();

		}
		catch(Exception e) {
			Categories.data().error("Caught Exception", e);
		}

		IO.promptForTerminate();
	}

	/**
	 * getNamespace must run before exportLocalProperty, which filters by namespace_id and writes
	 * namespace_tag. Both definition passes must run before the concept passes that read their
	 * caches. The stage values 2, 4, 6 and 8 come before the per-row progress of 19 to 99. The
	 * finally block closes the writer even on failure, which can leave a partial file.
	 */
	public void performExport() throws SQLException, Exception {
		try {

		reportSessionProgress(-1, "Printing prolog and terminology tag...", true);

		printProlog();
		printStartTerminology();

		reportSessionProgress(2, "Exporting link definitions...", true);

        exportLink();

		reportSessionProgress(4, "Exporting local property definitions...", true);

		getNamespace();
		exportLocalProperty();

		reportSessionProgress(6, "Exporting link concept ...", true);

		exportLinkConcept();        

		reportSessionProgress(8, "Exporting local property concept ...", true);

		exportLocalPropertyStr();
		printEndTerminology();

		reportSessionProgress(100, "Export complete.", true);

		} finally {
		out.flush();
		out.close();
		}
	}

	/**
	 * A progress of -1 only logs the message, without updating the stage; log=false only updates
	 * the stage.
	 */
	protected void reportSessionProgress(int progress, String msg, boolean log) {
		if(sess_mgr==null) return;

		if(progress>-1) sess_mgr.setCurStageInfo(progress, msg);
		if(log) sess_mgr.addLogEntry(msg);

	}

	protected void printEndTerminology() {
		out.println(XML.asEndTag("terminology"));
	}

	protected void printProlog() {
		// Declares terminology as the root element and points the prolog at the link and local
		// property DTD.
		out.println(XML.createProlog("terminology", DTD.APELONLINKLOCPROP, false));
		out.println();
	}

    /**
     * Builds the tag by hand. An unrecognised ref_by or if_exists leaves its attribute value
     * empty.
     */
    protected void printStartTerminology() {
	    String header = "";
		header += "<terminology ref_by=\"";
		if(ref_by==REF_BY_NAME)		header += "name";
		if(ref_by==REF_BY_ID)		header += "id";
		if(ref_by==REF_BY_CODE)		header += "code";
	    header += "\" if_exists_action=\"";
		if(if_exists==IF_EXISTS_REPLACE)		header += "replace";
		if(if_exists==IF_EXISTS_IGNORE)			header += "ignore";
		if(if_exists==IF_EXISTS_ERROR)			header += "error";
		header += "\">";
		out.println(header);
        out.println();
	}

	/**
	 * Reads every namespace row, and each row overwrites the fields, so only the last row returned
	 * is kept.
	 */
	protected void getNamespace() throws SQLException, Exception {

		String sql =  "SELECT id, code, name "+
  				  " FROM dl_namespace ";

		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);

		while(rs.next()) {

            int i=1;
            int id = rs.getInt(i++);
			String code = rs.getString(i++);
			String name = rs.getString(i++);

			namespace_id = id;
			namespace_code = code;
			namespace_name = name;

			namespace_tag = XML.asTagValue("namespace", asRefBy(name, code,id));
		}

		rs.close();
		stmt.close();

	}


	/**
	 * Constructor that takes a SessionMgr in addition to the list of
	 * params given in the normal constructor.
	 */
	public OntylogTermEditorExporter(Connection connIn, String path_out, int refByIn, int ifExistsIn, SessionMgr sess_mgrIn) throws IOException {
		// The delegated constructor has already opened the output file by the time the session
		// manager is stored.
		this(connIn, path_out, refByIn, ifExistsIn);
		sess_mgr = sess_mgrIn;

	}

}
