/*
 * One class serves as many unrelated callbacks. Each method picks its behavior from the integer
 * kind fixed at construction and from the object held in target, which it casts to the type it
 * expects. An instance made by the single-int constructor with kind 9 keeps a case-insensitive map
 * of action descriptors: registerBuilder fills it, getBuilder and getBuilders read it under a lock
 * on the instance, and lookup and isAvailable build on getBuilder. The other callbacks hand work
 * elsewhere, depending on target: to a UI-thread runnable, a points fetch, a toast, a gesture
 * listener or a Gmail authentication.
 */
package app.version;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Market.MarketHeaderView;
import DorneRio.Services.LogServices;
import DorneRio.Views.HistoryChartView;
import DorneRio.mainPackage.R;

import app.tasks.BackgroundTask2;

import app.subscription.PollTimerTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;


import ixriNor.mainPackage.RemoteConfigServices;
import ixriNor.mainPackage.UnlockFeaturesActivity;

import actiondata.SendGmailData;


import app.listeners.ResultTask;
import app.listeners.RemoteConfigFetchListener;
import app.remoteconfig.RemoteConfigHolder;
import app.listeners.ActionClickListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;


import app.dispatch.GenericHandler;

import app.market.RuleTask;

import app.automation.ui.TriggeredRulesHistoryFragment;
import app.automation.ui.DispatchHandler;

import app.tasks2.DispatchTask;

import actions.PluginActionBuilder;
import app.data.ActionDescriptor;
import app.trigger3.PluginTriggerBuilder;



import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.inject.Provider;

import app.core.ItemsListener;
import app.core.PointsManager;
import app.core.ActivityLauncher;
import app.core.AppLog;
import app.core.DefaultHandler;
import app.core.RulesMarketServices;
import app.core.AppHelpers;
import app.core.AppUtils2;
import app.core.RecordedGesturesListener;

import app.ui.ResultCallback;
import app.ui.GmailLabelEditor;
import app.ui.CellIdEditorView;

import hint.HintCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class Dispatcher implements ResultCallback, OnCompleteListener, app.core.ResultCallback, Provider, ItemsListener, HintCallback {
    /**
     * Volatile, so a write to this shared slot is visible to other threads without locking.
     */
    public static volatile Dispatcher instance;
    /**
     * Selects the branch in the switch-based callbacks; values such as 3, 4, 12 and 20 pick a
     * case, and any other value takes the default branch.
     */
    public final int kind;
    /**
     * Its runtime type must match whatever the called method casts it to, or a ClassCastException
     * follows; the single-int constructor stores a TreeMap here for kind 9 and a HashSet
     * otherwise.
     */
    public Object target;

    /**
     * Leaves target null, so getBuilder, and through it lookup, return null, while methods that
     * dereference target throw NullPointerException.
     */
    public Dispatcher(int dispatchKind, boolean z) {
        this.kind = dispatchKind;
    }

    /**
     * An unknown name and a locked builder both give null, so callers cannot tell the two apart.
     */
    public final Object lookup(String name) {
        ActionDescriptor builder = getBuilder(name);
        if (builder != null && !builder.isLocked()) {
            return builder.getValue();
        }
        return null;
    }

    /**
     * Target must be an UnlockFeaturesActivity; the work runs as BackgroundTask2 with code 8 on
     * its UI thread.
     */
    @Override
    public final void onFinished() {
        ((UnlockFeaturesActivity) this.target).runOnUiThread(new BackgroundTask2(this, 8));
    }

    /**
     * A name missing from the map gets a fresh plugin builder when it starts with "Plugin Action"
     * or "Plugin Trigger", e.g. "Plugin Action X" yields new PluginActionBuilder("Plugin Action
     * X"). That builder is not stored, so each call creates a new one, and the prefix test is
     * case-sensitive although the map is not; other unknown names give null.
     */
    public ActionDescriptor getBuilder(String name) {
        synchronized (this) {
            if (((TreeMap) this.target) == null) {
                return null;
            }
            ActionDescriptor builder = (ActionDescriptor) ((TreeMap) this.target).get(name);
            if (builder == null) {
                if (name.startsWith("Plugin Action")) {
                    builder = new PluginActionBuilder(name);
                } else if (name.startsWith("Plugin Trigger")) {
                    builder = new PluginTriggerBuilder(name);
                }
            }
            return builder;
        }
    }

    /**
     * Returns a new list in the map's key order, so callers may change it freely; isAvailable is
     * asked again here, so a descriptor stored while available but no longer available is dropped
     * unless includeUnavailable is true. Unlike getBuilder, it needs a non-null map.
     */
    public ArrayList getBuilders(boolean includeUnavailable) {
        synchronized (this) {
            ArrayList builders = new ArrayList();
            for (ActionDescriptor actionDescriptor : (Collection<ActionDescriptor>) ((TreeMap) this.target).values()) {
                if (includeUnavailable || actionDescriptor.isAvailable()) {
                    builders.add(actionDescriptor);
                }
            }
            return builders;
        }
    }

    /**
     * Passes the status to a PollTimerTask with code 1 on the activity's UI thread.
     */
    @Override
    public final void onStatus(int status) {
        ((UnlockFeaturesActivity) this.target).runOnUiThread(new PollTimerTask(this, status, 1));
    }

    @Override
    public void onResultReady(HashMap rulesPerDay, boolean storeChartData) {
        // Target must be a TriggeredRulesHistoryFragment.
        TriggeredRulesHistoryFragment fragment = (TriggeredRulesHistoryFragment) this.target;
        try {
            // A null or empty map shows the no-data view (VISIBLE); otherwise it is hidden (GONE).
            if (rulesPerDay != null && rulesPerDay.size() != 0) {
                fragment.chartView.noDataView.setVisibility(View.GONE);
            } else {
                fragment.chartView.noDataView.setVisibility(View.VISIBLE);
            }
            // Only the JSON conversion can throw here; on failure chartData keeps its earlier
            // value, but the no-data view has already been updated.
            if (storeChartData) {
                fragment.chartData = HistoryChartView.toJson(rulesPerDay).toString();
            }
        } catch (JSONException e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error converting rules per day map to json", e);
        }
    }

    @Override
    public final Object get() {
        // Target is another Provider that must yield a Context; a null package name becomes a
        // NullPointerException instead of being returned.
        String packageName = ((Context) ((Provider) this.target).get()).getPackageName();
        if (packageName != null) {
            return packageName;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public void onItemsAdded(ArrayList items) {
        // The items are not read; only the context source differs, a CellIdEditorView for kind 20
        // and a GmailLabelEditor otherwise.
        switch (this.kind) {
            case 20:
                AppHelpers.showToast(((CellIdEditorView) this.target).getContext(), R.string.required_permission_not_granted);
                return;
            default:
                AppHelpers.showToast(((GmailLabelEditor) this.target).getContext(), R.string.required_permission_not_granted);
                return;
        }
    }

    public final Set getSet() {
        Set unmodifiableSet;
        // The set's own lock is held only while the view is made; the read-only view is backed by
        // the set, so later changes to the set show through it.
        synchronized ((HashSet) this.target) {
            unmodifiableSet = Collections.unmodifiableSet((HashSet) this.target);
        }
        return unmodifiableSet;
    }

    public final boolean isAvailable(String name) {
        ActionDescriptor builder = getBuilder(name);
        if (builder != null) {
            return builder.isAvailable();
        }
        // Plugin-prefixed names resolve in getBuilder whenever the map exists, so they never reach
        // this warning.
        AppLog.warning("Can't find builder of requested type in factory {type=" + name + "}");
        return false;
    }

    public final boolean showPrompt(int promptId) {
        // Only prompt id 1 is handled; it needs the RuleTask panel's context to be an Activity and
        // posts BackgroundTask2 with code 14 to that Activity's UI thread.
        if (promptId != 1) {
            return false;
        }
        ((Activity) ((RuleTask) this.target).panel.getContext()).runOnUiThread(new BackgroundTask2(this, 14));
        return true;
    }

    @Override
    public void onItemClick(int i) {
        // Unwraps target twice, GenericHandler and then ActionClickListener, to reach a View whose
        // context must be an Activity.
        PointsManager.handlePointsAction((Activity) ((View) ((ActionClickListener) ((GenericHandler) this.target).target).secondary).getContext(), i);
    }

    public final void requestPermission() {
        // Every branch calls fetchUserPoints with true: kind 4 passes a new kind 5 Dispatcher
        // wrapping the activity, kind 12 a DispatchHandler with code 7, and any other kind a
        // DefaultHandler with target itself as the Activity.
        switch (this.kind) {
            case 4:
                UnlockFeaturesActivity unlockFeaturesActivity = (UnlockFeaturesActivity) ((GenericHandler) this.target).target;
                RulesMarketServices.fetchUserPoints(unlockFeaturesActivity, true, new Dispatcher(unlockFeaturesActivity, 5));
                return;
            case 12:
                MarketHeaderView marketHeaderView = (MarketHeaderView) ((GenericHandler) this.target).target;
                RulesMarketServices.fetchUserPoints((Activity) marketHeaderView.getContext(), true, new DispatchHandler(this, 7));
                return;
            default:
                DefaultHandler defaultHandler = new DefaultHandler();
                RulesMarketServices.fetchUserPoints((Activity) this.target, true, defaultHandler);
                return;
        }
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.kind) {
            // The finished task's outcome is ignored for kind 3, which starts a new fetch with a
            // fresh listener of code 1 over the same services and holder.
            case 3:
                RemoteConfigFetchListener remoteConfigFetchListener = (RemoteConfigFetchListener) this.target;
                RemoteConfigServices remoteConfigServices = remoteConfigFetchListener.services;
                RemoteConfigHolder remoteConfigHolder = remoteConfigFetchListener.holder;
                // Makes a null services fail here with NullPointerException before the fetch
                // starts.
                remoteConfigServices.getClass();
                remoteConfigHolder.fetch().addOnCompleteListener(new RemoteConfigFetchListener(remoteConfigServices, remoteConfigHolder, 1));
                AppLog.debug("RemoteConfigServices: fetch called");
                return;
            default:
                DispatchTask dispatchTask = (DispatchTask) this.target;
                // A failed task or null result still calls the listener, with an empty list, so it
                // is told in every case.
                if (!task.isSuccessful() || task.getResult() == null) {
                    ((RecordedGesturesListener) dispatchTask.argument).onGesturesRecorded(new ArrayList());
                    return;
                }
                // The task result must be a wearable DataItem; its map supplies the
                // "gestures_array" string list.
                DataMap dataMap = DataMapItem.fromDataItem((DataItem) task.getResult()).getDataMap();
                ((RecordedGesturesListener) dispatchTask.argument).onGesturesRecorded(dataMap.getStringArrayList("gestures_array"));
                return;
        }
    }

    public final void registerBuilder(ActionDescriptor actionDescriptor) {
        synchronized (this) {
            try {
                // Only available descriptors are stored; a later one whose name matches ignoring
                // case replaces the earlier. Any exception, such as a null name, is logged and
                // swallowed, so the caller is not interrupted.
                if (actionDescriptor.isAvailable()) {
                    ((TreeMap) this.target).put(actionDescriptor.getName(), actionDescriptor);
                }
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error registering builder", e);
            }
        }
    }

    @Override
    public void onItemsRemoved(ArrayList items) {
        // The item list is not read: kind 20 restarts the cell-ID scan, and other kinds reload
        // Gmail labels.
        switch (this.kind) {
            case 20:
                ((CellIdEditorView) this.target).startScan();
                return;
            default:
                ((GmailLabelEditor) this.target).loadLabels();
                return;
        }
    }

    public void onAccountChanged(Object prevValue, Object selectedValue) {
        String prevAccount = (String) prevValue;
        String selectedAccount = (String) selectedValue;
        SendGmailData sendGmailData = (SendGmailData) this.target;
        // Authenticates only when inFieldUpdate is false, the new account is non-null and differs
        // ignoring case, so "Work" to "work" does nothing.
        if (!sendGmailData.inFieldUpdate && selectedAccount != null && !selectedAccount.equalsIgnoreCase(prevAccount)) {
            AppLog.debug("Selected gmail account {prevValue=" + prevAccount + ", selectedValue=" + selectedAccount + "}");
            // Set before authentication starts; the current activity hosts it and goes to the
            // ActivityLauncher with this instance and code 2.
            sendGmailData.skipAuthCheck = true;
            Activity activity = AppContextHolder.getCurrentActivity();
            AppUtils2.authenticateGmail(activity, selectedAccount, new ActivityLauncher(2, this, activity));
        }
    }

    public Dispatcher(Object dispatchTarget, int dispatchKind) {
        this.kind = dispatchKind;
        this.target = dispatchTarget;
    }

    // Kind 9 holds a case-insensitive builder registry, any other kind a plain set.
    public Dispatcher(int dispatchKind) {
        this.kind = dispatchKind;
        switch (dispatchKind) {
            case 9:
                this.target = new TreeMap(String.CASE_INSENSITIVE_ORDER);
                return;
            default:
                // This is the set getSet exposes; registry methods would throw ClassCastException
                // on it.
                this.target = new HashSet();
                return;
        }
    }
}
