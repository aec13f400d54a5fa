package com.lorlara.automateitplugin.sdk;

import android.content.Context;

import com.lorlara.automateitplugin.internal.DataFieldsSerializer;

/**
 * The base of a plugin's action. The gateway lists every concrete subclass in the plugin package
 * and runs doAction when a rule using it fires.
 */
public abstract class DorneRioPluginAction extends DorneRioPluginItem {

	/** Runs the action with the user's values (empty when the action has no fields). */
	public abstract void doAction(Context context, PluginDataFieldCollection data);

	/** Called by the host by reflection. */
	public String getActionDescription(Context context) {
		return getDefaultDescription(context);
	}

	/** Called by the host by reflection with the fields as JSON. */
	public String getActionDescription(Context context, String fieldsJson) {
		return getDescription(context, DataFieldsSerializer.fromJson(fieldsJson));
	}
}
