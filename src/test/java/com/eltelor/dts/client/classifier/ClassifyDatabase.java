package com.eltelor.dts.client.classifier;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.client.attribute.RoleModifier;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.OntylogConceptQuery;
import com.eltelor.dts.client.concept.OntylogExtConceptQuery;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;
import com.eltelor.dts.db.admin.DTSDbUtil;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A new H2 database in a folder with the namespace, concept, classification and navigation query
 * servers,
 * reached through the server program on a free loopback port or in the same JVM, and a sample
 * Ontylog namespace made through the concept queries:
 * <pre>
 * Body structure (the kind)
 *   Organ, under it Heart (primitive)
 *   Heart wall: part of Heart (primitive)
 *   Organ part = Body structure and part of Organ (defined)
 *   Heart part = Body structure and part of Heart (defined)
 * </pre>
 * Classified, Heart part lies under Organ part and Heart wall under Heart part.
 */
public class ClassifyDatabase
{
	static final ConceptAttributeSetDescriptor ALL = ConceptAttributeSetDescriptor.ALL_ATTRIBUTES;

	public String connectionFile;
	public String rtcFile;
	/** query servers: class name, protocol version, arguments */
	private String[] queryServers;
	public String databasePath;
	private List servers = new ArrayList();
	private int nextNamespaceId = 33100;

	/**
	 * Creates the database in the folder.
	 */
	public ClassifyDatabase(File dir) throws Exception
	{
		connectionFile = CreateDatabaseTest.useDatabase(dir);
		databasePath = new File(dir, "dts").getAbsolutePath();
		DTSDbCreate.main(new String[0]);
		rtcFile = new File(dir, "mc.properties").getPath();
		new FileWriter(rtcFile).close();
		queryServers = new String[] {
			"com.eltelor.dts.server.NamespaceServer DTS:011",
			"com.eltelor.dts.server.SubConceptServer DTS:005",
			"com.eltelor.dts.server.OntylogConceptServer DTS:015",
			"com.eltelor.dts.server.OntylogExtConceptServer DTS:017",
			"com.eltelor.dts.server.ClassifyServer DTS:016 " + rtcFile,
			"com.eltelor.dts.server.ClassifyDetailsServer DTS:018",
			"com.eltelor.dts.server.NavQueryServer DTS:006"};
	}

	/**
	 * Starts the server program on a free loopback port.
	 * @param authentication whether connections must log in
	 * @return the port
	 */
	public int start(boolean authentication) throws Exception
	{
		Properties p = ServerTest.config(connectionFile, queryServers);
		p.setProperty("server.authentication", String.valueOf(authentication));
		Server server = new Server(p);
		servers.add(server);
		return server.start();
	}

	/** Stops the servers started. */
	public void stop() throws Exception
	{
		for (int i = 0; i < servers.size(); i++)
			((Server) servers.get(i)).stop();
	}

	/** @return a connection in the same JVM that hosts the query servers itself */
	public ServerConnection jdbc() throws Exception
	{
		return ServerTest.jdbc(connectionFile, queryServers);
	}

	/** Runs SQL on the database, as an import or the user manager would. */
	public void sql(String statement) throws Exception
	{
		Connection c = DTSDbUtil.createConnection();
		c.createStatement().executeUpdate(statement);
		c.close();
	}

	/**
	 * Makes the sample namespace through the connection.
	 * @return its id
	 */
	public int sampleNamespace(ServerConnection sc) throws Exception
	{
		int ns = nextNamespaceId++;
		NamespaceQuery.createInstance(sc).addNamespace(new Namespace("Anatomy " + ns, ns, "A" + ns,
			new Authority("Anatomy", 1), NamespaceType.ONTYLOG, true, true));
		OntylogConcept root = add(sc, "Body structure", ns);
		sql("UPDATE DTS_CONCEPT SET KIND_GID = CONCEPT_GID WHERE ID = " + root.getId() + " AND NAMESPACE_ID = " + ns);
		OntylogConceptQuery query = OntylogConceptQuery.createInstance(sc);
		Kind kind = query.getKinds(ns)[0];
		query.addRoleType(new DTSRoleType("part of", -1, null, ns, kind, kind));
		DTSRoleType partOf = query.findRoleTypeByName("part of", ns);
		OntylogExtConceptQuery ext = OntylogExtConceptQuery.createInstance(sc);
		OntylogConcept organ = add(sc, "Organ", ns);
		ext.addDefiningConcept(organ, root);
		OntylogConcept heart = add(sc, "Heart", ns);
		ext.addDefiningConcept(heart, organ);
		OntylogConcept wall = add(sc, "Heart wall", ns);
		ext.addDefiningConcept(wall, root);
		ext.addDefiningRole(wall, new DTSRole(partOf, heart, RoleModifier.SOME, 0));
		defined(sc, "Organ part", root, partOf, organ);
		defined(sc, "Heart part", root, partOf, heart);
		return ns;
	}

	/** Adds a defined concept: the parent and the role to the value. */
	public OntylogConcept defined(ServerConnection sc, String name, OntylogConcept parent, DTSRoleType role,
		OntylogConcept value) throws Exception
	{
		OntylogExtConceptQuery ext = OntylogExtConceptQuery.createInstance(sc);
		OntylogConcept c = add(sc, name, parent.getNamespaceId());
		ext.addDefiningConcept(c, parent);
		ext.addDefiningRole(c, new DTSRole(role, value, RoleModifier.SOME, 0));
		ext.updatePrimitive(c, false);
		return find(sc, name, c.getNamespaceId());
	}

	public OntylogConcept add(ServerConnection sc, String name, int ns) throws Exception
	{
		OntylogExtConceptQuery.createInstance(sc).addConcept(new OntylogConcept(name, ns));
		return find(sc, name, ns);
	}

	public OntylogConcept find(ServerConnection sc, String name, int ns) throws Exception
	{
		return (OntylogConcept) OntylogConceptQuery.createInstance(sc).findConceptByName(name, ns, ALL);
	}
}
