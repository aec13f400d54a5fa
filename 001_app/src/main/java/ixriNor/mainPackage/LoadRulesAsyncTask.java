/*
 * Loads every rule row from the database in the background, publishes the rules to
 * RulesManagerNew, and reports progress through EventBus. onPreExecute, compute, onRuleLoaded,
 * onProgress and handleResult each post an EventBusEventLoadRulesProgress of their own type, named
 * for the worker or the main-thread side. Listeners therefore see before, per-rule and after
 * events. RulesManagerNew's state acts as the shared guard: startLoadingFromDb lets one task load
 * while any other task waits for it to finish.
 */
package ixriNor.mainPackage;

import DorneRio.BaseClasses.Rule;
import DorneRio.EventBusEvents.EventBusEventLoadRulesProgress;
import DorneRio.Services.LogServices;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import app.core.BackgroundTask;
import app.core.AppLog;
import app.core.TaskRunner;
import app.database.DorneRioDbHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Background task that loads the rules from the database
 */
public final class LoadRulesAsyncTask extends BackgroundTask
{
    @Override
    public final Object compute(Object[] params)
    {
        // Expects exactly one Context; any other count is logged, and no load and no
        // AfterLoadWorkerThread event follow.
        Context[] contexts = (Context[]) params;
        // The thread name ends in Service or App depending on which process runs the task.
        Thread.currentThread().setName("LoadRulesAsyncTask" + (DorneRioServiceStartup.isServiceProcess() ? "Service" : "App"));
        AppLog.debug("LoadRulesAsyncTask.doInBackground() called");

        if (1 != contexts.length)
        {
            AppLog.log(LogServices.LogSeverity.Error, "LoadRulesAsyncTask invoked with invalid context");
        }

        else
        {
            Context context = contexts[0];
            EventBus.getDefault().post(new EventBusEventLoadRulesProgress(EventBusEventLoadRulesProgress.LoadRulesProgressType.BeforeLoadWorkerThread));

            // Check if already loading rules from DB
            if (!startLoadingFromDb())
            {
                // Polls every 100 ms until the other loader moves RulesManagerNew out of
                // LoadingFromDb, then goes on to the after-load event without touching the rules.
                // An interrupt only ends the current sleep.
                while (RulesManagerNew.RulesManagerState.LoadingFromDb == RulesManagerNew.getCurrentState())
                {
                    try
                    {
                        Thread.sleep(100);

                    } catch (InterruptedException e)
                    {
                        // Ignore
                    }
                }
            }

            else
            {
                // The state was set in the same locked step as the check above, before the query
                // starts, so a concurrent task entering compute takes the waiting branch above.

                // Load rules
                ArrayList<Rule> rules = new ArrayList<Rule>();
                try
                {
                    // Reads the whole t_rule table; a null cursor leaves the list empty.
                    Cursor rulesCursor = context.getContentResolver().query(DorneRioDbHelper.tableUri(context, "t_rule"), null, null, null, null);
                    if (rulesCursor != null)
                    {
                        try
                        {
                        // progress counts cursor rows from 1 and advances even when a row yields
                        // no rule. With 3 rows where the second fails to parse, events carry
                        // indexes 1 and 3 of a total of 3.
                        int progress = 1;
                        while (rulesCursor.moveToNext())
                        {
                            Rule rule = Rule.fromCursor(rulesCursor);
                            if (rule != null)
                            {
                                rules.add(rule);
                                onRuleLoaded(rule, progress, rulesCursor.getCount());
                            }
                            ++progress;
                        }
                        }
                        finally
                        {
                            rulesCursor.close();
                        }
                    }
                }
                catch (Exception e)
                {
                    // A failure midway keeps the rules read so far. They are still published and
                    // the state still becomes RulesLoaded, which releases waiting tasks.
                    AppLog.log(LogServices.LogSeverity.Error, "Error loading rules", e);
                }

                RulesManagerNew.rules = rules;
                RulesManagerNew.setState(RulesManagerNew.RulesManagerState.RulesLoaded);
            }
            EventBus.getDefault().post(new EventBusEventLoadRulesProgress(EventBusEventLoadRulesProgress.LoadRulesProgressType.AfterLoadWorkerThread));
        }

        return null;
    }

    public final int getPriority()
    {
        return 0;
    }

    /**
     * Returns true only to the caller that switched the state to LoadingFromDb. That caller must
     * later set another state, because waiting tasks loop until the state changes.
     */
    private static boolean startLoadingFromDb()
    {
        synchronized (LoadRulesAsyncTask.class)
        {
            if (RulesManagerNew.RulesManagerState.LoadingFromDb == RulesManagerNew.getCurrentState())
            {
                return false;
            }
            RulesManagerNew.setState(RulesManagerNew.RulesManagerState.LoadingFromDb);
            return true;
        }
    }

    @Override
    public final void handleResult(Object o)
    {
        AppLog.debug("LoadRulesAsyncTask.onPostExecute() called");
        EventBus.getDefault().post(new EventBusEventLoadRulesProgress(EventBusEventLoadRulesProgress.LoadRulesProgressType.AfterLoadMainThread));
        // Runs after compute, and clears RulesManagerNew.initialized once the after-load event has
        // been posted.
        RulesManagerNew.initialized = false;
    }

    @Override
    public final void onPreExecute()
    {
        AppLog.debug("LoadRulesAsyncTask.onPreExecute() called");
        EventBus.getDefault().post(new EventBusEventLoadRulesProgress(EventBusEventLoadRulesProgress.LoadRulesProgressType.BeforeLoadMainThread));
    }

    @Override
    public final void onProgress(Object[] values)
    {
        EventBusEventLoadRulesProgress[] e = (EventBusEventLoadRulesProgress[]) values;
        // Only the first element is used, and events without a rule are dropped.
        if (e.length > 0 && e[0].getRule() != null)
        {
            AppLog.debug("LoadRulesAsyncTask.onProgressUpdate() called with rule = [" + e[0].getRule().description + "]");
            EventBus.getDefault().post(new EventBusEventLoadRulesProgress(
                    EventBusEventLoadRulesProgress.LoadRulesProgressType.RuleLoadedMainThread,
                    e[0].getRule(),
                    e[0].getRuleIndex(),
                    e[0].getTotalRules()));
        }
    }

    private void onRuleLoaded(Rule rule, int progress, int total)
    {
        AppLog.debug("LoadRulesAsyncTask.onRuleLoaded() called with: " +
              "rule = [" + rule + "], " +
              "progress = [" + progress + "], " +
              "count = [" + total + "]");

        EventBusEventLoadRulesProgress loadEvent = new EventBusEventLoadRulesProgress(
                EventBusEventLoadRulesProgress.LoadRulesProgressType.RuleLoadedWorkerThread,
                rule,
                progress,
                total);
        // The same event object is posted on the calling thread and then handed, as a one-element
        // array, to a TaskRunner on the task's handler; onProgress casts its input to exactly this
        // array type.
        EventBus.getDefault().post(loadEvent);

        // Deliver the progress to the main thread
        EventBusEventLoadRulesProgress[] progressValues = {loadEvent};
        ((Handler) handler).post(new TaskRunner(this, progressValues, 1));
    }
}
