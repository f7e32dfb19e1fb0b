package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 *  Implementation of the abstract SearchQuery object. This class creates an
 *  instance that you can use to issue queries against concepts retrieved
 *  from a text search engine.
 */

final class SearchQueryImpl extends SearchQuery {
    private ServerConnection srvr;

    /**
     * The one-argument form always builds a validating query.
     */
    SearchQueryImpl(ServerConnection sc) {
        this(sc, true);
    }

    SearchQueryImpl(ServerConnection sc, boolean isValidating) {
        super(sc, isValidating);
        srvr = sc;
    }

    
    /**
     * Returns the same connection that was handed to the superclass constructor.
     */
    protected ServerConnection getServerConnection() {
        return srvr;
    }
}
