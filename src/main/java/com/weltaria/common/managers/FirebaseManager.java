/*
 * A contract for a manager that is set up with a context.
 */
package com.weltaria.common.managers;

import android.content.Context;

public interface FirebaseManager {
	void init(Context ctx);
}
