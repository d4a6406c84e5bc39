package com.ads.flurry;

/**
 * Implementations return null, not a placeholder, when no ad can be made.
 */
public interface AdFactory {
	/**
	 * Creates a new ad instance.
	 * @return An instance of AdController, or null if no ads available.
	 */
	AdController create();
}
