/*
 * Robolectric tests for the bridge that AdWebView registers as DomobJSInterface. Each test builds
 * a view over a shadow sensor manager holding three sensors, takes the bridge back from the shadow
 * view and calls it. It then checks the last javascript: URL loaded or which sensor listeners
 * remain.
 */
package cn.domob.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DomobJSInterfaceTest {

	/**
	 * The three sensor types the bridge is expected to handle; the test loops index their expected
	 * strings in this same order.
	 */
	private static final int[] TYPES = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
			Sensor.TYPE_ORIENTATION };

	private SensorManager sensorManager;
	private AdWebView webView;
	private DomobJSInterface bridge;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		for (int type : TYPES) {
			shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
		}
		webView = new AdWebView(context);
		// Fetches the instance AdWebView itself created, so events go to the same view the test
		// inspects.
		bridge = (DomobJSInterface) shadowOf(webView).getJavascriptInterface("DomobJSInterface");
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp-xhdpi")
	public void getScreenSizeAnswersPixels() {
		// 320dp by 480dp at the xhdpi density of 2 gives 640 by 960 pixels, joined with a comma
		// and a space.
		assertEquals("640, 960", bridge.getScreenSize());
	}

	@Test
	public void sensorEventsReachThePage() {
		String[] expected = {
				"javascript:onSensorEvent(1, '{\"accelerometerListener\":{\"z\":-1,\"y\":1.5,\"x\":1}}')",
				"javascript:onSensorEvent(4, '{\"gyroscopeListener\":{\"z\":-4,\"y\":4.5,\"x\":4}}')",
				"javascript:onSensorEvent(3, '{\"orientationListener\":{\"z\":-3,\"y\":3.5,\"x\":3}}')" };
		for (int i = 0; i < TYPES.length; i++) {
			bridge.addSensorEventListener(TYPES[i]);
			Sensor sensor = sensorManager.getDefaultSensor(TYPES[i]);
			// Values derive from the type so each expected string is distinct; for example,
			// accelerometer type 1 sends 1, 1.5 and -1.
			float[] values = { TYPES[i], TYPES[i] + 0.5f, -TYPES[i] };
			shadowOf(sensorManager).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
			// Checked right after sending, so the listener must load the URL into the page during
			// the send call itself.
			assertEquals(expected[i], shadowOf(webView).getLastLoadedUrl());
		}
	}

	@Test
	public void unknownSensorTypeIsOnlyLogged() {
		// Type 2 is not among the handled types, so the bridge must register no listener and only
		// log the refusal.
		bridge.addSensorEventListener(2);
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
		assertTrue(ShadowLog.getLogs().stream()
				.anyMatch(log -> log.msg.equals("Can not register sensor type=2")));
	}

	@Test
	public void bannerEventsReachThePage() {
		bridge.notifyAdBannerClicked(2, 7);
		assertEquals("javascript:onAdBannerClicked('2', '7')", shadowOf(webView).getLastLoadedUrl());
		bridge.notifyAdBannerClickCanceled();
		assertEquals("javascript:onAdBannerClickCanceled()", shadowOf(webView).getLastLoadedUrl());
		bridge.notifyAdUserConfirmed();
		assertEquals("javascript:onAdUserConfirmed()", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void destroyUnregistersSensors() {
		for (int type : TYPES) {
			bridge.addSensorEventListener(type);
		}
		assertEquals(3, shadowOf(sensorManager).getListeners().size());
		webView.destroy();
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
	}

}
