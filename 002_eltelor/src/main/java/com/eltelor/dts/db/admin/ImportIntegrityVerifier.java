package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This class helps validating the content of the configuration file
 * with the content of the target database to ensure data integrity.
 * If a check fails, an exception is thrown, thereby exiting the import.
 * The following conditions are checked :
 *
 *	+ Compares version id from configuration file with data db for
 *        a given namespace only for diff databases.
 *
 *	+ Ensures that the namespace (to be imported) is not present in the
 *        data db, only for full load databases.
 *
 *	+ Ensures that extension namespace name and version is present in the
 *        data db when either importing an extension or a diff database.
 *
 * The method {@link #verify()} performs all the necessary checks and
 * also generates log messages.  After the verify method call, all
 * import configuration parameters can be obtained from the Properties
 * object passed in during the construction of the instance.
 * <br><br>
 * This class uses a ContentCheck utility class to do content verifications.
 * 
 */

public class ImportIntegrityVerifier
{
	private Connection conn = null;
	private PreparedStatement latestVerCheckStmt = null;
	private Properties props = null;
	private String contentType = null;
	private boolean mapType = false;
	private ContentCheck conChk = new ContentCheck();

	private String GET_NAMESPACE =" SELECT id \n"+
		" FROM dts_namespace \n"+
		" WHERE name = ?";

	private String GET_LATEST_VERSION =" SELECT max(id) \n"+
		" FROM dts_version \n"+
		" WHERE namespace_id in ( SELECT id FROM dts_namespace WHERE name = ? ) \n"+
		" AND id < 2147483647 ";

	/**
	 * Takes the database connection and the content props and
	 * the content Type.
	 *
	 * @param conn The connection to the target database.
	 * @param contentType The content type being imported, e.g. "full", "diff",
	 *                    "new", "del", "map", "mapnew" or "mapdel".
	 * @param mapType Is mapping content being imported.
	 * @param props The configuration file properties.
	 */
	public ImportIntegrityVerifier(Connection conn, String contentType, boolean mapType, Properties props)
	{
		this.conn = conn;
		this.props = props;
		this.contentType = contentType;
		this.mapType = mapType;
	}

	/**
	 * Performs all the necessary checks, generates log messages,
	 * and throws exception when content does not align with the
	 * target database.  If no exceptions are thrown from this method,
	 * the content is valid for importing to target database.
	 * @throws SQLException if querying the target database fails.
	 */
	public void verify() throws SQLException
	{
		// Every check below throws IllegalArgumentException on failure, so the closing "All import
		// checks passed" line at 92 is logged only when every check succeeded.
		Categories.dataDb().info("");
		Categories.dataDb().info("<<<<<<< Performing import integrity checks for content and target database >>>>>>>");
		
		// The mapping or content path is chosen by mapType alone. The content version checks in
		// verifyCDFVersion run after either path.
		if (mapType)
			verifyMappings();
		else
			verifyContents();

		// verify versions in the content file with the values in the configuration file
		verifyCDFVersion();
		
		Categories.dataDb().info("<<<<<<<  All import checks passed. >>>>>>> ");
		Categories.dataDb().info("");
	}

	/* Performs checks for the version numbers and names for content file and the configuration */
	private void verifyCDFVersion()
	{
		// Each comparison below runs only when both of its properties are present; a missing value
		// on either side skips that check silently.
		String namespaceName = getProperty("currentNamespaceName");
		String cdfVersionNumber = getProperty("cdfVersionNumber");
		String cdfVersionName = getProperty("cdfVersionName");
		String newVersionIn = getProperty("newVersionIn");
		String versionNumber = getProperty("versionNumber");
		
		if ( newVersionIn != null && cdfVersionName != null ) 
		{
			// Only the configuration value is trimmed, and the comparison ignores case. For
			// example, "v1 " against "V1" matches, but "V1" against a content value of " v1"
			// fails.
			if ( !newVersionIn.trim().equalsIgnoreCase(cdfVersionName) )
			{
				throw new IllegalArgumentException("<< The version name [" + cdfVersionName + "] in the content file " +
								   "does not match the version name [" + newVersionIn + "] in the configuration file!. >>");
			} else {
				Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
							 "Content version name [" + cdfVersionName + "] for namespace [" + namespaceName +
							 "] matches the configuration file version name. >>");
			}
		}
		
		if ( versionNumber != null && cdfVersionNumber != null ) 
		{
			if ( !versionNumber.trim().equalsIgnoreCase(cdfVersionNumber) )
			{
				throw new IllegalArgumentException("<< The version id [" + cdfVersionNumber+ "] in the content file " +
								   "does not match the version id [" + versionNumber + "] in the configuration file!. >>");
			} else {
				Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
							 "Content version number [" + cdfVersionNumber + "] for namespace [" + namespaceName +
							 "] matches the configuration file version number. >>");
			}
		}
	}

	/**
	 * The main check routine for concepts and extension
	 */
	private void verifyContents() throws SQLException
	{
		String namespaceName = getProperty("currentNamespaceName");

		// contentType must be non-null here. "full" requires the namespace to be absent. "diff",
		// "new" and "del" require it to be present. Any other type skips both of these checks but
		// still runs the extension checks at the end.
		if ( contentType.equalsIgnoreCase("full") )
		{
			if ( isNamespacePresent(namespaceName) ){
				throw new IllegalArgumentException("[" + namespaceName + "] already exists in target database.");
			} else {
				Categories.dataDb().info("<< Import check (for " + contentType + ") : Namespace [" +
							 namespaceName + "] not present in target db. >>");
			}
		}
		else if ( contentType.equalsIgnoreCase("diff") || contentType.equalsIgnoreCase("new") || contentType.equalsIgnoreCase("del") )
		{ 
			// The namespace must already exist for a diff import
			if ( !isNamespacePresent(namespaceName) )
			{
				throw new IllegalArgumentException("[" + namespaceName + "] does no exists in target database. " +
								   " A namespace must exist for diff import to succeed.");
			} else {
				Categories.dataDb().info("<< Import check (for " + contentType +
							 ") : Namespace [" + namespaceName + "] present in target db. >>");
				
				// currentVersionId must be present and numeric. Integer.parseInt throws
				// NumberFormatException for null or non-numeric text, and that exception ends the
				// import just as a failed check does.
				String currentVersionId = getProperty("currentVersionId");
							
				// check the old current state
				if( !isVersionLatest(Integer.parseInt(currentVersionId), namespaceName) )
				{
					// A mismatch is not fatal yet, because up to three alternate current versions
					// may still match. verifyOtherCurrentVersions throws if none of them does.
					Categories.dataDb().info("Did not match latest version in target database with [" + currentVersionId + "] provided.");			
					// check other possible current states in the config
					verifyOtherCurrentVersions(namespaceName);
				}

				// This line is reached only when currentVersionId or one of the alternates equals
				// the latest version in the database. The message always shows currentVersionId,
				// even when an alternate matched.
				Categories.dataDb().info("<< Import check (for " + contentType + ") : Configuration current version [" +
							 currentVersionId + "] for namespace [" + namespaceName +
							 "] matches latest version in target db. >>");
			}
		}

		// Check if any extension namespace (both in conf and current hierarchy) exists
		verifyExtension();
		verifyLocalLinkNamespaces();
		
	} // end verifyContent
	
	/** Check other current valid states of namespace as specified by otherCurrentVersionId - 1,2, and 3.
	 * @throws IllegalArgumentException if the latest version doesn't equal any of the possible current versions.
	 */
	private void verifyOtherCurrentVersions(String namespaceName) throws SQLException
	{
		// Only indices 1 to 3 are read. A missing or blank entry is skipped, and the first match
		// stops the scan. For example, with #1 = "5" and #2 = "7" and a latest version of 7, the
		// scan ends at #2.
		boolean matchFound = false;
		
		for (int i = 1; i <= 3; i++)
		{
			String currentOtherVerIdTag = "otherCurrentVersionId#" + i;
			String currentOtherVerId = getProperty(currentOtherVerIdTag);
			if ( currentOtherVerId != null && currentOtherVerId.trim().length() > 0 )
			{
				if ( isVersionLatest(Integer.parseInt(currentOtherVerId), namespaceName) ) 
				{
					Categories.dataDb().info("Matched latest version in target database with [" + currentOtherVerIdTag + "] provided.");
					matchFound = true;
					break;
				}
			}
		}
		
		if (!matchFound)
			throw new IllegalArgumentException("None of the current version listed in the config file matches the latest in the database!.");
	}

	/**
	 * Check for mappings importing
	 */
	private void verifyMappings() throws SQLException
	{
		// Source, target and association must all be present in the configuration; a null source
		// or target fails on equalsIgnoreCase. Each version id must also parse as an int.
		String sourceName = getProperty("source");  
		String targetName = getProperty("target");
		String associationName = getProperty("association"); 
		String currentVersionSourceId = getProperty("currentVersionSourceId"); 
		String currentVersionTargetId = getProperty("currentVersionTargetId"); 
		String currentVersionAssociationId = getProperty("currentVersionAssociationId"); 
				
		// The value "ALL", in any case, skips both the namespace and the version check for the
		// source. The association at 255 has no such bypass.
		if ( !sourceName.equalsIgnoreCase("ALL") )
		{
			if ( !isNamespacePresent(sourceName) )
			{
				throw new IllegalArgumentException("[" + sourceName + "] not found in target database.");
			} else {
				Categories.dataDb().info("<< Import check (for " + contentType +
							 ") : Namespace [" + sourceName + "] present in target db. >>");
				
				// Mappings require an exact match with the latest version. Unlike the content
				// path, no alternate current versions are accepted.
				if ( !isVersionLatest(Integer.parseInt(currentVersionSourceId), sourceName)) {
					throw new IllegalArgumentException("Latest version [" + currentVersionSourceId + "] of [" + sourceName + "] not found in target database.");
				}
				Categories.dataDb().info("<< Import check (for " + contentType + ") : Configuration current version [" +
							 currentVersionSourceId + "] for namespace [" + sourceName +
							 "] matches latest version in target db. >>");
			}
		}
		
		if ( !targetName.equalsIgnoreCase("ALL") )
		{
			if ( !isNamespacePresent(targetName) )
			{
				throw new IllegalArgumentException("[" + targetName + "] not found in target database.");
			} else {
				Categories.dataDb().info("<< Import check (for " + contentType +
							 ") : Namespace [" + targetName + "] present in target db. >>");
	
				if ( !isVersionLatest(Integer.parseInt(currentVersionTargetId), targetName)) {
					throw new IllegalArgumentException("Latest version [" + currentVersionTargetId + "] of [" + targetName + "] not found in target database.");
				}
				Categories.dataDb().info("<< Import check (for " + contentType + ") : Configuration current version [" +
							 currentVersionTargetId + "] for namespace [" + targetName +
							 "] matches latest version in target db. >>");
			}
		}
		
		if ( !isNamespacePresent(associationName) )
		{
			throw new IllegalArgumentException("[" + associationName + "] not found in target database.");
		} else {
			Categories.dataDb().info("<< Import check (for " + contentType +
						 ") : Namespace [" + associationName + "] present in target db. >>");
			
			if ( !isVersionLatest(Integer.parseInt(currentVersionAssociationId), associationName)){
				throw new IllegalArgumentException("Latest version [" + currentVersionAssociationId + "] of [" + associationName + "] not found in target database.");
			}
			Categories.dataDb().info("<< Import check (for " + contentType + ") : Configuration current version [" +
						 currentVersionAssociationId + "] for namespace [" + associationName +
						 "] matches latest version in target db. >>");
		}

		// Check for mapping as specified by the content check method. 
		performMapContentChecks(currentVersionAssociationId, sourceName, targetName, associationName);
	}
	
	/* checks different data tables to see if the data in config file 
	   actually exists in target database */
	private void performMapContentChecks(String currentVersionId, String sourceName, String targetName, String
		    associationName) throws SQLException
	{
		try
		{
			// Only "map" and "mapnew"/"mapdel" are checked. Any other content type passes without
			// a map check. The version passed is always the association's current version id.
			if ( contentType.equalsIgnoreCase("map") )
			{
				if ( conChk.isFullMapPresent(conn, Integer.parseInt(currentVersionId), conChk.getNamespaceId(conn, sourceName),
						conChk.getNamespaceId(conn, targetName), conChk.getNamespaceId(conn, associationName)) ){
					throw new IllegalArgumentException("The FULL mapping has already been imported"); 
				}else {
					Categories.dataDb().info("<< Import check (for " + contentType +
								 ") : Full map [" + currentVersionId + "] for namespace [" +
								 associationName + "] does not exists in target db. >>");
				}
			} 
			else if ( contentType.equalsIgnoreCase("mapnew") || contentType.equalsIgnoreCase("mapdel") )
			{
				if ( conChk.isDiffMapPresent(conn, Integer.parseInt(currentVersionId), conChk.getNamespaceId(conn, sourceName),
						conChk.getNamespaceId(conn, targetName), conChk.getNamespaceId(conn, associationName)) ){
					throw new IllegalArgumentException("The DIFF mapping has already been imported"); 
				}else {
					Categories.dataDb().info("<< Import check (for " + contentType +
								 ") : Diff map [" + currentVersionId + "] for namespace [" +
								 associationName + "] does not exists in target db. >>");
				}
			} 
		} catch (Throwable e){
			throw e;
		}
	}

	/**
	 * Check if extension exists and check if linked namespace exists.
	 */
	private void verifyExtension() throws SQLException
	{
		// A property that is absent skips all extension checks. Once the property exists, even
		// with a blank value, a version id is required below, or line 346 throws.
		String linkNamespaceName = getProperty("linkNamespaceName"); 
		
		// linkNamespace may not be in the config file for extensionDatabase file
		if (linkNamespaceName == null)
			return;

		// A blank name skips the presence check but not the version check that follows.
		if( linkNamespaceName.trim().length() > 0 ) 
		{
			if( !isNamespacePresent(linkNamespaceName) )
			{ 	 
				Categories.dataDb().error("[" + linkNamespaceName + "] does not exists in target database. ");
				throw new IllegalArgumentException("[" + linkNamespaceName + "] does not exists in target database. " +
								   " Above mentioned namespace must exist for import to succeed.");
				
			} else {
				Categories.dataDb().info("<< Import check (for " + contentType +
							 ") : Namespace [" + linkNamespaceName + "] present in target db. >>");
			}
		}  
		
		// check extension namespace's version
		String linkNamespaceVerId = getProperty("linkNamespaceVersionId");
		if(  linkNamespaceVerId != null && linkNamespaceVerId.trim().length() > 0 ) 
		{
			if( !isVersionLatest(Integer.parseInt(linkNamespaceVerId), linkNamespaceName) ){
				Categories.dataDb().error("Did not match latest version in target database with [" + linkNamespaceVerId + "] provided.");
				throw new IllegalArgumentException("Version [" + linkNamespaceVerId + "] for link namespace [" + linkNamespaceName + "] not found in target database.!");
			} else {
				Categories.dataDb().info("<< Import check (for " + contentType + ") : Configuration current version [" +
							 linkNamespaceVerId + "] for namespace [" + linkNamespaceName +
							 "] matches latest version in target db. >>");
			}
		} else {
			throw new IllegalArgumentException("Latest version for link namespace [" + linkNamespaceName + "] not provided in the configuration.!");
		}
	}

	/**
	 * Check if local extension exists (for current hierchy namespaces).
	 * NOTE : For this check, the config file must contain atleast one property 
	 *        that starts with "localLinkNamespaceName#i" and its corresponding
	 *        latest version "localLinkCurrentVersionId#i".  Here i is the 
 	 *        index of the linked namespace and is used for detecting multiple
	 *        local linked namespaces.
	 */
	private void verifyLocalLinkNamespaces() throws SQLException
	{
		// Indices 1 to 50 are scanned and gaps are allowed. Every non-blank name needs a
		// localLinkCurrentVersionId with the same index, or the import fails.
		for (int i = 1; i <= 50; i++)
		{
			String linkNamespaceNameTag = "localLinkNamespaceName#" + i;
			String localLinkNamespaceName = getProperty(linkNamespaceNameTag); 
		
			if( localLinkNamespaceName == null || localLinkNamespaceName.trim().length() <= 0 ) 
				continue;

			if( !isNamespacePresent(localLinkNamespaceName) )
			{
				Categories.dataDb().error("[" + localLinkNamespaceName + "] does not exists in target database. ");
				throw new IllegalArgumentException("[" + localLinkNamespaceName + "] does not exists in target database. " +
								   " Above mentioned namespace must exist for import to succeed.");
			} else {
				Categories.dataDb().info("<< Import check (for " + contentType + ") : Namespace [" + localLinkNamespaceName + 
							 "] present in target db. >>");
			}
			
			// check local extension namespace's version
			String linkNamespaceCurrentVerIdTag = "localLinkCurrentVersionId#" + i;
			String linkNamespaceVerId = getProperty(linkNamespaceCurrentVerIdTag);
			if(  linkNamespaceVerId != null && linkNamespaceVerId.trim().length() > 0 ) 
			{
				if( !isVersionLatest(Integer.parseInt(linkNamespaceVerId), localLinkNamespaceName) ){
					Categories.dataDb().error("Did not match latest version in target database with [" + linkNamespaceVerId + "] provided.");
					throw new IllegalArgumentException("Version [" + linkNamespaceVerId + "] for link namespace [" + localLinkNamespaceName + "] not found in target database.!");
				} else {
					Categories.dataDb().info("<< Import check (for " + contentType + ") : Configuration current version [" +
								 linkNamespaceVerId + "] for namespace [" + localLinkNamespaceName +
								 "] matches latest version in target db. >>");
				}
			} else {
				throw new IllegalArgumentException("Latest version for link namespace [" + localLinkNamespaceName + "] not provided in the configuration.!");
			}
		}
	}
	
	/* Checks to see if namespace exists in DB */
	private boolean isNamespacePresent( String name ) throws SQLException
	{
		// Only a positive id counts as present.
		int nsId = conChk.getNamespaceId(conn, name);
		if (nsId > 0) 
			return true;
		else 
			return false;
	}

	/* Checks if the latest version is same as the one specified by the parameter */
	private boolean isVersionLatest( int currentVersionId, String namespaceName ) throws SQLException
	{
		boolean verMatch = false;
		// The statement is prepared once, on first use, and reused for every later call with only
		// the parameter rebound. dispose() closes it.
		if(latestVerCheckStmt == null)
			latestVerCheckStmt = conn.prepareStatement(GET_LATEST_VERSION);
		
		// get latest version
		latestVerCheckStmt.setString(1, namespaceName);

		ResultSet rs = null;
		try {
			rs = latestVerCheckStmt.executeQuery();

			// max() with no GROUP BY yields a single row. If the namespace has no versions below
			// Integer.MAX_VALUE, max is SQL NULL and getInt returns 0, so only a currentVersionId
			// of 0 would match.
			if( rs != null ) {
				while (rs.next())
				{
					int latVer = rs.getInt(1);
					if ( currentVersionId == latVer ){
						verMatch = true;
					}
				}
			}
		} finally {
			if ( rs != null )
				rs.close();
		}
		
		return verMatch;
	}

	/**
	 * Retrieves a property value from the configuration.
	 * All checks were performed using this configuration
	 *
	 * @return the value of the property in the configuration file, or null if absent
	 */
	public String getProperty(String key)
	{
		// This returns null for a missing key. props must have been non-null at construction.
		return props.getProperty(key);
	}

	/**
	 * Closes any open resources.
	 */
	public void dispose()
	{
		// Both closes share one try block. An exception from the first close means the second is
		// not attempted, and any error is only logged.
		try {
			if(latestVerCheckStmt != null) latestVerCheckStmt.close();
			if(conChk != null) conChk.close();
		} catch(Exception e) {
			Categories.dataDb().warn("Problem closing statements in import verifier." + e.getMessage());
		}
	}
}
