/*
 * Checks that the RESPONSE cache region accepts XmlEntity and any subclass of it, and rejects
 * other types.
 */
package org.pelnezo.terminology.eltelor.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.pelnezo.common.xml.XmlEntity;

/**
 * Job: the response region accepts XmlEntity and its subclasses only.
 */
public class EltelorDtsServiceCacheRegionTest {
	/**
	 * An empty subclass, enough to show that supports accepts subclasses and not just the exact
	 * class.
	 */
	static class ConceptResponse extends XmlEntity {
	}

	@Test
	public void acceptsXmlEntitiesOnly() {
		assertTrue(EltelorDtsServiceCacheRegion.RESPONSE.supports(XmlEntity.class));
		assertTrue(EltelorDtsServiceCacheRegion.RESPONSE.supports(ConceptResponse.class));
		assertFalse(EltelorDtsServiceCacheRegion.RESPONSE.supports(Object.class));
		// String is rejected too, so text is not accepted as a response.
		assertFalse(EltelorDtsServiceCacheRegion.RESPONSE.supports(String.class));
	}
}
