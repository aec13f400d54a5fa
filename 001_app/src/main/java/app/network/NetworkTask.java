package app.network;

import DorneRio.Tasks.Network.DorneRioNetworkTask$DorneRioWorker;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import app.core.AppLog;
import app.core.BackgroundTask;

public abstract class NetworkTask extends BackgroundTask
{
	public NetworkTask(Context i_context)
	{
		super(i_context);
	}

	/** Runs the job; 1 when it succeeded, else 0. */
	public abstract int executeTask();

	@Override
	public final Object compute(Object... args)
	{
		return executeTask();
	}

	@Override
	public final int getPriority()
	{
		return 0;
	}

	@Override
	public final void handleResult(Object result)
	{
	}

	@Override
	public final void onPreExecute()
	{
	}
	
	
	/**
	 * Always cancels the "ExecuteCachedWebRequests" tag, whatever task calls it; failures are
	 * logged and never thrown.
	 */
	public static void cancelTask(Context i_context)
	{
		AppLog.debug("Canceling task (tag=ExecuteCachedWebRequests)");
		try
		{
			WorkManager.getInstance(i_context).cancelAllWorkByTag("ExecuteCachedWebRequests");
		}
		catch (Exception exc)
		{
			AppLog.error("DorneRioNetworkTask.cancelTask:failed canceling task [ExecuteCachedWebRequests]", exc);
		}
	}
	
	
	/**
	 * Creates the task matching the given tag, or null if the tag is unknown
	 */
	public static NetworkTask createTask(Context i_context, String i_taskTag)
	{
		// Tags map to MultiNetworkTask types 2, 1 and 0; type 2 runs through that class's default
		// branch.
		if ("GetServerMessages".equals(i_taskTag))
		{
			return new MultiNetworkTask(i_context, 2);
		}
		if ("GetRuleRecommendation".equals(i_taskTag))
		{
			return new MultiNetworkTask(i_context, 1);
		}
		if ("ExecuteCachedWebRequests".equals(i_taskTag))
		{
			return new MultiNetworkTask(i_context, 0);
		}
		return null;
	}
	
	
	/**
	 * 
	 * @param i_taskTag The Tag used to identify this scheduled task
	 * @param i_requiredNetworkUnmetered Does this task require an Unmetered Network Connection?
	 * @param i_flexPeriod The flex period (in seconds)
	 * @param i_periodicityInSeconds Set the task period execution interval (reschedule in seconds)
	 * @param i_executeAsap Execute as soon as possible (Only if network conditions are met)
	 */
	public static void schedulePeriodicTask( Context i_context,
			String i_taskTag,
			boolean i_requiredNetworkUnmetered,
			long i_flexPeriod,
			long i_periodicityInSeconds,
			boolean i_executeAsap )
	{
		AppLog.debug( "DorneRioNetworkTask.schedulePeriodicTask [" + i_taskTag + ", true, " + i_requiredNetworkUnmetered + ", true, " + i_flexPeriod + ", " + i_periodicityInSeconds + ", " + i_executeAsap + "]" );
		
		Constraints.Builder constraintBuilder = new Constraints.Builder();
		
		if (i_requiredNetworkUnmetered)
		{
			constraintBuilder.setRequiredNetworkType(NetworkType.UNMETERED);
		}
		else
		{
			constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
		}
		
		// The tag travels in the input data under "taskTag", shared by the periodic and the
		// one-time request.
		Data taskData = new Data.Builder()
				.putString("taskTag", i_taskTag)
				.build();
		
		Constraints constraints = constraintBuilder.build();
		
        // WorkManager enforces a minimum interval and flex period, so smaller values are raised to
        // those minimums.
        final PeriodicWorkRequest.Builder workRequestBuilder = new PeriodicWorkRequest.Builder(
                DorneRioNetworkTask$DorneRioWorker.class,
                i_periodicityInSeconds, TimeUnit.SECONDS,
                i_flexPeriod, TimeUnit.SECONDS);
        
        workRequestBuilder
        		.addTag(i_taskTag)
        		.setInputData(taskData)
        		.setConstraints(constraints);
        
        final PeriodicWorkRequest workRequest = workRequestBuilder.build();
		
        final WorkManager workManager = WorkManager.getInstance(i_context.getApplicationContext());
        // Cancelling by tag before enqueueing makes rescheduling replace the earlier periodic
        // request instead of adding a second one.
        workManager.cancelAllWorkByTag(i_taskTag);
        workManager.enqueue(workRequest);

		// The one-time request has the same constraints and data but no tag, so cancelAllWorkByTag
		// never removes it.
		if (i_executeAsap)
		{
			final OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(DorneRioNetworkTask$DorneRioWorker.class)
					.setConstraints(constraints)
					.setInputData(taskData)
					.build();

			workManager.enqueue(oneTimeWorkRequest);
		}
	}
}
