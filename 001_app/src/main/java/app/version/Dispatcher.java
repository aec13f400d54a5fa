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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import ixriNor.mainPackage.RemoteConfigServices;
import ixriNor.mainPackage.UnlockFeaturesActivity;

import actiondata.SendGmailData;

import b8.v_2;
import b8.w_2;
import b8.z;

import app.listeners.ResultTask;
import app.listeners.RemoteConfigFetchListener;
import app.listeners.ActionClickListener;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.datatransport.Priority;
import com.google.android.gms.internal.play_billing.zzbj;
import com.google.android.gms.internal.play_billing.zzbw;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.firebase.perf.metrics.Counter;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.session.PerfSession;

import d3.e_2;
import d3.f_2;
import d3.h_2;
import d3.k_2;

import app.dispatch.StreamSource;
import app.dispatch.GenericHandler;
import app.dispatch.ContentSource;

import app.market.RuleTask;

import app.automation.ui.TriggeredRulesHistoryFragment;
import app.automation.ui.DispatchHandler;

import app.tasks2.DispatchTask;

import actions.PluginActionBuilder;
import app.data.ActionDescriptor;
import app.trigger3.PluginTriggerBuilder;

import g4.s_2;

import i8.u_2;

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

/**
 * Each instance plays one role chosen by kind, and target holds the object for that role. Each
 * method casts target to the type its role expects, so a method must only be called on an instance
 * built with a matching target.
 */
public final class Dispatcher implements ResultCallback, OnCompleteListener, app.core.ResultCallback, ActivityResultCallback, ContentSource, Provider, ItemsListener, HintCallback {
    public static volatile Dispatcher instance;
    public final int kind;
    public Object target;

    /**
     * Leaves target null. Any method that casts or dereferences target needs it assigned first.
     */
    public Dispatcher(int i, boolean z) {
        this.kind = i;
    }

    // Builds the trace metric message from the wrapped trace, including its subtraces.
    public final z buildProto() {
        w_2 builder = z.P();
        builder.n(((Trace) this.target).d);
        builder.l(((Trace) this.target).r.a);
        Trace trace = (Trace) this.target;
        builder.m(trace.r.b(trace.s));
        for (Counter counter : ((Trace) this.target).l.values()) {
            String str = counter.a;
            builder.k(counter.b.get(), str);
        }
        ArrayList arrayList = ((Trace) this.target).o;
        // Each subtrace gets its own kind-19 wrapper and is built recursively, so nested subtraces
        // end up nested in the message.
        if (!arrayList.isEmpty()) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Dispatcher dispatcher = new Dispatcher((Trace) it.next(), 19);
                builder.j(dispatcher.buildProto());
            }
        }
        Map attributes = ((Trace) this.target).getAttributes();
        builder.i();
        z.A((z) builder.b).putAll(attributes);
        Trace trace2 = (Trace) this.target;
        List sessions;
        // Sessions are copied while holding the lock on the session list, with null entries
        // dropped. The returned list is a snapshot, so sessions added later do not affect it.
        synchronized (trace2.n) {
            ArrayList arrayList2 = new ArrayList();
            Iterator it2 = trace2.n.iterator();
            while (it2.hasNext()) {
                PerfSession perfSession = (PerfSession) it2.next();
                if (perfSession != null) {
                    arrayList2.add(perfSession);
                }
            }
            sessions = Collections.unmodifiableList(arrayList2);
        }
        v_2[] sessionProtos = PerfSession.b(sessions);
        if (sessionProtos != null) {
            List asList = Arrays.asList(sessionProtos);
            builder.i();
            z.C((z) builder.b, asList);
        }
        return (z) builder.g();
    }

    /**
     * Returns null both for unknown names and for builders that are locked.
     */
    public final Object lookup(String str) {
        ActionDescriptor builder = getBuilder(str);
        if (builder != null && !builder.isLocked()) {
            return builder.getValue();
        }
        return null;
    }

    @Override
    public final void onFinished() {
        ((UnlockFeaturesActivity) this.target).runOnUiThread(new BackgroundTask2(this, 8));
    }

    /**
     * With a kind-9 registry, lookups ignore case. A name missing from the map that starts with
     * "Plugin Action" or "Plugin Trigger" gets a new builder on every call; that builder is never
     * stored. A null registry yields null.
     */
    public ActionDescriptor getBuilder(String str) {
        synchronized (this) {
            if (((TreeMap) this.target) == null) {
                return null;
            }
            ActionDescriptor actionDescriptor2 = (ActionDescriptor) ((TreeMap) this.target).get(str);
            if (actionDescriptor2 == null) {
                if (str.startsWith("Plugin Action")) {
                    actionDescriptor2 = new PluginActionBuilder(str);
                } else if (str.startsWith("Plugin Trigger")) {
                    actionDescriptor2 = new PluginTriggerBuilder(str);
                }
            }
            return actionDescriptor2;
        }
    }

    /**
     * Passing true includes unavailable builders. The result is a new list in registry key order,
     * so callers may modify it.
     */
    public ArrayList getBuilders(boolean z) {
        synchronized (this) {
            ArrayList arrayList = new ArrayList();
            for (ActionDescriptor actionDescriptor : (Collection<ActionDescriptor>) ((TreeMap) this.target).values()) {
                if (z || actionDescriptor.isAvailable()) {
                    arrayList.add(actionDescriptor);
                }
            }
            return arrayList;
        }
    }

    @Override
    public final void onStatus(int i) {
        ((UnlockFeaturesActivity) this.target).runOnUiThread(new PollTimerTask(this, i, 1));
    }

    @Override
    public void onResultReady(HashMap hashMap, boolean z) {
        TriggeredRulesHistoryFragment triggeredRulesHistoryFragment = (TriggeredRulesHistoryFragment) this.target;
        try {
            // A null or empty map shows the no-data view (0 is VISIBLE); otherwise it is hidden (8
            // is GONE).
            if (hashMap != null && hashMap.size() != 0) {
                triggeredRulesHistoryFragment.chartView.noDataView.setVisibility(8);
            } else {
                triggeredRulesHistoryFragment.chartView.noDataView.setVisibility(0);
            }
            // Chart data is stored only when the flag is set. A JSON failure is logged after
            // visibility has already been updated.
            if (z) {
                triggeredRulesHistoryFragment.chartData = HistoryChartView.toJson(hashMap).toString();
            }
        } catch (JSONException e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error converting rules per day map to json", e);
        }
    }

    @Override
    public final Object get() {
        String packageName = ((Context) ((Provider) this.target).get()).getPackageName();
        if (packageName != null) {
            return packageName;
        }
        // A provider must not return null, so a missing package name fails here rather than later.
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public final String getContentType() {
        return ((StreamSource) this.target).resolveContentType();
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        return ((StreamSource) this.target).openStream();
    }

    @Override
    public final String getName() {
        return ((StreamSource) this.target).resolveName();
    }

    @Override
    public void onItemsAdded(ArrayList arrayList) {
        // Kind 20 wraps a cell-ID editor; every other kind wraps a Gmail label editor. Both show
        // the same permission toast.
        switch (this.kind) {
            case 20:
                AppHelpers.showToast(((CellIdEditorView) this.target).getContext(), R.string.required_permission_not_granted);
                return;
            default:
                AppHelpers.showToast(((GmailLabelEditor) this.target).getContext(), R.string.required_permission_not_granted);
                return;
        }
    }

    /**
     * The result is a read-only view, not a copy. It reflects later changes, and iterating it is
     * not done under this lock.
     */
    public final Set getSet() {
        Set unmodifiableSet;
        synchronized ((HashSet) this.target) {
            unmodifiableSet = Collections.unmodifiableSet((HashSet) this.target);
        }
        return unmodifiableSet;
    }

    public final boolean isAvailable(String str) {
        ActionDescriptor builder = getBuilder(str);
        if (builder != null) {
            return builder.isAvailable();
        }
        // An unknown type counts as unavailable and is logged.
        AppLog.warning("Can't find builder of requested type in factory {type=" + str + "}");
        return false;
    }

    public final void sendSessionEvent(u_2 sessionEvent) {
        d4.d_2 transportFactory = (d4.d_2) ((i7.b_2) this.target).get();
        d4.b_2 encoding = new d4.b_2("json");
        s_2 transport = (s_2) transportFactory;
        transport.a("FIREBASE_APPQUALITY_SESSION", encoding, new ResultTask(this, 2)).a(new d4.a_2(sessionEvent, Priority.DEFAULT), new a7.c_2(11));
    }

    /**
     * Only prompt 1 is handled. True tells the caller it was consumed.
     */
    public final boolean showPrompt(int i) {
        if (i != 1) {
            return false;
        }
        ((Activity) ((RuleTask) this.target).panel.getContext()).runOnUiThread(new BackgroundTask2(this, 14));
        return true;
    }

    @Override
    public void onItemClick(int i) {
        PointsManager.handlePointsAction((Activity) ((View) ((ActionClickListener) ((GenericHandler) this.target).target).secondary).getContext(), i);
    }

    public final void requestPermission() {
        switch (this.kind) {
            case 4:
                UnlockFeaturesActivity unlockFeaturesActivity = (UnlockFeaturesActivity) ((GenericHandler) this.target).target;
                // The points result goes to a kind-5 wrapper around the activity. Its onStatus and
                // onFinished cast target to UnlockFeaturesActivity.
                RulesMarketServices.fetchUserPoints(unlockFeaturesActivity, true, new Dispatcher(unlockFeaturesActivity, 5));
                return;
            case 12:
                MarketHeaderView marketHeaderView = (MarketHeaderView) ((GenericHandler) this.target).target;
                int i = MarketHeaderView.headerState;
                RulesMarketServices.fetchUserPoints((Activity) marketHeaderView.getContext(), true, new DispatchHandler(this, 7));
                return;
            default:
                DefaultHandler defaultHandler = new DefaultHandler();
                RulesMarketServices.fetchUserPoints((Activity) this.target, true, defaultHandler);
                return;
        }
    }

    // Starts the billing flow when exactly one product was returned.
    public final void launchPurchase(h_2 responseKey, ActivityLauncher activityLauncher) {
        int i = responseKey.a;
        List list = (List) activityLauncher.first;
        AppLog.info("IAP.purchasePoints.BillingClient.onProductDetailsResponse [" + i + "," + list + "]");
        // A response with zero or several products is only logged; no purchase starts.
        if (list != null && list.size() == 1) {
            ActivityLauncher activityLauncher2 = new ActivityLauncher(5, false);
            k_2 productDetails = (k_2) list.get(0);
            activityLauncher2.first = productDetails;
            if (productDetails.a() != null) {
                productDetails.a().getClass();
                String str = productDetails.a().a;
                // The token is copied only when present, so second stays unset otherwise.
                if (str != null) {
                    activityLauncher2.second = str;
                }
            }
            zzbj.zzc((k_2) activityLauncher2.first, "ProductDetails is required for constructing ProductDetailsParams.");
            d3.d_2 productParams = new d3.d_2(activityLauncher2);
            ArrayList arrayList = new ArrayList();
            arrayList.add(productParams);
            ArrayList arrayList2 = new ArrayList(arrayList);
            boolean z = !arrayList2.isEmpty();
            if (z) {
                Iterator it = arrayList2.iterator();
                while (true) {
                    if (it.hasNext()) {
                        d3.d_2 params = (d3.d_2) it.next();
                        if (params == null) {
                            throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                        }
                    } else {
                        f_2 flowParams = new f_2();
                        flowParams.a = z && !((d3.d_2) arrayList2.get(0)).a.f().isEmpty();
                        flowParams.b = null;
                        flowParams.c = null;
                        // TextUtils.isEmpty(null) is true, so both flags are false and this branch
                        // always runs.
                        boolean isEmpty = true ^ TextUtils.isEmpty(null);
                        boolean isEmpty2 = true ^ TextUtils.isEmpty(null);
                        if (!isEmpty || !isEmpty2) {
                            e_2 updateParams = new e_2();
                            updateParams.b = null;
                            updateParams.a = 0;
                            updateParams.c = null;
                            flowParams.d = updateParams;
                            flowParams.f = new ArrayList();
                            flowParams.g = false;
                            flowParams.e = zzbw.zzj(arrayList2);
                            ActivityLauncher activityLauncher3 = (ActivityLauncher) this.target;
                            int i2 = ((d3.c_2) ((ActivityLauncher) activityLauncher3.second).first).c((Activity) activityLauncher3.first, flowParams).a;
                            // Billing response code 0 means OK; any other code is only logged as a
                            // warning.
                            if (i2 == 0) {
                                AppLog.log(LogServices.LogSeverity.Info, "IAP.purchasePoints.BillingResponseCode OK");
                                return;
                            }
                            AppLog.warning("IAP.purchasePoints.BillingResponseCode NOT OK [" + i2 + "]");
                            return;
                        }
                        throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                    }
                }
            } else {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        ProxyBillingActivityV2 proxyBillingActivityV2 = (ProxyBillingActivityV2) this.target;
        proxyBillingActivityV2.getClass();
        Intent data = activityResult.getData();
        int i = zzc.zzi(data, "ProxyBillingActivityV2").a;
        // The response code is forwarded to the receiver before the activity finishes. A missing
        // intent sends null extras.
        ResultReceiver resultReceiver = proxyBillingActivityV2.m;
        if (resultReceiver != null) {
            resultReceiver.send(i, data == null ? null : data.getExtras());
        }
        // -1 is RESULT_OK. The outcome is logged when either the activity result or the billing
        // code is not OK, and the activity finishes either way.
        if (activityResult.getResultCode() != -1 || i != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("External offer dialog finished with resultCode: ");
            sb.append(activityResult.getResultCode());
            sb.append(" and billing's responseCode: ");
            sb.append(i);
            zzc.zzo("ProxyBillingActivityV2", sb.toString());
        }
        proxyBillingActivityV2.finish();
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.kind) {
            case 3:
                RemoteConfigFetchListener remoteConfigFetchListener = (RemoteConfigFetchListener) this.target;
                RemoteConfigServices remoteConfigServices = remoteConfigFetchListener.services;
                d8.d_2 remoteConfigHolder = remoteConfigFetchListener.holder;
                remoteConfigServices.getClass();
                // Kind 3 chains a kind-1 fetch listener onto the holder's task once this task
                // completes.
                remoteConfigHolder.a().addOnCompleteListener(new RemoteConfigFetchListener(remoteConfigServices, remoteConfigHolder, 1));
                AppLog.debug("RemoteConfigServices: fetch called");
                return;
            default:
                DispatchTask dispatchTask = (DispatchTask) this.target;
                // A failed task or null result still calls the listener, with an empty list, so it
                // always gets an answer.
                if (!task.isSuccessful() || task.getResult() == null) {
                    ((RecordedGesturesListener) dispatchTask.argument).onGesturesRecorded(new ArrayList());
                    return;
                }
                DataMap dataMap = DataMapItem.fromDataItem((DataItem) task.getResult()).getDataMap();
                ((RecordedGesturesListener) dispatchTask.argument).onGesturesRecorded(dataMap.getStringArrayList("gestures_array"));
                return;
        }
    }

    public final x6.b_2 parseSettings(JSONObject jSONObject) throws JSONException {
        x6.c_2 transform;
        // Only settings version 3 has a dedicated transform. Any other version logs an error and
        // falls back to defaults. A missing key throws JSONException.
        int i = jSONObject.getInt("settings_version");
        String str = "FirebaseCrashlytics";
        if (i != 3) {
            StringBuilder sb = new StringBuilder();
            sb.append("Could not determine SettingsJsonTransform for settings version ");
            sb.append(i);
            sb.append(". Using default settings values.");
            Log.e(str, sb.toString(), null);
            transform = new DefaultHandler();
        } else {
            transform = new t7.b_2(12);
        }
        return transform.g((t7.b_2) this.target, jSONObject);
    }

    /**
     * Only available builders are stored, and a later builder with the same name replaces an
     * earlier one. Exceptions are logged and swallowed, so one bad builder does not stop the
     * others from registering.
     */
    public final void registerBuilder(ActionDescriptor actionDescriptor) {
        synchronized (this) {
            try {
                if (actionDescriptor.isAvailable()) {
                    ((TreeMap) this.target).put(actionDescriptor.getName(), actionDescriptor);
                }
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error registering builder", e);
            }
        }
    }

    @Override
    public void onItemsRemoved(ArrayList arrayList) {
        switch (this.kind) {
            case 20:
                ((CellIdEditorView) this.target).startScan();
                return;
            default:
                ((GmailLabelEditor) this.target).loadLabels();
                return;
        }
    }

    public void onAccountChanged(Object obj, Object obj2) {
        String str = (String) obj;
        String str2 = (String) obj2;
        SendGmailData sendGmailData = (SendGmailData) this.target;
        // Ignored during programmatic field updates, for a null selection, or when the account is
        // unchanged ignoring case. skipAuthCheck is set before authentication starts.
        if (!sendGmailData.inFieldUpdate && str2 != null && !str2.equalsIgnoreCase(str)) {
            AppLog.debug("Selected gmail account {prevValue=" + str + ", selectedValue=" + str2 + "}");
            sendGmailData.skipAuthCheck = true;
            Activity activity = AppContextHolder.getCurrentActivity();
            AppUtils2.authenticateGmail(activity, str2, new ActivityLauncher(2, this, activity));
        }
    }

    public Dispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    // Kind 9 holds a case-insensitive builder registry, any other kind a plain set.
    public Dispatcher(int i) {
        this.kind = i;
        switch (i) {
            case 9:
                // The case-insensitive order makes "Wifi" and "wifi" the same key for put and get.
                this.target = new TreeMap(String.CASE_INSENSITIVE_ORDER);
                return;
            default:
                this.target = new HashSet();
                return;
        }
    }
}
