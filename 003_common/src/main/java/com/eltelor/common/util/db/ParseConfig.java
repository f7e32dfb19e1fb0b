package com.eltelor.common.util.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.sql.SupportedJDBCDriver;
import com.eltelor.common.xml.ErrorCollector;
import com.eltelor.common.xml.RedirEntityRes;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML database configuration files.
 */
public class ParseConfig {
	protected DocumentBuilder builder;
	protected ErrorCollector collector;
	protected static final String CONNECTION = "connection";
	protected static final String PROPERTY   = "property";
	/**
	 * The prefix stays empty until parseForTable reads a "prefix" element or setPrefix is called.
	 */
	protected String prefix = "";
	/**
	 * These are the keys under which setConnection stores ConnectionParams in the caller's map.
	 */
	public static final int SOURCE_INDEX = 1;
	public static final int TARGET_INDEX = 0;
	
	public static final int SYN_NAMESPACE_INDEX = 0;
	public static final int SYN_PROPERTY_INDEX = 1;
	public static final int SYN_PREFERFLAG_INDEX = 2;
	
	public static final int MAP_SRC_NAMESPACE_INDEX = 0;
	public static final int MAP_TAR_PROPERTY_INDEX = 1;
	public static final int MAP_PROPERTY_INDEX = 2;

	public static final int NAMESPACE_NAME_INDEX = 0;
	public static final int NAMESPACE_PROP_NAME_INDEX = 1;
	public static final int NAMESPACE_PROP_VALUE_INDEX = 2;
	
	protected Map propertyMap;
	private List synonymList;
	private List mappingList;
	private List namespaceList;

	public static final String DTD_NAME = "dbconfig.dtd";
	public static final String DTD_URL = "http://vendor.example/dtd/util/db/dbconfig.dtd";
	
	protected RedirEntityRes entityResolver = new RedirEntityRes();

	/**
	 * ParseConfig constructor 
	 * @param debugURL public id of the DTD
	 * @param resClass resource base class (used to load by resource name)
	 * @param resName  name of resource in either a jar or in a directory in the class path
	 **/
	public ParseConfig(String debugURL, Class resClass, String resName) throws ParserConfigurationException {
		// The same resolver instance is installed on the builder, so entries added later through
		// addToEntityResolver still apply to later parses.
		entityResolver.addToCatalog(debugURL, resClass, resName);
		// create document builder from JAXP
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// Validation needs a DOCTYPE. The DTD it names is resolved through the catalog held by
		// entityResolver.
		docBuilderFactory.setValidating(true);
		builder = docBuilderFactory.newDocumentBuilder();
		// need entity resolver for the DTD
		builder.setEntityResolver(entityResolver);
		// if errors, collect them in an exception
		collector = new ErrorCollector();
		builder.setErrorHandler(collector);
		// These collections are created once, so each parse on this instance adds to the same map
		// and lists.
		propertyMap = new HashMap();
		synonymList = new ArrayList();
		mappingList = new ArrayList();
		namespaceList = new ArrayList();
	}

	/**
	 * Add a separate public id
	 * @param pubID    public id 
	 * @param resClass resource base class (used to load by resource name)
	 * @param resName  name of resource in either a jar or in a directory in the class path
	 **/
	public void addToEntityResolver(String pubID, Class resClass, String resName) {
		entityResolver.addToCatalog(pubID, resClass, resName);
	}

	/**
	 * Parse for connection.
	 * @param file the file
	 * @return the map
	 * @exception SAXException if can't parse
	 */
	public Map parseForConnection(String file) throws SAXException {
         // Each call starts with a new map, so no results are shared between calls.
         HashMap m = new HashMap(); 
         parseForConnection(file, m);
         return m;
	}
	
	/**
	 * Parse for connection.
	 * @param file the file
     * @param m the map
	 * @exception SAXException if can't parse
	 */
	public void parseForConnection(String file, Map m) throws SAXException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			Document document = builder.parse(new InputSource(fis));
			Element doc = document.getDocumentElement(); // get root
			NodeList nodes = doc.getChildNodes();
			String name = null;
			Class argType[] = null;
			Object args[] = null;
			Method method = null;
						
			for (int i = 0, size = nodes.getLength(); i < size; ++i) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					name = node.getNodeName();
					argType = null;
					args = null;
					if (name.equals(CONNECTION)) {
						// Only connection elements receive the caller's map, where setConnection
						// stores the parameters under their direction.
						argType = new Class[] { 
						   nodeClass == null ? (nodeClass = classForName("org.w3c.dom.Node")) : nodeClass,
						   mapClass  == null ? (mapClass  = classForName("java.util.Map"))    : mapClass};
						args    = new Object[] { node, m};
					} else {
						argType = new Class[] { 
						   nodeClass == null ? (nodeClass = classForName("org.w3c.dom.Node")) : nodeClass};
						args    = new Object[] { node  };
					}
					// The element name picks a public setter by upper-casing only its first
					// letter. For example, "connection" calls setConnection(Node, Map), "property"
					// calls setProperty(Node) and "namespace" calls setNamespace(Node). Because
					// the lookup uses this.getClass(), subclasses can add element handlers. An
					// element with no matching setter raises NoSuchMethodException, which is
					// reported as a SAXException.
					String methodName = "set"+name.substring(0,1).toUpperCase()+name.substring(1);
					method = this.getClass().getMethod(methodName, argType);
					method.invoke(this, args);
				}
			}
			fis.close();
			// if we ran into parse errors, now is the time to throw them
			if (collector.hasExceptions()) {
				throw collector.firstException();
			}
		} catch (Exception e) {
			Categories.dataDb().error("ParseConfig: parseForConnection", e);
			throw new SAXException("error in parse "+e.getMessage());
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (IOException ignored) { }
			}
		}
	}
      /**
         * Parse for connection.
         * @param contents of the XML file as a String
         * @return the map
         * @exception SAXException if can't parse
         */
        public Map parseForConnection2(String contents) throws SAXException {
         HashMap m = new HashMap(); 
         parseForConnection2(contents, m);
         return m;
        }
                                                                                                                                                                             
        /**
         * Parse for connection.
         * @param contents of the XML file as a String
     * @param m the map
         * @exception SAXException if can't parse
         */
        public void parseForConnection2(String contents, Map m) throws SAXException {
                try {
                        // The string is read as characters, so no charset conversion happens
                        // before the parser reads it.
                        StringReader fis = new StringReader(contents);
                        Document document = builder.parse(new InputSource(fis));
                        Element doc = document.getDocumentElement(); // get root
                        NodeList nodes = doc.getChildNodes();
                        String name = null;
                        Class argType[] = null;
                        Object args[] = null;
                        Method method = null;
                                                                
                        for (int i = 0, size = nodes.getLength(); i < size; ++i) {
                                Node node = nodes.item(i);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                        name = node.getNodeName();
                                        argType = null;
                                        args = null;
                                        if (name.equals(CONNECTION)) {
                                                argType = new Class[] {
                                                   nodeClass == null ? (nodeClass = classForName("org.w3c.dom.Node")) : nodeClass,
                                                   mapClass  == null ? (mapClass  = classForName("java.util.Map"))    : mapClass};
                                                args    = new Object[] { node, m};
                                        } else {
                                                argType = new Class[] {
                                                   nodeClass == null ? (nodeClass = classForName("org.w3c.dom.Node")) : nodeClass};
                                                args    = new Object[] { node  };
                                        }
                                        String methodName = "set"+name.substring(0,1).toUpperCase()+name.substring(1);
                                        method = this.getClass().getMethod(methodName, argType);
                                        method.invoke(this, args);
                                }
                        }
                        fis.close();
                        // if we ran into parse errors, now is the time to throw them
                        if (collector.hasExceptions()) {
                                throw collector.firstException();
                        }
                } catch (Exception e) {
                        Categories.dataDb().error("ParseConfig: parseForConnection", e);
                        throw new SAXException("error in parse "+e.getMessage());
                }
        }
	
	/**
	 * Parse for table names.
	 * @param iStream the stream to parse
	 * @return the list
	 * @exception SAXException if can't parse
	 */
	public List parseForTable(InputStream iStream) throws SAXException {
		List tables = new ArrayList();
		try {
			Document document = builder.parse(new InputSource(iStream));
			Element doc = document.getDocumentElement(); // get root
			NodeList nodes = doc.getChildNodes();
			Node node = null;
			for (int i = 0, size = nodes.getLength(); i < size; ++i) {
				node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String name = getAttributeName(node, "name");
					// A "prefix" entry sets the prefix from its value attribute and is not listed.
					// Every other element contributes its name attribute, in document order.
					if (name.equals("prefix")) {
						prefix = getAttributeName(node, "value");
					} else {
						tables.add(name);
					}
				}
			}
			// The caller's stream is closed here after the walk.
			iStream.close();
			// if we ran into parse errors, now is the time to throw them
			if (collector.hasExceptions()) {
				throw collector.firstException();
			}
		} catch (Exception e) {
			Categories.dataDb().error("ParseConfig: parseForTable", e);
			throw new SAXException("error in parse "+e.getMessage());
		}
		return tables;
	}
	/**
	 * A missing attribute makes getNamedItem return null, so this throws NullPointerException.
	 * Callers pass only element nodes, because other node types may have no attribute map.
	 */
	protected String getAttributeName(Node node, String name) {
		NamedNodeMap attrMap = node.getAttributes();
		Node attrNode = attrMap.getNamedItem(name);
		return attrNode.getNodeValue();
	}
	public Map getProperties() {
		return propertyMap;
	}	
	public int setDirection(String propertyName, String propertyValue) {
		// "target" gives TARGET_INDEX (0), and any other value gives SOURCE_INDEX (1).
		return (propertyValue.equals("target") ? TARGET_INDEX : SOURCE_INDEX);        
	}	
	/**
	 * Set the property for this parse.
	 * @param node the node  
	 */
	public void setProperty(Node node) {
		String propertyName  = getAttributeName(node, "name");
		String propertyValue = getAttributeName(node, "value");
		propertyMap.put(propertyName, propertyValue);
	}	
	/**
	 * Set the connection for this parse.
	 * @param node the node
     * @param m the map
	 * @exception Exception if can't parse
	 */
	public void setConnection(Node node, Map m) throws Exception {
		NodeList nodes = node.getChildNodes();
		Node childNode = null;
		ConnectionParams params = new ConnectionParams();
		// Direction defaults to target. Any "direction" value other than "target" selects source,
		// so the map key is always 0 or 1. A later connection with the same direction replaces the
		// earlier one in the map.
		int direction = TARGET_INDEX;
		for (int i = 0, size = nodes.getLength(); i < size; ++i) {
			childNode = nodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				String name  = getAttributeName(childNode, "name");
				String value = getAttributeName(childNode, "value");
				if (name.equals("direction")) {
					if (!value.equals("target")) {
						direction = SOURCE_INDEX;
					}
				} else {
					// Every other child name selects set<Name>(ConnectionParams, String). For
					// example, "user" calls setUser, "pass" calls setPass, "databaseName" calls
					// setDatabaseName and "url_template" calls setUrl_template. Lookup and
					// invocation failures propagate to the caller's catch.
					Class argType[] = new Class[] { 
						connectionParamsClass == null ? (connectionParamsClass = classForName("com.eltelor.common.sql.ConnectionParams")) : connectionParamsClass,
						stringClass           == null ? (stringClass           = classForName("java.lang.String"))           : stringClass};
					Object args[]        = new Object[] { params, value};
					String methodName = "set"+name.substring(0,1).toUpperCase()+name.substring(1); 
					Method method = this.getClass().getMethod(methodName, argType);
					method.invoke(this, args);
				}
			}
		}
		// Look through all the supported drivers and set the driver and the URL based on the type.
		SupportedJDBCDriver[] driversFromDB = SQL.getSupportedDrivers();
		for(int i=0; i < driversFromDB.length; i++) {	
			if(!(driversFromDB[i].getDbType().equals(params.getType())))
				continue;
			String driver =  driversFromDB[i].getJDBCDriver();
			String templateURL = driversFromDB[i].getURLTemplate();
			params.setJDBCDriver(driver);
			params.setUrlTemplate(templateURL);
			break;
		}			
		m.put(new Integer(direction), params);
	}	
	/**
	 * These are filled lazily by the dispatch code on first use and shared by all instances.
	 */
	static Class nodeClass;
	static Class mapClass;
	static Class connectionParamsClass;
	static Class stringClass;
	/**
	 * Set the type of connection.
	 * @param params the params
	 * @param dbType the dbtype
	 */
	public void setType(ConnectionParams params, String dbType) {
		params.setType(dbType);
	}	
	/**
	 * Set the username for the connection.
	 * @param params the params
	 * @param user username for connection
	 */
	public void setUser(ConnectionParams params, String user) {
		params.setUserName(user);
	}	
	/**
	 * Set the password for the connection.
	 * @param params the params
	 * @param pWord for connection
	 */
	public void setPass(ConnectionParams params, String pWord) {
		try {
			// A value with the encryption header is decrypted, and element 1 of the result becomes
			// the password. Plain values pass through unchanged. Any failure surfaces as
			// IllegalArgumentException, which reflective invocation wraps before the parse methods
			// report it.
			if (ApelEncrypt.hasEncryptHeader(pWord))
				pWord = ApelEncrypt.decrypt(pWord)[1];
			params.setPassword(pWord);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}	
	/**
	 * Set the hostname associated with the connection..
	 * @param params the params
	 * @param hostName of remote host
	 */
	public void setHost(ConnectionParams params, String hostName) {
		params.setHostName(hostName);
	}	
	/**
	 * Set the name of the database.
	 * @param params the params
	 * @param name database name on remote connection
	 */
	public void setDatabaseName(ConnectionParams params, String name) {
		params.setInstance(name);
	}	
	/**
	 * Set the tcp/ip port in which to communicate to the database.
	 * @param params the params
	 * @param port tcp/ip 
	 */
	public void setDatabasePort(ConnectionParams params, String port) {
		params.setPort(port);
	}	
	/**
	 * Set the driver for the database.
	 * @param params the params
	 * @param driver jdbc driver for database
	 */
	public void setJdbcDriver(ConnectionParams params, String driver) {
		params.setJDBCDriver(driver);
	}	
	/**
	 * Set the url_template for the connection.
	 * @param params the params
	 * @param templateURL url template for connection
	 */
	public void setUrl_template(ConnectionParams params, String templateURL) {
		params.setUrlTemplate(templateURL);
	}	
	
	/**
	 * Set the blockSize for the connection.
	 * @param params the params
	 * @param blockSize for connection
	 */
	public void setBlockSize(ConnectionParams params, String blockSize) {
		params.setBlockSize(blockSize);
	}	

	/**
	 * Sets the database prefix
	 * 
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
    /**
	 * Returns the database prefix
	 * 
	 */
	public String getPrefix() {
		return prefix;
	}
	/**
	 * Returns the set of namespace defined in the XML file
	 * 
	 */
	public List getNamespaces() {
		return namespaceList;
	}

	/**
	 * Sets the name space.
	 * @param node the node
	 */
	public void setNamespace(Node node) {
		String ns = getAttributeName(node, "name");
		NodeList nodes = node.getChildNodes();
		Node childNode = null;
        List mapping = new ArrayList();
        // With no child elements the list is just [namespace]. With one child it is [namespace,
        // name, value], matching the NAMESPACE_* indexes.
        mapping.add(NAMESPACE_NAME_INDEX, ns);
		for (int i = 0, size = nodes.getLength(); i < size; ++i) {
			childNode = nodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				String name  = getAttributeName(childNode, "name");
				String value = getAttributeName(childNode, "value");
                mapping.add(NAMESPACE_PROP_NAME_INDEX, name);
                mapping.add(NAMESPACE_PROP_VALUE_INDEX, value);
			}
		}
		namespaceList.add(mapping);
	}	
	
	/**
	 * Failures become NoClassDefFoundError. Being an Error, it is not caught by the catch
	 * (Exception) blocks in the parse methods.
	 */
	static Class classForName(String cls) {
      Class class1;
      try {
         class1 = Class.forName(cls);
      }
      catch (ClassNotFoundException classnotfoundexception) {
         throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
      }
      return class1;
   }

}
