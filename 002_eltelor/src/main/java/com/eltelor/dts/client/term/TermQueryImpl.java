package com.eltelor.dts.client.term;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * Package-private implementation of TermQuery that is bound to a ServerConnection.
 */
final class TermQueryImpl extends TermQuery
{
    /**
     * Stored as given; this constructor does not check it for null.
     */
    private ServerConnection srvr;

    /**
     * Constructs an instance with a default value of true for the validating parser.
     * @param sc ServerConnection
     */
    TermQueryImpl(ServerConnection sc)
    {
        // Without a flag, the validating parser is used.
        this(sc, true);
    }

    /**
     * Constructs an instance with a given value for the validating parser.
     * @param sc The ServerConnection
     * @param isValidating boolean
     */
    TermQueryImpl(ServerConnection sc, boolean isValidating)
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
