/*
 * Implements four device-setting actions in one class, chosen by the final actionType: 0 changes
 * the screen lock, 1 airplane mode, 2 the ringer mode, and any other value speaks text. Every
 * override switches on actionType, and each branch casts this.data to the type that createData
 * built in the constructor for that same value. stateHolder carries per-type state, and all work
 * on the text-to-speech engine is synchronized on the instance. The screen-lock type keeps its
 * state in the static keyguardLock and the LOCK_DISABLE preference, so that state is shared by all
 * instances.
 */
package app.tasks;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ActionFailedException;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import actiondata.EnableScreenLockData;
import actiondata.SetAirplaneModeData;
import actiondata.SoundModeAction;
import actiondata.TextToSpeechActionData;

import app.collections.AirplaneModeLov;
import app.collections.ScreenLockStateLov;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;
import app.core.NotificationUtils;
import app.data.Action;
import app.data.BaseTrigger;
import app.data.SerializableData;
import app.data.StringWithKeywords;
import app.trigger.SystemStateTrigger;
import app.trigger.SystemTrigger;
import app.trigger2.AirplaneModeTrigger;
import app.trigger2.SoundModeTrigger;

import java.util.ArrayList;


public final class SystemSettingAction extends Action {
    /**
     * How the airplane mode type switches the mode: through the system setting, through the
     * settings command run as root, or not at all.
     */
    public enum ToggleAirplaneExecutionMode {
        Normal,
        SettingsAsRoot,
        Unsupported
    }

    /**
     * Starts null. disableKeyguard sets it, and run re-enables it when the lock is turned back on.
     * While it is null, run only clears the preference.
     */
    public static KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Fixed at construction. In every switch, 0, 1 and 2 select the screen-lock, airplane and
     * sound-mode types, and every other value selects text to speech.
     */
    public final int actionType;
    // Depending on actionType: the TTS engine, the airplane execution mode or the vibrate setting name
    public Object stateHolder;

    @Override
    public final int getTitleResId() {
        switch (this.actionType) {
            case 0:
                return R.string.action_display_name_enable_disable_screen_lock_action;
            case 1:
                return R.string.action_display_name_set_airplane_mode_action;
            case 2:
                return R.string.action_display_name_set_sound_mode_action;
            default:
                // The text-to-speech type reuses the trigger's title string.
                return R.string.trigger_display_name_text_to_speech_trigger;
        }
    }

    @Override
    public final String getDisplayName() {
        String description;
        switch (this.actionType) {
            case 0:
                EnableScreenLockData screenLockData = (EnableScreenLockData) this.data;
                if (screenLockData != null) {
                    // Null data, or a value other than true, false or toggle, leaves description
                    // null, which then yields the default text.
                    if (((String) screenLockData.enableScreenLock.getSingleValue()).equals("true")) {
                        description = AppHelpers.getStringResource(R.string.action_desc_enable_disable_screen_lock_action_enable);
                    } else if (((String) screenLockData.enableScreenLock.getSingleValue()).equals("false")) {
                        description = AppHelpers.getStringResource(R.string.action_desc_enable_disable_screen_lock_action_disable);
                    } else if (((String) screenLockData.enableScreenLock.getSingleValue()).equals("toggle")) {
                        description = AppHelpers.getStringResource(R.string.action_desc_enable_disable_screen_lock_action_toggle);
                    } else {
                        description = null;
                    }
                } else {
                    description = null;
                }
                if (description == null) {
                    return AppHelpers.getStringResource(R.string.action_desc_enable_disable_screen_lock_action_default);
                }
                return description;
            case 1:
                SetAirplaneModeData airplaneData = (SetAirplaneModeData) this.data;
                if (airplaneData != null) {
                    if (((String) airplaneData.desiredAirplaneModeEnabled.getSingleValue()).equals("true")) {
                        return AppHelpers.getStringResource(R.string.action_desc_set_airplane_mode_action_activate);
                    }
                    if (((String) airplaneData.desiredAirplaneModeEnabled.getSingleValue()).equals("false")) {
                        return AppHelpers.getStringResource(R.string.action_desc_set_airplane_mode_action_deactivate);
                    }
                    // Any value besides true and false is described as toggling, not only "toggle"
                    // itself.
                    return AppHelpers.getStringResource(R.string.action_desc_set_airplane_mode_action_toggle);
                }
                return AppHelpers.getStringResource(R.string.action_desc_set_airplane_mode_action_default);
            case 2:
                SoundModeAction soundData = (SoundModeAction) this.data;
                return AppHelpers.getFormattedString(R.string.action_desc_set_sound_mode_action, soundData.soundModeToSet.getDescription());
            default:
                TextToSpeechActionData ttsData = (TextToSpeechActionData) this.data;
                if (ttsData != null) {
                    StringWithKeywords textToSpeak = ttsData.TextToSpeak;
                    // Text counts as present only if its display form is non-empty; otherwise the
                    // default description is used.
                    if (textToSpeak != null && textToSpeak.toDisplayTags().length() > 0) {
                        return AppHelpers.getFormattedString(R.string.trigger_desc_text_to_speech_trigger_with_text, ttsData.TextToSpeak);
                    }
                }
                return AppHelpers.getStringResource(R.string.trigger_desc_text_to_speech_trigger_default);
        }
    }

    @Override
    public final SerializableData createData() {
        // The screen-lock and airplane types start on toggle. The other two rely on the defaults
        // of their data classes.
        switch (this.actionType) {
            case 0:
                EnableScreenLockData screenLockData = new EnableScreenLockData();
                ScreenLockStateLov screenLockState = new ScreenLockStateLov();
                screenLockState.setValue("toggle");
                screenLockData.enableScreenLock = screenLockState;
                return screenLockData;
            case 1:
                SetAirplaneModeData airplaneData = new SetAirplaneModeData();
                AirplaneModeLov airplaneMode = new AirplaneModeLov();
                airplaneMode.setValue("toggle");
                airplaneData.desiredAirplaneModeEnabled = airplaneMode;
                return airplaneData;
            case 2:
                return new SoundModeAction();
            default:
                return new TextToSpeechActionData();
        }
    }

    @Override
    public final String getInternalName() {
        switch (this.actionType) {
            case 0:
                return "Enable/Disable Screen Lock Action";
            case 1:
                return "Set Airplane Mode Action";
            case 2:
                return "Set Sound Mode Action";
            default:
                return "Text to Speach Action";
        }
    }

    @Override
    public final boolean isEnabled() {
        // Every type reports enabled.
        switch (this.actionType) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return true;
            default:
                return true;
        }
    }

    /**
     * Releases the engine only when it is not speaking, so a call during speech leaves it in
     * place. Clearing stateHolder makes the next run build a new engine. The instance lock keeps
     * this from interleaving with run and startTts.
     */
    public void shutdownTts() {
        synchronized (this) {
            try {
                if (this.stateHolder != null && !((TextToSpeech) this.stateHolder).isSpeaking()) {
                    ((TextToSpeech) this.stateHolder).shutdown();
                    this.stateHolder = null;
                }
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error shutting down TTS engine", e);
            }
        }
    }

    @Override
    public final ArrayList getRequiredPermissions() {
        // For the airplane and sound types, the list holds triggers that describe the state the
        // action will leave the device in. The screen-lock and text-to-speech types return null.
        switch (this.actionType) {
            case 0:
                return null;
            case 1:
                ArrayList airplaneTriggers = new ArrayList();
                SetAirplaneModeData airplaneData = (SetAirplaneModeData) this.data;
                if (airplaneData != null) {
                    // Toggle can end in either state, so triggers for both the started and the
                    // stopped airplane mode are added.
                    if (((String) airplaneData.desiredAirplaneModeEnabled.getSingleValue()).equals("toggle")) {
                        BaseTrigger triggerSupport = new SystemTrigger(0);
                        AirplaneModeTrigger startedTrigger = new AirplaneModeTrigger();
                        startedTrigger.isAirplaneModeStarted = true;
                        triggerSupport.data = startedTrigger;
                        airplaneTriggers.add(triggerSupport);
                        BaseTrigger stoppedTriggerSupport = new SystemTrigger(0);
                        AirplaneModeTrigger stoppedTrigger = new AirplaneModeTrigger();
                        stoppedTrigger.isAirplaneModeStarted = false;
                        stoppedTriggerSupport.data = stoppedTrigger;
                        airplaneTriggers.add(stoppedTriggerSupport);
                    } else {
                        // Any value other than "true", including "false", yields a stopped
                        // trigger. Null data gives an empty list.
                        boolean targetStarted = ((String) airplaneData.desiredAirplaneModeEnabled.getSingleValue()).equals("true");
                        BaseTrigger targetTriggerSupport = new SystemTrigger(0);
                        AirplaneModeTrigger targetTrigger = new AirplaneModeTrigger();
                        targetTrigger.isAirplaneModeStarted = targetStarted;
                        targetTriggerSupport.data = targetTrigger;
                        airplaneTriggers.add(targetTriggerSupport);
                    }
                }
                return airplaneTriggers;
            case 2:
                ArrayList soundTriggers = new ArrayList();
                try {
                    SoundModeAction soundData = (SoundModeAction) this.data;
                    SystemStateTrigger stateTrigger = new SystemStateTrigger(2);
                    SoundModeTrigger soundModeTrigger = new SoundModeTrigger();
                    Integer soundMode = (Integer) soundData.soundModeToSet.getSingleValue();
                    // Mode 100 becomes 2 here. This matches run, which sets ringer mode 2 with
                    // vibrate on for 100, so the trigger describes the ringer mode that actually
                    // results.
                    if (100 == soundMode.intValue()) {
                        soundMode = 2;
                    }
                    soundModeTrigger.targetSoundMode.setValue(soundMode);
                    stateTrigger.data = soundModeTrigger;
                    soundTriggers.add(stateTrigger);
                    return soundTriggers;
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "SetSoundModeAction.getTriggersActivated: unexpected error", e);
                    return null;
                }
            default:
                return null;
        }
    }

    /**
     * Wakes the screen with a wake lock and re-enables any lock this process had already disabled,
     * so only one KeyguardLock is outstanding. It then creates and disables a new lock and stores
     * it in keyguardLock for later re-enabling. The wake lock is held only for these steps.
     */
    public static void disableKeyguard(Context context) {
        PowerManager powerManager = (PowerManager) AppContextHolder.appContext.getApplicationContext().getSystemService("power");
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "enableDisableKeyguardWakeLock");
        wakeLock.acquire();
        KeyguardManager.KeyguardLock previousLock = keyguardLock;
        if (previousLock != null) {
            // Re-enabling before replacing keeps an earlier lock from being lost while it is still
            // disabled.
            previousLock.reenableKeyguard();
            keyguardLock = null;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getApplicationContext().getSystemService("keyguard");
        keyguardLock = keyguardManager.newKeyguardLock("DorneRioLock");
        keyguardLock.disableKeyguard();
        wakeLock.release();
    }

    @Override
    public final void run(Context context) throws ActionFailedException {
        Boolean enableLock;
        switch (this.actionType) {
            case 0:
                try {
                    EnableScreenLockData screenLockData = (EnableScreenLockData) this.data;
                    if (screenLockData != null) {
                        // The preference is set to true when this action disables the lock and
                        // defaults to false.
                        boolean lockDisabled = ((Boolean) AppUtils.getPref(AppContextHolder.appContext, "SettingsCollection", "LOCK_DISABLE", Boolean.FALSE)).booleanValue();
                        // enableLock is the requested "lock enabled" state; an unknown value counts as enable
                        if (((String) screenLockData.enableScreenLock.getSingleValue()).equals("true")) {
                            enableLock = Boolean.TRUE;
                        } else if (((String) screenLockData.enableScreenLock.getSingleValue()).equals("false")) {
                            enableLock = Boolean.FALSE;
                        } else if (((String) screenLockData.enableScreenLock.getSingleValue()).equals("toggle")) {
                            enableLock = Boolean.valueOf(lockDisabled);
                        } else {
                            enableLock = Boolean.TRUE;
                        }
                        // Differing values mean the device is already in the requested state; for
                        // example, pref false with "true" requested is ignored. For toggle, enableLock
                        // equals the pref, so toggle always acts.
                        if (lockDisabled != enableLock.booleanValue()) {
                            AppLog.info("Ignoring set screen lock action. setting to current state (" + enableLock + ")");
                        } else if (!enableLock.booleanValue()) {
                            AppUtils.setPref(AppContextHolder.appContext, "SettingsCollection", "LOCK_DISABLE", Boolean.TRUE);
                            disableKeyguard(context);
                            AppLog.debug("Disable keyguard");
                        } else if (keyguardLock != null) {
                            AppUtils.setPref(AppContextHolder.appContext, "SettingsCollection", "LOCK_DISABLE", Boolean.FALSE);
                            PowerManager powerManager = (PowerManager) AppContextHolder.appContext.getApplicationContext().getSystemService("power");
                            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "enableDisableKeyguardWakeLock");
                            // The wake lock keeps the screen on while the keyguard comes back and
                            // is released right after.
                            wakeLock.acquire();
                            keyguardLock.reenableKeyguard();
                            wakeLock.release();
                            AppLog.debug("Enable keyguard");
                        } else {
                            AppUtils.setPref(AppContextHolder.appContext, "SettingsCollection", "LOCK_DISABLE", Boolean.FALSE);
                        }
                    }
                    return;
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error executing EnableDisableScreenLockAction", e);
                    return;
                }
            case 1:
                LogServices.LogSeverity severity = LogServices.LogSeverity.Error;
                SetAirplaneModeData airplaneData = (SetAirplaneModeData) this.data;
                if (airplaneData != null) {
                    // The execution mode comes from stateHolder. If it is null, none of the mode
                    // branches below runs, and the action ends after the state checks.
                    ToggleAirplaneExecutionMode executionMode = (ToggleAirplaneExecutionMode) this.stateHolder;
                    AppLog.debug("Executing set airplane mode action (" + executionMode + ")");
                    boolean airplaneOn = false;
                    try {
                        // A failed read is logged and the mode is treated as off, so a toggle
                        // would then turn it on.
                        if (1 == Settings.System.getInt(context.getContentResolver(), "airplane_mode_on")) {
                            airplaneOn = true;
                        }
                    } catch (Exception e) {
                        AppLog.log(severity, "Error getting current airplane mode state", e);
                    }
                    // targetOn starts false, which already covers the "false" request.
                    boolean targetOn = false;
                    if (((String) airplaneData.desiredAirplaneModeEnabled.getSingleValue()).equals("true")) {
                        targetOn = true;
                    } else if (((String) airplaneData.desiredAirplaneModeEnabled.getSingleValue()).equals("false")) {
                    } else {
                        if (((String) airplaneData.desiredAirplaneModeEnabled.getSingleValue()).equals("toggle")) {
                            targetOn = !airplaneOn;
                        } else {
                            // An unknown target leaves airplane mode unchanged and does not throw.
                            AppLog.warning("SetAirplaneModeAction with unknown target state (" + ((String) airplaneData.desiredAirplaneModeEnabled.getSingleValue()) + ")");
                            return;
                        }
                    }
                    // A request for the current state ends here, for example "true" while airplane
                    // mode is already on.
                    if (airplaneOn == targetOn) {
                        AppLog.log(LogServices.LogSeverity.Info, "Ignoring SetAirplaneModeState action - request to set airplane to current state");
                        return;
                    }
                    if (ToggleAirplaneExecutionMode.Normal == executionMode) {
                        // Writes the setting and then broadcasts the change with the new state, so
                        // listeners can react.
                        Settings.System.putInt(context.getContentResolver(), "airplane_mode_on", targetOn ? 1 : 0);
                        Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
                        intent.putExtra("state", targetOn);
                        context.sendBroadcast(intent);
                    } else if (ToggleAirplaneExecutionMode.SettingsAsRoot == executionMode) {
                        // For this mode, targetOn is handed to a DefaultRulesImporter run on a new
                        // thread. run returns without waiting, so exceptions on that thread never
                        // reach this caller.
                        Thread thread = new Thread(new DefaultRulesImporter(this, targetOn, 0));
                        try {
                            thread.start();
                        } catch (Exception e) {
                            AppLog.log(severity, "Exception when starting toggle airplane mode thread", e);
                        }
                    } else if (ToggleAirplaneExecutionMode.Unsupported == executionMode) {
                        AppLog.log(severity, "Error toggling airplane mode. Unsupported execution mode");
                        // Of the three execution modes, only this one makes the airplane type
                        // throw to the caller.
                        throw new ActionFailedException(this, AppHelpers.getStringResource(R.string.airplane_mode_toggling_is_not_supported_on_device));
                    }
                }
                return;
            case 2:
                SoundModeAction soundData = (SoundModeAction) this.data;
                Integer soundMode = (Integer) soundData.soundModeToSet.getSingleValue();
                if (soundData.soundModeToSet == null) {
                    throw new ActionFailedException(this);
                }
                AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService("audio");
                if (audioManager != null) {
                    Integer vibrateSetting = null;
                    // Ringer modes follow AudioManager: 0 silent, 1 vibrate, 2 normal. Silent and
                    // vibrate also write the vibrate-in-silent setting, as 0 and 1. Mode 100
                    // becomes normal ringing with the vibrate setting on. Any other value reaches
                    // setRingerMode unchanged, with no vibrate change.
                    if (1 == soundMode.intValue()) {
                        setVibrateInSilent(context, 1);
                        vibrateSetting = AudioManager.VIBRATE_SETTING_ONLY_SILENT;
                    } else if (soundMode.intValue() == 0) {
                        setVibrateInSilent(context, 0);
                        vibrateSetting = AudioManager.VIBRATE_SETTING_OFF;
                    } else if (2 == soundMode.intValue()) {
                        vibrateSetting = AudioManager.VIBRATE_SETTING_ONLY_SILENT;
                    } else if (100 == soundMode.intValue()) {
                        soundMode = 2;
                        vibrateSetting = AudioManager.VIBRATE_SETTING_ON;
                    }
                    // soundMode has already been remapped here, so 100 reaches setRingerMode, and
                    // the later broadcast, as 2.
                    audioManager.setRingerMode(soundMode.intValue());
                    if (vibrateSetting != null) {
                        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibrateSetting.intValue());
                    }
                }
                // After the AudioManager calls, a second path is tried. If notification access is
                // on, the mode is broadcast to this app's own package. Otherwise root device
                // commands are used, and failing that, notification access is requested.
                if (NotificationUtils.isNotificationListenerEnabled(context)) {
                    Intent volumeModeIntent = new Intent("com.lorlara.dornerio.SET_VOLUME_MODE");
                    volumeModeIntent.putExtra("volume_mode", soundMode);
                    volumeModeIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(volumeModeIntent);
                    return;
                } else if (AppUtils3.hasRootAccess()) {
                    // Silent mode uses DeviceCommandTask 1, and every other mode uses 2.
                    if (soundMode.intValue() == 0) {
                        new DeviceCommandTask(1).executeRootCommands();
                        return;
                    } else {
                        new DeviceCommandTask(2).executeRootCommands();
                        return;
                    }
                } else {
                    // With neither notification access nor root, the user is asked to grant
                    // access. The ringer change above has already been attempted.
                    NotificationUtils.showNotificationAccessRequest(context, R.string.notification_access_required_for_set_sound_mode_action_message, R.drawable.ic_action_sound_mode, false);
                    return;
                }
            default:
                synchronized (this) {
                    try {
                        // The first run only creates the engine, passing this action to
                        // TtsInitListener. Later runs reuse the engine through startTts. The lock
                        // keeps this from interleaving with shutdownTts, which may clear
                        // stateHolder.
                        if (this.stateHolder == null) {
                            this.stateHolder = new TextToSpeech(context.getApplicationContext(), new TtsInitListener(this, 0));
                        } else {
                            startTts();
                        }
                    } catch (Exception e) {
                        AppLog.log(LogServices.LogSeverity.Error, "Error executing TextToSpeech Action", e);
                        // A failure here reaches the caller as ActionFailedException carrying the
                        // exception's message.
                        throw new ActionFailedException(this, e.getLocalizedMessage());
                    }
                }
                return;
        }
    }

    /**
     * Writes the system setting whose name is in stateHolder; of the constructors, only the
     * no-argument one sets that name. A false result or an exception is logged rather than thrown,
     * so the ringer change still goes ahead.
     */
    public void setVibrateInSilent(Context context, int value) {
        boolean success;
        AppLog.verbose("setting VIBRATE_IN_SILENT {value=" + value + "}");
        try {
            success = Settings.System.putInt(context.getContentResolver(), (String) this.stateHolder, value);
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error setting the VIBRATE_IN_SILENT system setting", e);
            success = false;
        }
        if (!success) {
            AppLog.warning("Failed to set VIBRATE_IN_SILENT {value=" + value + "}");
        }
    }

    public void startTts() {
        synchronized (this) {
            // The lock is held only while the thread starts, not while BackgroundTask2 runs.
            new Thread(new BackgroundTask2(this, 0)).start();
        }
    }

    public SystemSettingAction(int actionType) {
        // actionType must be assigned before createData is called, because createData switches on
        // it to build the matching data.
        this.actionType = actionType;
        this.data = createData();
    }

    /**
     * Builds a sound-mode action and puts the vibrate-in-silent setting name in stateHolder, where
     * setVibrateInSilent reads it.
     */
    public SystemSettingAction() {
        this.actionType = 2;
        this.data = createData();
        this.stateHolder = "vibrate_in_silent";
    }

    /**
     * Reads the same LOCK_DISABLE preference that the screen-lock branch writes, and returns false
     * when it was never set.
     */
    public static boolean isScreenLockDisabled() {
        return ((Boolean) AppUtils.getPref(AppContextHolder.appContext, "SettingsCollection", "LOCK_DISABLE", Boolean.FALSE)).booleanValue();
    }
}
