package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

import DorneRio.mainPackage.R;
import app.data.ActionDescriptor;
import app.data.DataConsumer;
import app.data.SerializableData;
import app.trigger2.BatteryLevelTrigger;
import app.trigger2.TimeTrigger;
import ixriNor.mainPackage.AppContextHolder;

/**
 * The rule editor's pages: the trigger page lists trigger builders and the action
 * page action builders; picking a builder opens its data editor; a field editor writes what the
 * user types back into the data.
 */
@RunWith(RobolectricTestRunner.class)
public class RulePartEditorTest {

    private Activity activity;

    @Before
    public void setUp() {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.AppTheme);
    }

    private static int rowOf(RuleListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 0 && name.equals(((ActionDescriptor) adapter.items.get(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Binds the builder row and taps it, as the user picks a trigger or an action. */
    private static void pick(SelectorItem page, String name) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.list);
        RuleListAdapter adapter = (RuleListAdapter) list.getAdapter();
        int row = rowOf(adapter, name);
        assertTrue(name, row >= 0);
        RuleItemViewHolder holder = (RuleItemViewHolder) adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, row);
        holder.itemView.performClick();
    }

    @Test
    public void triggerPageListsTriggersAndActionPageListsActions() {
        SelectorItem triggerPage = new SelectorItem(activity, null, null, null, 1);
        assertEquals(activity.getString(R.string.select_trigger_title),
                ((TextView) triggerPage.findViewById(R.id.txtGuideline)).getText().toString());
        RuleListAdapter triggers = (RuleListAdapter) ((RecyclerView) triggerPage.findViewById(R.id.list)).getAdapter();
        assertTrue(triggers.rules.size() > 0);
        for (ActionDescriptor builder : triggers.rules) {
            assertTrue(builder.getName(), builder instanceof builders.TriggerBuilderBase || builder instanceof app.trigger3.ConditionRuleItem);
        }

        SelectorItem actionPage = new SelectorItem(activity, null, null, null, 0);
        assertEquals(activity.getString(R.string.select_action_title),
                ((TextView) actionPage.findViewById(R.id.txtGuideline)).getText().toString());
        RuleListAdapter actions = (RuleListAdapter) ((RecyclerView) actionPage.findViewById(R.id.list)).getAdapter();
        assertTrue(actions.rules.size() > 0);
        for (ActionDescriptor builder : actions.rules) {
            assertTrue(builder.getName(), builder instanceof builders.ActionFeature);
        }
    }

    @Test
    public void pickingBatteryLevelAndVibrateOpensTheirEditors() {
        SelectorItem triggerPage = new SelectorItem(activity, null, null, null, 1);
        pick(triggerPage, "Battery Level Trigger");
        assertNotNull(triggerPage.getEditedObject());
        assertEquals(View.VISIBLE, triggerPage.findViewById(R.id.layoutEditDataPlaceHolder).getVisibility());

        SelectorItem actionPage = new SelectorItem(activity, null, null, null, 0);
        pick(actionPage, "Vibrate Action");
        assertNotNull(actionPage.getEditedObject());
    }

    /** The data editor as the rule editor opens it; the consumer must be held by the caller. */
    private EditDataFieldsView openEditor(SerializableData data, DataConsumer consumer) {
        EditDataFieldsView editor = new EditDataFieldsView(activity);
        editor.listenerRef = new WeakReference<>(consumer);
        View.inflate(activity, R.layout.view_edit_data, editor);
        editor.populateFieldsView(activity, data);
        return editor;
    }

    private static View fieldView(EditDataFieldsView editor, String fieldName) {
        for (Object entry : editor.viewToFieldMap.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            if (fieldName.equals(((Field) e.getValue()).getName())) {
                return (View) e.getKey();
            }
        }
        return null;
    }

    @Test
    public void batteryLevelEditorWritesTheTypedLevel() throws Exception {
        BatteryLevelTrigger data = new BatteryLevelTrigger();
        final SerializableData[] seen = new SerializableData[1];
        // Held here: the editor keeps its listener only weakly.
        DataConsumer consumer = item -> seen[0] = item;
        EditDataFieldsView editor = openEditor(data, consumer);

        EditText levelBox = (EditText) fieldView(editor, "batteryLevelPercent");
        assertNotNull(levelBox);
        levelBox.setText("42");
        editor.commitChanges();

        assertEquals(42, data.batteryLevelPercent);
        assertEquals(data, seen[0]);
    }

    @Test
    public void timeTriggerEditorLetsTheUserTurnWakingOff() {
        TimeTrigger data = new TimeTrigger();                          // waking is on for a new trigger
        DataConsumer consumer = item -> { };
        EditDataFieldsView editor = openEditor(data, consumer);

        CheckBox wake = (CheckBox) fieldView(editor, "wakeDeviceForTask");
        assertNotNull("the wake option is not shown", wake);
        assertTrue(wake.isChecked());
        wake.setChecked(false);
        editor.commitChanges();

        assertFalse(data.wakeDeviceForTask);
    }
}
