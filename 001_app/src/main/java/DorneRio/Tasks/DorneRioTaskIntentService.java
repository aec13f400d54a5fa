/*
 * Runs background work on the JobIntentService queue, choosing the work by either a numeric task
 * code or a string tag. enqueueTask sends a code to the service subclass for the current process,
 * onStartCommand moves direct starts onto the queue on newer platforms, and onHandleWork builds
 * the matching BackgroundTask and runs its compute method, logging start, end and result.
 */
package DorneRio.Tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.JobIntentService;

import ixriNor.mainPackage.DorneRioServiceStartup;
import ixriNor.mainPackage.DorneRioTaskAppIntentService;
import ixriNor.mainPackage.DorneRioTaskServiceIntentService;

import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.AppLog;

import app.rules.RulesTask;
import app.rules.ReloadRulesTask;
import app.rules.RuleRecommendationTask;

import app.network.NetworkTask;

public abstract class DorneRioTaskIntentService extends JobIntentService {
    // Constants
    public static final int DEFAULT_TASK_CODE = 0;

    public static void enqueueTask(Context context, int taskCode) {
        AppLog.verbose("DorneRioTaskIntentService.run: " + taskCode);

        // Pick the service class matching the current process
        Class mainService = DorneRioServiceStartup.isServiceProcess() ?
                DorneRioTaskServiceIntentService.class :
                DorneRioTaskAppIntentService.class;

        Intent serviceIntent = new Intent(context, mainService);
        serviceIntent.putExtra("task_code", taskCode);
        // The job id is the class's hash code, so each service class always enqueues under one id.
        int jobId = mainService.hashCode();
        AppUtils.logEventType4("Before enqueueWork by code [class=" + mainService.getName() + ", jobId=" + jobId + ", taskCode=" + taskCode + "]");
        JobIntentService.enqueueWork(context, mainService, jobId, serviceIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From API 26 JobIntentService ignores direct starts (the recommendation notification's
        // buttons start this service): hand the intent to the job queue instead.
        if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enqueueWork(this, getClass(), getClass().hashCode(), intent);
            // The started instance is stopped at once, and START_NOT_STICKY keeps the system from
            // restarting it; the work itself runs later through onHandleWork.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final void onHandleWork(Intent paramIntent) {
        AppLog.verbose("DorneRioTaskIntentService.handleWork: " + paramIntent.toUri(0));
        BackgroundTask task = null;

        // Unpack parameters
        final int taskCode = paramIntent.getIntExtra("task_code", -1);
        String taskTag = paramIntent.getStringExtra("task_tag");
        // Execute matching task
        if (-1 != taskCode) {
            AppUtils.logEventType4("Executing task by code " + taskCode);

            switch (taskCode) {
                // Code 0, like any unlisted code, leaves task null, so it only produces the
                // unknown-task warning below.
                case (0):
                    break;
                case (1):
                    task = new RulesTask(this, 1);
                    break;
                case (2):
                    task = new ReloadRulesTask(this);
                    break;
                case (3):
                    task = new RulesTask(this, 0);
                    break;
                case (4):
                    task = new RuleRecommendationTask(this, paramIntent.getExtras());
                    break;
                default:
                    task = null;
                    break;
            }

        } else {
            // Check for network task
            if ("com.lorlara.dornerio.EXECUTE_NETWORK_TASK".equals(paramIntent.getAction())) {
                taskTag = paramIntent.getData().getFragment();
            }

            task = NetworkTask.createTask(this, taskTag);
            AppUtils.logEventType4("Executing task by tag " + taskTag);
        }

        // Log task launch 
        final String taskDescription = taskCode + ";" + taskTag;
        if (null == task) {
            AppLog.warning("Request to launch unknown task " +
                    "[" + taskDescription + "]");
        } else {
            // Run task
            try {
                AppLog.info("Executing task START [" + taskDescription + "]");
                Object result = task.compute(this);
                AppLog.info("Executing task END [" + taskDescription + ", " + result + "]");
            } catch (Exception ex) {
                AppUtils.logCrashlyticsError("Error executing task", ex);
            }
        }
    }

}

// EOF
