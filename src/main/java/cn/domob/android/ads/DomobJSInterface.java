/*
 * Bridges an ad web view's page script and the device. Script calls the annotated methods to read
 * the screen size and start sensor updates. The Java side answers by loading "javascript:" URLs
 * into the same web view. Each of three listeners turns a reading into a small JSON record and
 * passes it to onSensorEvent. Sensors are looked up once, when the object is built, and
 * unregisterSensorListeners detaches all three listeners.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class DomobJSInterface {

	/**
	 * Makes loadUrl run the rest of the string as script in the current page instead of navigating
	 * away.
	 */
	private static final String JS_PREFIX = "javascript:";
	
	private Context context;
	private AdWebView webView;

	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor gyroscope;
	private Sensor orientation;

	DomobJSInterface(Context context, AdWebView webView) {
		this.context = context;
		this.webView = webView;
		// Needs context already set, since the sensor service is fetched from it.
		initSensors();
	}

	private void initSensors() {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}
	
	/**
	 * Joins the two DisplayInfo results with ", ", so returns of 480 and 800 give "480, 800".
	 */
	@JavascriptInterface
	public String getScreenSize(){
		AdLogger.a(this, "Get screen size from js.");
		return String.format("%d, %d", DisplayInfo.a().n(context),
				DisplayInfo.a().o(context));
	}

	@JavascriptInterface
	public void addSensorEventListener(int sensorType) {
		AdLogger.a(this, "Register listener from js, sensor type=" + sensorType);
		// Script must pass Android's numeric Sensor type constants; any other value is only logged
		// and nothing is registered.
		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
			sensorManager.registerListener(accelerometerListener, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
			break;
		case Sensor.TYPE_GYROSCOPE:
			sensorManager.registerListener(gyroscopeListener, gyroscope,
					SensorManager.SENSOR_DELAY_GAME);
			break;
		case Sensor.TYPE_ORIENTATION:
			sensorManager.registerListener(orientationListener, orientation,
					SensorManager.SENSOR_DELAY_GAME);
			break;
		default:
			Log.e("MY", "Can not register sensor type=" + sensorType);
			break;
		}
	}

	protected void notifyAdBannerClicked(int adType, int urlId) {
		// Both numbers are quoted, so the page receives strings, e.g. onAdBannerClicked('2', '5').
		webView.loadUrl(JS_PREFIX + String.format("onAdBannerClicked('%d', '%d')",
				adType, urlId));
	}

	protected void notifyAdBannerClickCanceled() {
		webView.loadUrl(JS_PREFIX + "onAdBannerClickCanceled()");
	}

	protected void notifyAdUserConfirmed() {
		webView.loadUrl(JS_PREFIX + "onAdUserConfirmed()");
	}

	/**
	 * Each listener is removed from its own sensor only, matching how addSensorEventListener
	 * registered it.
	 */
	protected void unregisterSensorListeners() {
		AdLogger.a(this, "Unregister sensor listener.");
		sensorManager.unregisterListener(accelerometerListener, accelerometer);
		sensorManager.unregisterListener(gyroscopeListener, gyroscope);
		sensorManager.unregisterListener(orientationListener, orientation);
	}

	private void notifySensorEvent(int sensorType, String sensorJson) {
		webView.loadUrl(JS_PREFIX
				+ String.format("onSensorEvent(%d, '%s')", sensorType, sensorJson));
	}

	/**
	 * Values {0.1, 0.2, 0.3} under "gyroscopeListener" give an object keyed by that name holding
	 * x=0.1, y=0.2, z=0.3. An array shorter than three throws, and the listener's catch drops that
	 * reading.
	 */
	private String buildSensorJson(String listenerName, float[] value)
			throws JSONException {
		JSONObject record = new JSONObject();
		JSONObject values = new JSONObject();
		values.put("z", value[2]);
		values.put("y", value[1]);
		values.put("x", value[0]);
		record.put(listenerName, values);
		return record.toString();
	}

	/**
	 * Field initializers run before the constructor body, so this listener exists before any
	 * registration.
	 */
	private SensorEventListener accelerometerListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				// Any failure while building or sending is swallowed, so one bad reading does not
				// stop later updates.
				notifySensorEvent(Sensor.TYPE_ACCELEROMETER, buildSensorJson(
						"accelerometerListener", event.values));
			} catch (Exception e) {
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Same as the accelerometer listener, tagged with the gyroscope type and key.
	 */
	private SensorEventListener gyroscopeListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				notifySensorEvent(Sensor.TYPE_GYROSCOPE,
						buildSensorJson("gyroscopeListener", event.values));
			} catch (Exception e) {
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Same pattern for the orientation sensor.
	 */
	private SensorEventListener orientationListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				notifySensorEvent(Sensor.TYPE_ORIENTATION,
						buildSensorJson("orientationListener", event.values));
			} catch (Exception e) {
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

}
