package recording;

import java.util.List;

/** Hears each motion the GestureRecorder cut from the accelerometer stream. */
public interface GestureRecorderListener {
	/** values: one {x, y, z} accelerometer sample (m/s^2) per entry, a fresh list the listener may keep. */
	void onGestureRecorded (List<float[]> values);
}
