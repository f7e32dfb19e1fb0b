package com.eltelor.apelonserver.server;

import com.eltelor.apelonserver.ErrorMarshaller;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.xml.RedirEntityRes;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Base of all query servers. A host (RemoteServerJDBC) creates a query server, gives it its
 * arguments, calls loadResource, setConnection and init, and then hands it requests: the root
 * tag of a request names the public method that answers it, either
 * <code>public String name(Document, Permissions)</code> or <code>public String name(Document)</code>.
 */
public abstract class QueryServer
{
	/** The database connection, set by setConnection. */
	protected Connection conn;

	/** The arguments the query server was configured with, or null. */
	protected String[] app_args;

	/** The arguments of the host's database connection (see RemoteServerJDBC(String[])). */
	private String[] odlArgs;

	/** The DTDs of the requests, registered by setDtd. */
	private RedirEntityRes resolver = new RedirEntityRes();

	public void setConnection(Connection c)
	{
		conn = c;
	}

	public void setApplicationArgs(String[] args)
	{
		app_args = args;
	}

	public void setODLArgs(String[] args)
	{
		odlArgs = args;
	}

	public String[] getODLArgs()
	{
		return odlArgs;
	}

	/**
	 * Loads what the query server needs before it gets its connection.
	 */
	protected void loadResource() throws Exception
	{
	}

	/**
	 * Called once the connection and arguments are set.
	 */
	protected void init()
	{
	}

	public void close() throws Exception
	{
		if (conn != null)
			conn.close();
	}

	public boolean isOpen()
	{
		try {
			return conn != null && !conn.isClosed();
		}
		catch (SQLException e) {
			log("database connection is no longer open", e);
			return false;
		}
	}

	/**
	 * Logs the version of the query server; the host calls it when the server starts.
	 */
	public void printQueryServerVersion()
	{
	}

	/**
	 * Registers a request DTD.
	 * @param resClass class the DTD resource is relative to
	 * @param url system id that requests name
	 * @param fileName resource name
	 */
	public void setDtd(Class resClass, String url, String fileName) throws Exception
	{
		resolver.addToCatalog(url, resClass, fileName);
	}

	/**
	 * Registers a request DTD that requests name by its file name.
	 */
	public void setDtd(Class resClass, String fileName)
	{
		resolver.addToCatalog(fileName, resClass, fileName);
	}

	public void log(String message, Throwable e)
	{
		Categories.dataServer().error(message, e);
	}

	public void log(String message)
	{
		Categories.dataServer().info(message);
	}

	/**
	 * Parses a request. It is not validated; the DTD it names is read through the registered
	 * DTDs (an unknown one is read as empty), never from the network.
	 */
	public Document parse(String request) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId)
			{
				InputSource in = resolver.resolveEntity(publicId, systemId);
				return in != null ? in : new InputSource(new StringReader(""));
			}
		});
		return builder.parse(new InputSource(new StringReader(request)));
	}

	/**
	 * Answers a request: calls the public method its root tag names. Failures come back as an
	 * error document (ErrorMarshaller); only a lost connection is thrown.
	 * @exception BadConnectionException if the database connection is lost
	 */
	public String execute(Document request, Permissions permit)
	{
		String name = request.getDocumentElement().getTagName();
		Method method = null;
		Object[] args = null;
		try {
			method = getClass().getMethod(name, new Class[] { Document.class, Permissions.class });
			args = new Object[] { request, permit };
		}
		catch (NoSuchMethodException e) {
			try {
				method = getClass().getMethod(name, new Class[] { Document.class });
				args = new Object[] { request };
			}
			catch (NoSuchMethodException e2) {
			}
		}
		try {
			if (method == null || method.getReturnType() != String.class
					|| method.getDeclaringClass() == QueryServer.class)
				throw new UnsupportedOperationException("Request Type " + name + " is not supported");
			return (String) method.invoke(this, args);
		}
		catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof BadConnectionException)
				throw (BadConnectionException) t;
			if (t instanceof Error)
				throw (Error) t;
			return new ErrorMarshaller().marshal((Exception) t);
		}
		catch (Exception e) {
			return new ErrorMarshaller().marshal(e);
		}
	}
}
