package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * Convenience class to support thesaurus objects.
 */
public abstract class ThesaurusConceptQuery extends BaseLocalConceptQuery {
	
	/**
	 * Package-private, so instances come only from the createInstance factories or from subclasses
	 * in this package.
	 */
	ThesaurusConceptQuery(ServerConnection sc, boolean isValidating) {
		super(sc, isValidating);
	}

	/**
	 * Create an instance of the default thesaurus concept query implementation.
	 *
	 * @param sc ServerConnection to use for communication with the server
	 *
	 * @return an instance of ThesaurusConceptQuery
	 *
	 * @throws IllegalArgumentException Occurs if the input <code>ServerConnection</code> object is null
	 */
	public static ThesaurusConceptQuery createInstance(ServerConnection sc)
		throws  IllegalArgumentException {
		// The null check runs before construction, so no query is ever built without a connection.
		ThesaurusConceptQuery newQuery = null;
		if (sc == null) {
			throw new IllegalArgumentException("ThesaurusConceptQuery.createInstance() called with null argument");
		}
		newQuery = new ThesaurusConceptQueryImpl(sc);
		// Every instance from either factory gets this version string. The two factories set it
		// separately and must be kept in step.
		newQuery.setVersion("DTS:009");
		return newQuery;
	}

	/**
	 * Create an instance of the default thesaurus concept query implementation.
	 *
	 * @param sc ServerConnection to use for communication with the server
	 * @param isValidating set this to <code>false</code> if you are dealing with a non-validating logic system.
	 *
	 * @return an instance of ThesaurusConceptQuery
	 *
	 * @throws IllegalArgumentException Occurs if the input <code>ServerConnection</code> object is null
	 */
	public static ThesaurusConceptQuery createInstance(ServerConnection sc, boolean isValidating)
		throws  IllegalArgumentException {
		ThesaurusConceptQuery newQuery = null;
		if (sc == null) {
			throw new IllegalArgumentException("ThesaurusConceptQuery.createInstance() called with null argument");
		}
		newQuery = new ThesaurusConceptQueryImpl(sc, isValidating);
		newQuery.setVersion("DTS:009");
		return newQuery;
	}

}
