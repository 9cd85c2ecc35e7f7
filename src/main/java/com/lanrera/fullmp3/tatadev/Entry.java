/*
 * Holder pairing a list index with a DrawableCallback target, tied to one IconCache.
 */
package com.lanrera.fullmp3.tatadev;

final class Entry {
	public int index;
	public DrawableCallback target;
	final IconCache iconCache;

	private Entry(IconCache iconCache) {
		this.iconCache = iconCache;
	}

	/**
	 * The byte argument is unused.
	 */
	Entry(IconCache iconCache, byte ignored) {
		this(iconCache);
	}
}
