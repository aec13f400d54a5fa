/*
 * Trigger for gestures reported by a paired wearable. Starting registers the receiver field for
 * local gesture broadcasts, sends a start message carrying the screen-on flag, and adds this
 * object as a node listener. A wearable that connects later therefore also receives the start
 * message. Stopping reverses all three steps. isSupported and isListening always return false, and
 * reset clears only the gesture name.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.wearable.Node;

import app.core.AppHelpers;
import app.core.WearNodeListener;
import app.core.WearServices;
import app.data.SerializableData;
import app.data.Trigger;
import app.tasks.MultiActionReceiver;
import app.ui.WearGestureField;

public final class WearGestureTrigger extends Trigger implements WearNodeListener {
    
    /**
     * The same instance is registered in onStartListening and unregistered in onStopListening, so
     * it must not be replaced between those calls.
     */
    public MultiActionReceiver receiver;

    @Override
    public final void onStartListening(Context context) {

        // Register listener to the wear gesture local broadcasts
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter("com.lorlara.dornerio.ACTION_WEAR_GESTURE"));

        // Start listening for gestures on the wear
        WearServices.sendMessageInBackground(context, ((app.trigger2.WearGestureTrigger)data).onlyWhenWearScreenIsOn
                , "DorneRio/wearable/gestures/listen/start");

        // Added last, so onNodeAdded can resend the start message to wearables that connect while
        // listening.
        WearServices.addListener(this);
    }

    @Override
    public final void onStopListening(Context context) {

        // Unregister listener to the wear gesture local broadcasts
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

        // Stop listening for gestures on the wear
        WearServices.sendMessageInBackground(context, ((app.trigger2.WearGestureTrigger)data).onlyWhenWearScreenIsOn,
                "DorneRio/wearable/gestures/listen/stop");

        // Once removed, later node connections no longer receive a start message.
        WearServices.removeListener(this);
    }

    @Override
    public final boolean isSupported() {
        return false;
    }

    @Override
    public final boolean isListening() {
        return false;
    }

    @Override
    public final void onNodeAdded(Node node) {
        // The callback carries no context, so the application context is used to send the message.
        Context context = AppContextHolder.appContext;

        // Start listening for gestures on the wear
        WearServices.sendMessageInBackground(context, ((app.trigger2.WearGestureTrigger)data).onlyWhenWearScreenIsOn,
                "DorneRio/wearable/gestures/listen/start");
    }

    /**
     * Nothing is sent when a wearable disconnects.
     */
    @Override
    public final void onNodeRemoved(Node node) {

    }

    @Override
    public final SerializableData createData() {
        // Defaults: the screen-on flag is off, no gesture is named, and confidence starts at 1.
        app.trigger2.WearGestureTrigger data = new app.trigger2.WearGestureTrigger();

        data.onlyWhenWearScreenIsOn = false;
        WearGestureField wearGestureField = new WearGestureField();
        wearGestureField.gestureName = null;
        wearGestureField.confidence = 1;
        data.gestureData = wearGestureField;
        return data;
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_wear_gesture_trigger;
    }

    @Override
    public final String getDisplayName() {
        String s;

        app.trigger2.WearGestureTrigger trigger = (app.trigger2.WearGestureTrigger)data;

        // Falls back to the default description when the data, the gesture data or the gesture
        // name is missing.
        if (trigger != null && trigger.gestureData != null && trigger.gestureData.gestureName != null)
        {
            // A false flag picks the screen-off wording, and a true flag picks the screen-on
            // wording.
            if (!trigger.onlyWhenWearScreenIsOn)
                s = AppHelpers.getFormattedString(
                        R.string.trigger_desc_wear_gesture_trigger_with_gesture_name_screen_off, trigger.gestureData.gestureName);
            else
                s = AppHelpers.getFormattedString(
                        R.string.trigger_desc_wear_gesture_trigger_with_gesture_name_screen_on, trigger.gestureData.gestureName);
        } else {
            s = AppHelpers.getStringResource(R.string.trigger_desc_wear_gesture_trigger_default);
        }

        return s;
    }

    @Override
    public final String getInternalName() {
        return "Wear Gesture Trigger";
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    /**
     * Clears only the gesture name and keeps the screen-on flag and the confidence. It relies on
     * gestureData being set, as createData does.
     */
    @Override
    public final void reset() {
        ((app.trigger2.WearGestureTrigger)data).gestureData.setGestureName(null);
    }
}
