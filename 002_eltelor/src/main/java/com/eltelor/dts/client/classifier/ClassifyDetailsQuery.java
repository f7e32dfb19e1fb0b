package com.eltelor.dts.client.classifier;

import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.dtd.result.DTD;
import com.eltelor.dts.transfer.CycleErrorHandler;
import com.eltelor.dts.transfer.EqErrorHandler;
import com.eltelor.dts.transfer.OntylogConceptHandler;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.util.Map;

import javax.xml.transform.TransformerException;

/**
 * A wrapper class which provides a client programmatic API to the results of
 * classification kept by the DTS server (ClassifyDetailsServer, DTS:018): the
 * classification state of a namespace, its cycle and equivalence errors, and
 * its concepts without kind or parent.
 */
public class ClassifyDetailsQuery extends BasicQuery
{
	private ServerConnection srvr;

	private ClassifyDetailsQuery(ServerConnection sc, boolean isValidating)
	{
		super.initializeDtds("http://eltelor.com/dtd/dts/query/ping.dtd", DTD.class,
			"http://eltelor.com/dtd/dts/result/classifyresult.dtd", "classifyresult.dtd", isValidating);
		srvr = sc;
	}

	/**
	 * @param sc the server connection to use
	 * @return a ClassifyDetailsQuery that validates results
	 * @throws IllegalArgumentException if sc is null
	 */
	public static ClassifyDetailsQuery createInstance(ServerConnection sc) throws IllegalArgumentException
	{
		return createInstance(sc, true);
	}

	/**
	 * @param sc the server connection to use
	 * @param isValidating whether results are validated against their DTD
	 * @return a ClassifyDetailsQuery
	 * @throws IllegalArgumentException if sc is null
	 */
	public static ClassifyDetailsQuery createInstance(ServerConnection sc, boolean isValidating)
		throws IllegalArgumentException
	{
		if (sc == null)
			throw new IllegalArgumentException("ClassifyDetailsQuery.createInstance() called with null argument");
		ClassifyDetailsQuery newQuery = new ClassifyDetailsQuery(sc, isValidating);
		newQuery.setVersion("DTS:018");
		return newQuery;
	}

	protected ServerConnection getServerConnection()
	{
		return srvr;
	}

	/**
	 * @return the classification state of the namespace, or null if it was never classified
	 */
	public ClassifyDetailItem getClassifyDetail(int namespaceId) throws DTSException
	{
		try {
			DTSResponse response = DTSResponse.getResponse(executeQuery(request("getClassifyDetail", namespaceId)));
			Map map = (Map) response.getValue();
			if (map == null)
				return null;
			return new ClassifyDetailItem(((Boolean) map.get("classifyRequired")).booleanValue(),
				((Long) map.get("classifiedLastAt")).longValue());
		} catch (TransformerException ex) {
			throw new DTSException("Error building request.", ex);
		} catch (EltelorException ex) {
			throw new DTSException("Error executing XML query.", ex);
		}
	}

	/**
	 * @return the steps of the definition cycles found by the last classification
	 */
	public ClassifyCycleError[] getCycleErrors(int namespaceId) throws DTSException
	{
		try {
			return (ClassifyCycleError[]) CycleErrorHandler.getObject(
				executeQueryNoParse(request("getCycleErrors", namespaceId)));
		} catch (XMLException ex) {
			throw new DTSException("Error parsing result.", ex);
		} catch (EltelorException ex) {
			throw new DTSException("Error executing XML query.", ex);
		}
	}

	/**
	 * @return the pairs of equivalent concepts found by the last classification
	 */
	public ClassifyEquivError[] getEqErrors(int namespaceId) throws DTSException
	{
		try {
			return (ClassifyEquivError[]) EqErrorHandler.getObject(
				executeQueryNoParse(request("getEqErrors", namespaceId)));
		} catch (XMLException ex) {
			throw new DTSException("Error parsing result.", ex);
		} catch (EltelorException ex) {
			throw new DTSException("Error executing XML query.", ex);
		}
	}

	/**
	 * @return the concepts of the namespace that have no kind
	 */
	public OntylogConcept[] getNoKindConcepts(int namespaceId) throws DTSException
	{
		return getConcepts("getNoKindConcepts", namespaceId);
	}

	/**
	 * @return the concepts of the namespace that have no parent and are no kind
	 */
	public OntylogConcept[] getNoParentConcepts(int namespaceId) throws DTSException
	{
		return getConcepts("getNoParentConcepts", namespaceId);
	}

	private OntylogConcept[] getConcepts(String type, int namespaceId) throws DTSException
	{
		try {
			return OntylogConceptHandler.getOntylogConcepts(executeQueryNoParse(request(type, namespaceId)));
		} catch (XMLException ex) {
			throw new DTSException("Error parsing result.", ex);
		} catch (EltelorException ex) {
			throw new DTSException("Error executing XML query.", ex);
		}
	}

	/**
	 * @return the request of the type for the namespace; ClassifyQuery sends one too
	 */
	static String request(String type, int namespaceId) throws DTSException
	{
		DTSRequest request = new DTSRequest();
		request.setRequestType(type);
		request.setParameter("namespaceId", new Integer(namespaceId));
		try {
			return request.toXML();
		} catch (IOException ex) {
			throw new DTSException("Error open/close request.", ex);
		}
	}
}
