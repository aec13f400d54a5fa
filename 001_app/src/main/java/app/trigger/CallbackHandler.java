package app.trigger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Bound to the main looper, so onTriggerLaunched always runs on the main thread. Only messages with what
 * == 1 fire it.
 */
public final class CallbackHandler extends Handler {

    public final ApplicationStatusTrigger owner;

    public CallbackHandler(ApplicationStatusTrigger owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (1 == message.what) {
            this.owner.listener.onTriggerLaunched(this.owner);
        }
    }
}
