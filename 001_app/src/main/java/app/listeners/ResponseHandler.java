package app.listeners;

import app.data.Trigger;
import app.data.TriggerListener;

/**
 * A listener that takes trigger launches and drops them. CompositeAndTrigger gives it (kind 10) to
 * the custom triggers it contains, so their launches do not reach the composite.
 */
public final class ResponseHandler implements TriggerListener {
    public final int kind;

    public ResponseHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void onTriggerLaunched(Trigger trigger) {
    }
}
