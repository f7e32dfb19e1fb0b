package org.pelnezo.terminology.eltelor.method;

import com.eltelor.dts.client.concept.DTSConcept;

import org.pelnezo.terminology.eltelor.EltelorClientException;
import org.pelnezo.terminology.eltelor.EltelorDtsClient;

public class FindConceptByName {
	/**
	 * Delegates straight to the client; any EltelorClientException reaches the caller unchanged.
	 */
	public static DTSConcept execute(EltelorDtsClient client, String conceptName)
			throws EltelorClientException {
		return client.findConceptByName(conceptName);
	}
}
