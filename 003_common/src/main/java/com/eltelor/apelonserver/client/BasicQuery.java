package com.eltelor.apelonserver.client;

import com.eltelor.apelonserver.ErrorMarshaller;
import com.eltelor.common.xml.RedirEntityRes;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;

import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Base of the client query classes: sends request documents over the ServerConnection of the
 * subclass to the query server of its version, and parses the results, validating them against
 * their DTDs if asked to. An error document from the server becomes an EltelorException.
 */
public abstract class BasicQuery
{
	/** DTD of the results every query server can give (response, error, string). */
	private static final String ADMIN_DTD = "/com/eltelor/apelonserver/admin/result.dtd";

	private String version;

	/** system id of the ping request DTD */
	private String pingDtdUrl = "ping.dtd";

	private boolean validating = true;

	/** result DTDs; an unknown one is read as empty */
	private RedirEntityRes resolver = new RedirEntityRes(ErrorMarshaller.DTD_URL, BasicQuery.class, ADMIN_DTD) {
		public InputSource resolveEntity(String publicId, String systemId)
		{
			InputSource in = super.resolveEntity(publicId, systemId);
			return in != null ? in : new InputSource(new StringReader(""));
		}
	};

	protected BasicQuery()
	{
	}

	/**
	 * @return the connection the requests go through
	 */
	protected abstract ServerConnection getServerConnection();

	/**
	 * Sets the DTDs of the requests and results.
	 * @param queryDtdUrl system id of the ping request DTD
	 * @param dtdClass class the result DTD resource is relative to
	 * @param resultDtdUrl system id of the result DTD
	 * @param resultDtdFile resource name of the result DTD
	 * @param validating whether results are validated
	 */
	public void initializeDtds(String queryDtdUrl, Class dtdClass, String resultDtdUrl,
		String resultDtdFile, boolean validating)
	{
		pingDtdUrl = queryDtdUrl;
		resolver.addToCatalog(resultDtdUrl, dtdClass, resultDtdFile);
		this.validating = validating;
	}

	/**
	 * Sets the result DTD, which results name by its file name; results are validated.
	 */
	public void setDtdFile(Class dtdClass, String fileName)
	{
		setDtdFile(dtdClass, fileName, true);
	}

	public void setDtdFile(Class dtdClass, String fileName, boolean validating)
	{
		resolver.addToCatalog(fileName, dtdClass, fileName);
		this.validating = validating;
	}

	/**
	 * @param version protocol version of the query server, for example "DTS:019"
	 */
	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getVersion()
	{
		return version;
	}

	/**
	 * Sends a request and returns the result unparsed.
	 * @exception EltelorException if the server answers with an error or cannot be reached
	 */
	public String executeQueryNoParse(String query) throws EltelorException
	{
		String result = getServerConnection().executeQuery(version, query);
		if (ErrorMarshaller.ERROR.equals(rootName(result))) {
			String message = result;
			try {
				message = XML.parse(result, null, false).getDocumentElement().getTextContent();
			}
			catch (XMLException e) {
			}
			throw new EltelorException(message, result);
		}
		return result;
	}

	/**
	 * Sends a request and returns the parsed result.
	 * @exception EltelorException if the server answers with an error or cannot be reached, or
	 *            the result cannot be parsed or is not valid
	 */
	public Document executeQuery(String query) throws EltelorException
	{
		String result = executeQueryNoParse(query);
		try {
			return XML.parse(result, resolver, validating);
		}
		catch (XMLException e) {
			throw new EltelorException("Invalid result: " + e.getMessage(), result);
		}
	}

	/**
	 * Pings the query server.
	 * @param database whether the query server queries its database
	 * @return the answer: the time, or the database's answer
	 */
	public String ping(boolean database) throws EltelorException
	{
		Document doc = executeQuery(XML.createProlog("ping", pingDtdUrl, false)
			+ XML.asTagValue("ping", String.valueOf(database)));
		Element root = doc.getDocumentElement();
		return root.getTextContent();
	}

	/**
	 * Returns the name of the root element of a document, or null.
	 */
	private static String rootName(String xml)
	{
		if (xml == null)
			return null;
		int i = xml.indexOf('<');
		while (i >= 0 && i + 1 < xml.length() && !Character.isLetter(xml.charAt(i + 1)))
			i = xml.indexOf('<', i + 1);
		if (i < 0)
			return null;
		int end = i + 1;
		while (end < xml.length() && " \t\r\n/>".indexOf(xml.charAt(end)) < 0)
			end++;
		return xml.substring(i + 1, end);
	}
}
