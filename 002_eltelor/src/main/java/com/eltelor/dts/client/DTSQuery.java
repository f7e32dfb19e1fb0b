package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionJDBC;
import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.classifier.ClassifyDetailsQuery;
import com.eltelor.dts.client.classifier.ClassifyQuery;
import com.eltelor.dts.client.common.DTSCommonQuery;
import com.eltelor.dts.client.concept.DTSConceptQuery;
import com.eltelor.dts.client.concept.NavQuery;
import com.eltelor.dts.client.concept.OntylogClassQuery;
import com.eltelor.dts.client.concept.OntylogConceptQuery;
import com.eltelor.dts.client.concept.OntylogExtConceptQuery;
import com.eltelor.dts.client.concept.SearchQuery;
import com.eltelor.dts.client.concept.ThesaurusConceptQuery;
import com.eltelor.dts.client.match.MatchQuery;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.subset.SubsetQuery;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.client.term.TermSearchQuery;

import java.util.HashMap;

/**
 * Lightweight, "holder" object for multiple Query classes.
 * One instance of DTSQuery can serve up all Query objects needed by a session.
 *
 */
public class DTSQuery
{
	private ServerConnection fConnection;
	private boolean fXmlParserValidationActive;
	private NamespaceQuery fNamespaceQuery;
	private NavQuery fNavQuery;
	private OntylogClassQuery fClassQuery;
	private AssociationQuery fAssociationQuery;
	private ThesaurusConceptQuery fThesaurusQuery;
	private TermQuery fTermQuery;
	private TermSearchQuery fTermSearchQuery;
	private DTSConceptQuery fDTSConceptQuery;
	private SearchQuery fSearchQuery;
	private MatchQuery fMatchQuery;	
	private OntylogConceptQuery fOntylogConceptQuery;	
	private OntylogExtConceptQuery fOntylogExtConceptQuery;	
	private ClassifyQuery fClassifyQuery;	
	private ClassifyDetailsQuery fClassifyDetailsQuery;	
	private DTSCommonQuery fDTSCommonQuery;	
	private SubsetQuery fSubsetQuery;	
	
	/**
	 * Server arguments keyed by query server class. initQueryServer reads them only at
	 * registration time, so entries must be put before setConnection or getMatchQuery registers
	 * that class.
	 */
	private HashMap serverArgsMap = new HashMap();

	/**
	 * Create an instance of DTSQuery with null connection and no validation for XML
	 * parser.
	 */
	public DTSQuery()
	{
		this(null,false);
	}

	/**
	 * Create an instance of DTSQuery with specified connection and no validation for XML
	 * parser. Specifying null connection, indicates that the connection will be
	 * set when needed.
	 * @param fConnection
	 */
	public DTSQuery(final ServerConnection fConnection)
	{
		this(fConnection,false);
	}

	/**
	 * Create an instance of DTSQuery with specified connection and validation for XML
	 * parser. Specifying null connection, indicates that the connection will be
	 * set when needed.
	 * @param fConnection Server connection to use.
	 * @param xmlParserValidation validation flag for XML parser
	 */
	public DTSQuery(ServerConnection fConnection, boolean xmlParserValidation)
	{
		setConnection(fConnection);
		setXmlParserValidationActive(xmlParserValidation);
	}
	
	/**
	 * Has no effect on classes already registered. A later setConnection or getMatchQuery call
	 * must re-register the class for these args to reach the server.
	 */
	public void putQueryServerArgs(Class cl, String[] args)
	{
		serverArgsMap.put(cl,args);
	}

	public boolean isOpen()
	{
		// True only while a connection is held. The query getters throw IllegalStateException when
		// this is false.
		return (fConnection != null);
	}

	/**
	 * Gets DTSCommonQuery for use on DTS Server.
	 * See DTSCommonServer for details of feature this Query supports.
	 * @return DTSCommonQuery.
	 */
	public DTSCommonQuery getDTSCommonQuery()
	{
		// Each getter creates its query once and caches it. The cache lives until reset(), which
		// setConnection and close call so no query outlives its connection.
		if (fDTSCommonQuery == null)
			fDTSCommonQuery = DTSCommonQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fDTSCommonQuery;
	}

	/**
	 * Gets OntylogClassQuery for use on DTS Server.
	 * @return OntylogClassQuery.
	 */
	public OntylogClassQuery getClassQuery()
	{
		if (fClassQuery == null)
			fClassQuery = OntylogClassQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fClassQuery;
	}

	/**
	 * Gets NamespaceQuery for use on DTS Server.
	 * @return NamespaceQuery.
	 */
	public NamespaceQuery getNamespaceQuery()
	{
		if (fNamespaceQuery == null)
			fNamespaceQuery = NamespaceQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fNamespaceQuery;
	}

	/**
	 * Gets NavQuery for use on DTS Server.
	 * @return NavQuery.
	 */
	public NavQuery getNavQuery()
	{
		if (fNavQuery == null)
			fNavQuery = NavQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fNavQuery;
	}

	/**
	 * Gets AssociationQuery for use on DTS Server.
	 * @return AssociationQuery.
	 */
	public AssociationQuery getAssociationQuery()
	{
		if (fAssociationQuery == null)
			fAssociationQuery = AssociationQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fAssociationQuery;
	}

	/**
	 * Gets ThesaurusConceptQuery for use on DTS Server.
	 * @return ThesaurusConceptQuery.
	 */
	public ThesaurusConceptQuery getThesaurusQuery()
	{
		if (fThesaurusQuery == null)
			fThesaurusQuery = ThesaurusConceptQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fThesaurusQuery;
	}

	/**
	 * Gets TermQuery for use on DTS Server.
	 * @return TermQuery.
	 */
	public TermQuery getTermQuery()
	{
		if (fTermQuery == null)
			fTermQuery = TermQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fTermQuery;
	}

	/**
	 * Gets TermSearchQuery for use on DTS Server.
	 * @return TermSearchQuery.
	 */
	public TermSearchQuery getTermSearchQuery()
	{
		if (fTermSearchQuery == null)
			fTermSearchQuery = TermSearchQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fTermSearchQuery;
	}

	/**
	 * Gets DTSConceptQuery for use on DTS Server.
	 * See DTSConceptServer for details of feature this Query supports.
	 * @return DTSConceptQuery.
	 */
	public DTSConceptQuery getDTSConceptQuery()
	{
		if (fDTSConceptQuery == null)
			fDTSConceptQuery = DTSConceptQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fDTSConceptQuery;
	}

	/**
	 * Gets SearchQuery for use on DTS Server.
	 * @return SearchQuery.
	 */
	public SearchQuery getSearchQuery()
	{
		if (fSearchQuery == null)
			fSearchQuery = SearchQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fSearchQuery;
	}

	/**
	 * Gets MatchQuery for use on DTS Server.
	 * @return MatchQuery.
	 */
	public MatchQuery getMatchQuery()
	{
		if (fMatchQuery == null)
		{
			// MatchServer is registered only when the match query is first requested, not with the
			// other servers in setConnection. Its server args must be put before this call.
			if (matchServerClass == null) matchServerClass = loadClass("com.eltelor.dts.server.MatchServer");
			initQueryServer(matchServerClass,"DTS:004");
			fMatchQuery = MatchQuery.createInstance(getConnection(), isXmlParserValidationActive());
		}
		return fMatchQuery;
	}

	public OntylogConceptQuery getOntylogConceptQuery()
	{
		if (fOntylogConceptQuery == null)
			fOntylogConceptQuery = OntylogConceptQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fOntylogConceptQuery;
	}

	public OntylogExtConceptQuery getOntylogExtConceptQuery()
	{
		if (fOntylogExtConceptQuery == null)
			fOntylogExtConceptQuery = OntylogExtConceptQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fOntylogExtConceptQuery;
	}

	public ClassifyQuery getClassifyQuery()
	{
		if (fClassifyQuery == null)
			fClassifyQuery = ClassifyQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fClassifyQuery;
	}

	public ClassifyDetailsQuery getClassifyDetailsQuery()
	{
		if (fClassifyDetailsQuery == null)
			fClassifyDetailsQuery = ClassifyDetailsQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fClassifyDetailsQuery;
	}

	/**
	 * @return SubsetQuery
	 */
	public SubsetQuery getSubsetQuery()
	{
		if (fSubsetQuery == null)
			fSubsetQuery = SubsetQuery.createInstance(getConnection(), isXmlParserValidationActive());
		return fSubsetQuery;
	}

	/**
	 * Indicates if DTS XML result documents should be validated against a DTD.
	 * By default, this option is turned "off".
	 * @return true if documents are validated against a DTD.
	 */
	public boolean isXmlParserValidationActive()
	{
		return fXmlParserValidationActive;
	}
	
	/**
	 * Turn on/off the option to validate DTS XML result documents using a DTD.
	 * @param active true is document should be validated, otherwise document are not validated.
	 */
	public void setXmlParserValidationActive(boolean active)
	{
		fXmlParserValidationActive = active;
	}
	
	/**
	 * Drops every cached query so the next getter call builds a new one against the current
	 * connection and validation setting.
	 */
	public void reset()
	{
		fNamespaceQuery= null;
		// Changing the validation flag alone does not rebuild cached queries; call reset() for the
		// new setting to apply.
		fNavQuery= null;
		fClassQuery= null;		
		fAssociationQuery = null;
		fTermQuery = null;
		fTermSearchQuery = null;
		fThesaurusQuery = null;
		fDTSConceptQuery = null;
		fSearchQuery = null;
		fOntylogConceptQuery = null;
		fOntylogExtConceptQuery = null;
		fClassifyQuery = null;
		fClassifyDetailsQuery = null;
		fDTSCommonQuery = null;
		fSubsetQuery = null;
		fMatchQuery = null;												
	}

	public void close() throws Exception
	{
		// If close() on the connection throws, fConnection is not cleared, so isOpen() still
		// reports true.
		reset();
		if (fConnection != null)
		{
			fConnection.close();
			// Clearing the field makes a second close() a no-op.
			fConnection = null;
		}
	}
	
		/**
		 * Shared by all DTSQuery instances. Each class is loaded once on first need and reused for
		 * later connections.
		 */
		static Class matchServerClass;
		static Class namespaceServerClass;
		static Class navQueryServerClass;	
		static Class subConceptServerClass;
		static Class associationServerClass;
		static Class thesaurusConceptServerClass;
		static Class termServerClass;
		static Class dtsConceptServerClass;
		static Class searchQueryServerClass;
		static Class ontylogConceptServerClass; 
		static Class ontylogExtConceptServerClass; 
		static Class classifyServerClass;
		static Class classifyDetailsServerClass;	
		static Class dtsCommonServerClass;		
		static Class subsetServerClass;

	/**
	 * Set the connection to use when creating queries. Clients can set their own
	 * connection or specifying null connection, this indicates that the connection
	 * will be set when needed.
	 * @param conn Server connection to use.
	 */
	public void setConnection(ServerConnection conn)
	{
		// Cached queries hold the previous connection, so they are discarded before the new one is
		// stored.
		reset();

		fConnection = conn;
		// if we built the connection we can add the appropriate ServerClass extensions...
		if (fConnection instanceof ServerConnectionJDBC) 
		{
			// Server classes are registered only on a ServerConnectionJDBC. Other connection types
			// are used as given. A server class absent from the classpath makes loadClass throw
			// NoClassDefFoundError out of setConnection.
			if (namespaceServerClass == null) namespaceServerClass = loadClass("com.eltelor.dts.server.NamespaceServer");
			initQueryServer(namespaceServerClass,"DTS:011");
			
			
			if (navQueryServerClass == null) navQueryServerClass = loadClass("com.eltelor.dts.server.NavQueryServer");
			initQueryServer(navQueryServerClass,"DTS:006");
			
			if (subConceptServerClass == null) subConceptServerClass = loadClass("com.eltelor.dts.server.SubConceptServer");
			initQueryServer(subConceptServerClass, "DTS:005");
			
			if (associationServerClass == null) associationServerClass = loadClass("com.eltelor.dts.server.AssociationServer");
			initQueryServer(associationServerClass,"DTS:010");
			
			if (thesaurusConceptServerClass == null) thesaurusConceptServerClass = loadClass("com.eltelor.dts.server.ThesaurusConceptServer");
			initQueryServer(thesaurusConceptServerClass,"DTS:009");
			
			if (termServerClass == null) termServerClass = loadClass("com.eltelor.dts.server.TermServer");
			initQueryServer(termServerClass,"DTS:012");
			
			if (dtsConceptServerClass == null) dtsConceptServerClass = loadClass("com.eltelor.dts.server.DTSConceptServer");
			initQueryServer(dtsConceptServerClass,"DTS:014");
			
			if (searchQueryServerClass == null) searchQueryServerClass = loadClass("com.eltelor.dts.server.SearchQueryServer");
			initQueryServer(searchQueryServerClass, "DTS:007");
			
			if (ontylogConceptServerClass == null) ontylogConceptServerClass = loadClass("com.eltelor.dts.server.OntylogConceptServer");
			initQueryServer(ontylogConceptServerClass, "DTS:015");
			
			if (ontylogExtConceptServerClass == null) ontylogExtConceptServerClass = loadClass("com.eltelor.dts.server.OntylogExtConceptServer");
			initQueryServer(ontylogExtConceptServerClass,"DTS:017");
			
			if (classifyServerClass == null) classifyServerClass = loadClass("com.eltelor.dts.server.ClassifyServer");
			initQueryServer(classifyServerClass,"DTS:016");
			
			if (classifyDetailsServerClass == null) classifyDetailsServerClass = loadClass("com.eltelor.dts.server.ClassifyDetailsServer");
			initQueryServer(classifyDetailsServerClass,"DTS:018");
			
			if (dtsCommonServerClass == null) dtsCommonServerClass = loadClass("com.eltelor.dts.server.DTSCommonServer");
			initQueryServer(dtsCommonServerClass,"DTS:019");
		
			if (subsetServerClass == null) subsetServerClass = loadClass("com.eltelor.dts.server.SubsetServer");
			initQueryServer(subsetServerClass,"DTS:020");			
			
		}
	}

	protected void initQueryServer(Class c, String version)
	{
		// Does nothing for non-JDBC connections, including when no connection is set.
		if (fConnection instanceof ServerConnectionJDBC)
		{
			String[] sa = (String[])serverArgsMap.get(c);
			// Classes with no registered args get an empty array.
			if (sa == null) sa = new String[] {};
			try
			{
				((ServerConnectionJDBC)fConnection).setQueryServer(c,version,sa);
			}
			catch(ClassNotFoundException cntfe)
			{
				// Registration failures are only logged. Queries for that server then fail when
				// they are run, not here.
				Categories.dataClient().error("QueryServer class "+c+" is not found");
			}
		}
		
	}

	protected ServerConnection getConnection()
	{
		if (fConnection == null)
		{
			// Unchecked, so every query getter can throw it when no connection has been set.
			throw new IllegalStateException("Server Connection is not available.");
		}
		else
		{
			return fConnection;
		}
	}

	/* convenient method to encapsulate class-not-found exception */
	static Class loadClass(String clName)
	{
		try
		{
			return Class.forName(clName);
		}
		catch(ClassNotFoundException cntf)
		{
			// Turns the checked exception into an Error and keeps the original as its cause, so
			// callers need no throws clause.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cntf);
		}
	}
}
