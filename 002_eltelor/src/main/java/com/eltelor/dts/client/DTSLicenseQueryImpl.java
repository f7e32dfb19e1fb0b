/*
 * Concrete DTSLicenseQuery that DTSLicenseQuery.createInstance builds after rejecting a null
 * connection; it keeps the given connection and hands it back from getServerConnection.
 */
package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * Implementation of DTSLicenseQuery
 */
final class DTSLicenseQueryImpl extends DTSLicenseQuery
{
        /**
         * Assigned once in the constructor and never changed; on the createInstance path it is
         * never null.
         */
        private ServerConnection srvr;
        protected
        DTSLicenseQueryImpl(ServerConnection srvr) throws DTSException
        {
                this(srvr,true);
        }

        protected
        DTSLicenseQueryImpl(ServerConnection srvr, boolean validateXML) throws DTSException
        {
                super();
                this.srvr = srvr;
        }

        protected ServerConnection getServerConnection() { return srvr; }

}
