/*
 * Replaces UserApp.onTerminate in Robolectric runs through a shadow whose empty @Implementation is
 * called instead of the real method.
 */
package com.weltaria.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric ends every test with Application.onTerminate, which a device never calls. UserApp's
 * onTerminate exits the process (System.exit), so here it does nothing.
 */
@Implements(UserApp.class)
public class ShadowUserApp extends ShadowApplication {
	@Implementation
	protected void onTerminate() {
	}
}
