/*
 * Copies local properties from the source database's deprecated dl_local_* tables into the
 * target's DTS tables, giving each source concept that carries such properties a proxy concept in
 * a separate proxy namespace. buildTable runs migrateLocalProperties once per property kind. The
 * first run that finds property definitions also creates the proxy namespace, one property type
 * per definition and one proxy association type, setting the proxyNamespaceId and proxyAssocGid
 * that later steps read. Each run then loads that kind's values, writes proxy concepts and their
 * properties, and links each proxy to its original concept. Apart from the namespace, every target
 * object is written as an archive row and a live row.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Table TRANSFER_LOCAL_PROP contains routines to convert properties, from the 
 * deprecated dts local property tables, to the new dts property tables.
 *
 */

public class TableTRANSFER_LOCAL_PROP extends DTSBaseTable {
	

	/**
	 * Maps each proxy concept gid to the gid of the original concept it stands for. It is not
	 * cleared between property kinds, so a proxy is created only once, and addConceptsAssociations
	 * sees proxies from every kind run so far.
	 */
	private Hashtable 	proxyConceptHash = new Hashtable();
	/**
	 * Caches each property type name with its TYPE_GID in the target, so addIndexableProperty
	 * queries DTS_PROPERTY_TYPE at most once per name that is found.
	 */
	private HashMap 	propertyDefs = new HashMap();

	/**
	 * Source property definitions keyed by their id as a Long. Lookups must also use Long keys,
	 * since an Integer key with the same value would not match.
	 */
	private Hashtable 	localPropTypes = new Hashtable();
	/**
	 * Value rows of the property kind being migrated; cleared at the start of each
	 * migrateLocalProperties run.
	 */
	private Vector 		localProps = new Vector();

	/**
	 * Keys of associations already written, each built from the original and proxy gids, so a pair
	 * seen again in a later run is not inserted twice.
	 */
	private Vector 	conAssocKeys = new Vector();
	/**
	 * Id of the proxy namespace, set by addNamespace to one more than nameSpaceId. It stays -1
	 * until then, and the gids of proxy types, concepts and the association type are derived from
	 * it.
	 */
	private int 	proxyNamespaceId = -1;
	/**
	 * Passed unchanged to every GidGenerator.getGID call here.
	 */
	private boolean proxyNspLocalFlag = true;
	/**
	 * Gid of the proxy association type; set by addAssociationType and used as the type of every
	 * association written by addConceptsAssociations.
	 */
	private long 	proxyAssocGid = -1;	
	
	/**
	 * Kind codes passed to migrateLocalProperties; their values 1, 2 and 3 are the cases of its
	 * switch.
	 */
	private int LOCAL_PROP = 1;
	private int LONG_LOCAL_PROP = 2;
	private int REAL_LONG_LOCAL_PROP = 3;
	
	// Property tables
	//
	private String 	localPropStrTable = "";
	/**
	 * Live and archive target tables for the current kind; set by the switch in
	 * migrateLocalProperties and read by the insert statements built later in the same run.
	 */
	private String 	propTable = "";
	private String 	propArchTable = "";
	
	/**
	 * Set once the namespace, property types and association type exist, so a later kind reuses
	 * them instead of inserting them again.
	 */
	private boolean retreiveLocalPropType = false;
	
	
	public TableTRANSFER_LOCAL_PROP()
		throws SQLException
	{
	}
	
	/**
	 * Runs only when the source has dl_local_property_def. It migrates the short-value kind first,
	 * then the long-value kind, both sharing the setup done by whichever run first finds property
	 * definitions.
	 */
	protected void buildTable(String tName)
		throws SQLException
	{
		
		// check if local properties tables exist
		//
		if (!SQL.checkTableExists(sourceConn, "dl_local_property_def")) { return; }	
		
		// Migrate local property data
		//
		migrateLocalProperties(LOCAL_PROP);
		migrateLocalProperties(LONG_LOCAL_PROP);
		
	}
	
	/**
	 * Selects the tables for propType and, if that kind's source table exists, performs setup when
	 * not yet done, loads the values and writes proxies, properties and associations. A propType
	 * outside 1 to 3 leaves the table names from the previous call.
	 */
	private void migrateLocalProperties(int propType) throws SQLException {
		
		switch (propType) {
			case 1: 
				this.localPropStrTable = "dl_local_property_str";
				this.propTable = "DTS_INDEXABLE_CONCEPT_PROPERTY";
				this.propArchTable = "DTS_INDEXABLE_CON_PROP_ARCHIVE";
				break;
			case 2: 
				this.localPropStrTable = "dl_long_local_property_str";
				this.propTable = "DTS_SEARCHABLE_CON_PROP";
				this.propArchTable = "DTS_SEARCHABLE_CON_PROP_ARCH";
				break;
			case 3: 
				this.localPropStrTable = "dl_real_long_local_prop_str";
				this.propTable = "DTS_BIG_CONCEPT_PROPERTY";
				this.propArchTable = "DTS_BIG_CON_PROP_ARCH";
				break;	
		}
		

		// check if property table exists
		//
		if (!SQL.checkTableExists(sourceConn, localPropStrTable)) { return; }
		
		// Values from the previous kind must not be written again to this kind's tables.
		localProps.clear();
		
		
		// We only need to get local property types, proxy namespace etc once
		//
		if (!retreiveLocalPropType) {
			
			// With no definitions the method returns with the flag still false, so the next kind
			// tries setup again. addNamespace must come before addPropertyTypes and
			// addAssociationType, since both derive gids from proxyNamespaceId.
			getLocalPropertyTypes();
			
			if( localPropTypes.size() == 0 )
				return;
		
			// Add the namespace for the local properties
			//
			addNamespace();
					
			// store local properties defn.
			//
			addPropertyTypes();
			
			// this is needed when creating associations between concepts
			//
			addAssociationType();

			retreiveLocalPropType = true;
		}

		// get properties for this type of prop
		//
		getLocalProperty();
		
		// Without values for this kind nothing more is written, but setup already done stays in
		// place.
		if( localProps.size() == 0 )
				return;
		
		// create local concept proxies with mapped values and the latest concept name.
		//
		addProxyConceptsAndProperties();
				
		// establish associations between proxy concepts and their REAL counterparts
		//
		addConceptsAssociations();									
		
	}
	
	/**
	 * Reads every definition row by column position: id, gid, code, name, namespace id, range gid,
	 * contains. A repeated id replaces the earlier entry.
	 */
	private void getLocalPropertyTypes()
		throws SQLException
	{
						
		Statement stmt = sourceConn.createStatement();
		ResultSet rs = stmt.executeQuery("select * from dl_local_property_def");
		if( rs != null ) {
			while( rs.next() ) {
				int id = rs.getInt(1);
				long gid = rs.getLong(2);
				String code = rs.getString(3);
				String name = rs.getString(4);
				int nspId = rs.getInt(5);
				int rngGid = rs.getInt(6);
				String contains = rs.getString(7);
				
				LocalPropertyType lpt = new LocalPropertyType(id, gid, code, name, nspId, rngGid, contains);
				localPropTypes.put(new Long(id), lpt);
				
				Categories.dataDb().debug("Found local_property_type in source ["+name+"]");
			}
			rs.close();
		}
		stmt.close();
	}
	
	/**
	 * Reads every row of the current kind's value table by position as concept gid, definition id
	 * and raw value bytes. The second column must match an id loaded by getLocalPropertyTypes.
	 */
	private void getLocalProperty() 
		throws SQLException
	{

		Statement stmt = sourceConn.createStatement();
		ResultSet rs = stmt.executeQuery("select * from " + localPropStrTable);
		if( rs != null ) {
			while( rs.next() ) {
				int conGid = rs.getInt(1);
				int propGid = rs.getInt(2);
				byte[] value = rs.getBytes(3);
				LocalProperty lp = new LocalProperty(conGid, propGid, value);
				localProps.addElement(lp);
				Categories.dataDb().debug("Found local_property in source [con_gid="+conGid+", prop_gid="+propGid+",value="+value+"]");
			}
			rs.close();
		}	 
		stmt.close();
	}
	
	/**
	 * Creates the proxy namespace and links the source namespace to it. It calls
	 * getNamespaceParams before reading namespace, authorityId and nameSpaceId, and does not
	 * commit; the commit in addPropertyTypes covers these writes.
	 */
	private void addNamespace() 
		throws SQLException
	{
		
		/* Store a source namespace related to these local properties
		 * in the dts_namespace table.
		 */
		 
		Categories.dataDb().info("Adding local namespace for local properties.. ");
		
		getNamespaceParams();
            
		// For a namespace named Foo this gives the name Foo-LocalProperty and the code
		// Foo-LocalProperty1.
		String ns = namespace+"-LocalProperty";
		
		String nspCode = ns +"1"; // convension 
		String nspKind = "N";
		int nspForeignKey = authorityId;
        String nspEditable = "T";
		String nspActive = "T";
		String nspPurged = "F";
		String nspFaultTolerant = "T";
		
		String nspQuery = "insert into DTS_NAMESPACE values (?, ?, ? ,?, ?, ?, ?, ?, ?, ?)";		
		PreparedStatement ps1 = targetConn.prepareStatement( nspQuery );
		
		Categories.dataDb().debug("Executing statement : ["+ nspQuery +"]");
		Categories.dataDb().debug("\t with values [ "+ns+","+nspCode+","
									+nspKind+","+nspForeignKey+","+nspEditable
									+","+nspActive+","+nspFaultTolerant+","
									+nspPurged+" ]");
		
		// The proxy id is the source namespace id plus one, e.g. 12 gives 13. The row is inserted
		// with that id and its tenth column left null.
		proxyNamespaceId = nameSpaceId + 1;
		ps1.setLong( 1, proxyNamespaceId);
		ps1.setString( 2, ns); 
		ps1.setString( 3, nspCode);
		ps1.setString( 4, nspKind);
		ps1.setInt( 5, nspForeignKey); 
		ps1.setString( 6, nspEditable);
		ps1.setString( 7, nspActive);
		ps1.setString( 8, nspPurged);
		ps1.setString( 9, nspFaultTolerant);
		ps1.setNull( 10, java.sql.Types.NUMERIC );		
		ps1.executeUpdate();
		ps1.close();

		// Runs after the insert, so the id stored in local_proxy_namespace_id already exists. It
		// marks the row nameSpaceId as the owner of the proxy namespace.
		PreparedStatement ps2 = targetConn.prepareStatement("UPDATE dts_namespace SET local_proxy_namespace_id = ? WHERE id = ? ");	
		ps2.setLong(1, proxyNamespaceId);
		ps2.setLong(2, nameSpaceId);
		ps2.executeUpdate();
		ps2.close();
						
		Categories.dataDb().info("Added Namespace = "+ns);
		Categories.dataDb().info("ProxyNameSpaceId = "+proxyNamespaceId);
		
	}
					
	/**
	 * Creates one target property type per source definition. Each has an archive row and a live
	 * row linked by a fresh guid, and all are committed together at the end.
	 */
	private void addPropertyTypes() 
		throws SQLException 
	{
	
		/* Store a property definition for each old local prop.
		 */	    
		
		Categories.dataDb().info("Adding property definitions for local properties.. ");

		String arquery = dao.getStatement("DTS_PROPERTY_TYPE_ARCHIVE", "INSERT"); 
		PreparedStatement psar = targetConn.prepareStatement(arquery);

		PreparedStatement ps = targetConn.prepareStatement("insert into DTS_PROPERTY_TYPE values (?,?,?,?,?,?,?,?,?)");
	
		Enumeration e = localPropTypes.elements();
		while ( e.hasMoreElements()) {

			LocalPropertyType ptLocal = (LocalPropertyType) e.nextElement();
			String name = ptLocal.getName();
			int old_gid = ptLocal.getId();
			int old_rnggid = ptLocal.getRngGid();
			String code = ptLocal.getCode();
			
			// The value size is looked up in valueSizeMap by the range gid as a string, e.g. range
			// gid 5 uses key "5"; a missing key gives null.
			String rngName =  (String)valueSizeMap.get(String.valueOf(old_rnggid));
			
			String value_size = rngName;
			String value_type = "C";
			String purged = "F";
			long guid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName); 	
			// The type gid is derived from the proxy namespace id and the old definition id.
			long tgid = GidGenerator.getGID(proxyNamespaceId, old_gid, proxyNspLocalFlag);
			
			storePropertyArchive(psar, guid, tgid, old_gid, 
									name, code, value_size, value_type, 
									purged);
			
			storeProperty(ps, guid, tgid, old_gid, 
								name, code, value_size, value_type, 
								purged);	                                                                                           				
			
			Categories.dataDb().info("Added to DTS_PROPERTY_TYPE [" + name +"]");
							
		}
			
		targetConn.commit();
		psar.close();
		ps.close();
					
	}

	/**
	 * Writes the archive row: its own guid, the current and not-retired version gids, the type gid
	 * and old id, then code, name, proxy namespace and value attributes in that column order.
	 */
	private void storePropertyArchive(PreparedStatement psar, 
										long guid, long tgid, int gid, 
										String name, String code, String value_size, String value_type, 
										String purged) 
		throws SQLException 
	{
		
		psar.setLong( 1, guid);
		psar.setLong( 2, versionGId);
		psar.setLong( 3, getNotRetiredVersionGID());
		psar.setLong( 4, tgid);
		psar.setInt( 5, gid);
		psar.setString( 6, code); 
		psar.setString( 7, name);
		psar.setInt( 8, proxyNamespaceId);
		psar.setString( 9, value_size);
		psar.setString( 10, value_type);			
		psar.setString( 11, purged);
		psar.executeUpdate();
	}

	/**
	 * Writes the live row in its own column order, with the archive guid in the last column
	 * linking it to the row from storePropertyArchive.
	 */
	private void storeProperty(PreparedStatement ps, 
									long guid, long tgid, int gid, 
									String name, String code, String value_size, String value_type, 
									String purged) 
		throws SQLException
	{

		ps.setLong( 1, tgid);
		ps.setInt( 2, gid);
		ps.setString( 3, code);
		ps.setString( 4, name);
		ps.setInt( 5, proxyNamespaceId);
		ps.setString( 6, value_size);
		ps.setString( 7, value_type);			
		ps.setString( 8, purged);
		ps.setLong( 9, guid);
		ps.executeUpdate();
	}
	
	/**
	 * For each value row whose concept has a gid in conceptGIDMap, creates a proxy concept in the
	 * proxy namespace, once per proxy gid, copying the latest target concept's code and name. It
	 * then adds the value as a property of that proxy. Rows with no mapping are skipped silently.
	 */
	private void addProxyConceptsAndProperties()
		throws SQLException
	{
		
		// get insert statement for new proxy concepts
		//
		String psquery = dao.getStatement("DTS_CONCEPT_ARCHIVE", "INSERT");
		PreparedStatement psi = getInsertStatement(targetConn,psquery);
		PreparedStatement psnt = targetConn.prepareStatement("insert into DTS_CONCEPT values (?,?,?,?,?,?,?,?,?)");
		
		PreparedStatement ps2 = targetConn.prepareStatement("select id, code, name from dts_concept where concept_gid = ?");
		// The last column stores an upper-cased copy of the value. The searchable tables have no
		// such column.
		boolean searchable = propTable.equals("DTS_SEARCHABLE_CON_PROP");
		// Both statements are built per kind: searchable tables take seven archive and five live
		// columns, the others eight and six.
		PreparedStatement ps4 = targetConn.prepareStatement("insert into "+propArchTable+(searchable ? " values (?,?,?,?,?,?,?)" : " values (?,?,?,?,?,?,?, upper(?))"));
		PreparedStatement ps3 = targetConn.prepareStatement("insert into "+propTable+(searchable ? " values (?,?,?,?,?)" : " values (?,?,?,?,?,?)"));
									
		// Concept flag written to the proxy concept rows, both archive and live.
		String value_type = "F";
		// Counts rows written, two per concept pair and two per property pair, to decide when to
		// commit.
		int count = 0;
		long st = System.currentTimeMillis();				
		for (int i=0; i < localProps.size(); i++) {

			LocalProperty lp = (LocalProperty)localProps.elementAt(i);
			
			if( lp == null) continue;
			
			int conGid = lp.getConGId();
			int propGid = lp.getPropGid();
			// Every value row must reference a loaded definition; otherwise the get returns null
			// and this line throws NullPointerException.
			String name = ((LocalPropertyType)localPropTypes.get(new Long(propGid))).getName();
			byte[] value = lp.getValue();
			
			
			// concept part
			//
			long ogid = -1;
			// conceptGIDMap is read with an Integer key; a Long key would not match.
			Long oGid = (Long) conceptGIDMap.get(new Integer(conGid));
			
            if(oGid != null) {
            
                ogid = oGid.longValue();

				// get latest concept defn.
				//
				ps2.setLong( 1, ogid);  					
				// If several rows share the gid, the last one wins. If none is found, con_id stays
				// -1, code and name stay empty, and the proxy gid is still derived from -1.
				ResultSet rs = ps2.executeQuery();    			            			
				int con_id = -1;
				String cname = "";
				String ccode = "";
				if( rs != null ) {
	    			while( rs.next() ) {
	    				con_id = rs.getInt(1);
	    				ccode = rs.getString(2);
	    				cname = rs.getString(3);
	    			}
	    			rs.close();
	    		}    
						
                // reproduce concept infrastructure using original concept id
                long guid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName); 	
                // The proxy gid comes from the target concept id, so several value rows for one
                // concept share one proxy. The source gid is kept in column 5 instead.
                long pguid = GidGenerator.getGID(proxyNamespaceId, con_id, proxyNspLocalFlag); 
                // Prevents a second proxy for a concept already handled, including one created
                // during an earlier kind's run.
                if( !proxyConceptHash.containsKey(new Long(pguid)) ) {
                	proxyConceptHash.put(new Long(pguid), new Long(ogid));
                				        		                                                       				
                	psi.setLong( 1, guid);
					psi.setLong( 2, versionGId);
					psi.setLong( 3, getNotRetiredVersionGID());
					psi.setLong( 4, pguid);
					psi.setInt( 5, conGid);
					psi.setString( 6, ccode);
					psi.setString( 7, cname);
					psi.setInt( 8, proxyNamespaceId);
					psi.setNull( 9, java.sql.Types.NUMERIC );                                                                                    				
					psi.setString( 10, value_type);
					psi.setString( 11, cname);
					psi.executeUpdate();
					++count;
            	
					// Live concept row: its first column is the proxy gid and its last column is
					// left null.
					psnt.setLong( 1, pguid);                               				
					psnt.setLong( 2, conGid);
					psnt.setString( 3, ccode);
					psnt.setString( 4, cname);
					psnt.setInt( 5, proxyNamespaceId);
					psnt.setNull( 6, java.sql.Types.NUMERIC );                                                                                    				
					psnt.setString( 7, value_type);
					psnt.setString( 8, cname);
					psnt.setNull( 9, java.sql.Types.NUMERIC );
					psnt.executeUpdate(); 
					++count;
				}       
        	                                
				// Property part
				//                                 			
            	if( !propTable.equals("DTS_BIG_CONCEPT_PROPERTY") ) {
					// Writes the property for every value row, even when the proxy was created
					// earlier, so one proxy collects all its concept's values.
					addIndexableProperty(ps4, ps3, name, value, pguid);
					count = count + 2;
            	}
            	                                														    			
    	    	// Commits whenever the running count is a multiple of TRANSACTION_COMMIT_SIZE; the
    	    	// commit after the loop saves whatever remains.
    	    	if(count % TRANSACTION_COMMIT_SIZE == 0) {
                    Categories.dataDb().info( "created DTS_CONCEPT and "+propTable+" (+archive) in local namespace: # " +count+ " in  " + ((System.currentTimeMillis() - st)/1000) + " secs");
                    targetConn.commit();
                }					
        	}								    
		} // end localProps for loop
		                
        Categories.dataDb().info( "created DTS_CONCEPT and "+propTable+" (+archive) in local namespace: # " +count +" in " + ((System.currentTimeMillis() - st)/1000) + " secs");
        targetConn.commit();
        
        ps2.close();
        psi.close();
        psnt.close();
        ps4.close();
        ps3.close();
		
	}
	
	/**
	 * Looks up the property type gid by name, caching it, then writes an archive and a live
	 * property row for the proxy. It draws two fresh identifiers: guid for the archive row and
	 * pptgid as the live row's gid, which the archive row also records.
	 */
	private void addIndexableProperty(PreparedStatement ps4, PreparedStatement ps3, String name, byte[] value, long pguid) throws SQLException {
	
     	long pdgid = -1;   
												
		if( !propertyDefs.containsKey(name)) {
												
			// get type gid
			//
			if( SQL.getConnType(targetConn).equals( "oracle" ))
				{
				PreparedStatement st = targetConn.prepareStatement("select TYPE_GID from DTS_PROPERTY_TYPE where name = ?");
				st.setString(1, name);
				ResultSet rst = st.executeQuery();							
				if( rst != null ) {
		    		while( rst.next() ) {
		    			pdgid = rst.getLong(1);
		    			propertyDefs.put(name, new Long(pdgid));
		    		}
		    		rst.close();
				}
				
				st.close();
				}	
        }
                                    	
		else
    		pdgid = ((Long)propertyDefs.get(name)).longValue();
    		
		// Skips the insert when no type gid was found, leaving pdgid at -1.
		if(pdgid > 0) {
    					
			long guid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName); 
			long pptgid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
			
			ps4.setLong( 1, guid);
			ps4.setLong( 2, versionGId);
			ps4.setLong( 3, getNotRetiredVersionGID());
			ps4.setLong( 4, pptgid);
			ps4.setLong( 5, pguid);
			ps4.setLong( 6, pdgid);
			// Big properties are sent as a binary stream of the raw bytes; others are turned into
			// a string with the platform default charset.
			if(propTable.equals("DTS_BIG_CONCEPT_PROPERTY"))
				ps4.setBinaryStream(7, new ByteArrayInputStream(value), value.length);
			else	
				ps4.setString( 7, new String(value));
			// Non-searchable archive tables take the value again as parameter 8, which the
			// statement upper-cases.
			if(!propTable.equals("DTS_SEARCHABLE_CON_PROP"))
				ps4.setString( 8, new String(value));
			ps4.executeUpdate();
	
    		ps3.setLong( 1, pptgid);
    		ps3.setLong( 2, pguid);
    		ps3.setLong( 3, pdgid);
			
			if(propTable.equals("DTS_BIG_CONCEPT_PROPERTY"))
    			ps3.setBinaryStream(4, new ByteArrayInputStream(value), value.length);
    		else	                                    			
    			ps3.setString( 4, new String(value));
    			
    		// Searchable live rows end with the archive guid in column 5; the others repeat the
    		// value in column 5 and put the guid in column 6.
    		if(propTable.equals("DTS_SEARCHABLE_CON_PROP"))
    			ps3.setLong( 5, guid);
    		else {
    		ps3.setString( 5, new String(value));	
    		ps3.setLong( 6, guid);
    		}
    		ps3.executeUpdate();
										                                    			
    		}														    				
	}
	
	/**
	 * Creates the single association type that links a concept to its proxy, with fixed id 1 in
	 * the proxy namespace. Its gid is recorded in proxyAssocGid for addConceptsAssociations.
	 */
	private void addAssociationType() 
		throws SQLException
	{
		Categories.dataDb().info("Adding association type.. ");
		
		String psquery = dao.getStatement("DTS_ASSOCIATION_TYPE_ARCHIVE", "INSERT");
		PreparedStatement ps = targetConn.prepareStatement(psquery);

		PreparedStatement ps2 = targetConn.prepareStatement("insert into DTS_ASSOCIATION_TYPE values (?,?,?,?,?,?,?,?,?)");

        String atDescription = "Local Proxy For "+ namespace;
                                            				
        int ogid = 1;
        // For namespace Foo the code is proxy-Foo and the description is Local Proxy For Foo.
        String atcode = "proxy-"+ namespace;
        String atfid = "M";
        
        String atype = "C";
        String atInverse = "Has Local Proxy";
                
        long guid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
        proxyAssocGid = GidGenerator.getGID(proxyNamespaceId, ogid, proxyNspLocalFlag); 		
		  
	  	
		ps.setLong( 1, guid);
		ps.setLong( 2, versionGId);
		ps.setLong( 3, getNotRetiredVersionGID());
		ps.setLong( 4, proxyAssocGid);
		ps.setInt( 5, ogid);
		ps.setString( 6, atcode);
		ps.setString( 7, atDescription);
		ps.setInt( 8, proxyNamespaceId);
		ps.setString( 9, atype);
		ps.setString( 10, atfid);
		ps.setString( 11, atInverse);
		ps.executeUpdate();
		
		// The live row mirrors the archive row and ends with the archive guid.
		ps2.setLong( 1, proxyAssocGid);
		ps2.setInt( 2, ogid);
		ps2.setString( 3, atcode);
		ps2.setString( 4, atDescription);
		ps2.setInt( 5, proxyNamespaceId);
		ps2.setString( 6, atype);
		ps2.setString( 7, atfid);
		ps2.setString( 8, atInverse);
		ps2.setLong( 9, guid);
		ps2.executeUpdate();
		    
	    Categories.dataDb().info( "Added to DTS_ASSOCIATION_TYPE [" +atDescription +"]");	  
		targetConn.commit();
		ps.close();
		ps2.close();
				
	}
	
	/**
	 * Writes one association, archive and live, from each original concept to its proxy for every
	 * entry in proxyConceptHash not already in conAssocKeys. The hash persists across kinds, so
	 * the second run visits the first run's proxies again and only the key check stops duplicates.
	 */
	private void addConceptsAssociations() 
		throws SQLException
	{
		
		PreparedStatement ps = targetConn.prepareStatement("insert into DTS_CONCEPT_ASSN_ARCHIVE values (?,?,?,?,?,?,?)");
		PreparedStatement ps4 = targetConn.prepareStatement("insert into DTS_CONCEPT_ASSOCIATION values (?,?,?,?,?)");
								  	
		int count = 0;
		long st = System.currentTimeMillis();
				
		Enumeration e = proxyConceptHash.keys();
		while ( e.hasMoreElements())	{
			Long pgidm = (Long) e.nextElement();
			long ogid = ((Long)proxyConceptHash.get(pgidm)).longValue(); 
			 
			long pgid = pgidm.longValue();
			
			// The key joins the two gids as decimal strings, e.g. 7 and 90 give "790".
			String p4 = String.valueOf(ogid)+String.valueOf(pgid);
			
			if(!conAssocKeys.contains(p4) ){
			
				long guid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);				  	
				long dagid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);				  	             
				
				// Archive row: its own guid, the version gids, the live row's gid dagid, then
				// source concept, association type and proxy concept.
				ps.setLong( 1, guid);
				ps.setLong( 2, versionGId);
				ps.setLong( 3, getNotRetiredVersionGID());
				ps.setLong( 4, dagid);
				ps.setLong( 5, ogid);
				ps.setLong( 6, proxyAssocGid);
				ps.setLong( 7, pgid);
				ps.executeUpdate();
				++count;
										                                                
				// The live row uses dagid as its gid and ends with the archive guid.
				ps4.setLong( 1, dagid);
				ps4.setLong( 2, ogid);
				ps4.setLong( 3, proxyAssocGid);
				ps4.setLong( 4, pgid);
				ps4.setLong( 5, guid);
				ps4.executeUpdate();
				++count;
				                         				
				conAssocKeys.addElement(p4); 

				if(count % TRANSACTION_COMMIT_SIZE == 0) {
					Categories.dataDb().info( "created DTS_CONCEPT_ASSOCIATION (+archive) in proxy namespace: # " +count+ " in " + ((System.currentTimeMillis() - st)/1000) + " secs");
					targetConn.commit();
				}
			}
		} // end proxyConceptHash loop
			
		Categories.dataDb().info( "created DTS_CONCEPT_ASSOCIATION (+archive) in proxy namespace: # " +count+ " in " + ((System.currentTimeMillis() - st)/1000) + " secs");
		targetConn.commit();
		ps.close();
		ps4.close();										
											
	}

	/**
	 * Does nothing; rows are written directly by the methods above.
	 */
	protected void processResult(ResultSet rs
				, PreparedStatement ps)
		throws SQLException
	{		
	}
	
	/**
	 * One value row read from the source: concept gid, definition id and raw value bytes.
	 */
	class LocalProperty {
		  private int conGid = -1;
		  private int propGid = -1;
		  private byte[] value;    
		          		
		  public LocalProperty( int _conGid,  int _propGid, byte[] _value) {
		    conGid = _conGid;
		    propGid = _propGid;
		    value = _value;
		  }

		  public int getConGId() {
		    return conGid;
		  }

		  public int getPropGid() {
		    return propGid;
		  }
		  
		  public byte[] getValue() {
		    return value;
		  }
		  		
	}
		
	/**
	 * One source property definition row; the migration reads its id, code, name and range gid.
	 */
	class LocalPropertyType {
		  private int id = -1;
		  private long gid = -1;
		  private String code = "";
		  private String name = "";
		  private int namespaceId = -1;
		  private int rngGid = -1;
		  private String contains = "";
		          		
		  public LocalPropertyType( int _id,  long _gid, String _code, String _name, int _namespaceId, int _rngGid, String _contains) {
		    id = _id;
		    gid = _gid;
		    code = _code;
		    name = _name;
		    namespaceId = _namespaceId;
		    rngGid = _rngGid;
		    contains = _contains;
		  }

		  public int getId() {
		    return id;
		  }
		  
		  public long getGid() {
		    return gid;
		  }
		  
		  public String getCode() {
		    return code;
		  }

		  public String  getName() {
		    return name;
		  }
		  
		  public int getNamespaceId() {
		    return namespaceId;
		  }		
		  
		  public int getRngGid() {
		    return rngGid;
		  }
		  
		  public String getContains() {
		    return contains;
		  }
		  		
	}
	
}
