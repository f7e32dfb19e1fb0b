/*
 * Defines one cache region, RESPONSE, whose supports check accepts XmlEntity and its subtypes as
 * cached values.
 */
package org.pelnezo.terminology.eltelor.cache;

import org.pelnezo.common.cache.PelnezoCache;
import org.pelnezo.common.xml.XmlEntity;

public enum EltelorDtsServiceCacheRegion implements PelnezoCache.CacheRegion {
	RESPONSE(XmlEntity.class);

	private Class<?> supportedType;

	private EltelorDtsServiceCacheRegion(Class<?> supportedType) {
		this.supportedType = supportedType;
	}

	public boolean supports(Class<?> type) {
		// Subclasses of XmlEntity pass this check, while supertypes such as Object fail it.
		return supportedType.isAssignableFrom(type);
	}
}
