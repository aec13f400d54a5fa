package tasks;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ActionFailedException;
import DorneRio.BaseClasses.ContactWrapper;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

import actiondata.AllowScreenRotationData;
import actiondata.BrowseIconField;
import actiondata.CarModeStateActionData;
import actiondata.DialPhoneNumberActionData;
import actiondata.EnableDisableBackgroundDataActionData;
import actiondata.EnableDisableGpsActionData;
import actiondata.EnableDisableRuleData;
import actiondata.EnableSyncData;
import actiondata.KillApplicationData;
import actiondata.LaunchIntentData;
import actiondata.RingtoneData;
import actiondata.RunShortcutData;
import actiondata.ScreenBrightnessAction;
import actiondata.ScreenTimeoutAction;
import actiondata.SendGmailData;
import actiondata.SendSmsData;
import actiondata.SetBluetoothStateData;
import actiondata.SetMobileDataData;
import actiondata.SetVolumeForSingleStreamActionData;
import actiondata.SetWallpaperActionData;
import actiondata.SetWifiStateActionData;
import actiondata.SpeakerphoneAction;
import actiondata.VibrateActionData;
import actiondata.VolumeAction;

import actions.SetMobileDataAction;

import app.collections.AccountsLov;
import app.collections.BluetoothStateLov;
import app.collections.CarModeLov;
import app.collections.GpsStateLov;
import app.collections.MobileDataStateLov;
import app.collections.RulesLov;
import app.collections.ScreenRotationStateLov;
import app.collections.ScreenTimeoutLov;
import app.collections.SoundStreamLov;
import app.collections.SoundTypeLov;
import app.collections.SyncStateLov;
import app.collections.WifiStateLov;
import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils2;
import app.core.WearServices;
import app.data.Action;
import app.data.BaseTrigger;
import app.data.ContactSelection;
import app.data.SerializableData;
import app.data.StringWithKeywords;
import app.data.Version;
import app.settings.MobileDataController;
import app.tasks.DeviceCommandTask;
import app.tasks.FeatureListener;
import app.tasks.KillProcessCommand;
import app.tasks2.DispatchTask;
import app.trigger.SystemStateTrigger;
import app.trigger.SystemTrigger;
import app.trigger2.BluetoothStateTrigger;
import app.trigger2.WifiStateTriggerData;
import app.ui.LaunchIntentField;
import app.ui.ShortcutField;
import app.version.Dispatcher;

import ixriNor.mainPackage.RulesManagerNew;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * One class serves the 30 built-in action kinds chosen by kind. BuiltInActionBuilder creates
 * kinds 0-17 and 19-25, SetMobileDataAction kind 18, and StandardAction kinds 26-29:
 * 0 car mode, 1 dial a number, 2 do nothing, 3 background data, 4 GPS, 5 enable/disable a rule,
 * 6 screen rotation, 7 sync, 8 go to sleep, 9 kill an application, 10 home screen, 11 launch an
 * intent, 12 play a sound, 13 reboot, 14 run a shortcut, 15 send Gmail, 16 send SMS,
 * 17 Bluetooth, 18 mobile data, 19 network mode, 20 screen brightness, 21 screen timeout,
 * 22 speakerphone, 23 volume, 24 volume of one stream, 25 wallpaper, 26 Wi-Fi, 27 shutdown,
 * 28 vibrate, and any other value wear vibrate. Every switch below follows this mapping.
 */
public final class BuiltInAction extends Action {
    public final int kind;

    public BuiltInAction(int kind) {
        this.kind = kind;
        // BaseTrigger creates data before kind is set, so it is created again for this kind.
        this.data = createData();
    }

    @Override
    public final String getInternalName() {
        switch (this.kind) {
            case 0:
                return "Car Mode Action";
            case 1:
                return "Dial Phone Number Action";
            case 2:
                return "[Do Nothing Action]";
            case 3:
                return "Enable/Disable Background Data Action";
            case 4:
                return "Enable/Disable GPS Action";
            case 5:
                return "Enable/Disable Rule Action";
            case 6:
                return "Enable/Disable Screen Rotation Action";
            case 7:
                return "Enable/Disable Sync Action";
            case 8:
                return "Go To Sleep Action";
            case 9:
                return "Kill Application Action";
            case 10:
                return "Launch Home Screen Action";
            case 11:
                return "Launch Intent Action";
            case 12:
                return "Play Sound Action";
            case 13:
                return "Reboot Device Action";
            case 14:
                return "RunShortcutAction";
            case 15:
                return "Send Gmail Action";
            case 16:
                return "Send SMS Action";
            case 17:
                return "Set Bluetooth State Action";
            case 18:
                return "Set Mobile Data Action";
            case 19:
                return "Set Network Mode Action";
            case 20:
                return "Set Screen Brightness Action";
            case 21:
                return "Set Screen Timeout Action";
            case 22:
                return "Set Speakerphone State Action";
            case 23:
                return "Set Volume Action";
            case 24:
                return "Set Volume For Single Stream Action";
            case 25:
                return "SetWallpaperAction";
            case 26:
                return "Set Wifi State Action";
            case 27:
                return "Shutdown Device Action";
            case 28:
                return "Vibrate Action";
            default:
                return "Wear Vibrate Action";
        }
    }

    @Override
    public final int getTitleResId() {
        switch (this.kind) {
            case 0:
                return R.string.action_display_name_car_mode_action;
            case 1:
                return R.string.action_display_name_dial_phone_number_action;
            case 2:
                return R.string.action_display_name_do_nothing_action;
            case 3:
                return R.string.action_display_name_enable_disable_background_data_action;
            case 4:
                return R.string.action_display_name_enable_disable_gps_action;
            case 5:
                return R.string.action_display_name_enable_disable_rule_action;
            case 6:
                return R.string.action_display_name_enable_disable_screen_rotation_action;
            case 7:
                return R.string.action_display_name_enable_disable_sync_action;
            case 8:
                return R.string.action_display_name_go_to_sleep_action;
            case 9:
                return R.string.action_display_name_kill_application_action;
            case 10:
                return R.string.action_display_name_launch_home_screen_action;
            case 11:
                return R.string.action_display_name_launch_intent_action;
            case 12:
                return R.string.action_display_name_play_sound_action;
            case 13:
                return R.string.action_display_name_reboot_device_action;
            case 14:
                return R.string.action_display_name_run_shortcut_action;
            case 15:
                return R.string.action_display_name_send_gmail_action;
            case 16:
                return R.string.action_display_name_send_sms_action;
            case 17:
                return R.string.action_display_name_set_bluetooth_state_action;
            case 18:
                return R.string.action_display_name_set_mobile_data_action;
            case 19:
                // Same resource as BuiltInActionBuilder's display name for this type.
                return R.string.about;
            case 20:
                return R.string.action_display_name_set_screen_brightness_action;
            case 21:
                return R.string.action_display_name_set_screen_timeout_action;
            case 22:
                return R.string.action_display_name_set_speakerphone_state_action;
            case 23:
                return R.string.action_display_name_set_volume_action;
            case 24:
                return R.string.action_display_name_set_volume_for_single_stream_action;
            case 25:
                return R.string.action_display_name_set_wallpaper_action;
            case 26:
                return R.string.action_display_name_set_wifi_state_action;
            case 27:
                return R.string.action_display_name_shutdown_device_action;
            case 28:
                return R.string.action_display_name_vibrate_action;
            default:
                return R.string.action_display_name_wear_vibrate_action;
        }
    }

    /**
     * The description the builder of this kind shows by default.
     */
    public final int getDefaultDescriptionResId() {
        switch (this.kind) {
            case 0:
                return R.string.action_desc_car_mode_action_default;
            case 1:
                return R.string.action_desc_dial_phone_number_action_default;
            case 2:
                return R.string.action_desc_do_nothing_action_default;
            case 3:
                return R.string.action_desc_enable_disable_background_data_action_default;
            case 4:
                return R.string.action_desc_enable_disable_gps_action_default;
            case 5:
                return R.string.action_desc_enable_disable_rule_action_default;
            case 6:
                return R.string.action_desc_enable_disable_screen_rotation_action_default;
            case 7:
                return R.string.action_desc_enable_disable_sync_action_default;
            case 8:
                return R.string.action_desc_go_to_sleep_action_default;
            case 9:
                return R.string.action_desc_kill_application_action_default;
            case 10:
                return R.string.action_desc_launch_home_screen_action_default;
            case 11:
                return R.string.action_desc_launch_intent_action_default;
            case 12:
                return R.string.action_desc_play_sound_action_default;
            case 13:
                return R.string.action_desc_reboot_device_action_default;
            case 14:
                return R.string.action_desc_run_shortcut_action_default;
            case 15:
                return R.string.action_desc_send_gmail_action_default;
            case 16:
                return R.string.action_desc_send_sms_action_default;
            case 17:
                return R.string.action_desc_set_bluetooth_state_action_default;
            case 18:
                return R.string.action_desc_set_mobile_data_action_default;
            case 19:
                return R.string.about;
            case 20:
                return R.string.action_desc_set_screen_brightness_action_default;
            case 21:
                return R.string.action_desc_set_screen_timeout_action_default;
            case 22:
                return R.string.action_desc_set_speakerphone_state_action_default;
            case 23:
                return R.string.action_desc_set_volume_action_default;
            case 24:
                return R.string.action_desc_set_volume_for_single_stream_action_default;
            case 25:
                return R.string.action_desc_set_wallpaper_action_default;
            case 26:
                return R.string.action_desc_set_wifi_state_action_default;
            case 27:
                return R.string.action_desc_shutdown_device_action_default;
            case 28:
                return R.string.action_desc_vibrate_action_default;
            default:
                return R.string.action_desc_wear_vibrate_action_default;
        }
    }

    /**
     * The car mode action shows its selected state, and the Gmail action its recipients and
     * subject; every other kind shows its default description.
     */
    @Override
    public final String getDisplayName() {
        switch (this.kind) {
            case 0: {
                CarModeStateActionData carModeData = (CarModeStateActionData) this.data;
                if (carModeData != null && carModeData.carModeState != null && carModeData.carModeState.getSingleValue() != null) {
                    return carModeData.carModeState.getDescription();
                }
                break;
            }
            case 15: {
                SendGmailData gmailData = (SendGmailData) this.data;
                if (gmailData != null && gmailData.emailRecipients != null && gmailData.emailRecipients.length() > 0) {
                    return AppHelpers.getFormattedString(R.string.action_desc_send_gmail_action, gmailData.emailRecipients, gmailData.emailSubject.toDisplayTags());
                }
                break;
            }
            default:
                break;
        }
        return AppHelpers.getStringResource(getDefaultDescriptionResId());
    }

    /**
     * Every object field gets a value, since deserialize fills fields in place. Kinds 2, 8, 10,
     * 13, 19 and 27 carry no data.
     */
    @Override
    public final SerializableData createData() {
        switch (this.kind) {
            case 0: {
                CarModeStateActionData carModeData = new CarModeStateActionData();
                carModeData.carModeState = new CarModeLov();
                carModeData.carModeState.setValue("toggle");
                return carModeData;
            }
            case 1: {
                DialPhoneNumberActionData dialData = new DialPhoneNumberActionData();
                dialData.phoneNumberToCallIntent = createPhoneNumberSelection();
                return dialData;
            }
            case 3: {
                EnableDisableBackgroundDataActionData backgroundData = new EnableDisableBackgroundDataActionData();
                backgroundData.enableBackgroundData = true;
                return backgroundData;
            }
            case 4: {
                EnableDisableGpsActionData gpsData = new EnableDisableGpsActionData();
                gpsData.enableGPS = new GpsStateLov();
                gpsData.enableGPS.setValue("toggle");
                return gpsData;
            }
            case 5: {
                EnableDisableRuleData ruleData = new EnableDisableRuleData();
                ruleData.enableRule = true;
                ruleData.ruleToEnableOrDisable = new RulesLov();
                return ruleData;
            }
            case 6: {
                AllowScreenRotationData rotationData = new AllowScreenRotationData();
                rotationData.allowScreenRotation = new ScreenRotationStateLov();
                rotationData.allowScreenRotation.setValue("toggle");
                return rotationData;
            }
            case 7: {
                EnableSyncData syncData = new EnableSyncData();
                syncData.enableSync = new SyncStateLov();
                syncData.enableSync.setValue("toggle");
                return syncData;
            }
            case 9:
                return new KillApplicationData();
            case 11: {
                LaunchIntentData intentData = new LaunchIntentData();
                intentData.intentInfo = new LaunchIntentField();
                return intentData;
            }
            case 12: {
                RingtoneData ringtoneData = new RingtoneData();
                ringtoneData.soundType = new SoundTypeLov();
                ringtoneData.soundType.setValue(Integer.valueOf(RingtoneManager.TYPE_ALL));
                ringtoneData.soundIntentBrowser = new BrowseIconField(RingtoneManager.ACTION_RINGTONE_PICKER, ringtoneData, 0);
                return ringtoneData;
            }
            case 14: {
                RunShortcutData shortcutData = new RunShortcutData();
                shortcutData.shortcutInfo = new ShortcutField();
                return shortcutData;
            }
            case 15: {
                SendGmailData gmailData = new SendGmailData();
                gmailData.from = new AccountsLov();
                // A change of the selected account starts its authentication.
                gmailData.from.listener = new Dispatcher(gmailData, 1);
                gmailData.emailRecipients = "";
                gmailData.emailSubject = new StringWithKeywords();
                gmailData.emailText = new StringWithKeywords();
                return gmailData;
            }
            case 16: {
                SendSmsData smsData = new SendSmsData();
                smsData.targetPhoneNumber = createPhoneNumberSelection();
                smsData.SMSText = new StringWithKeywords();
                return smsData;
            }
            case 17:
                return new SetBluetoothStateData();
            case 18: {
                SetMobileDataData mobileData = new SetMobileDataData();
                mobileData.enableMobileData = new MobileDataStateLov();
                mobileData.enableMobileData.setValue("toggle");
                return mobileData;
            }
            case 20:
                return new ScreenBrightnessAction();
            case 21: {
                ScreenTimeoutAction timeoutData = new ScreenTimeoutAction();
                timeoutData.timeout = new ScreenTimeoutLov();
                timeoutData.timeout.setValue(Integer.valueOf(30000));
                return timeoutData;
            }
            case 22: {
                SpeakerphoneAction speakerData = new SpeakerphoneAction();
                speakerData.speakerOn = true;
                return speakerData;
            }
            case 23:
                return createVolumeData();
            case 24: {
                SetVolumeForSingleStreamActionData streamData = new SetVolumeForSingleStreamActionData();
                // Range 0 to 100 percent, starting at 50.
                streamData.volumeToSetPercent = new Version(100, 50);
                streamData.streamToSet = new SoundStreamLov();
                streamData.streamToSet.setValue(Integer.valueOf(AudioManager.STREAM_RING));
                return streamData;
            }
            case 25: {
                SetWallpaperActionData wallpaperData = new SetWallpaperActionData();
                BrowseIconField imageField = new BrowseIconField(Intent.ACTION_PICK, wallpaperData, 1);
                imageField.hint = "image/*";
                wallpaperData.selectedImage = imageField;
                return wallpaperData;
            }
            case 26:
                return new SetWifiStateActionData();
            case 28:
                return new VibrateActionData();
            case 29:
                return new VibrateActionData();
            default:
                return null;
        }
    }

    /**
     * Offers the number-bearing contact types; a picked number is the default.
     */
    public static ContactSelection createPhoneNumberSelection() {
        ContactSelection selection = new ContactSelection();
        selection.contactTypes = new ContactWrapper.ContactType[]{
                ContactWrapper.ContactType.SelectedPhoneNumber,
                ContactWrapper.ContactType.ManualPhoneNo,
                ContactWrapper.ContactType.LastCaller,
                ContactWrapper.ContactType.LastSMS};
        selection.contactType = ContactWrapper.ContactType.SelectedPhoneNumber;
        return selection;
    }

    /**
     * Each stream starts at its current level, when an application context exists.
     */
    public static VolumeAction createVolumeData() {
        VolumeAction volumeData = new VolumeAction();
        Context context = AppContextHolder.appContext;
        AudioManager audioManager = context != null ? (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE) : null;
        if (audioManager != null) {
            volumeData.volumeAlarmStream = VolumeAction.createStreamState(audioManager, AudioManager.STREAM_ALARM);
            volumeData.volumeDTMFStream = VolumeAction.createStreamState(audioManager, AudioManager.STREAM_DTMF);
            volumeData.volumeMusicStream = VolumeAction.createStreamState(audioManager, AudioManager.STREAM_MUSIC);
            volumeData.volumeNotificationStream = VolumeAction.createStreamState(audioManager, AudioManager.STREAM_NOTIFICATION);
            volumeData.volumeRingStream = VolumeAction.createStreamState(audioManager, AudioManager.STREAM_RING);
            volumeData.volumeSystemStream = VolumeAction.createStreamState(audioManager, AudioManager.STREAM_SYSTEM);
            volumeData.volumeVoiceCallStream = VolumeAction.createStreamState(audioManager, AudioManager.STREAM_VOICE_CALL);
        } else {
            volumeData.volumeAlarmStream = new Version();
            volumeData.volumeDTMFStream = new Version();
            volumeData.volumeMusicStream = new Version();
            volumeData.volumeNotificationStream = new Version();
            volumeData.volumeRingStream = new Version();
            volumeData.volumeSystemStream = new Version();
            volumeData.volumeVoiceCallStream = new Version();
        }
        return volumeData;
    }

    /**
     * False for the kinds without data (2, 8, 10, 13, 19 and 27), which have nothing to edit.
     */
    @Override
    public final boolean isEnabled() {
        switch (this.kind) {
            case 2:
            case 8:
            case 10:
            case 13:
            case 19:
            case 27:
                return false;
            default:
                return true;
        }
    }

    /**
     * The triggers this action fires, which the cyclic-rule check follows: the Bluetooth kind fires
     * the Bluetooth state trigger and the Wi-Fi kind the Wi-Fi state trigger, for the state it
     * sets, or for both states when it toggles. Other kinds fire none.
     */
    @Override
    public final ArrayList getRequiredPermissions() {
        ArrayList triggers = new ArrayList();
        switch (this.kind) {
            case 17: {
                SetBluetoothStateData bluetoothData = (SetBluetoothStateData) this.data;
                int state = ((Integer) bluetoothData.newBluetoothState.getSingleValue()).intValue();
                if (state != BluetoothAdapter.STATE_OFF) {
                    triggers.add(createBluetoothStateTrigger(BluetoothAdapter.STATE_ON));
                }
                if (state != BluetoothAdapter.STATE_ON) {
                    triggers.add(createBluetoothStateTrigger(BluetoothAdapter.STATE_OFF));
                }
                return triggers;
            }
            case 26: {
                SetWifiStateActionData wifiData = (SetWifiStateActionData) this.data;
                int state = ((Integer) wifiData.newWifiState.getSingleValue()).intValue();
                if (state != WifiManager.WIFI_STATE_DISABLED) {
                    triggers.add(createWifiStateTrigger(WifiManager.WIFI_STATE_ENABLED));
                }
                if (state != WifiManager.WIFI_STATE_ENABLED) {
                    triggers.add(createWifiStateTrigger(WifiManager.WIFI_STATE_DISABLED));
                }
                return triggers;
            }
            default:
                return null;
        }
    }

    public static BaseTrigger createBluetoothStateTrigger(int state) {
        BaseTrigger trigger = new SystemTrigger(3);
        BluetoothStateTrigger triggerData = new BluetoothStateTrigger();
        triggerData.newBluetoothState = new BluetoothStateLov();
        triggerData.newBluetoothState.setValue(Integer.valueOf(state));
        trigger.data = triggerData;
        return trigger;
    }

    public static BaseTrigger createWifiStateTrigger(int state) {
        BaseTrigger trigger = new SystemStateTrigger(4);
        WifiStateTriggerData triggerData = new WifiStateTriggerData();
        triggerData.newWifiState = new WifiStateLov();
        triggerData.newWifiState.setValue(Integer.valueOf(state));
        trigger.data = triggerData;
        return trigger;
    }

    /**
     * "true" and "false" select that state; any other value ("toggle") flips the current one.
     */
    public static boolean resolveTarget(Object value, boolean current) {
        if ("true".equals(value)) {
            return true;
        }
        if ("false".equals(value)) {
            return false;
        }
        return !current;
    }

    @Override
    public final void run(Context context) throws ActionFailedException {
        try {
            switch (this.kind) {
                case 0: {
                    CarModeStateActionData carModeData = (CarModeStateActionData) this.data;
                    UiModeManager uiModeManager = (UiModeManager) context.getApplicationContext().getSystemService(Context.UI_MODE_SERVICE);
                    boolean carModeOn = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
                    boolean target = resolveTarget(carModeData.carModeState.getSingleValue(), carModeOn);
                    if (target) {
                        uiModeManager.enableCarMode(0);
                    } else {
                        uiModeManager.disableCarMode(0);
                    }
                    return;
                }
                case 1: {
                    DialPhoneNumberActionData dialData = (DialPhoneNumberActionData) this.data;
                    String phoneNumber = dialData.phoneNumberToCallIntent.getPhoneNumber(context);
                    if (phoneNumber == null) {
                        throw new ActionFailedException(this, AppHelpers.getStringResource(R.string.must_select_phone_number));
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(phoneNumber)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
                case 2:
                    AppLog.debug("Do nothing action performed");
                    return;
                case 3: {
                    EnableDisableBackgroundDataActionData backgroundData = (EnableDisableBackgroundDataActionData) this.data;
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Not part of the public API; only older or privileged builds have it.
                    Method method = connectivityManager.getClass().getMethod("setBackgroundDataSetting", Boolean.TYPE);
                    method.invoke(connectivityManager, Boolean.valueOf(backgroundData.enableBackgroundData));
                    return;
                }
                case 4: {
                    EnableDisableGpsActionData gpsData = (EnableDisableGpsActionData) this.data;
                    LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    boolean gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean target = resolveTarget(gpsData.enableGPS.getSingleValue(), gpsOn);
                    if (target == gpsOn) {
                        AppLog.info("Ignoring GPS action. GPS already in requested state (" + target + ")");
                        return;
                    }
                    if (AppUtils2.isSettingsWidgetExported(context)) {
                        // The settings power widget toggles GPS when asked for its button 3.
                        Intent intent = new Intent();
                        intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
                        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
                        intent.setData(Uri.parse("3"));
                        context.sendBroadcast(intent);
                    } else {
                        new MobileDataController(0).handleCommand(context, Boolean.toString(target));
                    }
                    return;
                }
                case 5: {
                    EnableDisableRuleData ruleData = (EnableDisableRuleData) this.data;
                    String ruleId = (String) ruleData.ruleToEnableOrDisable.getSingleValue();
                    if (ruleId == null) {
                        throw new ActionFailedException(this, AppHelpers.getStringResource(R.string.must_select_rule_to_enable_disable));
                    }
                    RulesManagerNew.setRuleEnabled(ruleId, ruleData.enableRule);
                    return;
                }
                case 6: {
                    AllowScreenRotationData rotationData = (AllowScreenRotationData) this.data;
                    ContentResolver resolver = context.getContentResolver();
                    boolean rotationOn = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
                    boolean target = resolveTarget(rotationData.allowScreenRotation.getSingleValue(), rotationOn);
                    Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, target ? 1 : 0);
                    return;
                }
                case 7: {
                    EnableSyncData syncData = (EnableSyncData) this.data;
                    boolean target = resolveTarget(syncData.enableSync.getSingleValue(), ContentResolver.getMasterSyncAutomatically());
                    ContentResolver.setMasterSyncAutomatically(target);
                    return;
                }
                case 8: {
                    PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                    // Hidden API: only a system application is allowed to call it.
                    Method method = powerManager.getClass().getMethod("goToSleep", Long.TYPE);
                    method.invoke(powerManager, Long.valueOf(SystemClock.uptimeMillis()));
                    return;
                }
                case 9: {
                    KillApplicationData killData = (KillApplicationData) this.data;
                    String value = killData.applicationsBrowseIntent.value;
                    if (value == null) {
                        throw new ActionFailedException(this);
                    }
                    // The browsed value is a flattened component or a bare package name.
                    ComponentName component = ComponentName.unflattenFromString(value);
                    String packageName = component != null ? component.getPackageName() : value;
                    ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                    if (processes != null) {
                        for (ActivityManager.RunningAppProcessInfo process : processes) {
                            if (process.pkgList == null) {
                                continue;
                            }
                            for (String processPackage : process.pkgList) {
                                if (packageName.equals(processPackage)) {
                                    AppLog.debug("Killing process (" + process.processName + ", " + process.pid + ")");
                                    KillProcessCommand command = new KillProcessCommand();
                                    command.pid = process.pid;
                                    command.executeRootCommands();
                                    break;
                                }
                            }
                        }
                    }
                    return;
                }
                case 10: {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
                case 11: {
                    LaunchIntentField intentInfo = ((LaunchIntentData) this.data).intentInfo;
                    Intent intent = intentInfo.buildIntent();
                    if (intent == null) {
                        throw new ActionFailedException(this, AppHelpers.getStringResource(R.string.launch_intent_validation_error_no_action_name));
                    }
                    if (intentInfo.intentType == LaunchIntentField.IntentType.Broadcast) {
                        context.sendBroadcast(intent);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    return;
                }
                case 12: {
                    RingtoneData ringtoneData = (RingtoneData) this.data;
                    Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(ringtoneData.soundIntentBrowser.value));
                    if (ringtone == null) {
                        throw new ActionFailedException(this, AppHelpers.getStringResource(R.string.must_select_sound_to_play));
                    }
                    ringtone.play();
                    return;
                }
                case 13:
                    new DeviceCommandTask(0).executeRootCommands();
                    return;
                case 14: {
                    ShortcutField shortcutInfo = ((RunShortcutData) this.data).shortcutInfo;
                    if (shortcutInfo.intent == null) {
                        throw new ActionFailedException(this, AppHelpers.getStringResource(R.string.validation_error_no_shortcut_selected));
                    }
                    Intent intent = new Intent(shortcutInfo.intent);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
                case 15:
                    // The sending activity starts on the main thread.
                    new Handler(Looper.getMainLooper()).post(new DispatchTask(1, context, this.data));
                    return;
                case 16: {
                    SendSmsData smsData = (SendSmsData) this.data;
                    String phoneNumber = smsData.targetPhoneNumber.getPhoneNumber(context);
                    if (phoneNumber == null) {
                        throw new ActionFailedException(this, AppHelpers.getStringResource(R.string.must_select_phone_number));
                    }
                    // Sent on its own thread, so the trigger's thread is not held.
                    new Thread(new FeatureListener(phoneNumber, smsData, context, 0, false)).start();
                    return;
                }
                case 17: {
                    SetBluetoothStateData bluetoothData = (SetBluetoothStateData) this.data;
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter == null) {
                        throw new ActionFailedException(this);
                    }
                    int state = ((Integer) bluetoothData.newBluetoothState.getSingleValue()).intValue();
                    boolean target = state == BluetoothAdapter.STATE_ON || (state != BluetoothAdapter.STATE_OFF && !adapter.isEnabled());
                    if (target) {
                        adapter.enable();
                    } else {
                        adapter.disable();
                    }
                    return;
                }
                case 18: {
                    Object value = ((SetMobileDataData) this.data).enableMobileData.getSingleValue();
                    if (SetMobileDataAction.canToggleMobileData()) {
                        boolean target = resolveTarget(value, MobileDataController.isMobileDataEnabled(context));
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        Method method = connectivityManager.getClass().getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                        method.setAccessible(true);
                        method.invoke(connectivityManager, Boolean.valueOf(target));
                    } else if ("true".equals(value)) {
                        new MobileDataController(1).handleCommand(context, "Enable");
                    } else if ("false".equals(value)) {
                        new MobileDataController(1).handleCommand(context, "Disable");
                    } else {
                        new MobileDataController(1).handleCommand(context, "Toggle");
                    }
                    return;
                }
                case 19:
                    new MobileDataController(2).handleCommand(context, getInternalName());
                    return;
                case 20: {
                    ScreenBrightnessAction brightnessData = (ScreenBrightnessAction) this.data;
                    ContentResolver resolver = context.getContentResolver();
                    if (brightnessData.useAutomaticBrightness) {
                        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    } else {
                        // major and minor hold the range, patch the value to set.
                        Version brightness = brightnessData.screenBrightness;
                        int value = Math.max(brightness.major, Math.min(brightness.minor, brightness.patch));
                        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);
                    }
                    return;
                }
                case 21: {
                    Integer timeout = (Integer) ((ScreenTimeoutAction) this.data).timeout.getSingleValue();
                    if (timeout == null) {
                        throw new ActionFailedException(this, AppHelpers.getStringResource(R.string.must_select_timeout_value));
                    }
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout.intValue());
                    return;
                }
                case 22: {
                    AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setSpeakerphoneOn(((SpeakerphoneAction) this.data).speakerOn);
                    return;
                }
                case 23: {
                    VolumeAction volumeData = (VolumeAction) this.data;
                    AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    setStreamVolume(audioManager, AudioManager.STREAM_ALARM, volumeData.volumeAlarmStream);
                    setStreamVolume(audioManager, AudioManager.STREAM_DTMF, volumeData.volumeDTMFStream);
                    setStreamVolume(audioManager, AudioManager.STREAM_MUSIC, volumeData.volumeMusicStream);
                    setStreamVolume(audioManager, AudioManager.STREAM_NOTIFICATION, volumeData.volumeNotificationStream);
                    setStreamVolume(audioManager, AudioManager.STREAM_RING, volumeData.volumeRingStream);
                    setStreamVolume(audioManager, AudioManager.STREAM_SYSTEM, volumeData.volumeSystemStream);
                    setStreamVolume(audioManager, AudioManager.STREAM_VOICE_CALL, volumeData.volumeVoiceCallStream);
                    return;
                }
                case 24: {
                    SetVolumeForSingleStreamActionData streamData = (SetVolumeForSingleStreamActionData) this.data;
                    int stream = ((Integer) streamData.streamToSet.getSingleValue()).intValue();
                    AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    // patch holds the percent; the stream takes the same share of its maximum.
                    int volume = Math.round(audioManager.getStreamMaxVolume(stream) * streamData.volumeToSetPercent.patch / 100f);
                    audioManager.setStreamVolume(stream, volume, 0);
                    return;
                }
                case 25: {
                    SetWallpaperActionData wallpaperData = (SetWallpaperActionData) this.data;
                    InputStream imageStream = context.getContentResolver().openInputStream(Uri.parse(wallpaperData.selectedImage.value));
                    try {
                        WallpaperManager.getInstance(context).setStream(imageStream);
                    } finally {
                        imageStream.close();
                    }
                    return;
                }
                case 26: {
                    SetWifiStateActionData wifiData = (SetWifiStateActionData) this.data;
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    int state = ((Integer) wifiData.newWifiState.getSingleValue()).intValue();
                    boolean target = state == WifiManager.WIFI_STATE_ENABLED || (state != WifiManager.WIFI_STATE_DISABLED && !wifiManager.isWifiEnabled());
                    wifiManager.setWifiEnabled(target);
                    return;
                }
                case 27:
                    new DeviceCommandTask(3).executeRootCommands();
                    return;
                case 28: {
                    long[] segments = ((VibrateActionData) this.data).vibratePattern.values;
                    // The pattern starts with the delay before the first vibrate segment.
                    long[] pattern = new long[segments.length + 1];
                    System.arraycopy(segments, 0, pattern, 1, segments.length);
                    Vibrator vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(pattern, -1);
                    return;
                }
                default:
                    WearServices.sendMessageInBackground(context, ((VibrateActionData) this.data).vibratePattern.values, "DorneRio/wearable/vibrate");
                    return;
            }
        } catch (ActionFailedException e) {
            throw e;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error executing " + getInternalName(), e);
            throw new ActionFailedException(this, e.getLocalizedMessage());
        }
    }

    /**
     * A stream without a value is left as it is.
     */
    public static void setStreamVolume(AudioManager audioManager, int stream, Version volume) {
        if (volume != null) {
            audioManager.setStreamVolume(stream, volume.patch, 0);
        }
    }
}
