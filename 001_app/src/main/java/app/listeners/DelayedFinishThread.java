/*
 * Background thread that waits half a second and then calls finish on the activity it was given.
 */
package app.listeners;

import android.app.Activity;

public final class DelayedFinishThread extends Thread {
    public final Activity activity;


    public DelayedFinishThread(Activity activity) {
        super();
        this.activity = activity;
    }

    // Finishes the activity after a short delay
    @Override
    public final void run() {
        try {
            // An interrupt cuts the wait short; the catch swallows it and finish still runs.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        this.activity.finish();
    }
}
