package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;
import app.core.AppUtils;
import app.data.Action;
import app.data.Trigger;
import app.database.DorneRioDbHelper;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.DorneRioWidgetConfiguration;
import ixriNor.mainPackage.DorneRioWidgetProvider;
import ixriNor.mainPackage.DorneRioWidgetService;
import ixriNor.mainPackage.RuleHistoryActivity;
import ixriNor.mainPackage.RulesManagerNew;

/** A home-screen widget configured for a rule runs its action, toggles it, or opens its history. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;
    private ShadowAppWidgetManager widgets;
    private Rule rule;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        RulesManagerNew.rules = new ArrayList<>();
        ActionRegistry.refresh();
        TriggerRegistry.refresh();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        rule = new Rule((Trigger) TriggerRegistry.instance.lookup("Battery Level Trigger"),
                (Action) ActionRegistry.instance.lookup("Vibrate Action"), "Widget rule", true, null, null, null, null, null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the next DorneRioWidgetService request the app sent. */
    private void runWidgetService() {
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && DorneRioWidgetService.class.getName().equals(next.getComponent().getClassName())) {
                Robolectric.buildService(DorneRioWidgetService.class, next).create().startCommand(0, 1);
                idle();
                return;
            }
        }
        throw new AssertionError("no widget service request");
    }

    /** The launcher adds a widget; the user picks the rule and the click action and taps OK. */
    private View placeWidget(int action) {
        int id = widgets.createWidget(DorneRioWidgetProvider.class, R.layout.widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        DorneRioWidgetConfiguration config = Robolectric.buildActivity(DorneRioWidgetConfiguration.class, configure).setup().get();
        ((Spinner) config.findViewById(R.id.spinWidgetConfigAction)).setSelection(action);
        config.findViewById(R.id.btnWidgetConfigOK).performClick();
        assertTrue(config.isFinishing());
        runWidgetService();   // the update request
        return widgets.getViewFor(id);
    }

    private int logCount() {
        try (Cursor c = app.getContentResolver().query(DorneRioDbHelper.tableUri(app, "t_rule_log"), null, "rule_id=?", new String[]{rule.ruleId}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void widgetRunsTogglesAndOpensHistory() {
        RulesManagerNew.addRule(rule);
        idle();

        View run = placeWidget(0);
        assertEquals("Widget rule", ((TextView) run.findViewById(R.id.lblWidgetRuleName)).getText().toString());
        run.findViewById(R.id.imgWidgetIcon).performClick();
        runWidgetService();
        assertEquals(1, logCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Widget rule"));

        View toggle = placeWidget(1);
        ImageView actionIcon = toggle.findViewById(R.id.imgWidgetActionIcon);
        assertEquals(R.drawable.ic_widget_action_icon_disable, shadowOf(actionIcon.getDrawable()).getCreatedFromResId());
        toggle.findViewById(R.id.imgWidgetIcon).performClick();
        runWidgetService();
        assertFalse(RulesManagerNew.loadRule(rule.ruleId).enabled);
        assertEquals(R.drawable.ic_widget_action_icon_enable, shadowOf(((ImageView) toggle.findViewById(R.id.imgWidgetActionIcon)).getDrawable()).getCreatedFromResId());

        View history = placeWidget(2);
        history.findViewById(R.id.imgWidgetActionIcon).performClick();
        runWidgetService();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RuleHistoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(rule.ruleId, opened.getStringExtra("rule_id"));
    }

    @Test
    public void withNoRulesTheConfigurationSaysSoAndCloses() {
        int id = widgets.createWidget(DorneRioWidgetProvider.class, R.layout.widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        DorneRioWidgetConfiguration config = Robolectric.buildActivity(DorneRioWidgetConfiguration.class, configure).setup().get();
        idle();
        assertTrue(config.isFinishing());
        assertEquals(app.getString(R.string.widget_no_rules_defined), ShadowToast.getTextOfLatestToast());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
    }

    @Test
    public void removingTheWidgetDeletesItsConfiguration() {
        RulesManagerNew.addRule(rule);
        idle();
        placeWidget(1);
        int id = AppWidgetManager.getInstance(app).getAppWidgetIds(new android.content.ComponentName(app, DorneRioWidgetProvider.class))[0];
        assertTrue(AppUtils.getPref(app, "DorneRioWidgetPreference", "WIDGET_" + id, null) != null);

        new DorneRioWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        runWidgetService();
        assertNull(AppUtils.getPref(app, "DorneRioWidgetPreference", "WIDGET_" + id, null));
    }
}
