package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.license.client.LicenseQuery;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.transfer.CommonResultHandler;

import org.apache.log4j.Category;

/**
 * Used to retrieve DTS-specific License values.
 *
 */
public abstract class DTSLicenseQuery extends BasicQuery implements LicenseQuery
{
	static private Category cat = Categories.systemClassloading();

	public static DTSLicenseQuery createInstance(ServerConnection fConnection) throws DTSException
	{
		DTSLicenseQuery query = null;
		// Rejects a null connection up front, so the query never sends requests without a server.
		if (fConnection == null)
			throw new DTSException("DTSLicenseQuery.createInstance() called with null argument");
		else
			query = new DTSLicenseQueryImpl(fConnection);
		// The same version string that DTSQuery registers for DTSCommonServer on JDBC connections.
		query.setVersion("DTS:019");
		return query;
	}

	/**
	 * Returns a license feature for DTS. The return String
	 * will contain the name/value pair for the specified feature
	 * name. For example, if the client passes "DTSConcept" as 
	 * featureName, then returned String would be
	 * <pre>DTSConcept:'Y<br>'
	 * or
	 * <br>DTSConcept:'ResultCount=10'
	 * </pre>
	 * 
	 * @param featureName DTS feature to use for getting its License.
	 * @return String containing name/value pair of license for that feature.
	 * @throws EltelorException if a Server Exception occurred
	 * @throws DTSException if an error occurred while sending the request to
	 * server or parsing the corresponding response.
	 * 
	 * @see com.eltelor.apelonserver.client.EltelorException#isServerAvailable()
	 */
	public String getLicense(final String featureName)
	throws EltelorException, DTSException
	{
		/* Build XML doc */
		String doc = "";
		doc += XML.createProlog("getLicense",
			"http://eltelor.com/dtd/dts/query/license.dtd", false);
		doc += "<getLicense>";
		// Escaping keeps a feature name containing markup from closing or adding elements. A null
		// name becomes the text "null" through string concatenation.
		doc += "<string>" + escapeXml(featureName) + "</string>";	
		doc += "</getLicense>";

		/* Run the query */
		return createLicense(doc);
	}
	
	/**
	 * Returns a list of the current license features for DTS. The return String[]
	 * will contain 1 element for each current feature. For example,
	 * DTS:'Y<br>'
	 * <br>DTSConcept:'ResultCount=10'
	 *  
	 * @return String[] containing name/value pair of license for DTS.
	 * @throws EltelorException if a Server Exception occurred
	 * @throws DTSException if an error occurred while sending the request to
	 * server or parsing the corresponding response.
	 * 
	 * @see com.eltelor.apelonserver.client.EltelorException#isServerAvailable()
	 */
	public String[] getAllLicenses(final String productName)
	throws EltelorException, DTSException	
    {
		/* Build XML doc */
		String doc = "";
		doc += XML.createProlog("getAllLicenses",
			"http://eltelor.com/dtd/dts/query/license.dtd", false);
		doc += "<getAllLicenses>";
		doc += "<string>" + escapeXml(productName) + "</string>";	
		doc += "</getAllLicenses>";

		/* Run the query */
		return createAllLicenses(doc);
    }

	/* escapes XML markup characters in a text value; null is passed through */
	private static String escapeXml(final String value)
	{
		// Null is returned as-is so callers decide how to render it; every other value is copied
		// character by character.
		if (value == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char ch = value.charAt(i);
			// Replaces the five XML markup characters with entities, so "a<b & 'c'" becomes
			// "a&lt;b &amp; &apos;c&apos;".
			switch (ch)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	private String createLicense(final String queryDoc)
    throws DTSException, EltelorException
	{
		// Server and transport failures from the request pass through unchanged. Only parsing of
		// the returned document is wrapped in a DTSException below.
		String resultDoc = executeQueryNoParse(queryDoc);
		try
		{
			// The cast assumes the result document holds a single string.
			return (String)CommonResultHandler.getObject(resultDoc);
		}
		catch (XMLException e)
		{
			throw new DTSException("Unable to create license from XML result document.", e);
		}
	}
	
	private String[] createAllLicenses(final String queryDoc)
    throws DTSException, EltelorException
	{
		String resultDoc = executeQueryNoParse(queryDoc);
		try
		{
			// The cast assumes the result document holds a string list, one entry per feature.
			return (String[])CommonResultHandler.getStrings(resultDoc);
		}
		catch (XMLException e)
		{
			throw new DTSException("Unable to create licenses from XML result document.", e);
		}
	}
	
}
