package com.example.dornerioplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorlara.automateitplugin.sdk.DorneRioPluginTrigger;
import com.lorlara.automateitplugin.sdk.PluginDataFieldCollection;

/**
 * The example plug-in's trigger: fires when the plug-in's (imaginary) hardware button sends
 * {@link #ACTION_BUTTON_PRESSED}.
 */
public class ButtonPressedTrigger extends DorneRioPluginTrigger {

    public static final String ACTION_BUTTON_PRESSED = "com.example.dornerioplugin.BUTTON_PRESSED";

    private BroadcastReceiver receiver;

    @Override
    public String getTitle(Context context) {
        return "Button pressed";
    }

    @Override
    public String getDefaultDescription(Context context) {
        return "When the button is pressed";
    }

    @Override
    protected void onStartListening(Context context, PluginDataFieldCollection data) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                triggerLaunched(context);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ACTION_BUTTON_PRESSED));
    }

    @Override
    protected void onStopListening(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
