package com.lf.commons.util;

import com.lf.commons.io.ResourceCache;

/**
 * Releases the program's caches (e.g. to free memory).
 */
public final class CacheManager {

	private CacheManager() {
	}

	/**
	 * Releases all cached resources; they are loaded again when needed.
	 */
	public static void releaseAll() {
		ResourceCache.getInstance().clear();
	}
}
