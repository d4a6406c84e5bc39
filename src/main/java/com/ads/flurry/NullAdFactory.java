/*
 * A factory that never supplies an ad, so create always gives null.
 */
package com.ads.flurry;

public class NullAdFactory implements AdFactory {

	/**
	 * @see com.ads.flurry.AdFactory#create()
	 */
	@Override
	public AdController create() {
		return null;
	}
}
