package com.eltelor.dts.server;

import com.eltelor.apelonserver.ErrorMarshaller;
import com.eltelor.apelonserver.server.BadConnectionException;
import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.apelonserver.server.QueryServer;
import com.eltelor.beans.apelversion.ApelVersion;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.QuerySession;
import com.eltelor.dts.dtd.query.DTD;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base for query servers. It routes a request by its root tag or request type and retries once on
 * a serialization error. SQL failures become either a BadConnectionException or a marshalled error
 * string.
 */
public abstract class DTSBaseServer extends QueryServer {

    protected SQLException fDbInitException;

    protected BasicDb db;


    protected ErrorMarshaller fErrorMarshaller ;

    /**
     * Shared by every instance in the JVM, so ids rise across all servers rather than per server.
     */
    protected static long requestId = 0;

    protected static Object requestLock = new Object();

    /**
     * Static, so a session started under an id by one server instance can be polled or cancelled
     * through any other. Hashtable synchronizes each get, put and remove.
     */
    protected static final Hashtable sessionTable = new Hashtable();

	/**
	 * Failures are logged and swallowed, so the server still comes up if the ping DTD cannot be
	 * registered.
	 */
	protected void init () {
		try {

			setDtd ( DTD.class, "http://eltelor.com/dtd/dts/query/ping.dtd", "ping.dtd");
		}
		catch ( Exception e ) {

			e.printStackTrace();

			log ( "failed to init application object", e );
		}
	}

    /**
     * Empty by default; subclasses build their BasicDb here from the connection handed to
     * setConnection.
     */
    protected void initDbs(Connection c) {
    }

    protected abstract BasicDb db() throws SQLException;

    /**
     * initDbs runs after the superclass takes the connection, so the db object is rebuilt for
     * every new connection.
     */
    public void setConnection(Connection c) {
        super.setConnection(c);
        initDbs(c);
    }

    public void close () throws Exception {

        db().close();
    }



    /**
     * Any SQLException, including the init exception rethrown by db(), counts as closed rather
     * than propagating.
     */
    public boolean isOpen() {
        try {
            return !db().isClosed();
        } catch (SQLException e) {
            log("database connection is no longer open", e);
            return false;
        }
    }


    public String ping(Document doc, Permissions permit) {
        return processRequest ( doc, (DTSPermission) permit );
    }

	protected void loadResource () throws Exception {

		BasicDb.loadDAO ( "oracle" );
		BasicDb.loadDAO ( "sql2k" );
	}

    /**
     * Indicates that an SQLException was thrown during database connection setup and
     * the value returned gives details of the exception. <code>null</code> indicates
     * that no exception was thrown in connecting the the Data Source.
     */
    protected SQLException dbInitException() {

        return fDbInitException;
    }

    /**
     * Sets database initialization exception
     */
    protected void setDbInitException(SQLException newDbInitException) {

        fDbInitException = newDbInitException;
    }

    /**
     * Checks the validity of the query server this application is associated
     * with by first looking to determine if this query server or all assocaited
     * query servers are being unloaded then checks to see if the query server's
     * connection is still open.
     * <p>
     * If a query server from the property pool contains a bad connection
     * (possibly due to database stop/start or driver failure), it must be
     * determined to stop serving out requests, to be unloaded, and to
     * stimulate servlet monitor to try to create a new query server in
     * response to new requests.
     *
     * @return <code>false</code> if the query server should be unloaded;
     *         <code>true</code> otherwise
     */
    protected boolean queryServerIsValid() {

        // A connection failure seen by any server after this one started marks this one stale too,
        // even if its own connection still answers.
        if (timeAllQSExpired > timeQSStarted) {
            //Terminating query server due to outdated connection.
            return false;
        }
        return isOpen() && validConnection;
    }

    /**
     * The timstamp for when this query server was started.  Used when invoking timeAllQSExpired.
     */
    private final long timeQSStarted = System.currentTimeMillis();
    /**
     * This field indicates whether or not ALL QueryServers in the JVM have
     * exhibited a data connection failure.<p>
     * If this value is greater than timeQSStarted, invalidate const server.
     * <p>
     * NB: The value of this field is set the ONLY by an INSTANCE of an
     * QueryServer and NOT in a static manner.  Finally, the value of
     * this variable is initialized to zero by default.
     */
    private static volatile long timeAllQSExpired = 0;
    /**
     * Used to signal that ALL QueryServers in the JVM have exhibited a
     * data connection failure.<p>
     * NB: The value of this field is set the ONLY by an INSTANCE of an
     * QueryServer and NOT in a static manner.<p>
     * NB: It is expeting that this method will be called in an orderly
     * sequence of thought.
     */
    private void setTimeAllQSExpired(long time) {

        // The timestamp only moves forward, so a later call carrying an earlier time cannot revive
        // expired servers.
        synchronized (DTSBaseServer.class) {
            if (time > timeAllQSExpired) {
                // Expiration time set for ALL Query Servers
                timeAllQSExpired = time;
                Categories.dataServer().info(
                        "Expiration time set for ALL Query Servers to " + time);
            }
        }
    }

    /**
     * Indicates if the connection is valid.
     */
    private boolean validConnection = true;

    /**
     * Returns <code>true</code> if query server has a valid connection;
     * <code>false</code> if query server has an invalid connection, the
     * connection associated with a query server is found to be invalid.
     *
     * @return <code>true</code> if query server has a valid connection;
     *         <code>false</code> otherwise
     */
    protected boolean isValidConnection() {
        return validConnection;
    }

    /**
     * Call internally to set a query servers valid status when its connection is found to be invalid.
     */
    protected void setValidConnection(boolean validConnection) {
        // Only false is acted on, so once marked invalid a server never becomes valid again
        // through this method.
        if (!validConnection) {
            this.validConnection = validConnection;
            com.eltelor.common.log4j.Categories.dataServer().info(
                    "QueryServer [" + this + "] connection is no " +
                    "longer valid!");
            // Also expires every other server in the JVM that started before this moment.
            setTimeAllQSExpired(System.currentTimeMillis());
        }
    }

    /**
     * Interface to the ErrorMarshaller class that is the object used to marshall SQLException
     * and other severe errors into an XML document.
     *
     * @return An initialized instance of the ErrorMarshller
     */
    protected ErrorMarshaller errorMarshaller() {
        // Created on first use and reused for every later error.
        if (fErrorMarshaller == null)
            fErrorMarshaller = new ErrorMarshaller();
        return fErrorMarshaller;
    }

    private static boolean isVersionPrinted = false;

    /**
     * <p>Helper method to print version in log.</p>
     */
    public void printQueryServerVersion() {

        // The flag is static, so the banner is logged once per JVM, not once per server instance.
        if (! isVersionPrinted) {
            com.eltelor.common.log4j.Categories.dataServer().info(
                    "Eltelor DTS Core Version   : " + ApelVersion.getInstance().getVersion("dtscore.version"));
            com.eltelor.common.log4j.Categories.dataServer().info(
                    "Eltelor DTS Schema Version : " + ApelVersion.getInstance().getVersion("dtscore.schema.version"));

			String jvmVersion = System.getProperty("java.version");
			String jvmVendor = System.getProperty("java.vendor");
			String fileEncoding = System.getProperty("file.encoding");

			if (jvmVendor != null && jvmVersion != null)
				com.eltelor.common.log4j.Categories.dataServer().info("Java Version              : " + jvmVersion + " from " + jvmVendor);
			if (fileEncoding != null)
				com.eltelor.common.log4j.Categories.dataServer().info("File Encoding             : " + fileEncoding);

            System.out.println("Copyright (c) " +  Calendar.getInstance().get(Calendar.YEAR) + " Eltelor, Inc.");

            isVersionPrinted = true;
        }
    }

    /**
     * A more general information request method for handling different request type under one method call.
     *
     * @param doc The XmlDocument which has the request type for handling.
     *
     * @return An XmlDocument containing the return information after handling the request.
     */
    protected String processRequest(Document doc, DTSPermission permit) {

        try {
            // This id only tags the log lines of this call; it is never put in sessionTable.
            long requestId = generateRequestId();

            Element element = doc.getDocumentElement();

            String method = element.getTagName();

            try {
                // Retries at most once. A SQLException from the retry goes straight to the outer
                // handler without handleSQLException.
                return handleRequest(method, element, permit);
            } catch (SQLException sqlex) {
                if (retryRequest(requestId, sqlex)) {
                    com.eltelor.common.log4j.Categories.dataServer().info("Request(" + requestId + "): Retrying request " + method);
                    String result = handleRequest(method, element, permit);
                    com.eltelor.common.log4j.Categories.dataServer().info("Request(" + requestId + "): Request completed successfully ");
                    return result;
                }
                // Errors that are not retried go to the DAO first, then on to the outer handler.
                db().getDTSDAO().handleSQLException(sqlex);
                throw sqlex;
            }
        } catch (SQLException sqlex) {
            // Connection-loss errors escape as BadConnectionException so the server can be dropped
            // and replaced. All other SQL errors go back to the client as marshalled XML.
            if (DbConnExceptionVerifier.getInstance().
                    isBadConnectionException(sqlex)) {

                setValidConnection(false);
                // Throw BadConnectionException to allow start/stop error
                // recovery only if the SQLException is the type
                // that indicates a database error restoration
                // condition.

                throw new BadConnectionException(sqlex);
            }

            return errorMarshaller().marshal(sqlex);

        } catch (Exception xmlex) {
            // Any other failure, including an unsupported request type, is returned as marshalled
            // XML instead of being thrown.
            return errorMarshaller().marshal(xmlex);
        }
    }

    private boolean retryRequest(long requestId, SQLException e) throws SQLException {
        // Only serialization errors count as transient and worth a second attempt.
        if (db().getDTSDAO().isSerializationError(e)) {
            com.eltelor.common.log4j.Categories.dataDb().warn("Request(" + requestId + "): Serialization error occurred.", e);
            return true;
        }
        return false;
    }

    /**
     * Subclasses handle their own tags and pass unknown ones up to here. Anything but "ping" is
     * rejected.
     */
    protected String handleRequest(String method, Element element, DTSPermission permit) throws Exception {
        String res = "";
        if (method.equals("ping")) {
            res = db().executePing(element);
            return res;
        }
        throw new UnsupportedOperationException("Request Type " + method + " is not supported");
    }

    public String processDTSRequest(Document doc, Permissions permit) {

        String res = null;
        DTSResponse response = null;
        try {
            DTSRequest req = DTSRequest.getRequest(doc);

            String method = req.getRequestType();

            try {
                response = handleDTSRequest(req, (DTSPermission) permit);
            } catch (SQLException sqlex) {
                // Same single-retry rule as processRequest. A non-retryable error, or a second
                // failure, reaches the outer handler.
                if (retryRequest(requestId, sqlex)) {
                    com.eltelor.common.log4j.Categories.dataServer().info("Request(" + requestId + "): Retrying request " + method);
                    response = handleDTSRequest(req, (DTSPermission) permit);
                    com.eltelor.common.log4j.Categories.dataServer().info("Request(" + requestId + "): Request completed successfully ");
                }
                else {
                    db().getDTSDAO().handleSQLException(sqlex);
                    throw sqlex;
                }
            }

            // response is non-null here, since every path above either assigns it or throws.
            res = response.toXML();

            return res;
        } catch (SQLException sqlex) {
            if (DbConnExceptionVerifier.getInstance().
                    isBadConnectionException(sqlex)) {

                setValidConnection(false);
                // Throw BadConnectionException to allow start/stop error
                // recovery only if the SQLException is the type
                // that indicates a database error restoration
                // condition.

                throw new BadConnectionException(sqlex);
            }

            return errorMarshaller().marshal(sqlex);

        } catch (Exception tex) {
            // Unsupported types and wrongly typed parameters end up here as marshalled XML.
            return errorMarshaller().marshal(tex);
        }
    }

    protected DTSResponse handleDTSRequest(DTSRequest req, DTSPermission permit) throws Exception {

        DTSResponse response = new DTSResponse();
        response.setSerializer(req.getSerializer());

        String type = req.getRequestType();
        if (type.equals("fetchStatus")) {
            // The requestId parameter must be a Long; any other type raises ClassCastException,
            // which processDTSRequest marshals.
            Long requestIdObj = (Long)req.getParameter("requestId");
            response.setValue(fetchStatus(requestIdObj));
        }
        else if (type.equals("generateRequestId")) {
            response.setValue(new Long(generateRequestId()));
        }
        else if (type.equals("cancelRequest")) {
            Long requestIdObj = (Long)req.getParameter("requestId");
            response.setValue(new Boolean(cancelRequest(requestIdObj)));
        }
        else {
            throw new UnsupportedOperationException("Request Type " + type + " is not supported");
        }

        return response;
    }

    /**
     * Ids start at 1 and rise by one per call across all instances.
     */
    protected long generateRequestId() {
        synchronized (requestLock) {
            requestId++;
            return requestId;
        }
    }

    protected boolean cancelRequest(Long requestId) {
        // An unknown or already-ended id returns false without error.
        QuerySession qs = (QuerySession)sessionTable.get(requestId);
        boolean done = false;
        if (qs != null) {
            qs.cancel();
            done = true;
        }
        return done;
    }

    protected String fetchStatus(Long requestId) {
        QuerySession qs = (QuerySession)sessionTable.get(requestId);
        // An unknown id reports "Working.." rather than an error, so a poll made before
        // startSession or after endSession still gets a status.
        String status = "Working..";
        if (qs != null)
            status = qs.getStatus();
        return status;
    }

    /**
     * Replaces any session already stored under the same id. Hashtable rejects a null key with
     * NullPointerException.
     */
    protected QuerySession startSession(Long requestId) {
        QuerySession qs = new QuerySession();
        sessionTable.put(requestId, qs);
        return qs;
    }

    /**
     * Each started session has to be ended here, or it stays in the static table for the life of
     * the JVM.
     */
    protected void endSession(Long requestId) {
        sessionTable.remove(requestId);
    }
}
