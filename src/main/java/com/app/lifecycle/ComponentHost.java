package com.app.lifecycle;

/**
 * Hosts components and decides whether they may show themselves.
 */
public interface ComponentHost {

	/**
	 * Whether the given component may show now.
	 */
	boolean shouldShow(Object component);
}
