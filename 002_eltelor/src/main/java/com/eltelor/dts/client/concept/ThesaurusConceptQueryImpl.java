package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 *  Implementation of the abstract ThesaurusConceptQuery object. This class creates an
 *  instance that you can use to issue queries against thesaurus objects.
 */

final class ThesaurusConceptQueryImpl extends ThesaurusConceptQuery {
    private ServerConnection srvr;

    /**
     * The one-argument form always builds a validating query.
     */
    ThesaurusConceptQueryImpl(ServerConnection sc) {
        this(sc, true);
    }

    ThesaurusConceptQueryImpl(ServerConnection sc, boolean isValidating) {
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
