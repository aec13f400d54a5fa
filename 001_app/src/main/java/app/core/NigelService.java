package app.core;

/**
 * The Nigel agent's names for the sensors NigelServiceManager reports (extra_sensor_name). The
 * legacy DorneRio.Services.NigelService that first held them is not built.
 */
public final class NigelService {

	private NigelService() {
	}

	public enum NigelSensor {
		Bluetooth, Wifi, AirplaneMode, Headphones, GPS, Volume, ScreenBrightness
	}
}
