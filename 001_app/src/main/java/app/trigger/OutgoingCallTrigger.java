/*
 * Fires when an outgoing call's number matches the monitored contact, or on any outgoing call when
 * the contact type is All. On a match it registers the call with
 * CallStateTrigger.registerCallInProgress, notifies the listener, then starts a child
 * CallStateTrigger configured with monitoredCallState 2 and the same contact. The child reports
 * back through onTriggerLaunched, which stops and clears it, so activeCallTrigger holds at most
 * one child at a time. isSupported looks at CallStateTrigger.getActiveCall for an active call
 * flagged as not incoming with a matching number. onStartListening uses isSupported to pick up a
 * call already in progress, and onStopListening tears the child down.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ContactWrapper;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;

import java.util.Hashtable;

import app.core.AppHelpers;
import app.core.AppLog;
import app.data.BroadcastTrigger;
import app.data.ContactSelection;
import app.data.SerializableData;
import app.data.Trigger;
import app.data.TriggerListener;
import app.trigger2.CallStateTriggerData;

public final class OutgoingCallTrigger extends BroadcastTrigger implements TriggerListener
{

    /**
     * There is no child trigger until a matching call starts one.
     */
    public OutgoingCallTrigger()
    {
        activeCallTrigger = null;
    }

    @Override
    public final int getTitleResId()
    {
        return R.string.trigger_display_name_outgoing_call_trigger;
    }

    @Override
    public final String getInternalName()
    {
        return "Outgoing Call Trigger";
    }

    @Override
    public final String getAction()
    {
        // The number dialed in this broadcast's PHONE_NUMBER extra is what onReceive matches
        // against the contact.
        return "android.intent.action.NEW_OUTGOING_CALL";
    }

    @Override
    public final boolean isListening()
    {
        return true;
    }

    @Override
    public final boolean isCustomTrigger()
    {
        return true;
    }

    @Override
    public final void onStartListening(Context context)
    {
        // The base class is run first, then a call already in progress is checked for, so a call
        // that began before listening started is still followed by a child.
        super.onStartListening(context);
        if(isSupported())
        {
            AppLog.log(LogServices.LogSeverity.Info, "OutgoingCallTrigger: Active outgoing call when start listening. Start wait for active call to end");
            startWaitForActiveCallToEnd();
        }
    }

    @Override
    public final void onStopListening(Context context)
    {
        super.onStopListening(context);
        // Only a child that exists is stopped, which avoids the warning stopListeningToCallState
        // logs for a null child.
        if(activeCallTrigger != null)
        {
            stopListeningToCallState();
        }
    }

    @Override
    public final boolean isEnabled()
    {
        return true;
    }

     @Override
     public final boolean isSupported()
     {
         Context applicationContext = AppContextHolder.appContext;
         if(applicationContext != null)
         {
             Hashtable incomingCall = CallStateTrigger.getActiveCall();
             // With no active call the flag defaults to TRUE, as if the call were incoming, so the
             // method returns false. It goes on only when the map says isIncomingCall is false.
             Boolean isIncomingActiveCall = incomingCall != null ? (Boolean)incomingCall.get("isIncomingCall") : Boolean.TRUE;
             if(isIncomingActiveCall != null && !isIncomingActiveCall.booleanValue())
             {
                 app.trigger2.OutgoingCallTrigger triggerData = (app.trigger2.OutgoingCallTrigger)data;
                 if(triggerData != null)
                 {
                     // Contact type All accepts any number without a contact lookup, so no
                     // permission is needed.
                     if(ContactWrapper.ContactType.All == triggerData.monitoredContact.contactType)
                         return true;
                     String phoneNumber = (String)incomingCall.get("phoneNumber");
                     try
                     {
                         // A missing contacts permission is logged below and the method falls
                         // through to return false.
                         return triggerData.monitoredContact.matches(AppContextHolder.appContext, phoneNumber);
                     }
                     catch(PermissionsServices.NoPermissionsException e)
                     {
                         AppLog.log(LogServices.LogSeverity.Warning, "No permission to check matching phone number", e);
                     }
                 } else
                 {
                     AppLog.debug("OutgoingCallTrigger:isActive - triggerData is null");
                 }
             }
         } else
         {
             AppLog.log(LogServices.LogSeverity.Warning, "OutgoingCallTrigger:isActive - Gloabl App context is null");
         }
         return false;
     }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        boolean trigger = false;
        app.trigger2.OutgoingCallTrigger triggerData = (app.trigger2.OutgoingCallTrigger)data;
        if(triggerData != null)
        {
            String outgoingCallNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            ContactSelection monitoredContact = triggerData.monitoredContact;
            // The All type triggers without reading the number. Any other type needs
            // monitoredContact.matches, and a permission failure there leaves trigger false.
            if(ContactWrapper.ContactType.All == monitoredContact.contactType)
            {
                trigger = true;
            } else
            {
                try
                {
                    trigger = monitoredContact.matches(context, outgoingCallNumber);
                }
                catch(PermissionsServices.NoPermissionsException e)
                {
                    AppLog.log(LogServices.LogSeverity.Warning, "No permission to check matching phone number", e);
                }
            }
            if(trigger)
            {
                // The call is registered with false as the flag before the listener is told. Only
                // then does the wait for the call's state begin.
                CallStateTrigger.registerCallInProgress(context, intent.getStringExtra("android.intent.extra.PHONE_NUMBER"), false);
                listener.onTriggerLaunched(this);
                startWaitForActiveCallToEnd();
            }
        }
    }

    @Override
    public final SerializableData createData()
    {
        return new app.trigger2.OutgoingCallTrigger();
    }

    @Override
    public final String getDisplayName()
    {
        app.trigger2.OutgoingCallTrigger triggerData = (app.trigger2.OutgoingCallTrigger)data;
        if(triggerData != null)
        {
            if(ContactWrapper.ContactType.All == triggerData.monitoredContact.contactType)
                return AppHelpers.getStringResource(R.string.trigger_desc_outgoing_call_trigger_all_calls);
            try
            {
                // A field marked sensitive shows a placeholder instead of the contact name. Any
                // exception during the lookup or formatting is logged, and the default description
                // is returned.
                String desc = triggerData.isSensitiveField("monitoredContact") ? AppHelpers.getStringResource(R.string.sensitive_field_value) : triggerData.monitoredContact.getDisplayName(AppContextHolder.appContext);
                return AppHelpers.getFormattedString(R.string.trigger_desc_outgoing_call_trigger_call_to_contact, desc);
            }
            catch(Exception e)
            {
                AppLog.log(LogServices.LogSeverity.Error, "Error getting display string for monitored contact", e);
            }
        }
        return AppHelpers.getStringResource(R.string.trigger_desc_outgoing_call_trigger_default);
    }

    /**
     * Copies the contact type and value from this trigger's monitored contact into a new
     * CallStateTriggerData with monitoredCallState 2. It then starts a new child CallStateTrigger
     * with this object as its listener, so the child's launch arrives in onTriggerLaunched.
     * Precondition: data must be set, because triggerData.monitoredContact is read without a null
     * check.
     */
    public final void startWaitForActiveCallToEnd()
    {
        Context applicationContext = AppContextHolder.appContext;
        if(applicationContext != null)
        {
            app.trigger2.OutgoingCallTrigger triggerData = (app.trigger2.OutgoingCallTrigger)data;
            CallStateTriggerData callStateData = new CallStateTriggerData();
            callStateData.monitoredCallState.setValue(2);
            ContactSelection contactLookupKeyWrapper = callStateData.contactLookupKeyWrapper;
            ContactSelection monitoredContact = triggerData.monitoredContact;
            contactLookupKeyWrapper.contactType = monitoredContact.contactType;
            contactLookupKeyWrapper.contactValue = monitoredContact.contactValue;
            // The previous child is stopped first so that only one child listens. Without this, a
            // second matching call would replace the reference and leave the first child running.
            if(activeCallTrigger != null)
            {
                stopListeningToCallState();
            }
            CallStateTrigger trigger = new CallStateTrigger(false);
            activeCallTrigger = trigger;
            (activeCallTrigger).data = callStateData;
            (activeCallTrigger).startListening(this, AppContextHolder.appContext);
            AppLog.debug("Start wait for outgoing call to end");
        } else
        {
            AppLog.log(LogServices.LogSeverity.Warning, "OutgoingCallTrigger:startWaitForActiveCallToEnd - Gloabl App context is null");
        }
    }

    /**
     * Stops the child and clears it. A null child or a null AppContextHolder.appContext is only logged.
     */
    public final void stopListeningToCallState()
    {
        Context context = AppContextHolder.appContext;
        if(context != null)
        {
            if(activeCallTrigger != null)
            {
                (activeCallTrigger).onStopListening(context);
                activeCallTrigger = null;
                AppLog.debug("stopListeningToCallStateTrigger succeeded");
            } else
            {
                AppLog.log(LogServices.LogSeverity.Warning, "m_activeCallEndedTrigger is null when stopListeningToCallStateTrigger");
            }
        } else
        {
            AppLog.log(LogServices.LogSeverity.Warning, "stopListeningToCallStateTrigger - Gloabl App context is null");
        }
    }

    @Override
    public final void onTriggerLaunched(Trigger trigger)
    {
        // A launch by the child means the awaited call state arrived. This trigger only stops the
        // child and does not notify its own listener.
        stopListeningToCallState();
    }

    @Override
    public final boolean equals(Object trigger)
    {
        // Two outgoing call triggers are equal when both monitored contacts are non-null and
        // equal. In every other case, including a null contact on either side, the result comes
        // from super.equals.
        if(trigger != null && OutgoingCallTrigger.class.isInstance(trigger))
        {
            app.trigger2.OutgoingCallTrigger thisTriggerData = (app.trigger2.OutgoingCallTrigger)((OutgoingCallTrigger)trigger).data;
            app.trigger2.OutgoingCallTrigger myData = (app.trigger2.OutgoingCallTrigger)data;
            ContactSelection monitoredContact = thisTriggerData.monitoredContact;
            if(monitoredContact != null)
            {
                ContactSelection myMonitoredContact = myData.monitoredContact;
                if(myMonitoredContact != null)
                    return monitoredContact.equals(myMonitoredContact);
            }
        }
        return super.equals(trigger);
    }

    /**
     * The child currently waiting, or null. It is set only by startWaitForActiveCallToEnd and
     * cleared only by stopListeningToCallState.
     */
    public CallStateTrigger activeCallTrigger;
}
