/*
 * Binds an AssociationQuery to one ServerConnection, which is stored at construction and returned
 * unchanged by getServerConnection.
 */
package com.eltelor.dts.client.association;

import com.eltelor.apelonserver.client.ServerConnection;

final class AssociationQueryImpl extends AssociationQuery {

    private ServerConnection srvr;

    AssociationQueryImpl(ServerConnection srvr) {
        // Defaults checkNet to true, then passes it to the superclass constructor.
        this(srvr, true);
    }
    
    AssociationQueryImpl(ServerConnection srvr, boolean checkNet) {
        super(checkNet);
        this.srvr = srvr;
    }

    protected ServerConnection getServerConnection() {
        return srvr;
    }

}
