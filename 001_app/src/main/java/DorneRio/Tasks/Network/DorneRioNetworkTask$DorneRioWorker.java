/*
 * Runs one network task in the background under WorkManager. The constructor reads the task tag
 * from the worker's input data. doWork then asks NetworkTask.createTask to build the matching task
 * from the application context and that tag, and runs it. A return of 1 from executeTask becomes
 * success. Any other return, any exception, or a null task becomes failure, and doWork never
 * returns a retry result.
 */
package DorneRio.Tasks.Network;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.core.AppLog;
import app.network.NetworkTask;

import app.network.NetworkTask;

public class DorneRioNetworkTask$DorneRioWorker extends Worker {

    public final String taskTag;

    public DorneRioNetworkTask$DorneRioWorker(@NonNull final Context aContext,
                                                  @NonNull final WorkerParameters aWorkerParameters) {
        super(aContext, aWorkerParameters);
        // Is null when the input data has no "taskTag" entry, and that null is then passed on to
        // createTask.
        this.taskTag = aWorkerParameters.getInputData().getString("taskTag");
        AppLog.debug("DorneRioNetworkTask.DorneRioWorker: Creating worker for tag [" + taskTag + "]");
    }

    @NonNull
    @Override
    public final ListenableWorker.Result doWork() {
        AppLog.debug("DorneRioNetworkTask.DorneRioWorker.doWork: Execute task [" + taskTag + "]");
        final NetworkTask task = NetworkTask.createTask(getApplicationContext(), taskTag);
        if (null != task) {
            try {
                // 1 means the task completed successfully
                if (1 == task.executeTask()) {
                    AppLog.debug("DorneRioNetworkTask.DorneRioWorker.doWork: task SUCCESS [" + taskTag + "]");
                    return ListenableWorker.Result.success();
                } else {
                    AppLog.error("DorneRioNetworkTask.DorneRioWorker.doWork: task FAILURE [" + taskTag + "]");
                    return ListenableWorker.Result.failure();
                }
            } catch (final Exception e) {
                AppLog.error("DorneRioNetworkTask.DorneRioWorker.doWork: task FAILURE [" + taskTag + "]", e);
                return ListenableWorker.Result.failure();
            }
        }
        // Reached only when createTask returned null for this tag.
        AppLog.error("DorneRioNetworkTask.DorneRioWorker.doWork: Trying to execute unknown task [" + taskTag + "]");
        return ListenableWorker.Result.failure();
    }
}
