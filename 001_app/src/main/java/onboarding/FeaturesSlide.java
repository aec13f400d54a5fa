package onboarding;

import DorneRio.BaseClasses.Rule;
import DorneRio.Onboarding.OnboardingNumberPicker;
import DorneRio.mainPackage.R;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import actiondata.SetBluetoothStateData;
import actiondata.SetVolumeForSingleStreamActionData;

import app.data.Version;
import app.trigger.BatteryTrigger;
import app.trigger.TimeTrigger;
import app.trigger2.BatteryLevelTrigger;

import tasks.BuiltInAction;

/**
 * Onboarding slide where the user picks features. Each picked feature gives one suggested rule,
 * built from the app's own triggers and actions:
 * low battery = battery level below the picked percent turns Bluetooth off;
 * quiet night = every day at the picked time the ringer volume goes to 0.
 */
public final class FeaturesSlide extends OnboardingSlideBase {

    public static final int FEATURE_LOW_BATTERY = 0;
    public static final int FEATURE_QUIET_NIGHT = 1;

    /**
     * Suggested rules have fixed ids (base + feature), so finishing onboarding again replaces a
     * suggested rule instead of adding a copy.
     */
    public static final long RULE_ID_BASE = 900000000L;

    public boolean lowBatterySelected = false;
    public int batteryLevel = 20;
    public boolean quietNightSelected = false;
    public int quietHour = 22;
    public int quietMinute = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_onboarding_features, container, false);
        ((CheckBox) view.findViewById(R.id.chkFeatureLowBattery)).setChecked(lowBatterySelected);
        setPickerValue((OnboardingNumberPicker) view.findViewById(R.id.pickerBatteryLevel), batteryLevel);
        ((CheckBox) view.findViewById(R.id.chkFeatureQuietNight)).setChecked(quietNightSelected);
        setPickerValue((OnboardingNumberPicker) view.findViewById(R.id.pickerQuietHour), quietHour);
        setPickerValue((OnboardingNumberPicker) view.findViewById(R.id.pickerQuietMinute), quietMinute);
        return view;
    }

    @Override
    public void onDestroyView() {
        readViews();
        super.onDestroyView();
    }

    private static void setPickerValue(OnboardingNumberPicker picker, int value) {
        picker.value = value;
        picker.updateView();
    }

    /**
     * Copies the choices shown on the slide into the fields, while the slide has a view.
     */
    public void readViews() {
        View view = getView();
        if (view == null) {
            return;
        }
        lowBatterySelected = ((CheckBox) view.findViewById(R.id.chkFeatureLowBattery)).isChecked();
        batteryLevel = ((OnboardingNumberPicker) view.findViewById(R.id.pickerBatteryLevel)).value;
        quietNightSelected = ((CheckBox) view.findViewById(R.id.chkFeatureQuietNight)).isChecked();
        quietHour = ((OnboardingNumberPicker) view.findViewById(R.id.pickerQuietHour)).value;
        quietMinute = ((OnboardingNumberPicker) view.findViewById(R.id.pickerQuietMinute)).value;
    }

    @Override
    public ArrayList<Rule> buildRules() {
        readViews();
        Context context = getContext();
        ArrayList<Rule> result = new ArrayList<>();
        if (lowBatterySelected) {
            result.add(buildLowBatteryRule(context, batteryLevel));
        }
        if (quietNightSelected) {
            result.add(buildQuietNightRule(context, quietHour, quietMinute));
        }
        return result;
    }

    public static String ruleId(int feature) {
        return String.valueOf(RULE_ID_BASE + feature);
    }

    /**
     * Battery level below percent (change type 1) -> Bluetooth off.
     */
    public static Rule buildLowBatteryRule(Context context, int percent) {
        BatteryTrigger trigger = new BatteryTrigger(0);
        BatteryLevelTrigger triggerData = (BatteryLevelTrigger) trigger.data;
        triggerData.batteryChangeType.setValue(Integer.valueOf(1));
        triggerData.batteryLevelPercent = percent;
        BuiltInAction action = new BuiltInAction(17);
        ((SetBluetoothStateData) action.data).newBluetoothState.setValue(Integer.valueOf(BluetoothAdapter.STATE_OFF));
        return new Rule(trigger, action, Rule.describePair(context, trigger, action), true,
                ruleId(FEATURE_LOW_BATTERY), null, null, null, null, null);
    }

    /**
     * Every day at hour:minute -> ring stream volume 0 percent.
     */
    public static Rule buildQuietNightRule(Context context, int hour, int minute) {
        TimeTrigger trigger = new TimeTrigger();
        app.trigger2.TimeTrigger triggerData = (app.trigger2.TimeTrigger) trigger.data;
        triggerData.scheduledTime.time.hour = hour;
        triggerData.scheduledTime.time.minute = minute;
        triggerData.scheduledTime.time.second = 0;
        BuiltInAction action = new BuiltInAction(24);
        ((SetVolumeForSingleStreamActionData) action.data).volumeToSetPercent = new Version(100, 0);
        return new Rule(trigger, action, Rule.describePair(context, trigger, action), true,
                ruleId(FEATURE_QUIET_NIGHT), null, null, null, null, null);
    }

    /**
     * Every rule this slide can suggest, with the values the slide starts with; PermissionsSlide
     * asks for what they need.
     */
    public static ArrayList<Rule> allFeatureRules(Context context) {
        ArrayList<Rule> result = new ArrayList<>();
        result.add(buildLowBatteryRule(context, 20));
        result.add(buildQuietNightRule(context, 22, 0));
        return result;
    }
}
