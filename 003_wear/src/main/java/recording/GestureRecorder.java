package recording;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts motions out of the accelerometer stream. While started it listens to the accelerometer; a
 * motion begins with the first sample whose acceleration differs from gravity by more than
 * threshold (m/s^2) and ends after QUIET_SAMPLES samples in a row below it (or at MAX_SAMPLES).
 * Motions shorter than MIN_SAMPLES are bumps and dropped; the others go to the listener.
 */
public class GestureRecorder implements SensorEventListener {

	/** About 0.3 s at the game rate (50 Hz): a short pause inside a motion does not end it. */
	static final int QUIET_SAMPLES = 15;
	static final int MIN_SAMPLES = 10;
	static final int MAX_SAMPLES = 500;
	/** With batching the sensor may hold samples up to a second before delivering them. */
	static final int MAX_REPORT_LATENCY_US = 1000000;

	public GestureRecorderListener listener;
	/** True while a motion is being recorded into buffer. */
	public boolean active;
	public float threshold;
	public ArrayList<float[]> buffer;
	public Context context;

	private SensorManager sensorManager;
	private int quietSamples;

	/** Starts listening to the accelerometer; batching lets the sensor deliver samples late, in groups. */
	public final void start (boolean batching) {
		if (this.sensorManager != null) {
			return;
		}

		SensorManager manager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		if (accelerometer == null) {
			Log.w("GestureRecorder", "No accelerometer: no gestures are recorded");
			return;
		}

		this.sensorManager = manager;
		manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME,
				batching ? MAX_REPORT_LATENCY_US : 0);
	}

	/** Stops listening; a motion being recorded is dropped. */
	public final void stop () {
		if (this.sensorManager != null) {
			this.sensorManager.unregisterListener(this);
			this.sensorManager = null;
		}

		this.active = false;
		this.buffer = null;
		this.quietSamples = 0;
	}

	@Override
	public final void onSensorChanged (SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		boolean moving = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH) > this.threshold;

		if (!this.active) {
			if (!moving) {
				return;
			}

			this.active = true;
			this.buffer = new ArrayList<float[]>();
			this.quietSamples = 0;
		}

		this.buffer.add(new float[] { x, y, z });
		this.quietSamples = moving ? 0 : this.quietSamples + 1;

		if (this.quietSamples >= QUIET_SAMPLES || this.buffer.size() >= MAX_SAMPLES) {
			// the still samples at the end are not part of the motion
			List<float[]> values = new ArrayList<float[]>(this.buffer.subList(0, this.buffer.size() - this.quietSamples));

			this.active = false;
			this.buffer = null;
			this.quietSamples = 0;

			GestureRecorderListener l = this.listener;

			if (values.size() >= MIN_SAMPLES && l != null) {
				l.onGestureRecorded(values);
			}
		}
	}

	@Override
	public final void onAccuracyChanged (Sensor sensor, int accuracy) {
	}
}
