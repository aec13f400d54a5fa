/*
 * Carries out one of several unrelated tasks per run, chosen by type: forwarding a subscription
 * update, sending an SMS, showing a rule-rating dialog, filling a market rules list, asking for
 * connected wearable nodes, reading a su shell's root-check reply, showing a popup with a locked
 * orientation, finishing a default-rules import, handling an activity-recognition fence broadcast,
 * or completing a delayed unsubscribe. Cases 9 and 12 block on I/O, while cases 6, 7 and 10 build
 * or show views, so the calling thread must suit the case.
 */
package app.tasks;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import ixriNor.mainPackage.MessagesFromAppToService;
import ixriNor.mainPackage.MessagesFromServiceToApp;
import ixriNor.mainPackage.RulesManagerNew;

import app.listeners.ActionClickListener;
import app.listeners.DialogClickListener;
import app.automation.ui.DispatchHandler;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.snapshot.DetectedActivityResult;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.wearable.Wearable;


import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppUtils3;
import app.core.DialogRunnable;
import app.core.AppLog;

import app.data.FlagHolder;
import app.dispatch.GenericHandler;
import app.market.MarketRuleView;
import app.market.MarketRulesLoader;
import app.market.MarketRulesScrollView;
import app.market.RuleWrapper;
import app.subscription.SubscriptionCallback;
import app.tasks2.DispatchTask;
import app.trigger.ActivityRecognitionTrigger;
import app.trigger.LorvivelTrigger;
import app.version.Dispatcher;
import actiondata.SendSmsData;
import app.defaults.DefaultRulesHolder;

import org.json.JSONObject;

/**
 * Runnable whose behaviour is picked by type. Each case casts target, payload and extra to its own
 * types, so an instance must be built with the constructor and argument order that case expects.
 * Any type not listed does nothing.
 */
@SuppressWarnings("JavaDoc")
public final class FeatureListener implements Runnable
{
    /**
     * type selects the case in run, and target, payload and extra hold whatever objects that case
     * casts them to.
     */
    public final int type;
    public final Object target;
    public final Object payload;
    public final Object extra;

    /**
     * Fixes type 1. The callback goes to payload, the name to target and the value to extra, and
     * the bundle is not stored.
     */
    public FeatureListener ( SubscriptionCallback callback , String name , Bundle bundle , String value )
    {
        this.type = 1;
        this.payload = callback;
        this.target = name;
        this.extra = value;
    }

    /**
     * Fixes type 6 for the rating dialog, with dispatchTask in extra, the dispatcher in payload
     * and the text in target.
     */
    public FeatureListener ( DispatchTask dispatchTask , Dispatcher dispatcher , String text )
    {
        this.type = 6;
        this.extra = dispatchTask;
        this.payload = dispatcher;
        this.target = text;
    }

    /**
     * Keeps the arguments in order as target, payload and extra. The boolean only selects this
     * overload and is not stored.
     */
    public FeatureListener ( Object first , Object second , Object third , int type , boolean flag )
    {
        this.type = type;
        this.target = first;
        this.payload = second;
        this.extra = third;
    }

    /**
     * Unlike the five-argument form, this one rotates the arguments: first goes to payload, second
     * to extra and third to target, so callers of each case must match this order.
     */
    public FeatureListener ( Object first , Object second , Object third , int type )
    {
        this.type = type;
        this.payload = first;
        this.extra = second;
        this.target = third;
    }

    public void run ()
    {
        Object value;
        double sleepVar ;
        double exponent;
        String s;
        switch ( this.type )
        {
            // Passes the stored name and value straight to the subscription callback.
            case 1:
                ( (SubscriptionCallback) this.payload ).onSubscriptionUpdate( (String) this.target , (String) this.extra );
                return;

            case 0:
                try
                {
                    // The SMS text is resolved against the Context held in extra, and the phone
                    // number comes from target.
                    String sms = ( (SendSmsData) this.payload ).SMSText.getDisplayValue( (Context) this.extra );
                    AppLog.debug( "Sending SMS Action (targetPhone=" + (String) this.target + ", text=" + sms );
                    SmsManager manager = SmsManager.getDefault();
                    // divideMessage splits text longer than one SMS into parts, which are sent
                    // with no sent or delivery intents. Any exception while sending is logged and
                    // not rethrown.
                    ArrayList<String> message = manager.divideMessage( sms );
                    manager.sendMultipartTextMessage( (String) this.target , null , message , null , null );
                }
                catch ( Exception exception )
                {
                    AppLog.log( LogServices.LogSeverity.Error , "Error sending SMS" , exception );
                }
                return;

            case 6:
            {
                DispatchTask dispatchTask = (DispatchTask) this.extra;
                // The dialog is attached to the Activity held by the dispatch task, and its title
                // is the market rule's description, or null when that view holds no rule.
                final Dialog dialog = new Dialog( (Activity) dispatchTask.target );
                dialog.setContentView( R.layout.dlg_rate_rule );
                Rule rule = ( (MarketRuleView) dispatchTask.argument ).ruleItem.rule;
                dialog.setTitle( rule != null ? rule.description : null );
                RatingBar ratingBar = (RatingBar) dialog.findViewById( R.id.ratingBarRule );
                TextView textView = (EditText) dialog.findViewById( R.id.txtRuleRatingComment );
                Dispatcher dispatcher = (Dispatcher) this.payload;
                // Without a dispatcher the rating and comment start blank. Otherwise they are
                // prefilled from the Rating and Comment values of the JSON object in the
                // dispatcher's target.
                if ( dispatcher == null )
                {
                    ratingBar.setRating( 0f );
                    textView.setText( "" );
                }
                else
                {
                    ratingBar.setRating( AppUtils3.getJsonInt(((JSONObject)dispatcher.target),"Rating") );
                    textView.setText( AppUtils3.getJsonString(((JSONObject)dispatcher.target),"Comment") );
                }
                Button btnSubmitRuleRating = (Button) dialog.findViewById( R.id.btnSubmitRuleRating );
                // Submit is wired with this FeatureListener and the dialog, while cancel gets only
                // the dialog.
                btnSubmitRuleRating.setOnClickListener( new ActionClickListener( 1 , this , dialog ) );
                Button btnCancelRuleRating = (Button) dialog.findViewById( R.id.btnCancelRuleRating );
                btnCancelRuleRating.setOnClickListener( new app.automation.ui.ActionClickListener( dialog , 5 ) );
                dialog.show();
                return;
            }

            case 7:
                // Only rules whose isSupported check passes become MarketRuleView rows in the
                // results container, and an empty list skips the loop. addRules is still called
                // afterwards with extra and payload, even when payload is empty.
                ArrayList<RuleWrapper> dispatchRules = (ArrayList<RuleWrapper>) this.payload;
                int dispatchRulesSize = dispatchRules.size();
                if ( dispatchRulesSize > 0 )
                {
                    MarketRulesScrollView rulesScrollView = ( (MarketRulesLoader) this.target ).marketView;
                    for ( RuleWrapper ruleWrapper : dispatchRules )
                    {
                        if ( ruleWrapper.isSupported() )
                        {
                            MarketRuleView v = new MarketRuleView( rulesScrollView.getContext() , ruleWrapper );
                            rulesScrollView.resultsContainer.addView( v );
                        }
                    }
                }
                ( (MarketRulesLoader) this.target ).marketView.addRules( (ArrayList<RuleWrapper>) this.extra , (ArrayList<RuleWrapper>) this.payload );
                return;

            case 8:
                try
                {
                    android.util.Log.d( "DorneRioWearServices" , "Sending message (" + (String) this.target + ", " + this.payload + ")" );
                    // Only the request for connected nodes is made here. The reply goes to the
                    // AppUtils2 completion listener in mode 0, which receives this instance.
                    // Exceptions thrown while starting the request are logged.
                    Wearable.getNodeClient( (Context) extra ).getConnectedNodes().addOnCompleteListener( new AppUtils2( this , 0 ) );
                }
                catch ( Exception exception )
                {
                    android.util.Log.e( "DorneRioWearServices" , "Error sending message to node" , exception );
                }
                return;

            case 9:
                // target is the su process's input stream, payload is the reader on its output,
                // and extra is the flag that records the result.
                DataOutputStream si = (DataOutputStream) this.target;
                String uidLine = "UNKNOWN";
                try
                {
                    AppLog.debug( "Check ROOT: Read UID..." );
                    // A read failure leaves uidLine at "UNKNOWN", which is treated as a refusal
                    // below but still leads to exit being written.
                    uidLine = ( (BufferedReader) this.payload ).readLine();
                }
                catch ( Exception exception )
                {
                }
                AppLog.debug( "Check ROOT: UID (" + uidLine + ")" );
                // A null line means the stream ended with no reply, so the flag is cleared and no
                // exit is written. Example: a reply containing "uid=0(root)" sets the flag, while
                // "uid=2000(shell)" clears it and is logged.
                if ( uidLine == null )
                {
                    value = (FlagHolder) this.extra;
                    ( (FlagHolder) value ).enabled = false;
                    AppLog.debug( "Can't get root access or denied by user" );
                }
                else
                {
                    if ( uidLine.contains( "uid=0" ) )
                    {
                        ( (FlagHolder) this.extra ).enabled = true;
                        AppLog.debug( "Root access granted" );
                    }
                    else
                    {
                        ( (FlagHolder) this.extra ).enabled = false;
                        AppLog.debug( "Root access rejected: " + uidLine );
                    }
                    try
                    {
                        // Writing exit and flushing asks the su shell to end once the answer is
                        // known. A failure here is only logged.
                        si.writeBytes( "exit\n" );
                        si.flush();
                    }
                    catch ( Exception exception )
                    {
                        AppLog.debug( "Can't exit su process: " + uidLine );
                    }
                }
                return;

            case 10:
                // target is the Activity, payload is the popup, and extra is the view whose window
                // the popup is centered on.
                Activity rootActivity = (Activity) this.target;
                try
                {
                    ( (PopupWindow) this.payload ).showAtLocation( (View) this.extra , Gravity.CENTER , 0 , 0 );
                    // The activity's requested orientation is saved to AppUtils2.sequence before
                    // it is changed. The activity is then locked to the orientation it shows now:
                    // landscape when the configuration says landscape, and portrait in every other
                    // case.
                    AppUtils2.sequence = rootActivity.getRequestedOrientation();
                    if ( rootActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
                    {
                        rootActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
                    }
                    else
                    {
                        rootActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
                    }
                }
                catch ( Exception exception )
                {
                    AppLog.log( LogServices.LogSeverity.Error , "Error showing plugins window" , exception );
                }
                return;

            case 11:
                // target is the dialog click listener, whose owner must be a DefaultRulesImporter
                // built with an Activity source. payload holds the rules to import and extra holds
                // the dialog to dismiss.
                DialogClickListener dialogClickListener = (DialogClickListener) this.target;
                Activity activity = (Activity) ( (DefaultRulesImporter) dialogClickListener.owner ).source;
                activity.runOnUiThread( new DialogRunnable( activity , 1 ) );
                DefaultRulesImporter defaultRulesImporter = (DefaultRulesImporter) dialogClickListener.owner;
                Activity sourceActivity = (Activity) defaultRulesImporter.source;
                ArrayList<Rule> rules = (ArrayList<Rule>) this.payload;
                // A null or empty list skips the import, the refresh messages and the preference
                // write. The loading dialog is still dismissed and the success toast is still
                // shown.
                if ( rules != null && rules.size() > 0 )
                {
                    int count = 1;
                    for ( Rule rule : rules )
                    {
                        if ( rule != null )
                        {
                            // An index above -1 makes the stored rule at that index be replaced in
                            // place. Otherwise the rule is added as new.
                            int ruleIndex = RulesManagerNew.getRuleIndexByRuleId( rule.ruleId );
                            String message = rule.description;
                            if ( DefaultRulesHolder.loadingDialog != null )
                            {
                                // The progress text is posted to the UI thread only while a
                                // loading dialog exists, and it uses the description as it was
                                // before numbering.
                                sourceActivity.runOnUiThread( new BackgroundTask2( message , 18 ) );
                            }
                            // The count covers only non-null rules and is formatted with two
                            // digits under Locale.US. The first rule becomes "01. Wifi off" and
                            // the twelfth "12. …", and past 99 the prefix grows to three digits.
                            rule.description = String.format( Locale.US , "%02d" , count ) + ". " + rule.description;
                            if ( ruleIndex > -1 )
                            {
                                RulesManagerNew.updateRule( ruleIndex , rule );
                            }
                            else
                            {
                                RulesManagerNew.addRule( rule );
                            }
                            count++;
                        }
                    }
                    // After all rules are stored, the app is told to refresh its rules and the
                    // service is messaged. The preference named by
                    // setting_ignore_default_rules_import_status is then set to 1.
                    MessagesFromServiceToApp.sendRefreshRulesMessage( sourceActivity );
                    MessagesFromAppToService.sendMessage( 100 , null );
                    AppUtils.setPref( sourceActivity , "SettingsCollection" , AppHelpers.getStringResource( R.string.setting_ignore_default_rules_import_status ) , 1 );
                    AppLog.log( LogServices.LogSeverity.Info , "Default rules imported successfully" );
                }
                // The progress dialog is dismissed on the UI thread too, after it was shown.
                sourceActivity.runOnUiThread( new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // Any exception while dismissing the progress dialog is swallowed.
                            if ( DefaultRulesHolder.loadingDialog != null )
                            {
                                DefaultRulesHolder.loadingDialog.dismiss();
                                // Clearing the shared field after dismissing makes the null check
                                // stop a later run from dismissing the same dialog again.
                                DefaultRulesHolder.loadingDialog = null;
                            }
                        }
                        catch ( Exception ignored )
                        {
                        }
                    }
                } );
                ( (DialogInterface) this.extra ).dismiss();
                AppHelpers.showToast( (Activity) defaultRulesImporter.source , R.string.import_default_rules_success );
                return;

            case 12:
                Intent intent = (Intent) this.payload;
                AppLog.debug( "ActivityRecognizedBroadcastReceiver.onReceive {"+intent+"}" );
                ActivityRecognitionTrigger.ActivityRecognizedBroadcastReceiver activityRecognizedBroadcastReceiver = (ActivityRecognitionTrigger.ActivityRecognizedBroadcastReceiver) this.target;
                long timeSinceTriggerWasInactive;
                // The case does nothing unless the trigger's API client is connected to the
                // Awareness API.
                if ( activityRecognizedBroadcastReceiver.trigger.googleApiClient.hasConnectedApi( Awareness.API ) )
                {
                    // await blocks the calling thread for up to ten seconds. A null result, or one
                    // without a recognition result, skips the snapshot step.
                    DetectedActivityResult detectedActivityResult = Awareness.SnapshotApi.getDetectedActivity( activityRecognizedBroadcastReceiver.trigger.googleApiClient ).await( 10L , TimeUnit.SECONDS );
                    value = (Context) this.extra;
                    if ( detectedActivityResult != null )
                    {
                        ActivityRecognitionResult result = detectedActivityResult.getActivityRecognitionResult();
                        if ( result != null )
                        {
                            DetectedActivity detectedActivity = result.getMostProbableActivity();
                            activityRecognizedBroadcastReceiver.trigger.logDetectedActivity( detectedActivity , false );
                            AppUtils2.putCachedValue( (Context) value , activityRecognizedBroadcastReceiver.trigger.getRecentActivityKey() , detectedActivity.getType() );
                            // The most probable activity is logged and cached under the trigger's
                            // recent-activity key. An UNKNOWN type ends the case before the fence
                            // state is read.
                            if ( detectedActivity.getType() == DetectedActivity.UNKNOWN )
                            {
                                return;
                            }
                        }
                    }
                    FenceState fenceState = FenceState.extract( intent );
                    // A TRUE fence launches the rule only on the step from unmatched to matched,
                    // and only if the trigger was last out of the fence longer than
                    // inactiveFadeoutMillis ago. Example: if that threshold were 60000, a
                    // lastActivityTime of 1000 and a current time of 31000 give 30000, so matched
                    // is set but nothing launches.
                    if ( fenceState.getCurrentState() == FenceState.TRUE )
                    {
                        AppLog.debug( "Detected activity MATCHES fence [" + fenceState.getFenceKey() + ":" + activityRecognizedBroadcastReceiver.trigger.getRuleId() + ", launch rule=" + ( !activityRecognizedBroadcastReceiver.trigger.matched ) + "]" );
                        if ( !activityRecognizedBroadcastReceiver.trigger.matched )
                        {
                            activityRecognizedBroadcastReceiver.trigger.matched = true;
                            timeSinceTriggerWasInactive = System.currentTimeMillis() - activityRecognizedBroadcastReceiver.trigger.lastActivityTime;
                            AppLog.debug( fenceState.getFenceKey() + " timeSinceTriggerWasInactive = [" + timeSinceTriggerWasInactive + "]" );
                            if ( timeSinceTriggerWasInactive > ActivityRecognitionTrigger.inactiveFadeoutMillis )
                            {
                                activityRecognizedBroadcastReceiver.trigger.listener.onTriggerLaunched( activityRecognizedBroadcastReceiver.trigger );
                                activityRecognizedBroadcastReceiver.trigger.lastActivityTime = Long.MIN_VALUE;
                            }
                            else
                            {
                                AppLog.debug( fenceState.getFenceKey() + " timeSinceTriggerWasInactive below threshold [" + ActivityRecognitionTrigger.inactiveFadeoutMillis + "]. Don't launch trigger" );
                            }
                            // The fence key's cached value turns true on the unmatched-to-matched
                            // step, whether or not the rule launched.
                            AppUtils2.putCachedValue( (Context) value , activityRecognizedBroadcastReceiver.trigger.getFenceKey() , true );
                        }
                    }
                    else
                    {
                        AppLog.debug( "Detected activity DOES NOT match fence [" + fenceState.getFenceKey() + ":" + activityRecognizedBroadcastReceiver.trigger.getRuleId() + "]" );
                        // Any state other than TRUE, unknown included, clears matched, stamps
                        // lastActivityTime with the current time and caches false. This starts the
                        // out-of-fence period measured above.
                        activityRecognizedBroadcastReceiver.trigger.matched = false;
                        activityRecognizedBroadcastReceiver.trigger.lastActivityTime = System.currentTimeMillis();
                        AppUtils2.putCachedValue( (Context) value , activityRecognizedBroadcastReceiver.trigger.getFenceKey() , false );
                    }
                }
                return;

            case 13:
                HashMap unsubscribesMap = LorvivelTrigger.delayedUnsubscribes;
                // The map's monitor is held across both the unsubscribe and the removal of
                // target's key. Other code locking the same map therefore never sees the
                // unsubscribe done while the entry still remains.
                synchronized ( unsubscribesMap )
                {
                    LorvivelTrigger.unsubscribeFromEvent( (LorvivelTrigger) this.payload , (Context) this.extra , (String) this.target );
                    unsubscribesMap.remove( (String) this.target );
                }
                return;


        }
    }

    /**
     * Sleeps for the given milliseconds, truncated to a long. An interrupt ends the sleep early
     * and is swallowed.
     */
    private void trySleep(double millis)
    {
        try
        {
            Thread.sleep((long)millis);
            return;
        }
        catch (InterruptedException ignored) { }
    }
}
