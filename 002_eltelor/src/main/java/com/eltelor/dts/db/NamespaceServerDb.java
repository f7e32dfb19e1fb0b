package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import org.w3c.dom.Element;

/**
 * Database part of NamespaceServer: namespaces (DTS_NAMESPACE, with their authority from
 * DTS_AUTHORITY and the namespace they link to from DTS_NAMESPACE_LINKAGE), authorities and
 * content versions (DTS_VERSION). Results follow result/namespaceresult.dtd.
 * (Named so that it does not differ from NameSpaceDb, the namespace flags, only in case.)
 */
public class NamespaceServerDb extends BasicDb {
	private final static String TABLE_KEY = "NAMESPACE_SERVER_DB";
	private final static String RESULT_DTD = "http://eltelor.com/dtd/dts/result/namespaceresult.dtd";

	public NamespaceServerDb(Connection conn) {
		super(conn);
	}

	/**
	 * @return all namespaces, ordered by ID
	 */
	public String getNamespaces(Element request) throws SQLException {
		PreparedStatement ps = prepare("GET_NAMESPACES");
		try {
			StringBuffer result = new StringBuffer();
			appendDtd(result, RESULT_DTD, "namespaces");
			XML.asStartTag(result, "namespaces");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				appendNamespace(result, rs);
			}
			rs.close();
			XML.asEndTag(result, "namespaces");
			return result.toString();
		} finally {
			ps.close();
		}
	}

	/**
	 * @param request findNamespace with an id, name or code attribute
	 * @return the namespace, or the null document if there is none
	 */
	public String findNamespace(Element request) throws SQLException {
		PreparedStatement ps = prepareByKey(request, "GET_NAMESPACE_BY_");
		try {
			ResultSet rs = ps.executeQuery();
			String result = nullDocument(RESULT_DTD);
			if (rs.next()) {
				StringBuffer buffer = new StringBuffer();
				appendDtd(buffer, RESULT_DTD, "namespace");
				appendNamespace(buffer, rs);
				result = buffer.toString();
			}
			rs.close();
			return result;
		} finally {
			ps.close();
		}
	}

	/**
	 * @param request addNamespace holding the namespace
	 * @exception IllegalArgumentException if the name is taken
	 */
	public String addNamespace(Element request) throws SQLException {
		Element namespace = (Element) request.getElementsByTagName("namespace").item(0);
		String name = namespace.getAttribute("name");
		assertUpdate(getSingleInt(TABLE_KEY, "COUNT_NAMESPACES_BY_NAME", new Object[] {name}) == 0,
			"Namespace name '" + name + "' is already used");
		PreparedStatement ps = prepare("INSERT_NAMESPACE");
		try {
			setNamespace(ps, namespace);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return getTrueResult();
	}

	/**
	 * @param request updateNamespace holding the namespace as it is and as it is to be
	 * @exception IllegalArgumentException if there is no namespace of the first one's ID
	 */
	public String updateNamespace(Element request) throws SQLException {
		Element oldNamespace = (Element) request.getElementsByTagName("namespace").item(0);
		Element newNamespace = (Element) request.getElementsByTagName("namespace").item(1);
		PreparedStatement ps = prepare("UPDATE_NAMESPACE");
		try {
			setNamespace(ps, newNamespace);
			ps.setInt(8, Integer.parseInt(oldNamespace.getAttribute("id")));
			assertUpdate(ps.executeUpdate() > 0, "Namespace with id " + oldNamespace.getAttribute("id") + " does not exist");
		} finally {
			ps.close();
		}
		return getTrueResult();
	}

	/**
	 * Deletes the namespace with its content, in one transaction: the rows of the statements
	 * DELETE_CONTENT1, 2, ... (up to the first that the configuration does not hold), each
	 * parameter the namespace id, then the namespace row.
	 * @param request deleteNamespace with an id, name or code attribute
	 * @exception IllegalArgumentException if there is no such namespace
	 */
	public String deleteNamespace(Element request) throws SQLException {
		PreparedStatement ps = prepareByKey(request, "GET_NAMESPACE_BY_");
		int id = -1;
		try {
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				id = rs.getInt(1);
			}
			rs.close();
		} finally {
			ps.close();
		}
		assertUpdate(id != -1, "Namespace" + keyText(request) + " does not exist");
		conn.setAutoCommit(false);
		try {
			updateEach(TABLE_KEY, "DELETE_CONTENT", new Integer(id));
			update(TABLE_KEY, "DELETE_NAMESPACE_BY_ID", new Object[] {new Integer(id)});
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(true);
		}
		return getTrueResult();
	}

	/**
	 * @param request getVersions with the namespaceId attribute
	 * @return the content versions of the namespace, ordered by ID
	 */
	public String getVersions(Element request) throws SQLException {
		PreparedStatement ps = prepare("GET_VERSIONS");
		try {
			ps.setInt(1, Integer.parseInt(request.getAttribute("namespaceId")));
			StringBuffer result = new StringBuffer();
			appendDtd(result, RESULT_DTD, "contentversions");
			XML.asStartTag(result, "contentversions");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				result.append("<contentversion name=\"").append(XML.asValue(String.valueOf(rs.getString(2))))
					.append("\" id=\"").append(rs.getInt(1))
					.append("\" namespaceId=\"").append(rs.getInt(3)).append('"');
				if (rs.getDate(4) != null) {
					result.append(" releaseDate=\"").append(format.format(rs.getDate(4))).append('"');
				}
				result.append("/>");
			}
			rs.close();
			XML.asEndTag(result, "contentversions");
			return result.toString();
		} finally {
			ps.close();
		}
	}

	/**
	 * @return all authorities, ordered by ID
	 */
	public String getAuthorities(Element request) throws SQLException {
		PreparedStatement ps = prepare("GET_AUTHORITIES");
		try {
			StringBuffer result = new StringBuffer();
			appendDtd(result, RESULT_DTD, "authorities");
			XML.asStartTag(result, "authorities");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				result.append("<authority description=\"").append(XML.asValue(String.valueOf(rs.getString(2))))
					.append("\" id=\"").append(rs.getInt(1)).append("\"/>");
			}
			rs.close();
			XML.asEndTag(result, "authorities");
			return result.toString();
		} finally {
			ps.close();
		}
	}

	/**
	 * @param request addAuthority holding the authority
	 */
	public String addAuthority(Element request) throws SQLException {
		Element authority = (Element) request.getElementsByTagName("authority").item(0);
		PreparedStatement ps = prepare("INSERT_AUTHORITY");
		try {
			ps.setInt(1, Integer.parseInt(authority.getAttribute("id")));
			ps.setString(2, authority.getAttribute("description"));
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return getTrueResult();
	}

	/**
	 * @param request deleteAuthority with an id or description attribute
	 * @exception IllegalArgumentException if there is no such authority
	 */
	public String deleteAuthority(Element request) throws SQLException {
		return delete(request, "DELETE_AUTHORITY_BY_", "Authority");
	}

	/**
	 * Deletes by the key the request names; what is "Namespace" or "Authority".
	 */
	private String delete(Element request, String statement, String what) throws SQLException {
		PreparedStatement ps = prepareByKey(request, statement);
		try {
			assertUpdate(ps.executeUpdate() > 0, what + keyText(request) + " does not exist");
		} finally {
			ps.close();
		}
		return getTrueResult();
	}

	private PreparedStatement prepare(String statement) throws SQLException {
		return conn.prepareStatement(getDAO().getStatement(TABLE_KEY, statement));
	}

	/**
	 * Prepares the statement of the key attribute the request has (id, name, code or
	 * description), for example GET_NAMESPACE_BY_NAME, with the key's value set.
	 */
	private PreparedStatement prepareByKey(Element request, String statement) throws SQLException {
		String key = keyName(request);
		int id = key.equals("id") ? Integer.parseInt(request.getAttribute(key)) : 0;
		PreparedStatement ps = prepare(statement + key.toUpperCase());
		if (key.equals("id")) {
			ps.setInt(1, id);
		} else {
			ps.setString(1, request.getAttribute(key));
		}
		return ps;
	}

	private static String keyName(Element request) {
		String[] keys = {"id", "name", "code", "description"};
		for (int i = 0; i < keys.length; i++) {
			if (request.hasAttribute(keys[i])) {
				return keys[i];
			}
		}
		throw new IllegalArgumentException(request.getTagName() + " names no id, name, code or description");
	}

	/**
	 * @return for example " with name 'Local'"
	 */
	private static String keyText(Element request) {
		String key = keyName(request);
		return " with " + key + " '" + request.getAttribute(key) + "'";
	}

	/**
	 * Sets id, name, code, type, authority, writability and locality (parameters 1 to 7).
	 */
	private static void setNamespace(PreparedStatement ps, Element namespace) throws SQLException {
		ps.setInt(1, Integer.parseInt(namespace.getAttribute("id")));
		ps.setString(2, namespace.getAttribute("name"));
		ps.setString(3, namespace.hasAttribute("code") ? namespace.getAttribute("code") : null);
		ps.setString(4, namespace.getAttribute("type"));
		ps.setInt(5, Integer.parseInt(namespace.getAttribute("authorityId")));
		ps.setString(6, namespace.getAttribute("writable"));
		ps.setString(7, namespace.getAttribute("local"));
	}

	/**
	 * Appends a namespace element from a row of id, name, code, namespace_type, authority_id,
	 * authority description, is_writeable, is_local and linked namespace id.
	 */
	private static void appendNamespace(StringBuffer sb, ResultSet rs) throws SQLException {
		sb.append("<namespace name=\"").append(XML.asValue(rs.getString(2)))
			.append("\" id=\"").append(rs.getInt(1)).append('"');
		if (rs.getString(3) != null) {
			sb.append(" code=\"").append(XML.asValue(rs.getString(3))).append('"');
		}
		sb.append(" type=\"").append(rs.getString(4))
			.append("\" authorityId=\"").append(rs.getInt(5))
			// written even without an authority row, so that no reader keeps an earlier one
			.append("\" authorityDesc=\"").append(rs.getString(6) == null ? "" : XML.asValue(rs.getString(6)))
			.append("\" writable=\"").append(rs.getString(7))
			.append("\" local=\"").append(rs.getString(8)).append('"');
		rs.getInt(9);
		if (!rs.wasNull()) {
			sb.append(" linkedNSId=\"").append(rs.getInt(9)).append('"');
		}
		sb.append("/>");
	}
}
