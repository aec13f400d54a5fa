// Stand-in for the legacy GCM Network Manager (not served here): the service base class and its result codes.
// A start intent with the extra "tag" runs that task on a worker thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("tag")) {
            TaskParams params = new TaskParams(intent.getStringExtra("tag"), intent.getExtras());
            new Thread(() -> { onRunTask(params); stopSelf(startId); }).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
