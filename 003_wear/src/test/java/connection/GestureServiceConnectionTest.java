package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Looper;

import com.lorlara.dornerio.wear.GestureDatabaseHelper;
import com.lorlara.dornerio.wear.GestureRecordActivity;
import com.lorlara.dornerio.wear.WearGestureListenerService;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wire;
import com.lorlara.gesturerecognition.gestures.GestureRecognitionService;
import com.lorlara.gesturerecognition.gestures.IGestureRecognitionListener;
import com.lorlara.gesturerecognition.gestures.IGestureRecognitionService;
import com.lorlara.gesturerecognition.gestures.classifier.Distribution;

import gesture.GestureRecognitionClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The watch app's way into the recogniser: GestureRecordActivity binds GestureRecognitionService
 * through GestureServiceConnection and records a gesture as five motions; WearGestureListenerService
 * binds it to classify and tells the phone what it recognised.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureServiceConnectionTest {

	private final Random random = new Random(11);
	private final List<Distribution> recognized = new ArrayList<Distribution>();
	private Application app;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private IBinder recognitionBinder;

	@Before
	public void setUp () {
		app = RuntimeEnvironment.getApplication();
		Wire.reset();
		Wire.attach(app);
		sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(accelerometer);

		// bindService to the recogniser reaches a running GestureRecognitionService
		Intent bindIntent = new Intent(app, GestureRecognitionService.class);
		GestureRecognitionService service = Robolectric.buildService(GestureRecognitionService.class, bindIntent).create().get();
		recognitionBinder = service.onBind(bindIntent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
				new ComponentName(app, GestureRecognitionService.class), recognitionBinder);
	}

	private void sample (float x, float y, float z) {
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer)
				.setValues(new float[] { x + noise(), y + noise(), z + noise() })
				.setTimestamp(System.nanoTime())
				.build());
	}

	private float noise () {
		return (float) (random.nextGaussian() * 0.3);
	}

	/** Two cycles of a wrist shake along x (50 Hz samples), between rests. */
	private void wave (float amplitude, int period) {
		for (int i = 0; i < 20; i++) {
			sample(0, 0, SensorManager.GRAVITY_EARTH);
		}
		for (int i = 0; i < 2 * period; i++) {
			sample((float) (amplitude * Math.sin(2 * Math.PI * i / period)), 0, SensorManager.GRAVITY_EARTH);
		}
		for (int i = 0; i < 30; i++) {
			sample(0, 0, SensorManager.GRAVITY_EARTH);
		}
	}

	private ActivityController<GestureRecordActivity> startRecording (String gestureName) {
		ActivityController<GestureRecordActivity> controller = Robolectric.buildActivity(GestureRecordActivity.class,
				new Intent(app, GestureRecordActivity.class).putExtra("extra_gesture_name", gestureName)).setup();
		controller.get().startRecordButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(controller.get().recognitionClient);
		return controller;
	}

	private Set<String> storedSamples (String gestureName) {
		SQLiteDatabase database = new GestureDatabaseHelper(app).getReadableDatabase();
		Cursor cursor = database.query("t_gestures", new String[] { "recorded_gesture_name" }, "gesture_name=?",
				new String[] { gestureName }, null, null, null);
		Set<String> samples = new HashSet<String>();
		while (cursor.moveToNext()) {
			samples.add(cursor.getString(0));
		}
		cursor.close();
		database.close();
		return samples;
	}

	/** Classifies one wave against the "default" set, as the listening service does. */
	private Distribution classifyWave () throws Exception {
		GestureRecognitionClient client = new GestureRecognitionClient(IGestureRecognitionService.Stub.asInterface(recognitionBinder));
		client.setCallback(new IGestureRecognitionListener.Stub() {
			@Override
			public void onGestureRecognized (Distribution distribution) {
				recognized.add(distribution);
			}

			@Override
			public void onGestureLearned (String label) {
			}
		});
		int before = recognized.size();
		client.startClassification("default", false);
		wave(14f, 42);
		return recognized.size() > before ? recognized.get(recognized.size() - 1) : null;
	}

	@Test
	public void fiveRecordedMotionsAreStoredAsTheGesture () throws Exception {
		ActivityController<GestureRecordActivity> controller = startRecording("Wave");
		GestureRecordActivity activity = controller.get();

		for (int i = 0; i < 4; i++) {
			wave(15f, 40 + 2 * i);
		}
		assertEquals("4/5", activity.progressText.getText().toString());
		wave(15f, 40);

		// the five samples, each under its own name, belong to the gesture; the screen closes
		Set<String> samples = storedSamples("Wave");
		assertEquals(5, samples.size());
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();

		// closing the screen keeps them: the same motion matches one of them
		Distribution distribution = classifyWave();
		assertNotNull(distribution);
		assertTrue(distribution.label, samples.contains(distribution.label));
		assertTrue("distance " + distribution.minDistance, distribution.minDistance < 6.0);
	}

	@Test
	public void cancelledRecordingLeavesNothingStored () throws Exception {
		ActivityController<GestureRecordActivity> controller = startRecording("Wave");
		wave(15f, 40);
		wave(15f, 42);
		assertEquals("2/5", controller.get().progressText.getText().toString());

		controller.get().cancelButton.performClick();
		controller.pause().stop().destroy();

		assertTrue(storedSamples("Wave").isEmpty());
		// the two samples were deleted from the recogniser too: nothing to match
		assertEquals(null, classifyWave());
	}

	@Test
	public void listeningServiceTellsThePhoneTheRecognisedGesture () throws Exception {
		Wire.connectPeer("phone", "Phone", null);
		ActivityController<GestureRecordActivity> recording = startRecording("Wave");
		for (int i = 0; i < 5; i++) {
			wave(15f, 40 + 2 * i);
		}
		recording.pause().stop().destroy();

		// the phone asks the watch to listen whatever the screen state (a new Wear gesture trigger)
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(Boolean.FALSE);
		out.close();
		Wire.receive("phone", "DorneRio/wearable/gestures/listen/start", bytes.toByteArray());
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		// (bindings show up there too: the record screen's to the recogniser)
		while (start != null && !WearGestureListenerService.class.getName().equals(start.getComponent().getClassName())) {
			start = shadowOf(app).getNextStartedService();
		}
		assertNotNull(start);
		ServiceController<WearGestureListenerService> listener = Robolectric.buildService(WearGestureListenerService.class, start)
				.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(listener.get().gestureClient);

		int sent = Wire.sentTo("phone").size();
		wave(14f, 42);
		shadowOf(Looper.getMainLooper()).idle();

		List<MessageEvent> messages = Wire.sentTo("phone");
		assertEquals(sent + 1, messages.size());
		MessageEvent message = messages.get(sent);
		assertEquals("DorneRio/wearable/gestures/recognized", message.getPath());
		String[] parts = ((String) new ObjectInputStream(new ByteArrayInputStream(message.getData())).readObject()).split("@@@");
		assertEquals("Wave", parts[0]);
		// close enough for the phone's strictest confidence level
		assertTrue(parts[1], Double.parseDouble(parts[1]) < 6.0);
		listener.destroy();
	}
}
