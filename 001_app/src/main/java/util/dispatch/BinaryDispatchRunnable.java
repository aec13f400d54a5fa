/*
 * Executes one deferred operation chosen by an integer code, using a target object and a single
 * argument whose types depend on that code. run() reads the code once, casts target and argument
 * to the types that case expects, and either calls a static helper or does the work inline, such
 * as delivering a provided value, running a callable into a future, applying thread settings,
 * persisting crash data or forcing a transport upload. The runnable itself holds no mutable state;
 * shared state lives in the targets, which several cases lock before changing. Codes without a
 * case fall through to the strict-mode dispatch.
 */
package util.dispatch;

import android.app.job.JobParameters;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;

import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool;
import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.room.MultiInstanceInvalidationClient;
import androidx.room.MultiInstanceInvalidationClient$callback$1;
import androidx.room.TransactionExecutor;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.background.greedy.TimeLimiter;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.utils.WorkForegroundRunnable;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.tasks2.ConstraintsHelper;

import app.trace.ProcessSource;
import app.trace.ProcessState;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.util.Timer;
import com.google.firebase.perf.v1.ApplicationProcessState;

import app.transport.TransportEvent;
import app.transport.TransportImpl;
import app.transport.TransportRegistry;

import app.component.ResultHolder;
import app.component.ProviderHolder;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import app.threads.ThreadConfig;
import app.threads.ResultFuture;

import app.dispatch.GenericHandler;

import app.core.BackgroundTask;

import app.crash.SessionData;
import app.crash.CrashHandler;

import app.logging.LogTags;

import app.queuefile.ReportSender;

import app.prefs.PrefsHolder;

import app.provider.ResultListener;
import app.provider.ResultValue;

import app.report.ReportWriter;

import app.sender.ForcedSender;

import app.strict.StrictDispatcher;
import app.strict.ViolationPair;

/** Runs one of several deferred calls on a target and an argument, selected by the action code. */
public final class BinaryDispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(): codes 0 to 26 have their own cases, and any other value,
     * negative ones included, takes the default branch.
     */
    public final int action;
    /**
     * Cast in run() to the receiver type of the chosen case; an object of another type fails with
     * ClassCastException when the runnable runs, not when it is built.
     */
    public final Object target;
    /**
     * Second operand, cast per case like target; depending on the code it is a value, a context, a
     * latch, a runnable or another object.
     */
    public final Object argument;

    /**
     * Takes the action code first, then target, then argument; UnaryDispatchRunnable takes its
     * target before its code, so the order differs between the two.
     */
    public BinaryDispatchRunnable(int i, Object obj, Object obj2) {
        this.action = i;
        this.target = obj;
        this.argument = obj2;
    }

    /**
     * Adds one value to the holder under its monitor: while values is still null the value object
     * itself is queued in pending, otherwise its resolved get() result is appended, so code
     * locking the same holder sees a consistent list.
     */
    private final void deliverResult() {
        ResultHolder resultHolder = (ResultHolder) this.target;
        ResultValue resultValue = (ResultValue) this.argument;
        synchronized (resultHolder) {
            if (resultHolder.values == null) {
                resultHolder.pending.add(resultValue);
            } else {
                resultHolder.values.add(resultValue.get());
            }
        }
    }

    @Override
    public final void run() {
        int i = this.action;
        Object obj = this.argument;
        Object obj2 = this.target;
        switch (i) {
            // Like many later cases, this one only casts both operands and delegates to a static
            // helper on the named class; the cast types are the contract for anyone building these
            // runnables.
            case 0:
                ConstraintTrackingWorker.c((ConstraintTrackingWorker) obj2, (ConstraintsHelper) obj);
                return;
            case 1:
                LocationManagerCompat.a((Consumer) obj2, (Location) obj);
                return;
            case 2:
                ProfileInstallerInitializer.a((ProfileInstallerInitializer) obj2, (Context) obj);
                return;
            case 3:
                MultiInstanceInvalidationClient$callback$1.d((MultiInstanceInvalidationClient) obj2, (String[]) obj);
                return;
            case 4:
                TransactionExecutor.a((Runnable) obj2, (TransactionExecutor) obj);
                return;
            case 5:
                ProviderHolder providerHolder = (ProviderHolder) obj2;
                ResultValue resultValue = (ResultValue) obj;
                // The NOT_PROVIDED sentinel marks a holder that has not yet received a value; a
                // second delivery finds a real value and throws instead of overwriting it.
                if (providerHolder.value == ProviderHolder.NOT_PROVIDED) {
                    ResultListener resultListener;
                    // Listener and value are swapped together under the holder's lock, so no other
                    // thread sees the value set while the old listener is still attached.
                    synchronized (providerHolder) {
                        resultListener = providerHolder.listener;
                        providerHolder.listener = null;
                        providerHolder.value = resultValue;
                    }
                    // Called after leaving the synchronized block, so the listener's work does not
                    // run while holding the holder's lock.
                    resultListener.onResult(resultValue);
                    return;
                }
                throw new IllegalStateException("provide() can be called only once.");
            case 6:
                deliverResult();
                return;
            case 7:
                ThreadConfig threadConfig = (ThreadConfig) obj2;
                // Priority and optional StrictMode policy are applied to the current thread before
                // the runnable starts, so it executes under them; a null policy leaves the
                // thread's existing policy in place.
                android.os.Process.setThreadPriority(threadConfig.threadPriority);
                StrictMode.ThreadPolicy threadPolicy = threadConfig.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                ((Runnable) obj).run();
                return;
            case 8:
                Callable callable = (Callable) obj2;
                GenericHandler genericHandler = (GenericHandler) obj;
                try {
                    // An Exception from the callable completes the future exceptionally instead of
                    // escaping run(), so the future is settled on both paths.
                    Object result = callable.call();
                    ((ResultFuture) genericHandler.future).set(result);
                } catch (Exception e) {
                    ((ResultFuture) genericHandler.future).setException(e);
                }
                return;
            case 9:
                int schedulerConstant = JobInfoSchedulerService.a;
                ((JobInfoSchedulerService) obj2).jobFinished((JobParameters) obj, false);
                return;
            case 10:
                ((BackgroundTask) obj2).handleResult(obj);
                return;
            case 11:
                TrustedWebActivityServiceConnectionPool.a((TrustedWebActivityServiceConnectionPool) obj2, (Uri) obj);
                return;
            case 12:
                ((com.google.firebase.crashlytics.internal.common.a_2) obj2).c((String) obj, Boolean.FALSE);
                return;
            case 13:
                // Records a non-fatal throwable for the current session, but does nothing while
                // the controller's session data exists and its inProgress flag is set.
                com.google.firebase.crashlytics.internal.common.a_2 crashController = ((CrashHandler) obj2).controller;
                Thread thread = Thread.currentThread();
                crashController.getClass();
                long currentTimeMillis = System.currentTimeMillis();
                SessionData sessionData = crashController.n;
                if (sessionData == null || !sessionData.inProgress.get()) {
                    // Milliseconds become whole seconds by integer division; for example 12,345 ms
                    // gives 12.
                    long j = currentTimeMillis / 1000;
                    String sessionId = crashController.e();
                    // Without a session id there is nowhere to file the event, so a warning is
                    // logged and nothing is written.
                    if (sessionId == null) {
                        Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", (Throwable) null);
                        return;
                    }
                    ReportWriter reportWriter = crashController.m;
                    reportWriter.getClass();
                    String concat = "Persisting non-fatal event for session ".concat(sessionId);
                    // Level 2 is Log.VERBOSE, so the message is built but only logged when verbose
                    // logging is enabled for the tag.
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", concat, (Throwable) null);
                    }
                    reportWriter.writeEvent((Throwable) obj, thread, sessionId, "error", j, false);
                    return;
                }
                return;
            case 14:
                FragmentStrictMode.a((FragmentStrictMode.Policy) obj2, (Violation) obj);
                return;
            case 15:
                FragmentStrictMode.b((String) obj2, (Violation) obj);
                return;
            case 16:
                ReportWriter reportWriter2 = (ReportWriter) obj2;
                ((ReportSender) reportWriter2.sender).saveList((String) reportWriter2.sessionId, (List) obj);
                return;
            case 17:
                PrefsHolder prefsHolder = (PrefsHolder) obj2;
                Context context = (Context) obj;
                // Preferences are opened only once: if they are already set, or the context is
                // null, the call does nothing. Mode 0 is Context.MODE_PRIVATE.
                if (prefsHolder.preferences == null && context != null) {
                    prefsHolder.preferences = context.getSharedPreferences("FirebasePerfSharedPrefs", 0);
                    return;
                }
                return;
            case 18:
                ViewTransition.a((ViewTransition) obj2, (View[]) obj);
                return;
            case 19:
                DispatchQueue.a((DispatchQueue) obj2, (Runnable) obj);
                return;
            case 20:
                WorkerWrapper.a((WorkerWrapper) obj2, (ConstraintsHelper) obj);
                return;
            case 21:
                TimeLimiter.a((TimeLimiter) obj2, (StartStopToken) obj);
                return;
            case 22:
                Timer timer = AppStartTrace.D;
                AppStartTrace appStartTrace = (AppStartTrace) obj2;
                appStartTrace.getClass();
                // A new process state is created from the source argument and passed on together
                // with FOREGROUND_BACKGROUND.
                ProcessState processState = (ProcessState) ((ProcessSource) obj).create();
                ApplicationProcessState applicationProcessState = ApplicationProcessState.FOREGROUND_BACKGROUND;
                appStartTrace.b.c(processState, applicationProcessState);
                return;
            case 23:
                ConstraintTracker.a((List) obj2, (ConstraintTracker) obj);
                return;
            case 24:
                ForcedSender forcedSender = (ForcedSender) obj2;
                forcedSender.getClass();
                try {
                    // Retargets the transport's destination at HIGHEST priority and hands the
                    // resulting event straight to the registry's uploader.
                    TransportImpl transport = forcedSender.transport;
                    Priority priority = Priority.HIGHEST;
                    if (transport instanceof TransportImpl) {
                        TransportEvent event = transport.destination.withPriority(priority);
                        TransportRegistry.getInstance().uploader.upload(event, 1);
                    } else {
                        // A transport that is not a TransportImpl, null included, is only logged
                        // at WARN level (5), and nothing is uploaded.
                        String tag = LogTags.tagFor("ForcedSender");
                        if (Log.isLoggable(tag, 5)) {
                            Log.w(tag, "Expected instance of `TransportImpl`, got `" + transport + "`.");
                        }
                    }
                } catch (Exception e) {
                    // Ignored: the latch is released either way.
                }
                ((CountDownLatch) obj).countDown();
                return;
            case 25:
                ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback) obj2, (Typeface) obj);
                return;
            case 26:
                WorkForegroundRunnable.a((WorkForegroundRunnable) obj2, (SettableFuture) obj);
                return;
            default:
                // Every code without an explicit case lands here, so an unknown code is treated as
                // a strict-mode dispatch and its target must be a StrictDispatcher.
                StrictDispatcher strictDispatcher = (StrictDispatcher) obj2;
                strictDispatcher.getClass();
                ViolationPair violationPair = (ViolationPair) obj;
                strictDispatcher.dispatch(violationPair.first, violationPair.second);
                return;
        }
    }
}
