/*
 * Closes a LaunchOnPhoneActivity no sooner than 2500 ms after it resumed, blocking the thread it
 * runs on while it waits.
 */
package com.lorlara.dornerio.wear;

class FinishActivityTask implements Runnable {
    final LaunchOnPhoneActivity activity;

    FinishActivityTask(LaunchOnPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LaunchOnPhoneActivity launched = activity;
        // Make sure that the activity is shown for at least 2500 ms
        while (launched.resumeTime == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        }

        // Example: resumed 800 ms ago gives diff 800, so it sleeps 1700 ms more; a diff of 2500 or
        // more finishes at once.
        long diff = System.currentTimeMillis() - launched.resumeTime;
        if (diff < 2500L) {
            try {
                Thread.sleep(2500L - diff);
            } catch (InterruptedException ignored) {
            }
        }

        launched.finish();
    }
}
