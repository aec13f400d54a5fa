package app.listeners;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import DorneRio.EventBusEvents.EventBusEventLoadRulesProgress;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses receive the rule loading progress events on the main thread and on a background
 * thread.
 */
public abstract class RulesProgressSubscriber {

    public abstract void onRulesLoadedMainThread();

    public abstract void onRulesLoadedBackgroundThread();

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEventLoadRulesProgressMainThread(EventBusEventLoadRulesProgress event) {
        // These checks depend on ordinals, so reordering the status enum changes which state
        // triggers each callback.
        switch (event.getProgressType().ordinal()) {
            case 5:
                // Only the progress state with ordinal 5 is handled on the main thread
                onRulesLoadedMainThread();
                // Called after the main-thread callback, with this subscriber as the argument.
                EventBus.getDefault()
                        .unregister(this);
                break;
            default:
                // Do nothing
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventLoadRulesProgressBackgroundThread(EventBusEventLoadRulesProgress event) {
        // Ordinal 4 triggers the background callback. It is a different state from the main-thread
        // one.
        switch (event.getProgressType().ordinal()) {
            case 4:
                // Only the progress state with ordinal 4 is handled on the background thread
                onRulesLoadedBackgroundThread();
                break;
            default:
                // Do nothing
                break;
        }
    }
}
