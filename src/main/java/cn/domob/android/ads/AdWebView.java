/*
 * A WebView with JavaScript enabled that exposes a DomobJSInterface to page scripts, and
 * unregisters that bridge's sensor listeners whenever the view is destroyed.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.webkit.WebView;

public class AdWebView extends WebView {

	DomobJSInterface jsInterface;

	public AdWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		jsInterface = new DomobJSInterface(context, this);
		addJavascriptInterface(jsInterface, "DomobJSInterface");
	}

	@Override
	public void destroy() {
		jsInterface.unregisterSensorListeners();
		super.destroy();
	}

}
