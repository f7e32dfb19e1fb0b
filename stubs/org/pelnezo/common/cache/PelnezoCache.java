package org.pelnezo.common.cache;

/**
 * Stand-in for the cache of another product that no registry serves: only the region type that
 * 005_eltelor's cache regions implement.
 */
public interface PelnezoCache {
	/** A named part of the cache that holds values of the types it supports. */
	interface CacheRegion {
		boolean supports(Class<?> type);
	}
}
