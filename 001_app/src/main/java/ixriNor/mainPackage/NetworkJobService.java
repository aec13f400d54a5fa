/*
 * Turns a scheduled job into JobIntentService work. The job's task_tag extra picks the service
 * class, and the tag is copied into the work intent. The work is enqueued under an id taken from
 * the class's hashCode, so all work for one class shares one job id.
 */
package ixriNor.mainPackage;

import DorneRio.Tasks.DorneRioTaskIntentService;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.JobIntentService;

import ixriNor.mainPackage.tasks.services.ExecuteCachedRequestsJobIntentService;
import ixriNor.mainPackage.tasks.services.GetRuleRecommendationJobIntentService;
import ixriNor.mainPackage.tasks.services.GetServerMessagesJobIntentService;

import app.core.AppUtils;
import app.core.AppLog;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkJobService extends JobService {

    @Override
    public final boolean onStartJob(JobParameters job) {
        String taskTag = job.getExtras().getString("task_tag");

        int defaultTaskCode = DorneRioTaskIntentService.DEFAULT_TASK_CODE;

        Class jobServiceIntentClass = null;
        AppLog.verbose("DorneRioTaskIntentService.run: " + taskTag);

        if (taskTag.equals("GetServerMessages")) {
            jobServiceIntentClass = GetServerMessagesJobIntentService.class;
        } else if (taskTag.equals("GetRuleRecommendation")) {
            jobServiceIntentClass = GetRuleRecommendationJobIntentService.class;
        } else if (taskTag.equals("ExecuteCachedWebRequests")) {
            jobServiceIntentClass = ExecuteCachedRequestsJobIntentService.class;
        } else if (DorneRioServiceStartup.isServiceProcess()) {
            jobServiceIntentClass = DorneRioTaskServiceIntentService.class;
        } else {
            jobServiceIntentClass = DorneRioTaskAppIntentService.class;
        }

        Intent jobServiceIntent = new Intent(this, jobServiceIntentClass);
        jobServiceIntent.putExtra("task_tag", taskTag);
        // Used only in the log line; enqueueWork recomputes the same value.
        int jobId = jobServiceIntentClass.hashCode();
        AppUtils.logEventType4("Before enqueueWork by tag [class=" + jobServiceIntentClass.getName() + ", jobId=" + jobId + ", taskTag=" + taskTag + "]");

        JobIntentService.enqueueWork(this, jobServiceIntentClass, jobServiceIntentClass.hashCode(), jobServiceIntent);
        // false tells the scheduler the job is done once the work is enqueued; the false from
        // onStopJob asks for no reschedule.
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        return false;
    }
}
