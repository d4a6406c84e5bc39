package com.app.lifecycle;

/**
 * A component that is told its host.
 */
public interface HostAware {

	/**
	 * AdManager.setBackend calls this with the manager itself as the host.
	 */
	void setHost(ComponentHost host);
}
