/*
 * Writes debug log lines tagged with the caller's simple class name.
 */
package cn.domob.android.ads;

import android.util.Log;

class AdLogger {

	static void a(Object caller, String message) {
		Log.d(caller.getClass().getSimpleName(), message);
	}

}
