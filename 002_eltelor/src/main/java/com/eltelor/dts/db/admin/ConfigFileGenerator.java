/*
 * Builds an XML DBConfig import file that describes one namespace's versions, either for content
 * (full or diff) or for mappings (map or mapdel). A constructor checks the content type and stores
 * its arguments in the shared props table. It then runs init at once, which queries dts_version
 * (optionally in a staging schema) to fill in the new and current version names and ids.
 * writeContentConfigFile or writeMappingConfigFile checks those props and assembles namespace and
 * property elements, optionally adding link and checksum sections, then wraps the result in the
 * common header and tail before writing it to the given Writer. Local link discovery relies on
 * call order: all namespace names are loaded first, then links are found into finalNspList, then
 * that list's names are loaded, and only then are the version properties built.
 */
package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Generates an import configuration file for a namespace in a dts master db that will be
 * used to import namespace into a subscription database.
 * <P>This utility builds the import configuration file in XML based on the table 
 * data that currently exists in the DB for a namespace. 
 * </P>
 */
public class ConfigFileGenerator
{
	/**
	 * Platform line separator placed after each generated XML line; buildPropElem ends every
	 * property element with it, so blank lines in the output come from the extra LS appends.
	 */
	private String LS = System.getProperty("line.separator");
	
	/**
	 * Supplied by the caller and used by every query; constructors already query through it, so it
	 * must be open before construction, and dispose leaves it open.
	 */
	private Connection conn = null;
	/**
	 * Prepared lazily on the first getNamespaceId call and reused for later lookups; dispose
	 * closes it.
	 */
	private PreparedStatement nspNameStmt = null;
	/**
	 * String forms of the namespace ids linked from the local namespace, in the order first found;
	 * findAllLinkNamespaces replaces it with a new list, execLocalNspQuery adds each id at most
	 * once, and generateLinkNamespaceVersion numbers the entries from 1 in this order.
	 */
	private ArrayList finalNspList;
	/**
	 * Maps every namespace id, as a String key, to its name; getAllNamespaceNames must fill it
	 * before execLocalNspQuery looks up names, otherwise the summary text shows null for each
	 * linked namespace.
	 */
	private HashMap allNspIdNameMap = new HashMap(5);
	/**
	 * Id-to-name map for linked namespaces only, filled by getNamespaceNames and read by
	 * generateLinkNamespaceVersion; it is never cleared, so entries accumulate across calls.
	 */
	private HashMap nspIdNameMap = new HashMap(0);
	/**
	 * Both flags default to false, so link sections are written only when printLocalLinkInfo or
	 * printExtLinkInfo is called with true before writeContentConfigFile.
	 */
	private boolean printLocalLinkInfo = false;
	private boolean printExtLinkInfo = false;
	/**
	 * Id of the namespace being exported; each constructor sets it before init uses it for the
	 * version queries.
	 */
	private int namespaceId = -1;
	
	/**
	 * State shared between the constructors, the init methods and the writers: string values for
	 * names, versions and contentType, plus the cdfTableList list once one has been supplied.
	 */
	private Properties props = new Properties();
	
	/**
	 * Content type exactly as passed in; only init reads it, case-insensitively, while props
	 * receives a normalised value such as full or fullMap.
	 */
	private String contentType = null;
	
	/**
	 * The single bind parameter is the namespace name; the statement is prepared once into
	 * nspNameStmt.
	 */
	private String GET_NAMESPACE_ID = " SELECT id \n"
								 + " FROM dts_namespace \n"
								 + " WHERE name = ?"; 

	/**
	 * Incomplete on its own: getNamespaceNames appends a parenthesised, comma-separated list of
	 * ids after IN.
	 */
	private String GET_NAMESPACE_NAMES = " SELECT id, name \n"
									     + " FROM dts_namespace \n"
									     + " WHERE id IN ";
	
	private String GET_ALL_NAMESPACE_NAMES = " SELECT id, name \n"
									     + " FROM dts_namespace \n";

	/**
	 * The ## placeholder is replaced with the text from schemaPrefix and #nsp# with the namespace
	 * id. Rows whose id equals 2147483647 (Integer.MAX_VALUE) are left out of the maximum. With no
	 * matching rows, max returns one NULL row, which getInt reads as 0.
	 */
	private String GET_LATEST_VERSION_ID = " SELECT max(id) \n"
		 								 + " FROM ##dts_version \n"
		 								 + " WHERE namespace_id = #nsp# \n"
		 		                         + " AND id < 2147483647 ";

	/**
	 * Uses the same ## and #nsp# placeholders as the id query, plus #id# for the version id
	 * returned by getLatestVersionId.
	 */
	private String GET_LATEST_VERSION_NAME = " SELECT name \n"
	 							 + " FROM ##dts_version \n"
  								 + " WHERE namespace_id = #nsp# \n"
  								 + " AND id = #id# ";

	/**
	 * #nsp# is replaced with the namespace id; for each linkage row the join yields the linked
	 * namespace name and the id and name of its version whose name equals subs_version.
	 */
	private String GET_LINK_NSP_INFO = "SELECT n.name, v.id, v.name\n"
		+ "FROM dts_namespace_linkage l, dts_namespace n, dts_version v\n"
		+ "WHERE l.namespace_id = #nsp# \n"
		+ "ANd l.subs_namespace_id = n.id\n"
		+ "AND v.namespace_id = n.id\n"
		+ "AND l.subs_version = v.name";

	/**
	 * Text placeholders used in the link queries below; execLocalNspQuery swaps every occurrence
	 * for the gid bounds of the exported namespace through replaceAll, whose pattern reads #
	 * literally.
	 */
	private String MIN_GID_HOLDER = "#MIN_GID#";
	private String MAX_GID_HOLDER = "#MAX_GID#";
	
	/**
	 * Counts concept associations stored in the local gid range that cross out of it. The first
	 * half takes associations whose from concept is inside the range and whose to concept is
	 * outside, grouped by the to concept's namespace; the second half is the reverse, grouped by
	 * the from concept's namespace. UNION drops duplicate (count, namespace) rows, but a namespace
	 * found by both halves with different counts still appears twice.
	 */
	private String GET_LINK_LOCAL_CON_ASSNS = " SELECT count(c.namespace_id), c.namespace_id\n"
		+ " FROM dts_concept_association a, dts_concept c\n"
		+ " WHERE \n"
		+ " (association_gid >= "+MIN_GID_HOLDER+" AND association_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND NOT (to_concept_gid >= "+MIN_GID_HOLDER+" AND to_concept_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND (FROM_concept_gid >= "+MIN_GID_HOLDER+" AND FROM_concept_gid <= "+MAX_GID_HOLDER+")  \n"
		+ " AND a.to_concept_gid = c.concept_gid\n"
		+ " GROUP BY c.namespace_id\n"
		+ " UNION\n"
		+ " SELECT count(c.namespace_id), c.namespace_id\n"
		+ " FROM dts_concept_association a, dts_concept c\n"
		+ " WHERE \n"
		+ " (association_gid >= "+MIN_GID_HOLDER+" AND association_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND (to_concept_gid >= "+MIN_GID_HOLDER+" AND to_concept_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND NOT (FROM_concept_gid >= "+MIN_GID_HOLDER+" AND FROM_concept_gid <= "+MAX_GID_HOLDER+")  \n"
		+ " AND a.FROM_concept_gid = c.concept_gid\n"
		+ " GROUP BY c.namespace_id";

	/**
	 * Synonyms stored in the local gid range that cross out of it. The first half takes those
	 * whose concept is local but whose term is not, grouped by the term's namespace; the second
	 * takes a local term with an outside concept, grouped by the concept's namespace.
	 */
	private String GET_LINK_LOCAL_SYNONYMS = " SELECT count(t.namespace_id), t.namespace_id\n"
		+ " FROM dts_synonym_class s, dts_term t\n"
		+ " WHERE \n"
		+ " (s.association_gid >= "+MIN_GID_HOLDER+" AND s.association_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND NOT (s.term_gid >= "+MIN_GID_HOLDER+" AND s.term_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND (s.concept_gid >= "+MIN_GID_HOLDER+" AND s.concept_gid <= "+MAX_GID_HOLDER+")  \n"
		+ " AND s.term_gid = t.term_gid\n"
		+ " GROUP BY t.namespace_id\n"
		+ " UNION\n"
		+ " SELECT count(c.namespace_id), c.namespace_id\n"
		+ " FROM dts_synonym_class s, dts_concept c\n"
		+ " WHERE \n"
		+ " (s.association_gid >= "+MIN_GID_HOLDER+" AND s.association_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND (s.term_gid >= "+MIN_GID_HOLDER+" AND s.term_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND NOT (s.concept_gid >= "+MIN_GID_HOLDER+" AND s.concept_gid <= "+MAX_GID_HOLDER+")  \n"
		+ " AND s.concept_gid = c.concept_gid\n"
		+ " GROUP BY c.namespace_id";
	
	/**
	 * Properties stored in the local range whose concept lies outside it, counted once for
	 * indexable and once for searchable properties and grouped by the concept's namespace. Each --
	 * SQL comment ends with \n, which it needs so that the following SELECT is not swallowed into
	 * the comment.
	 */
	private String GET_LINK_LOCAL_CON_PROPS = " -- Local concept indexable properties (concept NOT in local localnamespace, but stored in local namespace)\n"
		+ " SELECT count(c.namespace_id), c.namespace_id\n"
		+ " FROM dts_indexable_concept_property p, dts_concept c\n"
		+ " WHERE  \n"
		+ " (p.property_gid >= "+MIN_GID_HOLDER+" AND p.property_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND NOT (p.concept_gid >= "+MIN_GID_HOLDER+" AND p.concept_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND p.concept_gid = c.concept_gid\n"
		+ " GROUP BY c.namespace_id\n"
		+ " UNION\n"
		+ " -- Local concept searchable properties (concept NOT in local localnamespace, but stored in local namespace)\n"
		+ " SELECT count(c.namespace_id), c.namespace_id\n"
		+ " FROM dts_searchable_con_prop p, dts_concept c\n"
		+ " WHERE  \n"
		+ " (p.property_gid >= "+MIN_GID_HOLDER+" AND p.property_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND NOT (p.concept_gid >= "+MIN_GID_HOLDER+" AND p.concept_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND p.concept_gid = c.concept_gid\n"
		+ " GROUP BY c.namespace_id";

	/**
	 * Same shape as the concept association query, applied to term associations and grouped by the
	 * namespace of whichever end term lies outside the local range.
	 */
	private String GET_LINK_LOCAL_TERM_ASSNS = " SELECT count(c.namespace_id), c.namespace_id\n"
		+ " FROM dts_term_association a, dts_term c\n"
		+ " WHERE \n"
		+ " (association_gid >= "+MIN_GID_HOLDER+" AND association_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND NOT (to_term_gid >= "+MIN_GID_HOLDER+" AND to_term_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND (FROM_term_gid >= "+MIN_GID_HOLDER+" AND FROM_term_gid <= "+MAX_GID_HOLDER+")  \n"
		+ " AND a.to_term_gid = c.term_gid\n"
		+ " GROUP BY c.namespace_id\n"
		+ " UNION\n"
		+ " SELECT count(c.namespace_id), c.namespace_id\n"
		+ " FROM dts_term_association a, dts_term c\n"
		+ " WHERE \n"
		+ " (association_gid >= "+MIN_GID_HOLDER+" AND association_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND (to_term_gid >= "+MIN_GID_HOLDER+" AND to_term_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND NOT (FROM_term_gid >= "+MIN_GID_HOLDER+" AND FROM_term_gid <= "+MAX_GID_HOLDER+")  \n"
		+ " AND a.FROM_term_gid = c.term_gid\n"
		+ " GROUP BY c.namespace_id";

	/**
	 * Term properties stored in the local range whose term lies outside it, grouped by the term's
	 * namespace.
	 */
	private String GET_LINK_LOCAL_TERM_PROPS = " SELECT count(c.namespace_id), c.namespace_id\n"
		+ " FROM dts_term_property p, dts_term c\n"
		+ " WHERE  \n"
		+ " (p.property_gid >= "+MIN_GID_HOLDER+" AND p.property_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND NOT (p.term_gid >= "+MIN_GID_HOLDER+" AND p.term_gid <= "+MAX_GID_HOLDER+") \n"
		+ " AND p.term_gid = c.term_gid\n"
		+ " GROUP BY c.namespace_id";


	/**
     * Creates a new ConfigFileGenerator
     * @param conn The Connection to the database where namespace exists to be imported.
     * @param namespaceId The namespaceId in the db whose data will be exported.
     * @param contentType The type of content expected to be exported. Either full or diff.
     * @param newContent The parameters used to identify new import XML config file content.
     *        For the <code>full</code> content type this identifies the latest version to be used to 
     *        import data in the namespaceId specified. For the <code>diff</code> 
     *        content type this identifies the source/staging username that was used to 
     *        differentially import the data in the namespaceId.
     * @param currentNamespaceName The name of the namespace in the db whose data will be exported.
     * @param versionInfo An array of String to hold the previous version info used to 
     *        import the namespace before (if any). This can be used to rollback to this
     *        version during import operations specified using an import configuration file generated by this constructor.
     * @throws SQLException 
     */
	public ConfigFileGenerator(Connection conn, 
							   int namespaceId, 
							   String contentType, 
							   String newContent,
							   String currentNamespaceName,
							   String[] versionInfo) throws SQLException 
	{
		// Fields are assigned before the check, but a rejected contentType ends construction with
		// IllegalArgumentException before any query runs.
		this.conn = conn;
		this.namespaceId = namespaceId;
		this.contentType = contentType;
		// Accepts full or diff in any letter case, e.g. "FULL"; mapping types are refused here and
		// accepted only by the other constructor.
		if(contentType.equalsIgnoreCase("full") || 
				contentType.equalsIgnoreCase("diff")) {
			// ok
		}
		else {
			throw new IllegalArgumentException("Not the right contentType supplied. " +
					"Valid types are full or diff");
		}
		props.put("currentNamespaceName", currentNamespaceName);
		props.put("newContent", newContent);
		// Version info is used only when it has exactly two entries, the version name first and
		// then the number; otherwise versionIn and versionNumber stay unset unless init fills
		// them.
		if(versionInfo != null && versionInfo.length == 2)
		{
			props.put("versionIn", versionInfo[0]);
			props.put("versionNumber", versionInfo[1]);
		}
		// Runs the version queries now, so the connection must be usable at construction time and
		// any SQLException surfaces from the constructor.
		init();
	}
	
	/**
     * Creates a new ConfigFileGenerator for Mappings
     * @param conn The Connection to the database where namespace exists.
     * @param namespaceId The namespaceId in the db whose data will be exported.
     * @param contentType The type of content expected to be exported. Either map 
     * or mapdel.
     * @param newContent The parameters used to identify new import XML config file content.
     *        For the <code>map</code> content type this identifies the latest version to be used to 
     *        import mapping data in the namespaceId specified. For the <code>mapdel</code> 
     *        content type this identifies the staging username that was used to 
     *        differentially import the mapping data in the namespaceId.
     * @param source The source namespace name involved in this mapping.
     * @param target The target namespace name involved in this mapping.
     * @param association The association namespace name involved in this mapping.
     * @throws SQLException 
     */
	public ConfigFileGenerator(Connection conn, 
							   int namespaceId, 
							   String contentType, 
							   String newContent,
							   String source,
							   String target,
							   String association) throws SQLException 
	{
		this.conn = conn;
		this.namespaceId = namespaceId;
		this.contentType = contentType;
		// Accepts map or mapdel in any letter case; full and diff are refused here.
		if(contentType.equalsIgnoreCase("map") || 
				contentType.equalsIgnoreCase("mapdel")) {
			// ok
		}
		else {
			throw new IllegalArgumentException("Not the right contentType supplied. " +
					"Valid types are map or mapdel");
		}
		// source and target are namespace names that the initMapping methods resolve to ids
		// through getNamespaceId; the association name is only written to the output.
		props.put("source", source);
		props.put("target", target);
		props.put("association", association);
		props.put("newContent", newContent);
		init();
	}
	
	private void init() throws SQLException
	{
		// Dispatches on the contentType a constructor has already validated, so exactly one branch
		// runs.
		if(contentType.equalsIgnoreCase("full")) {
			initFullContent();
		}
		else if(contentType.equalsIgnoreCase("diff")) {
			initDiffContent();
		}
		else if(contentType.equalsIgnoreCase("map")) {
			initMappingFull();
		}
		else if(contentType.equalsIgnoreCase("mapdel")) {
			initMappingDiff();
		}
	}
	
	private void initFullContent() throws SQLException
	{
		// Stored in lower case, the form that writeContentConfigFile compares against.
		props.put("contentType", "full");
		// A single space trims to empty in schemaPrefix, which then returns it unchanged, so
		// ##dts_version becomes " dts_version" and the query reads the connection's default
		// schema.
		String sqlVersionPrefix = " ";
		int versionId = getLatestVersionId(sqlVersionPrefix, this.namespaceId);
		String versionName = getLatestVersionName(sqlVersionPrefix, versionId, this.namespaceId);
		// Both checks must hold: the id is 0 when max saw no row, and the name stays empty when no
		// row has that id.
		if(versionId == 0 && versionName.trim().equalsIgnoreCase("")) {
			// no version found in the db: fall back to the supplied version info
			String v_type = (String) props.get("versionIn");
			String v_num = (String) props.get("versionNumber");
			props.put("newVersionIn", v_type);
			props.put("versionNumber", v_num);
		}
		else {
			// Otherwise the latest version found becomes the new version, with its id written as
			// decimal text, e.g. id 42 gives versionNumber "42".
			props.put("newVersionIn", versionName);
			props.put("versionNumber", Integer.toString(versionId));
		}
	}

	
	private void initDiffContent() throws SQLException
	{
		props.put("contentType", "diff");
		String newContent = (String) props.get("newContent");
		// Without a staging schema name, the supplied versionInfo values become the new version,
		// as in the full case when no version exists.
		if(newContent == null || newContent.trim().equalsIgnoreCase("")) {
			String v_type = (String) props.get("versionIn");
			String v_num = (String) props.get("versionNumber");
			props.put("newVersionIn", v_type);
			props.put("versionNumber", v_num);
		}
		else {
			// The staging name becomes a schema qualifier: "stage" yields "stage.", and
			// schemaPrefix turns ##dts_version into stage.dts_version, or into a quoted form if
			// the name is not a plain identifier.
			String sqlVersionPrefix = newContent + ".";
			int versionId = getLatestVersionId(sqlVersionPrefix, this.namespaceId);
			String versionName = getLatestVersionName(sqlVersionPrefix, versionId, this.namespaceId);
			props.put("newVersionIn", versionName);
			props.put("versionNumber", String.valueOf(versionId));
		}
		
		// The current version always comes from the default schema (empty prefix), so a diff file
		// records both the staging version and the version it applies on top of.
		int versionId = getLatestVersionId("", this.namespaceId);
		String versionName = getLatestVersionName("", versionId, this.namespaceId);
		props.put("currentVersionName", versionName);
		props.put("currentVersionId", String.valueOf(versionId));
	}
	
	
	private void initMappingFull() throws SQLException
	{
		// Stored as fullMap rather than map, the value writeMappingConfigFile checks for.
		props.put("contentType", "fullMap");
		String sqlVersionPrefix = "";
		int versionId = getLatestVersionId(sqlVersionPrefix, this.namespaceId);
		String versionName = getLatestVersionName(sqlVersionPrefix, versionId, this.namespaceId);
		props.put("newVersionIn", versionName);
		props.put("versionNumber", Integer.toString(versionId));
		
		// The association version is the exported namespace's own latest version, read with the
		// same queries as the new version.
		versionId = getLatestVersionId(sqlVersionPrefix, this.namespaceId);
		versionName = getLatestVersionName(sqlVersionPrefix, versionId, this.namespaceId);
		props.put("currentVersionAssociationName", versionName);
		props.put("currentVersionAssociationId", Integer.toString(versionId));

		// Source and target names are resolved to ids; an unknown name gives -1, for which the max
		// query finds no row and getInt reads the NULL as 0.
		int srcNsId = getNamespaceId((String) props.get("source"));
		versionId = getLatestVersionId(sqlVersionPrefix, srcNsId);
		versionName = getLatestVersionName(sqlVersionPrefix, versionId, srcNsId);
		props.put("currentVersionSourceName", versionName);
		props.put("currentVersionSourceId", String.valueOf(versionId));
 
		int target = getNamespaceId((String) props.get("target"));
		versionId = getLatestVersionId(sqlVersionPrefix, target);
		versionName = getLatestVersionName(sqlVersionPrefix, versionId, target);
		props.put("currentVersionTargetName", versionName);
		props.put("currentVersionTargetId", String.valueOf(versionId));
	}

	
	private void initMappingDiff() throws SQLException
	{
		props.put("contentType", "diffMap");
		// Every lookup here, including those for source and target, reads dts_version from the
		// schema named by newContent, e.g. "stage" gives stage.dts_version.
		String sqlVersionPrefix = (String)props.get("newContent") + ".";
		int versionId = getLatestVersionId(sqlVersionPrefix, this.namespaceId);
		String versionName = getLatestVersionName(sqlVersionPrefix, versionId, this.namespaceId);
		props.put("newVersionIn", versionName);
		props.put("versionNumber", Integer.toString(versionId));
		
		versionId = getLatestVersionId(sqlVersionPrefix, this.namespaceId);
		versionName = getLatestVersionName(sqlVersionPrefix, versionId, this.namespaceId);
		props.put("currentVersionAssociationName", versionName);
		props.put("currentVersionAssociationId", Integer.toString(versionId));

		int srcNsId = getNamespaceId((String) props.get("source"));
		versionId = getLatestVersionId(sqlVersionPrefix, srcNsId);
		versionName = getLatestVersionName(sqlVersionPrefix, versionId, srcNsId);
		props.put("currentVersionSourceName", versionName);
		props.put("currentVersionSourceId", String.valueOf(versionId));
 
		int target = getNamespaceId((String) props.get("target"));
		versionId = getLatestVersionId(sqlVersionPrefix, target);
		versionName = getLatestVersionName(sqlVersionPrefix, versionId, target);
		props.put("currentVersionTargetName", versionName);
		props.put("currentVersionTargetId", String.valueOf(versionId));
	}

	
	/**
	 * Generates the import config file based on parameters<code>content-type</code> and additionally the 
	 * parameters taken during the construction of this object.
	 * @param output The Writer object to write the config information out.
	 * @param nspPropsMap The namespace properties from the configuration file for the namespace being exported here.
	 * @throws IOException
	 * @throws SQLException 
	 */
	public void writeContentConfigFile(Writer output, Properties nspPropsMap) 
	throws IOException, SQLException
	{
		// Only the content constructor sets currentNamespaceName, so a generator built for
		// mappings fails here.
		String namespace = (String) props.get("currentNamespaceName");
		if(namespace == null) {
			throw new IllegalArgumentException("No namespace property specified");
		}
		if((String) props.get("newVersionIn") == null) {
			throw new IllegalArgumentException("No currentVersionName property specified");
		}
		if((String) props.get("versionNumber") == null) {
			throw new IllegalArgumentException("No currentVersionId property specified");
		}
		String type = (String) props.get("contentType");
		if(type == null) {
			throw new IllegalArgumentException("No contentType property specified");
		}
		// Mapping types stored as fullMap or diffMap are rejected, so this method works only with
		// instances from the full/diff constructor.
		if(!type.equalsIgnoreCase("full") && !type.equalsIgnoreCase("diff")) {
			throw new IllegalArgumentException("Wrong contentType property specified for " +
					"content import. Please provide full or diff as value.");
		}
		String newContent = (String) props.get("newContent");
		
		// Writes the namespace element with an add property, e.g. for name N: <namespace
		// name="N">, then <property name="add" value="true" />, then </namespace>.
		StringBuffer nspBuf = new StringBuffer(1000);
		nspBuf.append("  <namespace name=\""+namespace+"\">"+LS);
		nspBuf.append("   "+buildPropElem("add", "true"));
		nspBuf.append("  </namespace>"+LS+LS);
		// Only diff files carry the current version they apply to and the commented-out
		// alternatives from generateOtherVersion.
		if(type.equalsIgnoreCase("diff")) {
			nspBuf.append(buildPropElem("currentVersionId",(String)props.get("currentVersionId")));
			nspBuf.append(buildPropElem("currentVersionName",(String)props.get("currentVersionName"))+LS);
			nspBuf.append(generateOtherVersion());
		}

		if(nspPropsMap != null)
		{
			// A non-empty list is kept in props so generateCommonXml can checksum it; it stays
			// there for later writes from this instance too.
			ArrayList cdfTableList = (ArrayList) nspPropsMap.get("cdfTableList");
			if(cdfTableList != null && cdfTableList.size() > 0)
			{
				props.put("cdfTableList", cdfTableList);
			}
			
			// Add Ontylog ext information stored at namespace level (not version level)
			String extNamespaceType = (String) nspPropsMap.get("namespaceType");
			// Extension link data needs namespaceType E and the printExtLinkInfo flag. The values
			// are copied into the caller's nspPropsMap before getLinkNamespaceInfo reads them
			// back, so the caller's Properties object is changed.
			if(extNamespaceType != null && extNamespaceType.equalsIgnoreCase("E") && printExtLinkInfo)
			{
				String[] valArray = getOntylExtNspLinkInfo(this.namespaceId);
				nspPropsMap.put("linkNamespaceName", valArray[0]);
				nspPropsMap.put("linkNamespaceVersionId", valArray[1]);
				nspPropsMap.put("linkNamespaceVersionName", valArray[2]);
				
				nspBuf.append(getLinkNamespaceInfo(nspPropsMap));
			}

			// Add info on links from the local namespace to other namespaces
			String nspIsLocal = (String) nspPropsMap.get("isNamespaceLocal");
			// The local link steps depend on order: first the names of all namespaces, so
			// execLocalNspQuery can label links; then link discovery, which rebuilds finalNspList;
			// then getNamespaceNames over that list, which fills the map that
			// generateLinkNamespaceVersion reads.
			if(nspIsLocal != null && nspIsLocal.equalsIgnoreCase("true") && printLocalLinkInfo)
			{
				// get all namespace Names
				getAllNamespaceNames();
				
				// get links to all external namespaces if any 
				String linksSummaryInfo = findAllLinkNamespaces(this.namespaceId, namespace);
				
				// The returned map is the shared nspIdNameMap field itself.
				HashMap finalNspNamesMap = getNamespaceNames(finalNspList);	//(For printing Summary purpose only)
				
				// Print summary for Caution sentence
				Iterator it = finalNspNamesMap.keySet().iterator();
				Categories.dataDb().info("Summary : ");
				while(it.hasNext())
				{
					// Names are taken from allNspIdNameMap, keyed by the same id strings as the
					// returned map.
					Categories.dataDb().info("Namespace ["+namespace+"] has links to namespace ["+allNspIdNameMap.get(it.next())+"]");
				}

				// Then add external namespace versions section info
				String versionInfo = generateLinkNamespaceVersion(newContent, finalNspList);
				// The version properties go ahead of the summary comment from
				// findAllLinkNamespaces, even though that summary was built first.
				nspBuf.append(versionInfo);

				// Finally add summary section (inside <!-- and --> comments)
				nspBuf.append(linksSummaryInfo);
			}
		}

		// Everything built so far becomes the caller's element inside the common XML frame; the
		// output is flushed but not closed, leaving the Writer to its owner.
		String cFileStr = generateCommonXml(nspBuf.toString());

		output.write(cFileStr);
		output.flush();
	}

	private String getLinkNamespaceInfo(Properties nspPropsMap) 
	{
		// Each of the three link values is written only when it is non-blank, and each written
		// value is also copied into props.
		StringBuffer buf = new StringBuffer(200);
		buf.append(LS
				+ "<!-- "+LS
				+ "     Ontylog Extension link namespace information"+LS
				+ "-->"+LS);
			
		String indent = "";
		String val = (String) nspPropsMap.get("linkNamespaceName");
		if(val != null && val.trim().length() > 0)
		{
			props.put("linkNamespaceName", val);
			buf.append(indent+buildPropElem("linkNamespaceName", val));
		}

		val = (String) nspPropsMap.get("linkNamespaceVersionId");
		if(val != null && val.trim().length() > 0)
		{
			props.put("linkNamespaceVersionId", val);
			buf.append(indent+buildPropElem("linkNamespaceVersionId", val));
		}

		val = (String) nspPropsMap.get("linkNamespaceVersionName");
		if(val != null && val.trim().length() > 0)
		{
			props.put("linkNamespaceVersionName", val);
			// Only the last property adds an extra LS, which leaves a blank line after the group.
			buf.append(indent+buildPropElem("linkNamespaceVersionName", val)+LS);
		}
		
		return buf.toString();
	}

	private String generateOtherVersion() {
		StringBuffer oBuf = new StringBuffer(150);
		String indent = "";
		
		oBuf.append(LS
				+ "<!-- "+LS
				+ "     Proceed with import if any one of the versions below "+LS
				+ "     are latest in the target database. Caution: to be used "+LS
				+ "     only when known that intermediate versions has no updates "+LS
				+ "     and is OK to skip intermediate versions."+LS
				+ "-->"+LS);

		// The properties otherCurrentVersionId#1 to #3 are emitted with empty values inside an XML
		// comment, so a reader of the file ignores them until they are uncommented and filled in.
		oBuf.append("<!--"+LS);
		for(int i=1; i<= 3; i++) {
			oBuf.append(indent+buildPropElem("otherCurrentVersionId#"+i, ""));
		}
		oBuf.append("-->"+LS);

		return oBuf.toString();
	}
	
	private String generateLinkNamespaceVersion(String prefix, ArrayList finalNspList) throws SQLException {
		String nsName;
		StringBuffer oBuf = new StringBuffer(150);
		String indent = "";
		
		oBuf.append(LS
				+ "<!-- "+LS
				+ "     List of namespaces that are linked to the local namespace "+LS
				+ "     via either associations or properties or synonyms. "+LS
				+ "     These namespaces with their latest versions (given below) must exist "+LS
				+ "     in the target database for the import of local namespace to succeed."+LS
				+ "-->"+LS);

		// Numbering starts at 1 to match the #i suffixes, e.g. the list ["12","40"] yields
		// localLinkNamespaceName#1 for 12 and #2 for 40. Each namespace's latest version comes
		// from the default schema, with one pair of queries per entry.
		for(int i=1; i<= finalNspList.size(); i++) {
			String nspIdStr = (String) finalNspList.get(i-1);
			int versionId = getLatestVersionId("", Integer.parseInt(nspIdStr));
			String versionName = getLatestVersionName("", versionId, Integer.parseInt(nspIdStr));
			// Names come from nspIdNameMap, which getNamespaceNames must already have filled for
			// these ids.
			nsName = (String)nspIdNameMap.get(String.valueOf(nspIdStr));
			oBuf.append(indent+buildPropElem("localLinkNamespaceName#"+i, nsName));
			oBuf.append(indent+buildPropElem("localLinkCurrentVersionName#"+i, versionName));
			oBuf.append(indent+buildPropElem("localLinkCurrentVersionId#"+i, String.valueOf(versionId))+LS);
		}
		
		return oBuf.toString();
	}


	/**
	 * Generates the mapping import config file based on parameters<code>content-type</code> and additionally the 
	 * parameters taken during the construction of this object.
	 * @param output The Writer object to write the config information out.
	 * @param nspPropsMap The namespace properties from the configuration file for the namespace being exported here.
	 * @throws IOException
	 */
	public void writeMappingConfigFile(Writer output, Properties nspPropsMap) throws IOException 
	{
		// Every check must pass before any output is produced; the values come from the mapping
		// constructor and the initMapping methods, so an instance from the content constructor
		// fails at the source check.
		String source = (String) props.get("source");
		if(source == null) {
			throw new IllegalArgumentException("No source property specified");
		}
		String target = (String) props.get("target");
		if(target == null) {
			throw new IllegalArgumentException("No target property specified");
		}
		String association = (String) props.get("association");
		if(association == null) {
			throw new IllegalArgumentException("No association property specified");
		}
		String currentVersionSourceName = (String) props.get("currentVersionSourceName");
		if(currentVersionSourceName == null) {
			throw new IllegalArgumentException("No currentVersionSourceName property specified");
		}
		String currentVersionSourceId = (String) props.get("currentVersionSourceId");
		if(currentVersionSourceId == null) {
			throw new IllegalArgumentException("No currentVersionSourceId property specified");
		}
		String currentVersionTargetName = (String) props.get("currentVersionTargetName");
		if(currentVersionTargetName == null) {
			throw new IllegalArgumentException("No currentVersionTargetName property specified");
		}
		String currentVersionTargetId = (String) props.get("currentVersionTargetId");
		if(currentVersionTargetId == null) {
			throw new IllegalArgumentException("No currentVersionTargetId property specified");
		}
		String currentVersionAssociationName = (String) props.get("currentVersionAssociationName");
		if(currentVersionAssociationName == null) {
			throw new IllegalArgumentException("No currentVersionAssociationName property specified");
		}
		String currentVersionAssociationId = (String) props.get("currentVersionAssociationId");
		if(currentVersionAssociationId == null) {
			throw new IllegalArgumentException("No currentVersionAssociationId property specified");
		}
		String type = (String) props.get("contentType");
		if(type == null) {
			throw new IllegalArgumentException("No contentType property specified");
		}
		if(!type.equalsIgnoreCase("fullMap") && !type.equalsIgnoreCase("diffMap")) {
			throw new IllegalArgumentException("Wrong contentType property specified for " +
					"mappings import. Please provide fullMap or diffMap as value.");
		}

		if(nspPropsMap != null)
		{
			// Only the checksum list is taken from nspPropsMap; this method reads no other entry.
			ArrayList cdfTableList = (ArrayList) nspPropsMap.get("cdfTableList");
			if(cdfTableList != null && cdfTableList.size() > 0)
			{
				props.put("cdfTableList", cdfTableList);
			}
		}

		// Three namespace elements, each tagged with its role through a type property, followed by
		// the six current version properties, each on its own line followed by a blank line.
		StringBuffer nspBuf = new StringBuffer(1000);
		nspBuf.append("  <namespace name=\""+source+"\">"+LS);
		nspBuf.append("   "+buildPropElem("type", "source"));
		nspBuf.append("  </namespace>"+LS);
		nspBuf.append("  <namespace name=\""+target+"\">"+LS);
		nspBuf.append("   "+buildPropElem("type", "target"));
		nspBuf.append("  </namespace>"+LS);
		nspBuf.append("  <namespace name=\""+association+"\">"+LS);
		nspBuf.append("   "+buildPropElem("type", "association"));
		nspBuf.append("  </namespace>"+LS+LS);
		nspBuf.append(buildPropElem("currentVersionSourceName", currentVersionSourceName)+LS);
		nspBuf.append(buildPropElem("currentVersionSourceId", currentVersionSourceId)+LS);
		nspBuf.append(buildPropElem("currentVersionTargetName", currentVersionTargetName)+LS);
		nspBuf.append(buildPropElem("currentVersionTargetId", currentVersionTargetId)+LS);
		nspBuf.append(buildPropElem("currentVersionAssociationName", currentVersionAssociationName)+LS);
		nspBuf.append(buildPropElem("currentVersionAssociationId", currentVersionAssociationId)+LS);

		String cFileStr = generateCommonXml(nspBuf.toString());
		
		output.write(cFileStr);
		output.flush();
	}
	

	private String generateCommonXml(String firstElem) throws IOException 
	{
		// The checks are repeated here because both writers reach this point; the values must be
		// present in props.
		String type = (String) props.get("contentType");
		if(type == null) {
			throw new IllegalArgumentException("No contentType property specified");
		}
		String newVersionName = (String) props.get("newVersionIn");
		if(newVersionName == null) {
			throw new IllegalArgumentException("No newVersionIn property specified");
		}
		String newVersionId = (String) props.get("versionNumber");
		if(newVersionId == null) {
			throw new IllegalArgumentException("No versionNumber property specified");
		}
		ArrayList cdfTableList = (ArrayList) props.get("cdfTableList");
		
		StringBuffer buf = new StringBuffer(1000);
		
		// Output order: header, contentType, new version name and number, versionOut fixed to
		// NOT_RETIRED, the caller's element text, checksum properties when a list was stored, then
		// the closing tag.
		buf.append(getXMLHeaderSection());

		buf.append(buildPropElem("contentType", type)+LS);
		buf.append(buildPropElem("newVersionIn",newVersionName));
		buf.append(buildPropElem("versionNumber", newVersionId));
		buf.append(buildPropElem("versionOut", "NOT_RETIRED")+LS);

		buf.append(firstElem+LS);

		if(cdfTableList != null)
		{
			String checklist = generateFileChecksums(cdfTableList);
			buf.append(checklist);
		}
		
		buf.append(getXMLTailSection());
		
		return buf.toString();
	}

	private String getXMLHeaderSection() 
	{
		StringBuffer buf = new StringBuffer(1000);
		// The prolog declares UTF-8; the bytes actually written depend on the Writer passed to the
		// write methods, e.g. the FileWriter in main uses the platform default charset.
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+LS);
		buf.append("<!DOCTYPE DBConfig SYSTEM \"http://eltelor.com/dtd/util/db/dbconfig.dtd\">"+LS);
		buf.append("<DBConfig>"+LS+LS);
		
		return buf.toString();
	}

	/**
	 * Returns the text comprising the tail-section of the XML file, closing all opened tags.
	 * @return  The text comprising the close tags of the XML file.
	 */
	public String getXMLTailSection()
	{
		// Closes the DBConfig element opened by the header; no line separator follows it.
		return "</DBConfig>";
	}

	/**
	 * Produces one line such as <property name="versionNumber" value="42" /> plus LS; name and
	 * value are inserted as given, and a null value is written as the text null.
	 */
	private String buildPropElem(String name, String value) {
		StringBuffer propBuf = new StringBuffer(2500);
		
		propBuf.append("  <property name=\""+name+"\" value=\""+value+"\" />"+LS);
		
		return propBuf.toString();
	}
	
	/**
	 * Null or blank file names are skipped. For each other name, in list order, the property name
	 * comes from ChecksumUtil.getChecksumKey and the value is the long from
	 * ChecksumUtil.getFileChecksum as decimal text. An IOException raised while checksumming
	 * propagates out of the write method.
	 */
	private String generateFileChecksums(ArrayList fileNameList) throws IOException
	{
		StringBuffer chkBuf = new StringBuffer(500);
		String fileName;
		for(int i=0; i < fileNameList.size(); i++) 
		{
			fileName = (String) fileNameList.get(i);
			String indent = "";
			if(fileName != null && fileName.trim().length() > 0)
			{
				long checksum = ChecksumUtil.getFileChecksum(fileName);
				String checksumKey = ChecksumUtil.getChecksumKey(fileName);
				chkBuf.append(indent+buildPropElem(checksumKey, String.valueOf(checksum)));
			}
		}

		return chkBuf.toString();
	}
	
	
	private int getNamespaceId(String nspName) throws SQLException {
		// -1 is returned when no namespace has that name; with several matches, the last row read
		// wins.
		int nspId = -1;
		
		// Prepared once and reused; the ResultSet is closed in finally, while the statement stays
		// open for the next call.
		if(nspNameStmt == null) {
			nspNameStmt = conn.prepareStatement(GET_NAMESPACE_ID);
		}
		nspNameStmt.setString(1, nspName);

        ResultSet rs = null;
        try {
            rs = nspNameStmt.executeQuery();

            if (rs != null)
            {
                while (rs.next())
                {
                    nspId = rs.getInt(1);
                }
            }
        }
        finally {
            if(rs != null)
                rs.close();
        }
		
        return nspId;
	}

	
	private int getLatestVersionId(String prefix, int nspId) throws SQLException {
	    // -1 survives only if the query returns no row at all; an aggregate max normally returns
	    // one row, so a namespace with no versions gives 0.
	    int id = -1;
	    // A fresh Statement per call; closing it in finally also closes its ResultSet.
	    Statement stmt = conn.createStatement();
	    try {
	        // replace treats ## literally, and replaceAll reads #nsp# as a pattern with no special
	        // characters; the numeric text contains no $ or backslash, so it is inserted as is.
	        // For prefix "stage." and namespace 7, the FROM clause reads stage.dts_version and the
	        // filter reads namespace_id = 7.
	        String local_GET_LATEST_VERSION_ID = GET_LATEST_VERSION_ID.replace("##", schemaPrefix(stmt, prefix))
	        .replaceAll("#nsp#", String.valueOf(nspId));
	        ResultSet rs = stmt.executeQuery(local_GET_LATEST_VERSION_ID);
	        if (rs != null)
	        {
	            while (rs.next())
	            {
	                id = rs.getInt(1);
	            }
	        }
	    }
	    finally {
	        if(stmt != null)
	            stmt.close();
	    }
	    return id;
	}

	private String getLatestVersionName(String prefix, int latestId, int nspId) throws SQLException {
	    // Returns "" when no row matches the id; if several rows match, the last one read wins.
	    String name = "";
	    Statement stmt = conn.createStatement();
	    try {
	        String local_GET_LATEST_VERSION_NAME = GET_LATEST_VERSION_NAME.replace("##", schemaPrefix(stmt, prefix))
	        .replaceAll("#nsp#", String.valueOf(nspId))
	        .replaceAll("#id#", String.valueOf(latestId));
	        ResultSet rs = stmt.executeQuery(local_GET_LATEST_VERSION_NAME);
	        if (rs != null)
	        {
	            while (rs.next())
	            {
	                name = rs.getString(1);
	            }
	        }
	    }
	    finally {
	        if(stmt != null)
	            stmt.close();
	    }
	    return name;
	}

	/**
	 * Turns a schema prefix into SQL text for the ## placeholder. Whitespace and one trailing dot
	 * are removed to get the bare schema name; if nothing remains, the prefix is returned
	 * untouched, so "" and " " pass through. Otherwise Statement.enquoteIdentifier with
	 * alwaysQuote false is applied, which by the JDBC default leaves a simple identifier as is and
	 * double-quotes any other. The dot is then restored: stage. stays stage., while my stage.
	 * becomes "my stage" in quotes followed by a dot.
	 */
	private String schemaPrefix(Statement stmt, String prefix) throws SQLException {
	    String schema = prefix.trim();
	    boolean hasDot = schema.endsWith(".");
	    if(hasDot) {
	        schema = schema.substring(0, schema.length() - 1);
	    }
	    if(schema.length() == 0) {
	        return prefix;
	    }
	    return stmt.enquoteIdentifier(schema, false) + (hasDot ? "." : "");
	}

	private String[] getOntylExtNspLinkInfo(int nspId) throws SQLException 
	{
		// The elements are the linked namespace name, the version id as text and the version name;
		// when the query returns several rows the last one overwrites the others, and with none
		// the elements stay null.
		String[] valArr = new String[3];
		ResultSet rs;
		Statement stmt = null;

		try
		{
			stmt = conn.createStatement();

			String qryStr2 = GET_LINK_NSP_INFO.replaceAll("#nsp#", String.valueOf(nspId));
			rs = stmt.executeQuery(qryStr2);
			
			while(rs.next())
			{
				valArr[0] = rs.getString(1);
				valArr[1] = String.valueOf(rs.getInt(2));
				valArr[2] = rs.getString(3);				
			}
		}
		finally
		{
			if(stmt != null)
				stmt.close();
		}

		return valArr;
	}
	
	private String findAllLinkNamespaces(int nspId, String nspName) throws SQLException 
	{
		Categories.dataDb().info("#### Querying for all linked namespaces to namespace ["+this.namespaceId+"]:");
		
		// A fresh list each call, so only links found by this call reach the version section.
		finalNspList = new ArrayList(10);
		StringBuffer nspLinkBuf = new StringBuffer(250);
		// Opens an XML comment that the last query step closes, so every relation's summary lines
		// land inside it.
		nspLinkBuf.append("<!--"+LS+
				"     Above local ["+nspName+"] to other namepace links details: "+LS);
		
		String qryStr;
		Categories.dataDb().info("- Querying for all linked namespaces to namespace ["+this.namespaceId+"] via local concept associations...");
		qryStr = GET_LINK_LOCAL_CON_ASSNS;
		nspLinkBuf.append(execLocalNspQuery(nspId, qryStr, "concept associations"));
		
		Categories.dataDb().info("- Querying for all linked namespaces to namespace ["+this.namespaceId+"] via local synonyms...");
		qryStr = GET_LINK_LOCAL_SYNONYMS;
		nspLinkBuf.append(execLocalNspQuery(nspId, qryStr, "synonyms"));
		
		Categories.dataDb().info("- Querying for all linked namespaces to namespace ["+this.namespaceId+"] via local concept properties...");
		qryStr = GET_LINK_LOCAL_CON_PROPS;
		nspLinkBuf.append(execLocalNspQuery(nspId, qryStr, "concept properties"));
		
		Categories.dataDb().info("- Querying for all linked namespaces to namespace ["+this.namespaceId+"] via local term associations...");
		qryStr = GET_LINK_LOCAL_TERM_ASSNS;
		nspLinkBuf.append(execLocalNspQuery(nspId, qryStr, "term associations"));
		
		Categories.dataDb().info("- Querying for all linked namespaces to namespace ["+this.namespaceId+"] via local term properties...");
		qryStr = GET_LINK_LOCAL_TERM_PROPS;
		String termPropInfo = execLocalNspQuery(nspId, qryStr, "term properties");
		// Closing the comment here keeps the whole summary inert in the generated file.
		nspLinkBuf.append(termPropInfo+LS+"-->"+LS);
		
		// The same summary text is both logged and returned.
		Categories.dataDb().info(nspLinkBuf.toString());
		
		return nspLinkBuf.toString(); 
	}

	private String execLocalNspQuery(int nspId, String qry, String relationship) throws SQLException
	{
		ResultSet rs;
		Statement stmt = null;
		StringBuffer qryBuf = new StringBuffer(100);
		
		try 
		{
			stmt = conn.createStatement();
			
			// Element 0 of the returned array goes into the minimum placeholder and element 1 into
			// the maximum; the second argument is passed as true.
			long[] minMaxGids = GidGenerator.getNamespaceMaxAndMinGID(nspId, true);
			// Each placeholder occurs many times, so replaceAll rewrites every one; e.g. bounds
			// 1000 and 1999 turn every #MIN_GID# into 1000 and every #MAX_GID# into 1999.
			String qryStr = qry.replaceAll(this.MIN_GID_HOLDER, String.valueOf(minMaxGids[0]));
			qryStr = qryStr.replaceAll(this.MAX_GID_HOLDER, String.valueOf(minMaxGids[1]));
			
			rs = stmt.executeQuery(qryStr);
			
			while(rs.next()) 
			{
				// Each row holds a count and the namespace id of the out-of-range end; e.g. the
				// row (15, 40) for synonyms becomes "- Has [15] local synonyms to [name of 40]".
				int count = rs.getInt(1);
				int externalNspId = rs.getInt(2);
				String extNspName = (String)allNspIdNameMap.get(String.valueOf(externalNspId));
				qryBuf.append("     - Has ["+count+"] local "+relationship+" to [" +
						extNspName+"]"+LS);
				// The contains check keeps one entry per namespace, even when several queries, or
				// both halves of a UNION, find it.
				if(!finalNspList.contains(String.valueOf(externalNspId)))
						finalNspList.add(String.valueOf(externalNspId));
			}
		}
		finally
		{
			if(stmt != null)
				stmt.close();
		}

		return qryBuf.toString(); 
	}

	private HashMap getNamespaceNames(ArrayList nspIds) throws SQLException {
	    // Null or empty input returns a new empty map without touching the database, since an
	    // empty IN () list is not valid SQL.
	    if(nspIds == null || nspIds.size() == 0) {
	    	return new HashMap(0);
	    }
	    
	    Statement nspStmt = conn.createStatement();
	    try {
		    // Joins the ids with commas, e.g. ["12","40"] gives "12,40" and the query ends with IN
		    // (12,40); the ids are the numeric strings collected by execLocalNspQuery.
		    String nspIdList = "";
		    for(int i=0; i < nspIds.size(); i++) {
		    	if(i < nspIds.size() - 1) {
			    	nspIdList = nspIdList + nspIds.get(i) + ",";	
		    	}
		    	else {
			    	nspIdList = nspIdList + nspIds.get(i);		    		
		    	}
		    }
			ResultSet rs = nspStmt.executeQuery(GET_NAMESPACE_NAMES+" ("+nspIdList+")");
	        if (rs != null)
	        {
	            while (rs.next())
	            {
	                nspIdNameMap.put(String.valueOf(rs.getInt(1)), rs.getString(2));
	            }
	        }
	    }
	    finally {
	        if(nspStmt != null)
	        	nspStmt.close();
	    }
		// Non-empty input returns the shared field itself, so callers see the same map that
		// generateLinkNamespaceVersion reads.
		return nspIdNameMap;
	}

	/**
	 * Loads every namespace into allNspIdNameMap, keyed by the id's decimal text to match the keys
	 * built in execLocalNspQuery; entries already present are overwritten.
	 */
	private void getAllNamespaceNames() throws SQLException 
	{
	    Statement nspStmt = conn.createStatement();
	    try {
			ResultSet rs = nspStmt.executeQuery(GET_ALL_NAMESPACE_NAMES);
	        if (rs != null)
	        {
	            while (rs.next())
	            {
	            	allNspIdNameMap.put(String.valueOf(rs.getInt(1)), rs.getString(2));
	            }
	        }
	    }
	    finally {
	        if(nspStmt != null)
	        	nspStmt.close();
	    }
	}

	/**
	 * Cleans up any db objects created for this ConfigFileGenerator. 
	 * Caution: Does not close connections passed to it.
	 * @throws SQLException
	 */
    public void dispose() throws SQLException {
    	// After clearing, the write methods fail their property checks with
    	// IllegalArgumentException, so dispose must be the last call on an instance.
    	props.clear();
    	if(nspNameStmt != null) {
    		nspNameStmt.close();
    	}
    }

    /**
     * The flag is read only by writeContentConfigFile, so it must be set before that call.
     */
    public void printLocalLinkInfo(boolean ans) {
    	this.printLocalLinkInfo = ans;
    }

    public void printExtLinkInfo(boolean ans) {
    	this.printExtLinkInfo = ans;
    }

	
    /**
     * Interactive entry point: prompts on standard input for a connection and namespace details,
     * then writes a content config file.
     */
    public static void main(String[] args) 
	{
		try 
		{
			System.out.println(System.getProperty("user.dir"));
			System.out.println("** This program generates a subscription content import XML configuration file for " +
					"a given namespace present in a database **");
		    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		    System.out.println("Provide master database connection below:");
		    Connection conn = promptDbConnection();
		    if(conn != null) {
		    	System.out.println("Successfully connected to the database.");
		    }
		    // Inputs are read in this order and used as typed; a non-numeric id makes
		    // Integer.parseInt throw, which the catch below prints.
		    System.out.println(">> Enter Id of namespace (must have version): "); String nspId = in.readLine();
		    System.out.println(">> Enter Name of namespace : "); String nspName = in.readLine();
		    System.out.println(">> Enter ContentType (full or diff): "); String contType = in.readLine();
		    // For full content the staging user stays "", so the generator's newContent is empty.
		    String username = "";
		    if(contType.equalsIgnoreCase("diff")) 
		    {
		        System.out.println(">> Enter staging database user : "); username = in.readLine();
		    }
		    System.out.println(">> Enter output filename : "); String fname = in.readLine();

		    System.out.println("Generating XML file: "+fname+"...");
		    
		    // The empty versionInfo array leaves versionIn and versionNumber unset, so the file's
		    // version can come only from the database.
		    ConfigFileGenerator nspConFileGen = new ConfigFileGenerator(conn, 
		    		Integer.parseInt(nspId), contType, username, nspName, new String[0]);

		    nspConFileGen.printLocalLinkInfo(true);
		    nspConFileGen.printExtLinkInfo(true);
		    
		    File outConfigFile = new File(fname);
		    // try-with-resources closes the FileWriter after writing; null namespace properties
		    // make writeContentConfigFile skip the link and checksum sections regardless of the
		    // flags set above.
		    try (FileWriter outWriter = new FileWriter(outConfigFile)) {
		        nspConFileGen.writeContentConfigFile(outWriter, null);
		    }
		    System.out.println("Generated file "+outConfigFile.getAbsolutePath()+".");
		    // Closing the reader also closes System.in.
		    in.close();
		}
		catch(Exception e)
		{
			// Any failure, from connecting through writing, is only printed, and main then returns
			// normally.
			e.printStackTrace();
		}
	}

    private static Connection promptDbConnection() throws IOException, SQLException {
        // Elements 0 to 4 of the prompted values are read as user name, password, host, port and
        // instance.
        String[] args = SQL.promptFullConnectionArgs();

        ConnectionParams params = new ConnectionParams();
        params.setUserName(args[0]);
        params.setPassword(args[1]);
        params.setHostName(args[2]);
        params.setPort(args[3]);
        params.setInstance(args[4]);
        // the prompt asks no database type: the first type of the driver table
        params.setType(SQL.getSupportedDrivers()[0].getDbType());
		
        return SQL.getConnection(params);
    }

}
