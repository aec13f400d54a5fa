/*
 * Runs a scheduled network task. The tag picks a NetworkTask through createTask, and the result
 * counts as success only when executeTask returns 1.
 */
package ixriNor.mainPackage;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import app.network.NetworkTask;

import app.core.BackgroundTask;
import app.core.AppLog;

public class NetworkTaskService extends GcmTaskService {
    @Override
    public final int onRunTask(TaskParams taskParams) {

        String tag = taskParams.getTag();
        NetworkTask task = NetworkTask.createTask(this, tag);
        // Starts as failure, so an unknown tag, where createTask returns null, reports failure.
        int result = GcmNetworkManager.RESULT_FAILURE;

        if (task != null) {
            AppLog.info("Executing task " + tag);

            // Run the task: 1 is success, anything else is failure.
            if (1 == task.executeTask()) {
                result = GcmNetworkManager.RESULT_SUCCESS;
            } else {
                result = GcmNetworkManager.RESULT_FAILURE;
            }
        } else {
            AppLog.error("Trying to execute unknown task " + tag);
        }
        return result;
    }
}
