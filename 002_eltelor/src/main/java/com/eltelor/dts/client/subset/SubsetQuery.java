package com.eltelor.dts.client.subset;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.common.DTSCommonQuery;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.DataTypeFilter;
import com.eltelor.dts.common.subset.PreviewOptions;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetDescriptor;
import com.eltelor.dts.common.subset.SubsetUpdate;
import com.eltelor.dts.transfer.OntylogConceptHandler;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;

import javax.xml.transform.TransformerException;

/**
 * Subsets (SubsetServer, DTS:020): add, find, fetch, update and delete subset definitions, build
 * a subset's concepts from its expression, fetch them, preview an expression, and export a
 * subset's concepts to a namespace.
 */
public class SubsetQuery extends DTSCommonQuery
{
	private ServerConnection srvr;

	private SubsetQuery(ServerConnection sc, boolean isValidating)
	{
		super(isValidating);
		srvr = sc;
	}

	protected ServerConnection getServerConnection()
	{
		return srvr;
	}

	public static SubsetQuery createInstance(ServerConnection sc) throws IllegalArgumentException
	{
		return createInstance(sc, true);
	}

	public static SubsetQuery createInstance(ServerConnection sc, boolean isValidating)
		throws IllegalArgumentException
	{
		if (sc == null)
			throw new IllegalArgumentException("SubsetQuery.createInstance() called with null argument");
		SubsetQuery newQuery = new SubsetQuery(sc, isValidating);
		newQuery.setVersion("DTS:020");
		return newQuery;
	}

	/**
	 * @return the subsets the filter selects, with the expression and concept count if the
	 *         descriptor asks for them
	 */
	public Subset[] find(DataTypeFilter filter, SubsetDescriptor descriptor) throws DTSException
	{
		DTSRequest req = request("find");
		req.setParameter("filter", filter);
		req.setParameter("descriptor", descriptor);
		return (Subset[]) execute(req);
	}

	/**
	 * @return the subset of the name, or null
	 */
	public Subset fetch(String subsetName) throws DTSException
	{
		DTSRequest req = request("fetch");
		req.setParameter("by", "name");
		req.setParameter("subsetName", subsetName);
		return (Subset) execute(req);
	}

	/**
	 * @return the subset of the id, or null
	 */
	public Subset fetch(int subsetId) throws DTSException
	{
		DTSRequest req = request("fetch");
		req.setParameter("by", "id");
		req.setParameter("subsetId", new Integer(subsetId));
		return (Subset) execute(req);
	}

	/**
	 * Stores a new subset; its concepts are made by build.
	 * @return the subset as stored, with its new id
	 */
	public Subset add(Subset subset) throws DTSException
	{
		DTSRequest req = request("add");
		req.setParameter("subset", subset);
		return (Subset) execute(req);
	}

	public boolean updateSubsetName(int subsetId, String name) throws DTSException
	{
		DTSRequest req = request("updateSubsetName");
		req.setParameter("subsetId", new Integer(subsetId));
		req.setParameter("name", name);
		return ((Boolean) execute(req)).booleanValue();
	}

	public boolean updateSubsetExpression(int subsetId, String expression) throws DTSException
	{
		DTSRequest req = request("updateSubsetExpression");
		req.setParameter("subsetId", new Integer(subsetId));
		req.setParameter("expr", expression);
		return ((Boolean) execute(req)).booleanValue();
	}

	public boolean update(SubsetUpdate update) throws DTSException
	{
		DTSRequest req = request("update");
		req.setParameter("subsetUpdate", update);
		return ((Boolean) execute(req)).booleanValue();
	}

	public boolean delete(int subsetId) throws DTSException
	{
		DTSRequest req = request("delete");
		req.setParameter("subsetId", new Integer(subsetId));
		return ((Boolean) execute(req)).booleanValue();
	}

	/**
	 * Makes the subset's concepts from its expression.
	 */
	public boolean build(int subsetId) throws DTSException
	{
		DTSRequest req = request("build");
		req.setParameter("subsetId", new Integer(subsetId));
		return ((Boolean) execute(req)).booleanValue();
	}

	/**
	 * @return the concepts of the built subset, without attributes
	 */
	public DTSConcept[] fetchConcepts(int subsetId) throws DTSException
	{
		return fetchConcepts(subsetId, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
	}

	public DTSConcept[] fetchConcepts(int subsetId, ConceptAttributeSetDescriptor asd) throws DTSException
	{
		DTSRequest req = request("fetchConcepts");
		req.setParameter("subsetId", new Integer(subsetId));
		req.setParameter("casd", ConceptAttributeSetDescriptor.asXML(asd));
		try
		{
			return OntylogConceptHandler.getOntylogConcepts(executeQueryNoParse(req.toXML()));
		}
		catch (IOException ex)
		{
			throw new DTSException("Error building request.", ex);
		}
		catch (XMLException ex)
		{
			throw new DTSException("Unable to create concepts from XML result document.", ex);
		}
		catch (EltelorException ex)
		{
			throw new DTSException(ex.getMessage(), ex);
		}
	}

	public int fetchConceptCount(int subsetId) throws DTSException
	{
		DTSRequest req = request("fetchConceptCount");
		req.setParameter("subsetId", new Integer(subsetId));
		return ((Integer) execute(req)).intValue();
	}

	/**
	 * @return the ids of the namespaces of the subset's concepts
	 */
	public int[] getSubsetNamespaces(int subsetId) throws DTSException
	{
		DTSRequest req = request("subsetNamespaces");
		req.setParameter("subsetId", new Integer(subsetId));
		return (int[]) execute(req);
	}

	/**
	 * The concepts an expression selects (PreviewOptions.FULL), or those it adds to or takes
	 * from the stored subset (DIFF_ADDITIONS, DIFF_DELETIONS), at most options.getLimit().
	 */
	public DTSConcept[] preview(PreviewOptions options) throws DTSException
	{
		DTSRequest req = request("fetchSubsetPreview");
		req.setParameter("options", options);
		DTSTransferObject[] items = (DTSTransferObject[]) execute(req);
		DTSConcept[] concepts = new DTSConcept[items.length];
		for (int i = 0; i < items.length; i++)
			concepts[i] = new DTSConcept(items[i].getName(), items[i].getId(), items[i].getCode(),
				items[i].getNamespaceId());
		return concepts;
	}

	/**
	 * @return the subsets the concept is in
	 */
	public Subset[] fetchConceptSubsets(DTSConcept concept) throws DTSException
	{
		DTSRequest req = request("fetchConceptSubsets");
		req.setParameter("conceptId", new Integer(concept.getId()));
		req.setParameter("conceptNamespaceId", new Integer(concept.getNamespaceId()));
		return (Subset[]) execute(req);
	}

	/**
	 * Copies the concepts of the built subset into the (writable) namespace.
	 * @param requestId id of the request, for fetchStatus and cancelRequest
	 */
	public boolean export(int subsetId, int namespaceId, long requestId) throws DTSException
	{
		DTSRequest req = request("export");
		req.setParameter("subsetId", new Integer(subsetId));
		req.setParameter("namespaceId", new Integer(namespaceId));
		req.setParameter("requestId", new Long(requestId));
		return ((Boolean) execute(req)).booleanValue();
	}

	private static DTSRequest request(String type)
	{
		DTSRequest req = new DTSRequest();
		req.setRequestType(type);
		return req;
	}

	/**
	 * @return the value of the response
	 */
	private Object execute(DTSRequest req) throws DTSException
	{
		try
		{
			return DTSResponse.getResponse(executeQuery(req.toXML())).getValue();
		}
		catch (IOException ex)
		{
			throw new DTSException("Error building request.", ex);
		}
		catch (TransformerException ex)
		{
			throw new DTSException("Error reading response.", ex);
		}
		catch (EltelorException ex)
		{
			throw new DTSException(ex.getMessage(), ex);
		}
	}
}
