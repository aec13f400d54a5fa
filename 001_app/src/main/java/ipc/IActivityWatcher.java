package ipc;

import android.os.IInterface;

/**
 * The activity watcher binder interface an activity manager may accept through a
 * registerActivityWatcher method; ApplicationStatusTrigger looks that method up by reflection.
 */
public interface IActivityWatcher extends IInterface {
    void activityResuming(int taskId);

    void closingSystemDialogs(String reason);
}
