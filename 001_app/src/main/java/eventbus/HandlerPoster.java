/*
 * Delivers posted events on a Looper's thread. enqueue queues a PendingPost and sends a message
 * only when no delivery run is active. handleMessage then drains the queue through the bus's
 * invokeSubscriber. The handlerActive flag, checked and set under this object's lock on the
 * enqueue side, ties the two together.
 */
package eventbus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import org.greenrobot.eventbus.EventBusException;

import v5.PendingPostQueue;

public final class HandlerPoster extends Handler {
    public final PendingPostQueue queue = new PendingPostQueue();
    public final int maxMillisInsideHandler = 10;
    public final EventBus eventBus;
    public boolean handlerActive;

    public HandlerPoster(EventBus eventBus, Looper looper) {
        super(looper);
        this.eventBus = eventBus;
    }

    public final void enqueue(Subscription subscription, Object event) {
        PendingPost pendingPost = PendingPost.obtain(subscription, event);
        synchronized (this) {
            queue.enqueue(pendingPost);
            if (!handlerActive) {
                handlerActive = true;
                if (!sendMessage(obtainMessage())) {
                    throw new EventBusException("Could not send handler message");
                }
            }
        }
    }

    // Delivers queued posts until the queue is empty or the time slice is used up,
    // in which case the handler reschedules itself.
    @Override
    public final void handleMessage(Message msg) {
        boolean rescheduled = false;
        boolean idle = false;
        try {
            long started = SystemClock.uptimeMillis();
            while (true) {
                PendingPost pendingPost = queue.poll();
                if (pendingPost == null) {
                    // Polling again under the lock closes a race: enqueue tests handlerActive
                    // under the same lock, so a post added after the first poll is either found
                    // here or makes enqueue send a new message.
                    synchronized (this) {
                        pendingPost = queue.poll();
                        if (pendingPost == null) {
                            handlerActive = false;
                            idle = true;
                            break;
                        }
                    }
                }
                eventBus.invokeSubscriber(pendingPost);
                long timeInMethod = SystemClock.uptimeMillis() - started;
                // Example: if the run started at 1000 ms and a post finishes at 1011 ms, 11 >= 10,
                // so a fresh message is sent and the looper gets control back.
                if (timeInMethod >= maxMillisInsideHandler) {
                    if (!sendMessage(obtainMessage())) {
                        throw new EventBusException("Could not send handler message");
                    }
                    rescheduled = true;
                    return;
                }
            }
        } finally {
            // If a subscriber threw, rescheduled is still false, so the flag clears and the next
            // enqueue sends a new message.
            if (!idle) {
                handlerActive = rescheduled;
            }
        }
    }
}
