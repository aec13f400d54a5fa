package common;

/** A component whose work depends on whether the watch screen is on. */
public interface ScreenStateListener {
	boolean isScreenOn();
}
