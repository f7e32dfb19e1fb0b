package com.eltelor.dts.client.common;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.beans.apelmsg.ApelMsgHandler;
import com.eltelor.beans.apelversion.ApelVersion;
import com.eltelor.common.license.client.LicenseQuery;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.dtd.result.DTD;
import com.eltelor.dts.transfer.CommonResultHandler;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * A wrapper class which provides a client programmatic API
 * to client requests for the DTS <code>DTSCommonQuery</code> class of
 * services.
 */
public abstract class DTSCommonQuery extends BasicQuery implements LicenseQuery
{
    /**
     * Constructor for <code>DTSCommonQuery</code> instances.
     */
    protected DTSCommonQuery ()
    {
        this(true);
    }
    
    /**
     * Constructor for <code>DTSCommonQuery</code> instances.
     */
    protected DTSCommonQuery (boolean isValidating)
    {
        // The validation flag only reaches the DTD setup here; both factories stamp the protocol
        // version afterwards.
        super.initializeDtds (
           "http://eltelor.com/dtd/dts/query/ping.dtd",
           DTD.class,
           "http://eltelor.com/dtd/dts/result/commonresult.dtd",
           "commonresult.dtd",
            isValidating
        );
    }
    
    /**
     * Provide a concrete instance of the <code>DTSCommonQuery</code> class.
     * @param sc the server connection to use
     * @return a concrete instance of the <code>DTSCommonQuery</code> class
     */
    public static DTSCommonQuery createInstance (ServerConnection sc)
    throws IllegalArgumentException
    {
        DTSCommonQuery newQuery = null;
        // A null connection is rejected here, before any query object is built.
        if (sc == null)
        {
            throw new IllegalArgumentException ("DTSCommonQuery.createInstance() called with null argument");
        }
        
        newQuery = new DTSCommonQueryImpl (sc);
        // Both factories must set the same protocol version; change them together.
        newQuery.setVersion("DTS:019");
        return newQuery;
    }
    
    /**
     * Provide a concrete instance of the <code>DTSCommonQuery</code> class.
     * @param sc the server connection to use
     * @param isValidating, a <code>boolean</code> value
     * @return a concrete instance of the <code>DTSCommonQuery</code> class
     */
    public static DTSCommonQuery createInstance (ServerConnection sc, boolean isValidating)
    throws IllegalArgumentException
    {
        DTSCommonQuery newQuery = null;
        if (sc == null)
        {
            throw new IllegalArgumentException ("DTSCommonQuery.createInstance() called with null argument");
        }
        
        newQuery = new DTSCommonQueryImpl (sc, isValidating);
        newQuery.setVersion("DTS:019");
        return newQuery;
    }
    
    /**
    * Confirm that the DTS schema is in sync with the client software
    * versions.
    */
    public void checkDTSSchema() throws DTSException, DTSValidationException
    {
        String schemaVersion = ApelVersion.getInstance().getVersion("dtscore.schema.version");
        // The client's expected version comes from local version data, the actual one from the
        // server.
        String version = getSchemaVersion("dts");
        if (version == null)
        {
            // A null version means the server reported no version for the schema; this fails with
            // DTS-0012 carrying only the client version.
            throw new DTSValidationException(
                ApelMsgHandler.getInstance().getMsg("DTS-0012",
                new String[]{schemaVersion})
            );
        }
        if (!version.equals(schemaVersion))
        {
            // The message takes the server version first and the client version second.
            throw new DTSValidationException(
                ApelMsgHandler.getInstance().getMsg("DTS-0013",
                new String[]{version, schemaVersion})
            );
        }
    }


    /**
     * Fetch the version for the specified schema.
     * @param schemaName a <code>String</code> value
     * @return a schema version string.
     */
    public String getSchemaVersion (String schemaName) throws DTSException
    {
        DTSRequest request;
        request = new DTSRequest ();
        request.setRequestType ("getSchemaVersion");
        request.setParameter ("schemaName", schemaName);
        // Only these three exception types are wrapped here; a runtime exception, such as a failed
        // cast of the response value, propagates unchanged.
        try {
            Document doc = executeQuery (request.toXML());
            DTSResponse response = DTSResponse.getResponse (doc);
            return (String) response.getValue();
        } catch (IOException ex) {
            throw new DTSException ("Error open/close request.", ex);
        } catch (TransformerException ex) {
            throw new DTSException ("Error building request.", ex);
        } catch (EltelorException ex) {
            throw new DTSException ("Error executing XML query.", ex);
        }
    }

    /**
    * Request a unique request id.
    * @return a <code>long</code> value.
    */
    public long generateRequestId () throws DTSException
    {
        DTSRequest request;
        request = new DTSRequest ();
        request.setRequestType ("generateRequestId");

        try {
            Document doc = executeQuery (request.toXML ());
            DTSResponse response = DTSResponse.getResponse (doc);
            // The response value must be a Long; a null or other type throws, and the catch below
            // wraps it as a plain DTSException.
            Long id = (Long) response.getValue ();
            return id.longValue ();
        }
        catch (Exception ex)
        {
            throw asDTSException (ex);
        }
    }

    /**
    * Cancels the request identified by requestId.
    * @param requestId a <code>long</code> value.
    */
    public void cancelRequest (long requestId) throws DTSException
    {
        DTSRequest request;
        request = new DTSRequest ();
        request.setRequestType ("cancelRequest");
        request.setParameter ("requestId", new Long (requestId));
        try {
            // The response is not read; success means only that no exception was thrown.
            executeQuery (request.toXML ());
        } catch (Exception ex) {
            throw asDTSException (ex);
        }
    }

    /**
      * fetch status for request with specified id.
      * @param requestId a <code>long</code> value.
      * @return status <code>String</code> value.
      */
    public String fetchStatus (long requestId) throws DTSException
    {
           DTSRequest request;

           request = new DTSRequest ();
           request.setRequestType ("fetchStatus");
           request.setParameter ("requestId", new Long (requestId));

           try {
               Document doc = executeQuery (request.toXML ());
               DTSResponse response = DTSResponse.getResponse (doc);
               return (String) response.getValue ();
           } catch (Exception ex) {
              throw asDTSException (ex);
           }
       }


    /**
     * Utility method to wrap an exception in a <code>DTSException</code>.
     */
    private DTSException asDTSException (Exception e)
    {
        // These messages match the ones in getSchemaVersion, so callers see the same text either
        // way; any other exception is wrapped without a message.
        if (e instanceof IOException)
            return new DTSException ("Error open/close request.", e);
        else if (e instanceof TransformerException)
            return new DTSException ("Error building request.", e);
        else if (e instanceof EltelorException)
            return new DTSException ("Error executing XML query.", e);

        return new DTSException (e);
    }

    /**
     * Sends a query whose result is a boolean.
     */
    protected boolean queryBoolean (String query) throws DTSException
    {
        try {
            return ((Boolean) CommonResultHandler.getObject (executeQueryNoParse (query))).booleanValue ();
        } catch (XMLException ex) {
            throw new DTSException ("Unable to create boolean from XML result document.", ex);
        } catch (EltelorException ex) {
            throw new DTSException ("Error executing XML query.", ex);
        }
    }

    /**
     * Escape XML markup characters in text placed inside an element.
     */
    private static String escapeXml (String text)
    {
        // A null argument is sent as the text null, the same text plain string concatenation would
        // give.
        if (text == null)
            return "null";
        // The ampersand must be replaced first, or the entities added for < and > would be escaped
        // again: "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

		/**
		 * Retrieve a license from the server which matches the designated criteria.
		 * 
		 * @param source the name of the license
		 * @return the license
		 * @exception EltelorException
		 * @exception DTSException
		 */
		public String getLicense(String source) throws EltelorException, DTSException 
		{
			String query = "";		
			query += XML.createProlog("getLicense", "http://eltelor.com/dtd/dts/query/license.dtd", false);
			query += "<getLicense>";
			// The source is escaped because it is placed inside element text in a hand-built
			// document.
			query += "<string>" + escapeXml(source) + "</string>";
			query += "</getLicense>";
			return createLicense(query);
		}

    /**
     * Retrieve all licenses from the server. 
     * 
     * @param condition the String to match license list
     * @return the licenses
     * @exception EltelorException
     * @exception DTSException
     */
    public String[] getAllLicenses(String condition) throws EltelorException, DTSException 
    {
      String query = "";    
      query += XML.createProlog("getAllLicenses", "http://eltelor.com/dtd/dts/query/license.dtd", false);
      query += "<getAllLicenses>";
      // The condition is escaped the same way as the license source.
      query += "<string>" + escapeXml(condition) + "</string>";
      query += "</getAllLicenses>";
      return createAllLicenses(query);
    }
		/**
		 * Create a license from the result of a query.
		 * 
		 * @exception EltelorException
		 * @exception DTSException
		 *
		 * @param query, a <code>String</code> value
		 * @return a license
		 */
		private String createLicense(String query) throws DTSException, EltelorException 
		{
			// The raw result text is parsed here rather than in executeQuery. An EltelorException
			// from the call passes through unwrapped; only XML parse failures become a
			// DTSException.
			String response = executeQueryNoParse(query);
			try 
			{
				return (String) CommonResultHandler.getObject(response);
			} catch (XMLException ex) {
				throw new DTSException("Unable to create license from XML result document.", ex);
			}
		}

		/**
		 * Create a list of licenses from the result of a query.
		 * 
		 * @exception EltelorException
		 * @exception DTSException
		 *
		 * @param query, a <code>String</code> value
		 * @return a list of licenses
		 */
		private String[] createAllLicenses(String query) throws DTSException, EltelorException 
		{
			String response = executeQueryNoParse(query);
			try 
			{
				// The result must decode to a String array; another type fails the cast.
				return (String[]) CommonResultHandler.getStrings(response);
			} catch (XMLException ex) {
				throw new DTSException("Unable to create licenses from XML result document.", ex);
			}
		}

} // DTSCommonQuery
