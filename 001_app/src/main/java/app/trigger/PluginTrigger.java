/*
 * Trigger whose detection is done by an external plugin app, reached through broadcasts. The
 * plugin descriptor is looked up from TriggerRegistry by m_pluginKey on every call, and its
 * package name, class name, icons and title feed this trigger. Starting registers a
 * MultiActionReceiver for the plugin's trigger-launched broadcast and sends the plugin's gateway
 * component a start message with the trigger id and serialized fields. Stopping sends a stop
 * message and unregisters that receiver, and m_receiver holds the registered receiver in between.
 */
package app.trigger;

import DorneRio.Services.PluginsServices;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.mainPackage.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;

import app.core.AppUtils;
import app.core.AppLog;
import app.data.PluginData;
import app.data.SerializableData;
import app.data.Trigger;
import app.tasks.MultiActionReceiver;
import app.trigger3.ConditionRuleItem;
import app.trigger3.PluginTriggerBuilder;
import com.lorlara.automateitplugin.internal.DataFieldsSerializer;
import app.registry.TriggerRegistry;

import java.util.ArrayList;

import org.json.JSONException;

public final class PluginTrigger extends Trigger {
	/**
	 * Registry key of the plugin; also returned as the internal name.
	 */
	public String m_pluginKey;
	public MultiActionReceiver m_receiver;
	public final String getPackageName() { return getPlugin().getPackageName(); }

	/**
	 * Casts whatever builder the registry holds for m_pluginKey, so a builder that is not a
	 * ConditionRuleItem throws ClassCastException.
	 */
	public final ConditionRuleItem getPlugin() {
		return (ConditionRuleItem) TriggerRegistry.instance.getBuilder(m_pluginKey);
	}

	@Override
	public final Drawable getIcon(Context context) {
		Drawable d = getPlugin().getIcon(context);
		return d == null ? context.getResources().getDrawable(R.drawable.ic_trigger_plugin) : d;
	}

	@Override
	public final Drawable getSmallIcon(Context context) {
		Drawable d = getPlugin().getSmallIcon(context);
		return d == null ? context.getResources().getDrawable(R.drawable.ic_trigger_plugin_small) : d;
	}

	@Override
	public final boolean isSupported() { return false; }

	@Override
	public final boolean isListening() { return false; }

	@Override
	public final void onStartListening(Context context) {
		// As the warning states, a PluginTriggerBuilder here stands for a plugin that is not
		// installed, so nothing is registered or sent.
		if (PluginTriggerBuilder.class.isInstance(getPlugin())) {
			AppLog.warning("Start listening on plugin trigger that uses uninstalled plugin (" + getPackageName() + ")");
			return;
		}
		// Drops the receiver from an earlier start so at most one is registered; exceptions from
		// unregistering are ignored.
		try {
			MultiActionReceiver r = m_receiver;
			if (r != null) {
				context.unregisterReceiver(r);
				m_receiver = null;
			}
		} catch (Exception ignored) { }
		AppUtils.registerReceiverCompat(context, m_receiver = new MultiActionReceiver(this, 11), new IntentFilter("com.lorlara.plugin.TRIGGER_LAUNCHED"));
		AppLog.verbose("PluginServices.startListening(" + getPackageName() + "@" + getPlugin().getClassName() + ")");
		Intent intent = new Intent("com.lorlara.intent.DORNERIO_PLUGIN_MESSAGE");
		intent.setComponent(new ComponentName(getPackageName(), "com.lorlara.automateitplugin.DorneRioPluginGateway"));
		intent.putExtra("extra_msg_type", "msg_type_start_listening");
		intent.putExtra("extra_class_name", getPlugin().getClassName());
		PluginData data = (PluginData) this.data;
		// Long.MIN_VALUE is sent as the id when the trigger has no data.
		intent.putExtra("extra_trigger_id", data != null ? data.getId() : Long.MIN_VALUE);
		data = (PluginData) this.data;
		// Field values go as JSON only when both the data and its field collection exist.
		if (data != null && data.getFieldCollection() != null) {
			intent.putExtra("extra_trigger_data", DataFieldsSerializer.toJson(data.getFieldCollection()).toString());
		}
		context.sendBroadcast(intent);
	}

	@Override
	public final void onStopListening(Context context) {
		if (context != null) {
			Intent intent = new Intent("com.lorlara.intent.DORNERIO_PLUGIN_MESSAGE");
			intent.setComponent(new ComponentName(getPackageName(), "com.lorlara.automateitplugin.DorneRioPluginGateway"));
			intent.putExtra("extra_msg_type", "msg_type_stop_listening");
			PluginData data = (PluginData) this.data;
			intent.putExtra("extra_trigger_id", data != null ? data.getId() : Long.MIN_VALUE);
			context.sendBroadcast(intent);
		}
		try {
			MultiActionReceiver r = m_receiver;
			if (r != null) {
				context.unregisterReceiver(r);
				m_receiver = null;
			}
		} catch (Exception ignored) { }
	}

	@Override
	public final String getDisplayName() {
		// Tries the plugin's own description first, then the Description entry of the plugin
		// config. If the plugin gives null or empty and the config lacks that entry, the result is
		// an empty string, not the default text; only an exception escaping the outer try yields
		// "No description provided".
		String description;
		try {
			description = PluginsServices.getTriggerDescription(getPackageName(), getPlugin().getClassName(), (PluginData) data);
			if (description == null || description.length() == 0) {
				ConditionRuleItem plugin = getPlugin();
				description = "";
				try {
					description = plugin.config.getString("Description");
				} catch (JSONException ignored) { }
			}
		} catch (Exception e) {
			AppLog.log(LogSeverity.Error, "Error getting plugin trigger description", e);
			description = null;
		}
		return description != null ? description : "No description provided";
	}

	public final String getTitle() { return getPlugin().getTitle(); }

	@Override
	public final int getTitleResId() { throw new UnsupportedOperationException(); }
	@Override public final boolean isEnabled() { return true; }

	@Override
	public final ArrayList<String> getExtraPermissions() {
		// Returns null rather than a list when resolving the plugin's package name throws.
		try {
			ArrayList<String> l = new ArrayList<>();
			l.add(getPackageName());
			return l;
		} catch (Exception e) {
			AppLog.log(LogSeverity.Error, "Error getting required apps for PluginTrigger", e);
			return null;
		}
	}
	@Override
	public final String getInternalName() { return m_pluginKey;	}
	@Override
	public final SerializableData createData() {
		return new PluginData();
	}
}
