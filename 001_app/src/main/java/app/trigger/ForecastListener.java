package app.trigger;

/**
 * Waits for one Nooly forecast request of a WeatherTrigger2; exactly one of the two methods is
 * called, on the request's worker thread.
 */
public interface ForecastListener {
    void onSuccess(NoolyResponse response);

    void onFailure(String reason);
}
