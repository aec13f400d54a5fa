package DorneRio.mainPackage.plugintest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.lorlara.automateitplugin.DorneRioPluginGateway;
import com.lorlara.automateitplugin.internal.DataFieldsSerializer;
import com.lorlara.automateitplugin.sdk.DorneRioPluginAction;
import com.lorlara.automateitplugin.sdk.DorneRioPluginTrigger;
import com.lorlara.automateitplugin.sdk.PluginDataFieldCollection;
import com.lorlara.automateitplugin.sdk.fields.PluginDataField.FieldType;

import app.fields.PluginField;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Plug-in SDK: the gateway lists the plug-in's action and trigger (found by the class
 * scan in the plug-in's package), runs the action with the host's field values, and a started
 * trigger tells the host it fired with its trigger id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginGatewayTest {

    public static String lastMessage;
    public static EchoTrigger started;

    public static class EchoAction extends DorneRioPluginAction {
        @Override public String getTitle(Context context) { return "Echo"; }
        @Override public String getDefaultDescription(Context context) { return "Writes a message"; }
        @Override public PluginDataFieldCollection getFields(Context context) {
            PluginDataFieldCollection fields = new PluginDataFieldCollection();
            fields.add(createField(1, FieldType.String, "Message", null, "hi"));
            return fields;
        }
        @Override public void doAction(Context context, PluginDataFieldCollection data) {
            lastMessage = (String) data.get(0).value;
        }
    }

    public static class EchoTrigger extends DorneRioPluginTrigger {
        @Override public String getTitle(Context context) { return "Echo heard"; }
        @Override public String getDefaultDescription(Context context) { return "Fires on demand"; }
        @Override protected void onStartListening(Context context, PluginDataFieldCollection data) { started = this; }
        @Override protected void onStopListening(Context context) { started = null; }
        public void fire(Context context) { triggerLaunched(context); }
    }

    private static Intent message(String type) {
        Intent intent = new Intent("com.lorlara.intent.DORNERIO_PLUGIN_MESSAGE");
        intent.putExtra("extra_msg_type", type);
        return intent;
    }

    @Test
    public void gatewayListsRunsAndFires() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new DorneRioPluginGateway(), new IntentFilter("com.lorlara.intent.DORNERIO_PLUGIN_MESSAGE"));

        // The host's question
        final Bundle[] answer = new Bundle[1];
        app.sendOrderedBroadcast(message("msg_type_get_actions_and_triggers"), null, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { answer[0] = getResultExtras(false); }
        }, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(answer[0]);
        ArrayList<String> actions = answer[0].getStringArrayList("extra_plugins_actions_response");
        ArrayList<String> triggers = answer[0].getStringArrayList("extra_plugins_triggers_response");
        assertEquals(1, actions.size());
        assertEquals(1, triggers.size());
        JSONObject action = new JSONObject(actions.get(0));
        assertEquals(EchoAction.class.getName(), action.getString("ClassName"));
        assertEquals("Echo", action.getString("Title"));
        assertEquals(1, action.getJSONArray("Fields").length());
        // The host reads the answer with its own builder
        assertEquals(EchoTrigger.class.getName(), new app.trigger3.ConditionRuleItem(triggers.get(0)).getClassName());

        // Do action, with the field value the host sends
        PluginDataFieldCollection values = new PluginDataFieldCollection();
        values.add(PluginField.create(new JSONObject().put("id", 1).put("type", "String").put("value", "hello")));
        Intent doAction = message("msg_type_do_action");
        doAction.putExtra("extra_class_name", EchoAction.class.getName());
        doAction.putExtra("extra_action_data", DataFieldsSerializer.toJson(values).toString());
        app.sendBroadcast(doAction);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", lastMessage);

        // Start listening; the trigger's event reaches the host with the rule's trigger id
        final long[] launchedId = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { launchedId[0] = intent.getLongExtra("extra_trigger_id", -1); }
        }, new IntentFilter("com.lorlara.plugin.TRIGGER_LAUNCHED"));
        Intent start = message("msg_type_start_listening");
        start.putExtra("extra_class_name", EchoTrigger.class.getName());
        start.putExtra("extra_trigger_id", 42L);
        app.sendBroadcast(start);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(started);
        started.fire(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42L, launchedId[0]);

        Intent stop = message("msg_type_stop_listening");
        stop.putExtra("extra_trigger_id", 42L);
        app.sendBroadcast(stop);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started == null);
    }
}
