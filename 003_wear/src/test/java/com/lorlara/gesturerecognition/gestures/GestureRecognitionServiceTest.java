package com.lorlara.gesturerecognition.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorlara.gesturerecognition.gestures.classifier.Distribution;

import gesture.GestureRecognitionClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The watch's gesture recogniser as its clients use it: bind GestureRecognitionService, learn motions
 * under labels from accelerometer samples, then classify new motions against them.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureRecognitionServiceTest {

	private final Random random = new Random(7);
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private final List<String> learned = new ArrayList<String>();
	private final List<Distribution> recognized = new ArrayList<Distribution>();

	/** The client's listener, reached through a real binder transaction as from another process. */
	private IGestureRecognitionListener remoteListener;

	@Before
	public void setUp () {
		Context context = RuntimeEnvironment.getApplication();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(accelerometer);

		final IGestureRecognitionListener.Stub stub = new IGestureRecognitionListener.Stub() {
			@Override
			public void onGestureRecognized (Distribution distribution) {
				recognized.add(distribution);
			}

			@Override
			public void onGestureLearned (String label) {
				learned.add(label);
			}
		};
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact (int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		};
		remoteListener = IGestureRecognitionListener.Stub.asInterface(remote);
	}

	/** As the watch app binds: its client on the binder's interface, with its callback set. */
	private GestureRecognitionClient bind (ServiceController<GestureRecognitionService> controller) throws RemoteException {
		IBinder binder = controller.get().onBind(new Intent().putExtra("extra_use_batching", true));
		GestureRecognitionClient client = new GestureRecognitionClient(IGestureRecognitionService.Stub.asInterface(binder));
		client.setCallback(remoteListener);
		return client;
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

	private void still (int samples) {
		for (int i = 0; i < samples; i++) {
			sample(0, 0, SensorManager.GRAVITY_EARTH);
		}
	}

	/** Shaking the wrist along one axis (0 = x, 2 = z): two cycles of period samples at 50 Hz, then rest. */
	private void shake (int axis, float amplitude, int period) {
		still(20);
		for (int i = 0; i < 2 * period; i++) {
			float a = (float) (amplitude * Math.sin(2 * Math.PI * i / period));
			sample(axis == 0 ? a : 0, axis == 1 ? a : 0, SensorManager.GRAVITY_EARTH + (axis == 2 ? a : 0));
		}
		still(30);
	}

	@Test
	public void learnedMotionIsStoredUnderItsLabelAndTheSameMotionMatchesIt () throws RemoteException {
		ServiceController<GestureRecognitionService> controller = Robolectric.buildService(GestureRecognitionService.class).create();
		GestureRecognitionClient client = bind(controller);

		client.startRecording("default", "wave_1");
		shake(0, 15f, 40);
		client.startRecording("default", "wave_2");
		shake(0, 14f, 44);
		// one sample per startRecording: the next motion is neither stored nor classified
		shake(2, 15f, 40);
		client.startRecording("default", "nod_1");
		shake(2, 15f, 40);
		// a sample cancelled before its motion came is not stored
		client.startRecording("default", "nod_2");
		client.stopRecording();
		shake(2, 15f, 40);
		assertEquals(List.of("wave_1", "wave_2", "nod_1"), learned);
		assertTrue(recognized.isEmpty());

		// the stored samples outlive the service: a new one reads them from its files
		controller.get().onUnbind(new Intent());
		controller.destroy();
		assertFalse(shadowOf(sensorManager).hasListener(controller.get().engine));
		controller = Robolectric.buildService(GestureRecognitionService.class).create();
		client = bind(controller);

		client.startClassification("default", true);
		shake(0, 13f, 36);
		shake(2, 16f, 46);
		assertEquals(2, recognized.size());
		Distribution wave = recognized.get(0);
		assertTrue(wave.label, wave.label.startsWith("wave_"));
		// the phone's strictest confidence level fires under 6
		assertTrue("distance " + wave.minDistance, wave.minDistance < 6.0);
		assertEquals(Set.of("wave_1", "wave_2", "nod_1"), wave.probabilities.keySet());
		assertTrue(wave.minDistance == (Double) wave.probabilities.get(wave.label));
		assertTrue("distance to nod " + wave.probabilities.get("nod_1"), (Double) wave.probabilities.get("nod_1") > 12.0);
		assertEquals("nod_1", recognized.get(1).label);
		assertTrue("distance " + recognized.get(1).minDistance, recognized.get(1).minDistance < 6.0);
		// a bump too short to be a gesture is not classified
		still(20);
		sample(15f, 0, SensorManager.GRAVITY_EARTH);
		still(30);
		assertEquals(2, recognized.size());

		client.stopClassification();
		shake(0, 15f, 40);
		assertEquals(2, recognized.size());
	}

	@Test
	public void differentMotionDoesNotMatchAndDeletedLabelIsGone () throws RemoteException {
		ServiceController<GestureRecognitionService> controller = Robolectric.buildService(GestureRecognitionService.class).create();
		GestureRecognitionClient client = bind(controller);
		client.startRecording("default", "wave_2");
		shake(0, 15f, 40);
		client.stopRecording();

		// classifying once: only the first motion is answered
		client.startClassification("default", false);
		shake(2, 15f, 40);
		shake(0, 15f, 40);
		assertEquals(1, recognized.size());
		assertEquals("wave_2", recognized.get(0).label);
		// the vertical motion is too far from the stored wave for any of the phone's levels (12)
		assertTrue("distance " + recognized.get(0).minDistance, recognized.get(0).minDistance > 12.0);

		client.deleteGesture("default", "wave_2");
		client.startClassification("default", true);
		shake(0, 15f, 40);
		// nothing is stored any more, so nothing is reported
		assertEquals(1, recognized.size());
	}
}
