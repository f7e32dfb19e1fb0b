package com.eltelor.dts.client.classifier;

import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.dtd.result.DTD;
import com.eltelor.dts.util.DTSResponse;

import javax.xml.transform.TransformerException;

/**
 * A wrapper class which provides a client programmatic API to the
 * classification service of the DTS server (ClassifyServer, DTS:016).
 */
public class ClassifyQuery extends BasicQuery
{
	private ServerConnection srvr;

	private ClassifyQuery(ServerConnection sc, boolean isValidating)
	{
		super.initializeDtds("http://eltelor.com/dtd/dts/query/ping.dtd", DTD.class,
			"http://eltelor.com/dtd/dts/result/commonresult.dtd", "commonresult.dtd", isValidating);
		srvr = sc;
	}

	/**
	 * @param sc the server connection to use
	 * @return a ClassifyQuery that validates results
	 * @throws IllegalArgumentException if sc is null
	 */
	public static ClassifyQuery createInstance(ServerConnection sc) throws IllegalArgumentException
	{
		return createInstance(sc, true);
	}

	/**
	 * @param sc the server connection to use
	 * @param isValidating whether results are validated against their DTD
	 * @return a ClassifyQuery
	 * @throws IllegalArgumentException if sc is null
	 */
	public static ClassifyQuery createInstance(ServerConnection sc, boolean isValidating)
		throws IllegalArgumentException
	{
		if (sc == null)
			throw new IllegalArgumentException("ClassifyQuery.createInstance() called with null argument");
		ClassifyQuery newQuery = new ClassifyQuery(sc, isValidating);
		newQuery.setVersion("DTS:016");
		return newQuery;
	}

	protected ServerConnection getServerConnection()
	{
		return srvr;
	}

	/**
	 * Classifies the Ontylog namespace: its inferred hierarchy replaces the
	 * current one, and cycle and equivalence errors are recorded.
	 * @param namespaceId id of the namespace
	 * @return true if the namespace classified without errors
	 * @exception DTSException if the server fails, for example for an unknown namespace
	 */
	public boolean classify(int namespaceId) throws DTSException
	{
		try {
			DTSResponse response = DTSResponse.getResponse(
				executeQuery(ClassifyDetailsQuery.request("classifyByNamespaceId", namespaceId)));
			return ((Boolean) response.getValue()).booleanValue();
		} catch (TransformerException ex) {
			throw new DTSException("Error building request.", ex);
		} catch (EltelorException ex) {
			throw new DTSException("Error executing XML query.", ex);
		}
	}
}
