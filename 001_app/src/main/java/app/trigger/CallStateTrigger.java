package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ContactWrapper;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Hashtable;

import app.core.AppHelpers;
import app.core.AppLog;
import app.data.BroadcastTrigger;
import app.data.ContactSelection;
import app.data.SerializableData;
import app.trigger2.CallStateTriggerData;

/**
 * Fires on a change of the phone call state: an incoming call ringing (1), a call hung up (2),
 * either of those (3), or a call becoming active (4), for calls of the monitored contact.
 * The call in progress is kept in one shared record, read by getActiveCall.
 */
public final class CallStateTrigger extends BroadcastTrigger {

    /**
     * The call in progress ("phoneNumber", "isIncomingCall", "callState"), or null when the phone
     * is idle.
     */
    private static Hashtable<String, Object> activeCall = null;

    /**
     * True when this trigger records ringing calls in the shared record. A trigger created only to
     * wait for a call to end leaves that to the call's owner.
     */
    public final boolean registersIncomingCalls;

    // Number of the call this trigger saw start, kept so its end is matched even after the shared
    // record is cleared.
    public String callNumber = null;

    // The phone state broadcast can come twice per change (with and without the number); the
    // trigger fires at most once per state.
    public String lastState = null;
    public boolean firedInState = false;

    public CallStateTrigger(boolean registersIncomingCalls) {
        this.registersIncomingCalls = registersIncomingCalls;
    }

    public static synchronized Hashtable<String, Object> getActiveCall() {
        return activeCall;
    }

    public static synchronized void registerCallInProgress(Context context, String phoneNumber, boolean isIncomingCall) {
        Hashtable<String, Object> call = new Hashtable<String, Object>();
        if (phoneNumber != null) {
            call.put("phoneNumber", phoneNumber);
        }
        call.put("isIncomingCall", Boolean.valueOf(isIncomingCall));
        call.put("callState", isIncomingCall ? TelephonyManager.EXTRA_STATE_RINGING : TelephonyManager.EXTRA_STATE_OFFHOOK);
        activeCall = call;
        AppLog.debug("Call in progress registered {isIncomingCall=" + isIncomingCall + "}");
    }

    private static synchronized void setActiveCallState(String state) {
        if (activeCall != null) {
            activeCall.put("callState", state);
        }
    }

    private static synchronized void clearActiveCall() {
        activeCall = null;
    }

    @Override
    public final String getAction() {
        return TelephonyManager.ACTION_PHONE_STATE_CHANGED;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        CallStateTriggerData triggerData = (CallStateTriggerData) data;
        if (triggerData == null) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state == null) {
            return;
        }
        if (!state.equals(lastState)) {
            lastState = state;
            firedInState = false;
        } else if (firedInState) {
            // Only a repeat that adds the number is still useful, to remember the number.
            String repeatNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (repeatNumber != null && TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                callNumber = repeatNumber;
                if (registersIncomingCalls) {
                    registerCallInProgress(context, repeatNumber, true);
                }
            }
            return;
        }
        Object monitored = triggerData.monitoredCallState.getSingleValue();
        int monitoredState = monitored != null ? ((Integer) monitored).intValue() : 0;

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (registersIncomingCalls) {
                registerCallInProgress(context, number, true);
            }
            callNumber = number;
            if ((1 == monitoredState || 3 == monitoredState) && matchesContact(context, number)) {
                firedInState = true;
                listener.onTriggerLaunched(this);
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            Hashtable<String, Object> call = getActiveCall();
            if (call != null) {
                setActiveCallState(TelephonyManager.EXTRA_STATE_OFFHOOK);
                if (callNumber == null) {
                    callNumber = (String) call.get("phoneNumber");
                }
            }
            if (4 == monitoredState && matchesContact(context, callNumber)) {
                firedInState = true;
                listener.onTriggerLaunched(this);
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            Hashtable<String, Object> call = getActiveCall();
            String number = callNumber;
            if (number == null && call != null) {
                number = (String) call.get("phoneNumber");
            }
            boolean hadCall = callNumber != null || call != null;
            clearActiveCall();
            callNumber = null;
            if (hadCall && (2 == monitoredState || 3 == monitoredState) && matchesContact(context, number)) {
                firedInState = true;
                listener.onTriggerLaunched(this);
            }
        }
    }

    /**
     * ContactType.All matches any call, even one without a known number. Without contact
     * permission the call does not match.
     */
    public final boolean matchesContact(Context context, String phoneNumber) {
        ContactSelection contact = ((CallStateTriggerData) data).contactLookupKeyWrapper;
        if (ContactWrapper.ContactType.All == contact.contactType) {
            return true;
        }
        if (phoneNumber == null) {
            return false;
        }
        try {
            return contact.matches(context, phoneNumber);
        } catch (PermissionsServices.NoPermissionsException e) {
            AppLog.log(LogServices.LogSeverity.Warning, "No permission to check matching phone number", e);
            return false;
        }
    }

    @Override
    public final SerializableData createData() {
        return new CallStateTriggerData();
    }

    @Override
    public final String getDisplayName() {
        CallStateTriggerData triggerData = (CallStateTriggerData) data;
        String desc = AppHelpers.getStringResource(R.string.trigger_desc_call_state_trigger_default);
        if (triggerData != null && triggerData.monitoredCallState.getSingleValue() != null) {
            try {
                String contact = triggerData.isSensitiveField("contactLookupKeyWrapper") ? AppHelpers.getStringResource(R.string.sensitive_field_value)
                        : triggerData.contactLookupKeyWrapper.getDisplayName(AppContextHolder.appContext);
                return desc + " (" + triggerData.monitoredCallState.getDescription() + ", " + contact + ")";
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error getting display string for monitored contact", e);
            }
        }
        return desc;
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_call_state_trigger;
    }

    @Override
    public final String getInternalName() {
        return "Call State Trigger";
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isListening() {
        return true;
    }

    /**
     * True while a call in the monitored state is in progress with the monitored contact. A hang
     * up is an event, never a lasting state.
     */
    @Override
    public final boolean isSupported() {
        CallStateTriggerData triggerData = (CallStateTriggerData) data;
        Hashtable<String, Object> call = getActiveCall();
        if (triggerData == null || call == null) {
            return false;
        }
        Object monitored = triggerData.monitoredCallState.getSingleValue();
        int monitoredState = monitored != null ? ((Integer) monitored).intValue() : 0;
        String state = (String) call.get("callState");
        Boolean isIncoming = (Boolean) call.get("isIncomingCall");
        boolean inState = (4 == monitoredState && TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
                || ((1 == monitoredState || 3 == monitoredState) && Boolean.TRUE.equals(isIncoming)
                        && TelephonyManager.EXTRA_STATE_RINGING.equals(state));
        return inState && matchesContact(AppContextHolder.appContext, (String) call.get("phoneNumber"));
    }
}
