/*
 * A shared singleton that reports the display's width (n) and height (o) in pixels from the given
 * context's resources.
 */
package cn.domob.android.ads;

import android.content.Context;

class DisplayInfo {

	private static final DisplayInfo instance = new DisplayInfo();

	static DisplayInfo a() {
		return instance;
	}

	int n(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	int o(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

}
