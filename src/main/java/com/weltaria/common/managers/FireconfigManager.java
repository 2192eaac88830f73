/*
 * A contract for a manager that starts with no arguments.
 */
package com.weltaria.common.managers;

public interface FireconfigManager {
	void init();
}
