package com.lorlara.dornerio.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.Wire;
import com.lorlara.gesturerecognition.gestures.GestureRecognitionService;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import DorneRio.mainPackage.R;

/**
 * The watch's half of the watch jobs. The phone is a separate program (001_app, its own R):
 * here it is the peer node of the data-layer stand-in (stubs/wearable Wire), which delivers what it sends to
 * this app's DorneRioWearListenerService and keeps what the watch sends it. The phone half of each job
 * (001_app wear.WearPhoneJobsTest) sends and reads the same paths and payloads.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {

	private static final String PHONE = "phone-1";
	private Application app;

	@Before
	public void setUp() {
		Wire.reset();
		// the node names the phone's half of these jobs uses
		Wire.setLocalNode("watch-1", "Watch");
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
		Wire.attach(app);
		Wire.connectPeer(PHONE, "Phone", null);
	}

	@Test
	public void ruleLaunchedOnThePhoneIsShownOnTheWatch() {
		app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("RuleLaunchedFeedbackPopup", true).commit();

		Wire.receive(PHONE, "DorneRio/wearable/ruleLaunched", serialize("Lights off"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Rule launched: Lights off", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		Notification card = card();
		assertNotNull("no rule-launched card", card);
		assertEquals("Rule launched", String.valueOf(card.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertTrue(String.valueOf(card.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Lights off at "));
		assertEquals(3, card.actions.length);
	}

	@Test
	public void watchSettingsToggleTheCentredFeedbackKind() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertEquals(3, main.settingsList.getAdapter().getItemCount());
		android.content.SharedPreferences prefs = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("RuleLaunchedFeedbackVibrate", false));

		// Only the item in the middle of the round screen reacts to a tap: the list opens on the second one.
		for (int i = 0; i < main.settingsList.getChildCount(); i++) {
			main.settingsList.getChildAt(i).findViewById(R.id.txtSettingName).performClick();
		}

		assertTrue(!prefs.getBoolean("RuleLaunchedFeedbackVibrate", true));
		assertTrue(prefs.getBoolean("RuleLaunchedFeedbackPopup", false));
		assertTrue(prefs.getBoolean("RuleLaunchedFeedbackCard", false));
	}

	@Test
	public void wearVibrateFromThePhoneVibratesItsPattern() {
		Wire.receive(PHONE, "DorneRio/wearable/vibrate", serialize(new long[] { 0, 200, 100, 200 }));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals("[0, 200, 100, 200]", java.util.Arrays.toString(shadowOf(vibrator).getPattern()));
	}

	@Test
	// The service's clock is Robolectric's, which stands still: the card's actions are made within one tick, as on a watch.
	@Config(instrumentedPackages = "com.lorlara.dornerio.wear")
	public void cardActionsAskThePhoneToOpenTheirScreens() throws Exception {
		Wire.receive(PHONE, "DorneRio/wearable/ruleLaunched", serialize("Lights off"));
		shadowOf(Looper.getMainLooper()).idle();
		Notification card = card();
		assertEquals("History", String.valueOf(card.actions[0].title));

		// The user taps the card's History action, then its Open on phone action.
		for (int a = 0; a < 2; a++) {
			Intent tapped = shadowOf(card.actions[a].actionIntent).getSavedIntent();
			ActivityController<LaunchOnPhoneActivity> launch = Robolectric.buildActivity(LaunchOnPhoneActivity.class, tapped).setup();
			for (int i = 0; i < 80 && !launch.get().isFinishing(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue("the screen stays after the phone was asked", launch.get().isFinishing());
		}
		java.util.List<Object> asked = new java.util.ArrayList<>();
		for (MessageEvent m : Wire.sentTo(PHONE)) {
			if ("DorneRio/handheld/startActivity".equals(m.getPath())) asked.add(DorneRioWearListenerService.deserializeMessage(m.getData()));
		}
		assertEquals(java.util.Arrays.asList("history", "main"), asked);
	}

	@Test
	public void gestureRecordedInFiveSamplesIsStoredAndLaterRecognised() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// The watch process's recognition service, which the app's bindService calls reach.
		GestureRecognitionService recogniser = Robolectric.buildService(GestureRecognitionService.class).create().get();
		IBinder binder = recogniser.onBind(new Intent().putExtra("extra_use_batching", false));
		bindable(GestureRecognitionService.class, binder);

		// The phone's gesture editor asks the watch to record "wave".
		Wire.receive(PHONE, "DorneRio/wearable/gestures/record", serialize("wave"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent record = shadowOf(app).getNextStartedActivity();
		assertEquals(GestureRecordActivity.class.getName(), record.getComponent().getClassName());
		ActivityController<GestureRecordActivity> screen = Robolectric.buildActivity(GestureRecordActivity.class, record).setup();
		GestureRecordActivity activity = screen.get();
		assertEquals("wave", activity.gestureNameText.getText().toString());

		activity.findViewById(R.id.btnStartRecord).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 1; i <= 4; i++) {
			shake(sensors, accelerometer);
			assertEquals(i + "/5", activity.progressText.getText().toString());
		}
		shake(sensors, accelerometer);
		assertTrue(activity.isFinishing());
		assertEquals(5, storedSamples("wave"));
		screen.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		DataItem list = Wearable.getDataClient(app).getDataItem(Uri.parse("wear://watch-1/DorneRio/wearable/gestures/recorded")).getResult();
		assertEquals("[wave]", String.valueOf(DataMapItem.fromDataItem(list).getDataMap().getStringArrayList("gestures_array")));
		assertNotNull(awaitSent("DorneRio/wearable/gestures/record_ended"));

		// A Wear-gesture rule on the phone starts listening (any screen state).
		Wire.receive(PHONE, "DorneRio/wearable/gestures/listen/start", serialize(Boolean.FALSE));
		shadowOf(Looper.getMainLooper()).idle();
		Intent listen = nextStarted(WearGestureListenerService.class);
		Robolectric.buildService(WearGestureListenerService.class, listen).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		shake(sensors, accelerometer);
		MessageEvent recognized = awaitSent("DorneRio/wearable/gestures/recognized");
		assertNotNull("the recognised gesture was not sent to the phone", recognized);
		String[] parts = ((String) DorneRioWearListenerService.deserializeMessage(recognized.getData())).split("@@@");
		assertEquals("wave", parts[0]);
		// the phone's trigger at its middle confidence needs a distance under 9
		assertTrue("distance " + parts[1], Double.parseDouble(parts[1]) < 9.0);
	}

	@Test
	public void gestureDeletedOnThePhoneIsRemovedFromTheWatch() {
		GestureRecognitionService recogniser = Robolectric.buildService(GestureRecognitionService.class).create().get();
		bindable(GestureRecognitionService.class, recogniser.onBind(new Intent()));
		WearGestureListenerService listener = Robolectric.buildService(WearGestureListenerService.class).create().get();
		bindable(WearGestureListenerService.class, listener.onBind(new Intent()));
		SQLiteDatabase db = new GestureDatabaseHelper(app).getWritableDatabase();
		for (String sample : new String[] { "wave_1", "wave_2", "knock_1" }) {
			ContentValues row = new ContentValues();
			row.put("gesture_name", sample.substring(0, sample.indexOf('_')));
			row.put("recorded_gesture_name", sample);
			db.insert("t_gestures", null, row);
		}
		db.close();

		// The phone's gesture editor: Delete "wave", confirmed.
		Wire.receive(PHONE, "DorneRio/wearable/gestures/delete", serialize("wave"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, storedSamples("wave"));
		assertEquals(1, storedSamples("knock"));
		DataItem list = Wearable.getDataClient(app).getDataItem(Uri.parse("wear://watch-1/DorneRio/wearable/gestures/recorded")).getResult();
		assertEquals("[knock]", String.valueOf(DataMapItem.fromDataItem(list).getDataMap().getStringArrayList("gestures_array")));
	}

	@Test
	public void batteryLevelIsPublishedForThePhone() {
		// A Wear battery rule on the phone starts the monitor.
		Wire.receive(PHONE, "DorneRio/Trigger/BatteryLevel/StartMonitor", null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent monitor = nextStarted(BatteryStateMonitorService.class);
		Robolectric.buildService(BatteryStateMonitorService.class, monitor).create().startCommand(0, 1);

		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(Looper.getMainLooper()).idle();

		DataItem item = Wearable.getDataClient(app).getDataItem(Uri.parse("wear://watch-1/DorneRio/Trigger/BatteryLevel")).getResult();
		assertNotNull("no battery level for the phone", item);
		assertEquals(15, DataMapItem.fromDataItem(item).getDataMap().getInt("battery_level"));
	}

	/** What bindService to this app's service gets (Robolectric binds nothing by itself). */
	private void bindable(Class<?> service, IBinder binder) {
		ComponentName name = new ComponentName(app, service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
	}

	private Intent nextStarted(Class<?> service) {
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			if (service.getName().equals(i.getComponent().getClassName())) return i;
		}
		throw new AssertionError(service.getSimpleName() + " was not started");
	}

	private Notification card() {
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if ("Rule Launched Notification".equals(n.getChannelId())) return n;
		}
		return null;
	}

	private int storedSamples(String gesture) {
		SQLiteDatabase db = new GestureDatabaseHelper(app).getReadableDatabase();
		Cursor c = db.query("t_gestures", null, "gesture_name=?", new String[] { gesture }, null, null, null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	private final Random random = new Random(7);

	/** One wrist shake along x: still, two sine cycles at 50 Hz, still (as GESTURE's recogniser test). */
	private void shake(SensorManager sensors, Sensor accelerometer) {
		for (int i = 0; i < 100; i++) {
			float a = i < 20 || i >= 70 ? 0 : (float) (8 * Math.sin(2 * Math.PI * (i - 20) / 25));
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { a + noise(), noise(), SensorManager.GRAVITY_EARTH + noise() })
					.setTimestamp(System.nanoTime()).build());
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private float noise() {
		return (float) (random.nextGaussian() * 0.3);
	}

	private static MessageEvent awaitSent(String path) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (MessageEvent m : Wire.sentTo(PHONE)) {
				if (path.equals(m.getPath())) return m;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static byte[] serialize(Object payload) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(payload);
			out.close();
			return bytes.toByteArray();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
