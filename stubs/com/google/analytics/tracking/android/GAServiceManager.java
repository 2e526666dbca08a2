/*
 * Stand-in for the Google Analytics v3 service manager: hits are kept by the tracker,
 * there is nothing to dispatch.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final GAServiceManager INSTANCE = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}
}
