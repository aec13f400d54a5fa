package onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.AnalyticsReporter;
import app.settings.SettingsHelper;
import app.trigger2.BatteryLevelTrigger;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.OnboardingActivity;
import ixriNor.mainPackage.RulesManagerNew;
import tasks.BuiltInAction;

/**
 * Onboarding: Settings' "Show onboarding" launch (SettingsHelper.launch, forced) opens
 * OnboardingActivity; its slides show in order (intro, permissions, features, suggested rules);
 * picking features and tapping Done adds their suggested rules to My rules and sets the analytics
 * user property; Skip adds none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnboardingTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        RulesManagerNew.rules = new ArrayList<>();
        AnalyticsReporter.userProperties = null;
    }

    /** What the Settings button does: SettingsHelper.launch(settings, true, -1). */
    private OnboardingActivity launchFromSettings() {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SettingsHelper.launch(settings, true, -1));
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(OnboardingActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(OnboardingActivity.class, started).setup().get();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Button button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v instanceof Button) return (Button) v;
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows slides 0..2 with Next, picks both features and raises the battery level to 21%. */
    private static FeaturesSlide pickFeatures(OnboardingActivity activity, ViewPager pager) {
        button(activity, "Next").performClick();
        idle();
        button(activity, "Next").performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        FeaturesSlide features = (FeaturesSlide) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        assertTrue(features.isResumed());
        View view = features.getView();
        ((CheckBox) view.findViewById(R.id.chkFeatureLowBattery)).setChecked(true);
        ((CheckBox) view.findViewById(R.id.chkFeatureQuietNight)).setChecked(true);
        view.findViewById(R.id.pickerBatteryLevel).findViewById(R.id.btnArrowDown).performClick();
        return features;
    }

    @Test
    public void slidesInOrderAndDoneAddsSuggestedRules() {
        OnboardingActivity activity = launchFromSettings();
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(4, adapter.getCount());
        Class<?>[] order = {IntroSlide.class, PermissionsSlide.class, FeaturesSlide.class, RulesSlide.class};
        for (int i = 0; i < order.length; i++) {
            assertSame(order[i], adapter.getItem(i).getClass());
        }
        assertEquals(0, pager.getCurrentItem());
        assertTrue(adapter.getItem(0).isResumed());

        pickFeatures(activity, pager);
        button(activity, "Next").performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        Fragment rulesSlide = adapter.getItem(3);
        assertTrue(rulesSlide.isResumed());
        // The last slide lists the two suggested rules and offers Done.
        assertEquals(2, ((LinearLayout) rulesSlide.getView().findViewById(R.id.layoutOnboardingRules)).getChildCount());
        Button done = button(activity, "Done");
        assertNotNull(done);
        assertTrue(RulesManagerNew.rules.isEmpty());

        done.performClick();
        idle();

        assertEquals(2, RulesManagerNew.rules.size());
        Rule lowBattery = RulesManagerNew.getRule(FeaturesSlide.ruleId(FeaturesSlide.FEATURE_LOW_BATTERY));
        assertNotNull(lowBattery);
        assertEquals(21, ((BatteryLevelTrigger) lowBattery.trigger.data).batteryLevelPercent);
        assertEquals(17, ((BuiltInAction) lowBattery.action).kind);
        Rule quietNight = RulesManagerNew.getRule(FeaturesSlide.ruleId(FeaturesSlide.FEATURE_QUIET_NIGHT));
        assertNotNull(quietNight);
        assertEquals(24, ((BuiltInAction) quietNight.action).kind);
        assertEquals("Yes", AnalyticsReporter.userProperties.get("Onboarding Flow Complete"));
        assertTrue(activity.isFinishing());

        // Finishing onboarding again replaces the suggested rules instead of adding copies.
        OnboardingActivity again = launchFromSettings();
        ViewPager pager2 = find(again.getWindow().getDecorView(), ViewPager.class);
        pickFeatures(again, pager2);
        button(again, "Next").performClick();
        idle();
        button(again, "Done").performClick();
        idle();
        assertEquals(2, RulesManagerNew.rules.size());
    }

    @Test
    public void skipAddsNoRules() {
        OnboardingActivity activity = launchFromSettings();
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        FeaturesSlide features = pickFeatures(activity, pager);
        assertEquals(2, features.buildRules().size());

        button(activity, "Skip").performClick();
        idle();

        assertTrue(RulesManagerNew.rules.isEmpty());
        assertNull(AnalyticsReporter.userProperties);
        assertTrue(activity.isFinishing());
    }
}
