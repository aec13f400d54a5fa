/*
 * Executes one deferred operation on a single target, chosen by an integer code. run() casts the
 * target to the type its case expects. Most cases forward to a static helper, while a few do
 * inline work, such as submitting a follow-up task to a holder's executor or flushing a pending
 * crash entry to its sender. Codes without a case go to ActivityCompat.
 */
package util.dispatch;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.ComponentDialog;
import androidx.activity.FullyDrawnReporter;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewKt;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.room.InvalidationTracker;
import androidx.work.CoroutineWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.listeners.ResultTask;

import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;

import app.work.WorkerState;

import app.holder.ExecutorHolder;

import app.executor.TaskExecutor;

import app.core.BackgroundTask;

import app.queuefile.CrashEntry;
import app.queuefile.ReportHolder;
import app.queuefile.ReportSender;

import app.report.ReportWriter;

import app.callback.Annotatable;

/** Runs one of several deferred calls on a single target, selected by the action code. */
public final class UnaryDispatchRunnable implements Runnable {
    /**
     * Codes 0 to 12 have their own cases; any other value runs the default branch.
     */
    public final int action;
    public final Object target;

    /**
     * Target comes before the action code here, the reverse of BinaryDispatchRunnable's
     * constructor.
     */
    public UnaryDispatchRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        int i = this.action;
        Object obj = this.target;
        switch (i) {
            case 0:
                ConstraintTrackingWorker.b((ConstraintTrackingWorker) obj);
                return;
            case 1:
                ConstraintTrackingWorker.a((WorkerState) obj);
                return;
            case 2:
                ViewKt.a((Annotatable) obj);
                return;
            case 3:
                ComponentActivity.d((ComponentActivity) obj);
                return;
            case 4:
                ComponentDialog.a((ComponentDialog) obj);
                return;
            case 5:
                FullyDrawnReporter.a((FullyDrawnReporter) obj);
                return;
            case 6:
                ((InvalidationTracker) obj).onAutoCloseCallback$room_runtime_release();
                return;
            case 7:
                ExecutorHolder executorHolder = (ExecutorHolder) obj;
                executorHolder.getClass();
                // Wraps the holder in a new ResultTask and submits it to the holder's own
                // executor, so the follow-up is handed to that executor instead of being run here.
                ResultTask resultTask = new ResultTask(executorHolder, 9);
                TaskExecutor taskExecutor = (TaskExecutor) executorHolder.executor;
                taskExecutor.execute(resultTask);
                return;
            case 8:
                ((BackgroundTask) obj).onPreExecute();
                return;
            case 9:
                Carousel.a((Carousel) obj);
                return;
            case 10:
                CoroutineWorker.a((CoroutineWorker) obj);
                return;
            case 11:
                ReportHolder reportHolder = (ReportHolder) obj;
                reportHolder.pendingTask.set(null);
                Map map = null;
                synchronized (reportHolder) {
                    // The mark flags unsaved entries. Under the holder's lock the entries are read
                    // and the mark is cleared while the same entry stays referenced, so each
                    // marked change is taken by one flush only.
                    if (reportHolder.pendingEntry.isMarked()) {
                        map = ((CrashEntry) reportHolder.pendingEntry.getReference()).getEntries();
                        AtomicMarkableReference atomicMarkableReference = reportHolder.pendingEntry;
                        atomicMarkableReference.set((CrashEntry) atomicMarkableReference.getReference(), false);
                    }
                }
                // The save happens outside the lock; when nothing was marked, map stays null and
                // nothing is written.
                if (map != null) {
                    ReportWriter reportWriter = reportHolder.writer;
                    ((ReportSender) reportWriter.sender).saveMap(map, (String) reportWriter.sessionId, reportHolder.persistOption);
                    return;
                }
                return;
            case 12:
                ProcessLifecycleOwner.a((ProcessLifecycleOwner) obj);
                return;
            // Any code other than 0 to 12, negative ones included, treats the target as an
            // Activity.
            default:
                ActivityCompat.a((Activity) obj);
                return;
        }
    }
}
