package com.lorlara.automateitplugin.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorlara.automateitplugin.internal.DataFieldsSerializer;

/**
 * The base of a plugin's trigger. The gateway lists every concrete subclass in the plugin package;
 * when a rule using it starts, the gateway creates one, passes it the rule's trigger id and values
 * and keeps it until the host says stop. The subclass calls triggerLaunched when its event happens.
 */
public abstract class DorneRioPluginTrigger extends DorneRioPluginItem {

	private long triggerId;

	/** Starts watching for the event with the user's values. */
	protected abstract void onStartListening(Context context, PluginDataFieldCollection data);

	/** Stops watching. */
	protected abstract void onStopListening(Context context);

	public final long getTriggerId() {
		return triggerId;
	}

	public final void startListening(Context context, long triggerId, PluginDataFieldCollection data) {
		this.triggerId = triggerId;
		onStartListening(context, data);
	}

	public final void stopListening(Context context) {
		onStopListening(context);
	}

	/** Tells the host that this trigger's event happened, so the rule that owns it runs. */
	protected final void triggerLaunched(Context context) {
		Log.d("DorneRioPlugin", "Trigger launched {" + getClass().getName() + ", id=" + triggerId + "}");
		Intent intent = new Intent("com.lorlara.plugin.TRIGGER_LAUNCHED");
		intent.putExtra("extra_trigger_id", triggerId);
		context.sendBroadcast(intent);
	}

	/** Called by the host by reflection. */
	public String getTriggerDescription(Context context) {
		return getDefaultDescription(context);
	}

	/** Called by the host by reflection with the fields as JSON. */
	public String getTriggerDescription(Context context, String fieldsJson) {
		return getDescription(context, DataFieldsSerializer.fromJson(fieldsJson));
	}
}
