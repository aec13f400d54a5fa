package app.trigger;

import app.data.FlagHolder;

/**
 * Answers WeatherTrigger2.isSupported: sets the flag when the forecast has a matching window now,
 * then wakes the waiting thread. A failed request leaves the flag unchanged.
 */
public final class ForecastWaiter implements ForecastListener {
    public final WeatherTrigger2 trigger;
    public final FlagHolder result;
    public final Object waitObject;

    public ForecastWaiter(WeatherTrigger2 trigger, FlagHolder result, Object waitObject) {
        this.trigger = trigger;
        this.result = result;
        this.waitObject = waitObject;
    }

    @Override
    public void onSuccess(NoolyResponse response) {
        result.enabled = trigger.findMatchingWindow(response) != null;
        release();
    }

    @Override
    public void onFailure(String reason) {
        release();
    }

    private void release() {
        synchronized (waitObject) {
            waitObject.notifyAll();
        }
    }
}
