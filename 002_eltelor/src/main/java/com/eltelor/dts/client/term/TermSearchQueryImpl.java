package com.eltelor.dts.client.term;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * Package-private implementation of TermSearchQuery that is bound to a ServerConnection.
 */
final class TermSearchQueryImpl extends TermSearchQuery {

    /**
     * Stored as given. TermSearchQuery.createInstance rejects null before reaching this class.
     */
    private ServerConnection srvr;

    /**
     * Constructs an instance with a default value of true for the validating parser.
     * @param sc ServerConnection
     */
    TermSearchQueryImpl(ServerConnection sc)
    {
        // Without a flag, the validating parser is used.
        this(sc, true);
    }

    /**
     * Constructs an instance with a given value for the validating parser.
     * @param sc ServerConnection
     * @param isValidating boolean
     */
    TermSearchQueryImpl(ServerConnection sc, boolean isValidating)
    {
        super(isValidating);
        srvr = sc;
    }

    // Implementation of abstract method.
    @Override
    protected ServerConnection getServerConnection()
    {
        return srvr;
    }    
}
