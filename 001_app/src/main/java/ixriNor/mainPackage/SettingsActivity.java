/*
 * Builds the user settings screen and keeps it in sync with the "SettingsCollection" preference
 * store. onCreate inflates the layout, binds the controls, fills each one from the store (falling
 * back to a built-in default) and only then attaches listeners. Most check boxes are written
 * immediately through onCheckedChanged, while number fields, time-unit spinners and the language
 * choice are parsed and written only in onBackPressed, each in its own try block. Time units
 * appear localized on screen but are stored by English name, so loading maps stored names to
 * spinner positions and saving maps the selected text back. The single resultIntent field carries
 * refresh and language-change extras to the calling screen, and setResult is re-applied whenever
 * those extras change.
 */
package ixriNor.mainPackage;

import DorneRio.Services.PluginsServices;
import DorneRio.BaseClasses.TimeInterval.TimeUnitEnum;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.Services.VersionConfig.LockedFeature;
import DorneRio.mainPackage.R;

import app.tasks.DefaultRulesImporter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import app.automation.ui.DialogDismissListener;

import app.listeners.NotificationOffDialogListener;
import app.listeners.SettingsClickListener;
import app.listeners.RadioCheckedListener;
import app.listeners.MultiSeekBarListener;
import app.listeners.LanguageSelectClickListener;
import app.listeners.UnitConstants;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.data.TimeInterval;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import app.market.MultiChoiceListener;

import app.core.AppUtils;
import app.core.AnalyticsReporter;
import app.core.AppUtils2;
import app.core.WearServices;
import app.core.ActivityLauncher;
import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils3;

import app.trigger.CellStateListener;
import app.trigger.CellIdTrigger;


/**
 * Application settings, to be set by the user.
 */
public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /** The intent to send back to the main screen */
    public Intent resultIntent = null;  
    /**
     * Kept in opposite enabled states: onCreate derives both from
     * DorneRioServiceStartup.isServiceRunning(), and onClick flips them right after a manual start
     * or stop.
     */
    public Button startServiceButton; 
    public Button stopServiceButton;  
    /**
     * Whole seconds, default 30; written with Integer.valueOf in onBackPressed, so decimal or
     * empty text is only logged and the stored value stays as it was.
     */
    public EditText locationProviderTimeout;
    public CheckBox startServiceOnBoot;
    public CheckBox useCoarseLocation;
    public CheckBox useGpsLocation;
    /**
     * Decimal entry with a default of 400 when nothing is stored; written as a Float when back is
     * pressed.
     */
    public EditText proximityRadiusValue;
    public EditText samplingRateValue;
    /**
     * Gets the shared time-unit adapter only when Google Play services is unavailable; otherwise
     * its section is hidden and the spinner is left unfilled.
     */
    public Spinner samplingRateTimeUnit;
    public CheckBox wakeDeviceForTimeTrigger;
    public CheckBox triggerWhenDeviceIsAsleep;
    /**
     * Shown or hidden together with turnOnScreenLayout according to triggerWhenDeviceIsAsleep,
     * both on load and on each toggle, by view id through setViewVisible.
     */
    public LinearLayout triggerWhenAsleepIntervalLayout;
    public EditText triggerWhenAsleepIntervalValue;
    public Spinner triggerWhenAsleepIntervalTimeUnit;
    /**
     * Visible only while triggerWhenDeviceIsAsleep is checked.
     */
    public LinearLayout turnOnScreenLayout;
    public CheckBox turnOnScreenWhenAsleep;
    /**
     * Visible only while turnOnScreenWhenAsleep is checked.
     */
    public LinearLayout turnOnScreenDurationLayout;
    /**
     * Integer duration, default 500, written with Integer.valueOf on back press.
     */
    public EditText turnOnScreenDurationValue;
    public EditText calendarRefreshRateValue;
    public Spinner calendarRefreshRateTimeUnit;
    public LinearLayout calendarSettings;
    /**
     * Made visible in onCreate; refreshWifiScanOptions then decides which rows inside it appear.
     */
    public LinearLayout wifiNetworkAvailableSettings;
    /**
     * Text reflects whether the system scan-always option is on; the button beside it appears only
     * when that option is off and the device has an activity that can handle the request.
     */
    public TextView alwaysScanWifiText;
    public Button alwaysScanWifiButton;
    public LinearLayout scanWhenWifiOffLayout;
    public CheckBox scanWhenWifiOff;
    /**
     * Filled, and its unit spinner given an adapter, only when scan-always is available.
     */
    public EditText scanWifiRateValue;
    public Spinner scanWifiRateTimeUnit;
    /**
     * Both history sizes are integers with a default of 200.
     */
    public EditText ruleHistorySize;
    public EditText triggeredRulesHistorySize;
    /**
     * Decimal value, default 5, paired with delayedExecutionTimeUnit (default "Minutes").
     */
    public EditText delayedExecutionTimeValue;
    public Spinner delayedExecutionTimeUnit;
    public CheckBox showPopupMessages;
    public CheckBox collectUsageData;
    public TextView collectUsageDataDesc;
    /**
     * Stored under the literal key "includeDebugInfoInLog" rather than a string resource, and
     * mirrored into the static AppLog.includeDebugInfo flag.
     */
    public CheckBox includeDebugInfoInLog;
    /**
     * Toggling this only enables or disables the language spinner; the value itself is written in
     * onBackPressed.
     */
    public CheckBox useLocaleLanguage;
    /**
     * Entry positions follow R.array.supported_languages one to one, which lets onBackPressed turn
     * the selected position back into a language code.
     */
    public Spinner selectLanguageSpinner;
    /**
     * Has this activity as listener, but onCheckedChanged has no branch for it; the value is
     * written in onBackPressed.
     */
    public CheckBox flipRightToLeft;
    /**
     * Controls whether marketLanguageFilterOptions is shown.
     */
    public CheckBox filterMarketRulesByLanguage;
    // The locale when the screen was created. Compared to the new locale on configuration change.
    public Locale locale;
    /**
     * Handled by onClick, as is importDefaultRulesButton; showOnboardingButton goes to
     * SettingsClickListener with 1.
     */
    public Button refreshPluginsButton;
    public Button importDefaultRulesButton;
    public Button showOnboardingButton;
    /**
     * The whole row is hidden on Android O and later, and only below O does this box get its value
     * and listener.
     */
    public CheckBox showNotification;
    public CheckBox showRichNotification;
    /**
     * Hidden on load when the stored notification flag is false, and shown again when the
     * notification is switched on.
     */
    public LinearLayout richNotificationLayout;
    public CheckBox wearableFeedback;
    /**
     * Shown only when WearServices reports the wear app installed; otherwise the feedback box
     * never gets a listener.
     */
    public LinearLayout wearableSettings;
    /**
     * Both this and exportDbButton become visible and clickable only in debug mode.
     */
    public Button startAnalyzerButton;
    public Button exportDbButton;
    /**
     * Its maximum is the length of R.array.rule_recommendation_frequency minus one, so each step
     * maps to one array entry; five entries give steps 0 to 4.
     */
    public SeekBar ruleRecommendationFrequencySeekBar;
    public TextView ruleRecommendationFrequencyDesc;
    /**
     * Visible while filterMarketRulesByLanguage is checked; selectedLanguagesDetails inside it is
     * visible only when selectedLanguagesOption is the chosen radio.
     */
    public LinearLayout marketLanguageFilterOptions;
    public RadioGroup marketLanguageFilterGroup;
    public RadioButton appAndDeviceLanguagesOption;
    public RadioButton selectedLanguagesOption;
    public LinearLayout selectedLanguagesDetails;
    public TextView selectedLanguagesText;
    public Button selectLanguagesButton;
    
    public static final int defaultState = 0; 

    /**
     * When intent is started for result, gets the result from sub-activity.
     * 
     * @param requestCode
     *          The request code or other indication of the sub-activity that ended.
     * @param resultCode
     *          The result code or other indication of the result of the sub-activity.
     * @param data
     *          The data that is passed back from the subactivity.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
       
       // Process the return of the various sub-activities
       if (16 == requestCode) {
   			// Request code 16 is the one the log text names as the always-scan-wifi request;
   			// whatever resultCode is, the wifi section is rebuilt from the current WifiManager
   			// state, so the result code itself only reaches the log.
   			AppLog.error("REQUEST_CODE_ALWAYS_SCAN_WIFI (resultCode=" + resultCode + ")");
   			refreshWifiScanOptions();
       }
  
       // Pass on to parent
       super.onActivityResult(requestCode, resultCode, data);
    }
 
  /**
    * Handle back button operator. Save all settings to the persistent preferences collection.
    */
    @Override
    public final void onBackPressed() { 	    	
    	// One severity is shared by every save failure below; each setting has its own try block,
    	// so a bad entry in one field does not stop the others from being written.
    	LogSeverity severity = LogSeverity.Error;
    	AppLog.verbose("Back pressed");

    	    // Integer.valueOf throws NumberFormatException on empty text or text such as "2.5";
    	    // the catch logs it and the earlier stored value stays in place.
    	    try  {
       		// Location settings
       		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_location_provider_request_update_timeout_sconds), 
       				Integer.valueOf(this.locationProviderTimeout.getText().toString()) ); 
      	} catch (Exception ex){
       		AppLog.logException(severity, "Error on saving location provider timeout", ex);
       	}
       	
       	try  {
       		// Float.valueOf accepts both "10" and "10.5", giving 10.0 and 10.5.
       		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_location_sampling_rate_value), 
       				Float.valueOf(this.samplingRateValue.getText().toString()) );
       	} catch (Exception ex){
       		AppLog.logException(severity, "Error on saving default location sampling rate value", ex);
       	}
       	
       	try  {
       		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_proximity_radius_value), 
       				Float.valueOf(this.proximityRadiusValue.getText().toString()) );
       	} catch (Exception ex){
       		AppLog.logException(severity, "Error on saving default proximity radius value", ex);
       	}
       	
       	try  {
       		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_calendar_sampling_rate_value), 
       				Float.valueOf(this.calendarRefreshRateValue.getText().toString()) );
       	} catch (Exception ex){
       		AppLog.logException(severity, "Error on saving default calendar sampling rate value", ex);
       	}


     	// The spinner holds localized unit names; toEnglishUnitName turns the selected text back
     	// into the English name that onCreate later passes to localizedUnitNameOf.
     	try  {
       		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_calendar_sampling_rate_time_unit), 
      				TimeInterval.toEnglishUnitName(this.calendarRefreshRateTimeUnit.getSelectedItem().toString()));
       	} catch (Exception ex){
       		AppLog.logException(severity, "Error on saving default calendar sampling rate time unit", ex);
       	}

    	try  {
       		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_cell_id_trigger_when_device_is_asleep_interval_value), 
       				Float.valueOf(this.triggerWhenAsleepIntervalValue.getText().toString()) );
       	} catch (Exception ex){
       		AppLog.logException(severity, "Error on saving cell id trigger when device is asleep interval value", ex);
       	}

    	try  {
    		// Note: We are saving the unit always in English so that whenever we need to extract it
    		// from the settings collection, there is no need to deal with different locales.	
       		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_cell_id_trigger_when_device_is_asleep_interval_time_unit), 
       				TimeInterval.toEnglishUnitName(this.triggerWhenAsleepIntervalTimeUnit.getSelectedItem().toString()));
       	} catch (Exception ex){
       		AppLog.logException(severity, "Error on saving cell id trigger when device is asleep interval time unit", ex);
       	}
       	
    	// Parsed as an integer, matching the Integer default of 500 that onCreate loads.
    	try  {
       		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_cell_id_turn_on_screen_when_asleep_duration), 
       				Integer.valueOf(this.turnOnScreenDurationValue.getText().toString()) );
       	} catch (Exception ex){
       		AppLog.logException(severity, "Error on saving triggered rules history size", ex);
       	}

    	try  {
       		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_scan_when_wifi_off_rate_value), 
       				Float.valueOf(this.scanWifiRateValue.getText().toString()) );
       	} catch (Exception ex){
       		AppLog.logException(severity, "Error on saving scan wifi when off rate value", ex);
       	}

    	// The guard matters because this spinner has an adapter only when scan-always is
    	// available; with none, the position is -1, getSelectedItem returns null and toString
    	// would throw.
    	try  {
    		if (this.scanWifiRateTimeUnit.getSelectedItemPosition() >= 0)
    		{
	       		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_scan_when_wifi_off_rate_time_unit), 
	      				TimeInterval.toEnglishUnitName(this.scanWifiRateTimeUnit.getSelectedItem().toString()));
    		}
       	} catch (Exception ex){
       		AppLog.logException(severity, "Error on saving scan wifi when off rate time unit", ex);
       	}


     	try  {
       		// Parsed as an integer, matching the Integer default of 200 used on load.
       		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_triggered_rules_history_size), 
      				Integer.valueOf(this.triggeredRulesHistorySize.getText().toString()) );
       	} catch (Exception ex){
       		AppLog.logException(severity, "Error on saving triggered rules history size", ex);
       	}
 
     	try  {
       		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_rule_history_size), 
      				Integer.valueOf(this.ruleHistorySize.getText().toString()) );
       	} catch (Exception ex){
       		AppLog.logException(severity, "Error on saving trigger history size", ex);
       	}

     	try  {
       		// Float parse, matching the Float default of 5 that onCreate loads.
       		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_delayed_execution_time_value), 
      				Float.valueOf(this.delayedExecutionTimeValue.getText().toString()) );
       	} catch (Exception ex){
       		AppLog.logException(severity, "Error on saving default delayed execution time value", ex);
       	}

     	try  {
       		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_delayed_execution_time_unit), 
      				TimeInterval.toEnglishUnitName(this.delayedExecutionTimeUnit.getSelectedItem().toString()));
      	} catch (Exception ex){
       		AppLog.logException(severity, "Error on saving default delayed execution time unit", ex);
       	}

      	try  {
        	// Set whenever the language or the right-to-left flip changes in a way the calling
        	// screen has to rebuild for.
        	boolean rebuildOptionsMenu = false;
     		// The old values are read with the defaults true, empty and false, and are compared
     		// below against the live controls.
     		boolean oldUseLocaleLanguage = ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_use_locale_language),true)).booleanValue();
         	String oldSelectedLanguage = (String)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_selected_language),"");
     		boolean oldFlipRightToLeft = ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_flip_right_to_left),false)).booleanValue();
     		// onCreate added one adapter entry per supported_languages element in array order, so
     		// the spinner position indexes that array and yields the language code.
     		int selectedLanguageIndex = selectLanguageSpinner.getSelectedItemPosition();
     		String selectedLanguage = getResources().getStringArray(R.array.supported_languages)[selectedLanguageIndex];
        	// Case one: the use-locale box was toggled. For example, old value true and box now
        	// unchecked with a Hebrew entry chosen gives use-locale false, the selected language
        	// saved as that entry's code, and a rebuild flagged.
        	if (oldUseLocaleLanguage != useLocaleLanguage.isChecked())
        	{
        		// Use locale option was switched, need to save language setting
        		AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_use_locale_language), useLocaleLanguage.isChecked());
           		// Following the device language clears any stored language, so the empty value
           		// marks "no fixed choice".
           		if (useLocaleLanguage.isChecked())
           		{
           			// Use locale setting is on, no need for specific selected language
           			AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_selected_language), "");
           		}
           		else
           		{
           			// Use locale setting is off, save selected language
           			AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_selected_language), selectedLanguage);          			
           		}
        		
            	// Remember this setting has changed (in case we need to rebuild)
        		rebuildOptionsMenu = true;
         	} else {
         		// Current setting for use locale matches old value
         		if (false == oldUseLocaleLanguage)
         		{
         			// Check is selected language changed
         			if (0 != selectedLanguage.compareTo(oldSelectedLanguage))
         			{
          				// Reached only when the fixed language really differs from the stored one,
          				// for example stored "en" and spinner on "fr".
          				AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_selected_language), selectedLanguage);          			
            	       	// Remember this setting has changed (in case we need to rebuild)
            			rebuildOptionsMenu = true;
         			}		
         		}
         	}
        	
        	// Hebrew is the only right-to-left language handled here
        	String currentLanguage = selectedLanguage;
        	// When following the device, the effective language is the default locale's code, not
        	// the spinner entry.
        	if (useLocaleLanguage.isChecked()) currentLanguage = Locale.getDefault().getLanguage();
            // Both "he" and the older "iw" are accepted because Java's Locale can report Hebrew
            // under either code.
            boolean isRightToLeftLanguage = ( (0 == currentLanguage.compareToIgnoreCase("he")) || (0 == currentLanguage.compareToIgnoreCase("iw")) );
         	// A flip change forces a rebuild only for a right-to-left language; for any other
         	// language the flip is still stored below but nothing is rebuilt.
         	if (isRightToLeftLanguage && (flipRightToLeft.isChecked() != oldFlipRightToLeft))
         	{
       			rebuildOptionsMenu = true;	
         	}
         	// Written on every back press whether or not it changed.
         	AppUtils.setPref(this, "SettingsCollection", getString(R.string.setting_flip_right_to_left), flipRightToLeft.isChecked());
         	   		
         	if (rebuildOptionsMenu)
         	{
          		// Need to dismiss self and actually change the options menu, need to provide result to
        		// main screen
        		Intent resultIntent = resultWithRefresh(true);
        		resultIntent.putExtra(getString(R.string.extra_language_setting_changed), true);
        		setResult(RESULT_OK, resultIntent);
          	}         
        	
       	} catch (Exception ex){
       		// A failure anywhere in this block skips the rest of the language saving, including
       		// the flip value.
       		AppLog.logException(severity, "Error on saving selected language setting", ex);
       	}
     	
     	// Let base class figure out what we need to do
        super.onBackPressed();
    }
    
    
    /**
     * Prepare the intent result for passing back to the main screen. 
     * This will tell the main screen that there are updates that needs to be refreshed. 
     * 
     * @param refresh
     * 			if true, the result will force refresh on the main screen. Otherwise, it will let main screen set its own mode.
     * @return the resultIntent
     */
    public final Intent resultWithRefresh(boolean refresh) {
		// The intent is created once and then reused, so extras from earlier calls, such as
		// import_default_rules, stay on it and a later call only rewrites the refresh flag.
		if (null == resultIntent)
    	{
    		resultIntent = new Intent();
    	}
    	// Tell main screen that it needs to refresh
    	resultIntent.putExtra(getString(R.string.extra_refresh_main_screen), refresh);
    	// setResult is repeated on every call so the activity result always points at the current
    	// intent and flag.
    	setResult(RESULT_OK, resultIntent);
    	return resultIntent;
	}


	/**
     * Save a boolean preference collection setting.
     * 
     * @param settingStringId
     *        The string resource id of the setting key
     * @param value
     *        The value to save. 
     */
    public final void saveBooleanSetting(int settingStringId, boolean value) {
        // Use the default collection
         AppUtils.setPref(this, "SettingsCollection", getString(settingStringId), value);
       }


	/**
	 * Dispatches on the id of the toggled view, and most branches write the new state at once
	 * through saveBooleanSetting. Because onCreate attaches this listener after setChecked,
	 * loading the stored values does not run these branches.
	 */
	@Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	if (null != buttonView)
    	{
    		if (buttonView.getId() == R.id.chkShowNotification) 
    		{
    			// Turning the notification on is saved, message 202 is sent to the service, and
    			// the rich-notification row is shown again.
    			if (isChecked) {
    	         	// Save the new value for the setting
    	        	saveBooleanSetting(R.string.setting_show_notification, true); 
                    // Update the notification
    	        	MessagesFromAppToService.sendMessage(202, null);
    	        	richNotificationLayout.setVisibility(View.VISIBLE);
    				return;
    			} else {
    				// Turning it off is not saved in this branch; the choice goes to a
    				// confirmation dialog whose buttons are NotificationOffDialogListener
    				// instances built with this activity and 1 or 0.
    				AlertDialog.Builder ad = new AlertDialog.Builder(this);

    	 			ad.setTitle(R.string.are_you_sure_cancel_notification_title)  
		            .setMessage(R.string.are_you_sure_cancel_notification_message) 
		            .setIcon(android.R.drawable.ic_dialog_alert)
		            .setPositiveButton(android.R.string.yes, new NotificationOffDialogListener(this, 1))
		            .setNegativeButton(android.R.string.no , new NotificationOffDialogListener(this, 0));
					ad.create().show(); 
					
					return;
    			}
    			
    		} else if (buttonView.getId() == R.id.chkStartServiceOnBoot ) {
    			saveBooleanSetting(R.string.setting_start_service_on_boot, isChecked);
    		} else if (buttonView.getId() == R.id.chkShowPopupMessages ) {
    			// Besides saving, asks the calling screen to refresh through the shared result
    			// intent.
    			saveBooleanSetting(R.string.setting_show_popup_messages, isChecked);
    			// Popup message setting was changed, need to rebuild options menu (to change top right popup messages icon)
    			resultWithRefresh( true );
    		} else if (buttonView.getId() == R.id.chkUseCoarseLocation ) {
    			saveBooleanSetting(R.string.setting_use_coarse_location, isChecked);
    		} else if (buttonView.getId() == R.id.chkUseGPSLocation ) {
    			saveBooleanSetting(R.string.setting_use_gps, isChecked);
    		} else if (buttonView.getId() == R.id.chkWakeDeviceForTimeTrigger ) {
    			saveBooleanSetting(R.string.setting_wake_up_device_for_time_trigger, isChecked);
    		} else if (buttonView.getId() == R.id.chkIncludeDebugInfoInLog ) {
    			// The static AppLog flag is changed first so logging in this process follows at
    			// once, then message 203 goes to the service.
    			AppUtils.setPref(this, "SettingsCollection", "includeDebugInfoInLog", isChecked);
    			AppLog.includeDebugInfo = isChecked;
               	// Let the service know about the changed setting
    			MessagesFromAppToService.sendMessage(203, null);
    		} else if (buttonView.getId() == R.id.chkUseLocaleLanguage ) {
    			// Only the spinner's enabled state changes here; onBackPressed compares and writes
    			// the language setting.
    			if (!isChecked)
    			{
    				selectLanguageSpinner.setEnabled(true);
    			} else {
    				selectLanguageSpinner.setEnabled(false);	
    			}
    		} else if (buttonView.getId() == R.id.chkTriggerWhenDeviceIsAsleep ) {
    			// After saving and toggling the two dependent rows, every registered
    			// CellStateListener's owner either starts polling or the static stopCellPolling
    			// runs; when switching off, that static call repeats once per listener, and a null
    			// list skips the loop.
    			saveBooleanSetting(R.string.setting_cell_id_trigger_when_device_is_asleep, isChecked);
    			setViewVisible(R.id.layoutTriggerWhenDeviceIsAsleepInterval, isChecked);
    			setViewVisible(R.id.layoutTurnOnScreenWhenDeviceIsAsleep, isChecked);
    			ArrayList listeners = CellIdTrigger.listeners;
    			if (null != listeners)
    			{
	    			for (CellStateListener uid : (ArrayList<CellStateListener>) listeners)
	    			{
	    				CellIdTrigger cellTrigger = uid.owner;
	    				if (isChecked)
	    				{
	    					// Uses the application context that onCreate makes sure is set.
	    					cellTrigger.startCellPolling(AppContextHolder.appContext);
	    				} else {
	    					CellIdTrigger.stopCellPolling(AppContextHolder.appContext);
	    				}
	    			}
    			}
    		} else if (buttonView.getId() == R.id.chkTurnOnScreenWhenAsleep ) {
    			saveBooleanSetting(R.string.setting_cell_id_turn_on_screen_when_asleep, isChecked);
    			setViewVisible(R.id.layoutTurnOnScreenWhenDeviceIsAsleepDuration, isChecked);
    		} else if (buttonView.getId() == R.id.chkCollectUsageData) {
    			// Switching on also calls getGoogleAnalytics inside a try; switching off only
    			// writes the preference.
    			saveBooleanSetting(R.string.setting_collect_usage_data, isChecked);
    			if (isChecked)
    			{
    				try {
    					AnalyticsReporter.getGoogleAnalytics();
					} catch (Exception ex) {
						AppLog.logException(LogSeverity.Error, "Error starting mmsdk (1)", ex);
					}
    			}
    		} else if (buttonView.getId() == R.id.chkShowRichNotification ) {
    			// Saves the flag and sends message 202 to the service.
    			saveBooleanSetting(R.string.setting_show_rich_notification, isChecked);
               	// Update the notification
	        	MessagesFromAppToService.sendMessage(202, null);
    		} else if (buttonView.getId() == R.id.chkScanWhenWifiOff ) {
    			saveBooleanSetting(R.string.setting_scan_when_wifi_off, isChecked);
				// Switching on asks WifiManager for a scan right away; any exception, for example
				// from a missing permission, is logged at debug level and the setting stays saved.
				if (isChecked) {
					// Kick off first scan immediately
					try {
						WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						wm.startScan();  // note: this requires permission android.Manifest.permission.CHANGE_WIFI_STATE						
					} catch (Exception e) {
						AppLog.debug("Error start scanning for wifi networks when setting changed", e);
					}
				}
    		} else if (buttonView.getId() == R.id.chkWearableFeedback ) {
    			saveBooleanSetting(R.string.setting_wearable_feedback, isChecked);
    		} else if (buttonView.getId() == R.id.chkFilterMarketRulesByLanguage ) {
    			saveBooleanSetting(R.string.setting_filter_market_rules_by_language, isChecked);
    			// Showing the options also re-syncs the details row with the radio choice, since
    			// it may have been hidden while the options were collapsed.
    			if (isChecked)
    			{
	    			marketLanguageFilterOptions.setVisibility(View.VISIBLE);
	    			if (selectedLanguagesOption.isChecked())
	    			{
		    			selectedLanguagesDetails.setVisibility(View.VISIBLE);
	    			} else {
		    			selectedLanguagesDetails.setVisibility(View.GONE);	    				
	    			}
    			} else {
	    			marketLanguageFilterOptions.setVisibility(View.GONE);
    			}
    		}
    	}
    }
 
	/**
     * Handle the click on control buttons.
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
    	// Manual service control and the other button actions are logged at Info level.
    	LogSeverity severity = LogSeverity.Info;
    	if (v.getId() == R.id.btnStartService) {
    		AppLog.log(severity, "Service manual START");
    		// The buttons are flipped right after the request, without waiting for the service to
    		// report its state.
    		DorneRioServiceStartup.startDorneRioService(this, false, true);
            startServiceButton.setEnabled(false);
            stopServiceButton.setEnabled(true);
    	} else if (v.getId() == R.id.btnStopService) {
    		AppLog.log(severity, "Service manual STOP");
    		DorneRioServiceStartup.stopDorneRioService(true);
            startServiceButton.setEnabled(true);
            stopServiceButton.setEnabled(false);
    	} else if (v.getId() == R.id.btnImportDefaultRules) {
    		// Import default rules
    		this.runOnUiThread( new DefaultRulesImporter(this) );

    		// Force refresh of home screen in case new rules were imported
        	Intent resultIntent = resultWithRefresh( true );
     		// The flag is added to the shared intent and setResult is called again with it.
     		resultIntent.putExtra("import_default_rules", true);
        	setResult(RESULT_OK, resultIntent);
    	} else if (v.getId() == R.id.btnRefreshPlugins) {
    		// Prepare an indication that the plugins are being refreshed
    		ProgressDialog pd = ProgressDialog.show(SettingsActivity.this, 
    				getString(R.string.setting_button_refresh_plugins),
    				getString(R.string.plugins_refresh_progress), true, false);
    		// Request the plugin refresh, the handler dismisses the progress dialog
     		ActivityLauncher progressHandler = new ActivityLauncher(4, this, pd); 
    		// The ActivityLauncher built with 4, this activity and the dialog is passed to the
    		// plugin refresh.
    		PluginsServices.refreshAllPlugins(progressHandler);
    	}
    
    }

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		// The screen is rebuilt only when the app follows the device language (default true) and
		// the language differs from the one stored at creation. For example, created under "en"
		// and switched to "fr" gives a rebuild, while a fixed app language gives none. onCreate
		// stores the new locale, and unsaved text in number fields is replaced by stored values.
		super.onConfigurationChanged(newConfig);
		// Rebuild the screen when the device language changed and the app follows the device language
		if ((null != this.locale) && !newConfig.locale.getLanguage().equals(this.locale.getLanguage())
				&& ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_use_locale_language), Boolean.TRUE)).booleanValue())
		{
			onCreate(null);
		}
	}


	/**
	 * Build the settings screen and fill it with the stored settings.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The application context is filled if missing because the cell-polling branch of
		// onCheckedChanged reads it.
		super.onCreate(savedInstanceState);
		if (null == AppContextHolder.appContext)
		{
			// Make sure the application context is available
			AppContextHolder.appContext = this.getApplicationContext();
		}

	   	// Apply best match locale
	    AppUtils.applyLocale(this);
	    // Store this current locale (to compare on config change)
	    this.locale = getBaseContext().getResources().getConfiguration().locale;
	    
		// Registered here and again in onResume; onStop clears it.
		AppContextHolder.setCurrentActivity(this); 
     	// Inflated after applyLocale so the layout's strings resolve in the chosen language.
     	setContentView(R.layout.frm_settings);

        // Capture the various views used by the handler
     	TableLayout tblSettings = (TableLayout)findViewById(R.id.tblSettings);
     	refreshPluginsButton = (Button)findViewById(R.id.btnRefreshPlugins);
     	importDefaultRulesButton = (Button)findViewById(R.id.btnImportDefaultRules);
     	showOnboardingButton = (Button)findViewById(R.id.btnShowOnboardingFlow);
     	TextView txtShowPopupMessages = (TextView)findViewById(R.id.txtShowPopupMessages);
     	showPopupMessages = (CheckBox)findViewById(R.id.chkShowPopupMessages);
     	wearableSettings = (LinearLayout)findViewById(R.id.layoutWearableSettings);
     	TextView txtWearableFeedback = (TextView)findViewById(R.id.txtWearableFeedback);
     	wearableFeedback = (CheckBox)findViewById(R.id.chkWearableFeedback);
     	TextView txtShowNotification = (TextView)findViewById(R.id.txtShowNotification);
     	showNotification = (CheckBox)findViewById(R.id.chkShowNotification);
     	richNotificationLayout = (LinearLayout)findViewById(R.id.layoutRichNotificationSetting);
     	TextView txtShowRichNotification = (TextView)findViewById(R.id.txtShowRichNotification);
     	showRichNotification = (CheckBox)findViewById(R.id.chkShowRichNotification);
     	TextView txtStartServiceOnBoot = (TextView)findViewById(R.id.txtStartServiceOnBoot);
     	startServiceOnBoot = (CheckBox)findViewById(R.id.chkStartServiceOnBoot);
     	startServiceButton = (Button)findViewById(R.id.btnStartService);
        stopServiceButton = (Button)findViewById(R.id.btnStopService); 
     	TextView lblLocationProviderTimeout = (TextView)findViewById(R.id.lblLocationProviderTimeout);
     	TextView lblLocationProviderTimeoutDesc = (TextView)findViewById(R.id.lblLocationProviderTimeoutDesc);
 		locationProviderTimeout = (EditText)findViewById(R.id.txtLocationProviderTimeout);
     	TextView txtUseCoarseLocation = (TextView)findViewById(R.id.txtUseCoarseLocation);
    	useCoarseLocation = (CheckBox)findViewById(R.id.chkUseCoarseLocation);
    	TextView txtUseGPSLocation = (TextView)findViewById(R.id.txtUseGPSLocation);
    	this.useGpsLocation = (CheckBox)findViewById(R.id.chkUseGPSLocation);
    	TextView lblProximityRadius = (TextView)findViewById(R.id.lblProximityRadius);
    	TextView lblProximityRadiusDesc = (TextView)findViewById(R.id.lblProximityRadiusDesc);
    	this.proximityRadiusValue = (EditText)findViewById(R.id.txtProximityRadiusDefaultValue);
    	TextView lblSamplingRate = (TextView)findViewById(R.id.lblSamplingRate);
    	TextView lblSamplingRateDesc = (TextView)findViewById(R.id.lblSamplingRateDesc);
    	this.samplingRateValue = (EditText)findViewById(R.id.txtSamplingRateDefaultValue);
    	this.samplingRateTimeUnit = (Spinner)findViewById(R.id.cboSamplingRateDefaultTimeUnit);
    	TextView txtWakeDeviceForTimeTrigger = (TextView)findViewById(R.id.txtWakeDeviceForTimeTrigger);
    	this.wakeDeviceForTimeTrigger = (CheckBox)findViewById(R.id.chkWakeDeviceForTimeTrigger);
    	calendarSettings =  (LinearLayout)findViewById(R.id.layoutCalendarSettings);
     	TextView lblCalendarTriggerDefaultRefreshRate = (TextView)findViewById(R.id.lblCalendarTriggerDefaultRefreshRate);
     	TextView lblCalendarTriggerDefaultRefreshRateDesc = (TextView)findViewById(R.id.lblCalendarTriggerDefaultRefreshRateDesc);
    	calendarRefreshRateValue = (EditText)findViewById(R.id.txtCalendarTriggerDefaultRefreshRateValue);
     	this.calendarRefreshRateTimeUnit = (Spinner)findViewById(R.id.cboCalendarTriggerDefaultRefreshRateTimeUnit);
    	TextView txtTriggerWhenDeviceIsAsleep = (TextView)findViewById(R.id.txtTriggerWhenDeviceIsAsleep);
     	this.triggerWhenDeviceIsAsleep = (CheckBox)findViewById(R.id.chkTriggerWhenDeviceIsAsleep);
     	this.triggerWhenAsleepIntervalLayout =(LinearLayout)findViewById(R.id.layoutTriggerWhenDeviceIsAsleepInterval);
    	TextView lblTriggerWhenDeviceIsAsleepInterval = (TextView)findViewById(R.id.lblTriggerWhenDeviceIsAsleepInterval);
     	TextView lblTriggerWhenDeviceIsAsleepIntervalDesc = (TextView)findViewById(R.id.lblTriggerWhenDeviceIsAsleepIntervalDesc);
     	this.triggerWhenAsleepIntervalValue = (EditText)findViewById(R.id.txtTriggerWhenDeviceIsAsleepIntervalValue);
     	this.triggerWhenAsleepIntervalTimeUnit = (Spinner)findViewById(R.id.cboTriggerWhenDeviceIsAsleepIntervalTimeUnit);
     	this.turnOnScreenLayout = (LinearLayout)findViewById(R.id.layoutTurnOnScreenWhenDeviceIsAsleep);
    	TextView txtTurnOnScreenWhenAsleep = (TextView)findViewById(R.id.txtTurnOnScreenWhenAsleep);
     	this.turnOnScreenWhenAsleep = (CheckBox)findViewById(R.id.chkTurnOnScreenWhenAsleep);
       	this.turnOnScreenDurationLayout =(LinearLayout)findViewById(R.id.layoutTurnOnScreenWhenDeviceIsAsleepDuration);
    	TextView lblTurnOnScreenWhenDeviceIsAsleepDuration = (TextView)findViewById(R.id.lblTurnOnScreenWhenDeviceIsAsleepDuration);
     	TextView lblTurnOnScreenWhenDeviceIsAsleepDurationDesc = (TextView)findViewById(R.id.lblTurnOnScreenWhenDeviceIsAsleepDurationDesc);
     	this.turnOnScreenDurationValue = (EditText)findViewById(R.id.txtTurnOnScreenWhenDeviceIsAsleepDuration);
     	
 	    wifiNetworkAvailableSettings =  (LinearLayout)findViewById(R.id.layoutWifNetworkAvailableSettings);
  	    alwaysScanWifiText = (TextView)findViewById(R.id.txtAlwaysScanWifi);
     	this.alwaysScanWifiButton = (Button)findViewById(R.id.btnAlwaysScanWifi);
      	scanWhenWifiOffLayout = (LinearLayout)findViewById(R.id.layoutScanWhenWifiOff);
    	TextView txtScanWhenWifiOff = (TextView)findViewById(R.id.txtScanWhenWifiOff);
    	this.scanWhenWifiOff = (CheckBox)findViewById(R.id.chkScanWhenWifiOff);
    	TextView lblScanWifiRate = (TextView)findViewById(R.id.lblScanWifiRate);
    	TextView lblScanWifiRateDesc = (TextView)findViewById(R.id.lblScanWifiRateDesc);
     	this.scanWifiRateValue =(EditText)findViewById(R.id.txtScanWifiRateValue);
     	this.scanWifiRateTimeUnit =(Spinner)findViewById(R.id.cboScanWifiRateTimeUnit);
       	
     	TextView lblTriggeredRulesHistorySize = (TextView)findViewById(R.id.lblTriggeredRulesHistorySize);
     	TextView lblTriggeredRulesHistorySizeDesc = (TextView)findViewById(R.id.lblTriggeredRulesHistorySizeDesc);
     	this.triggeredRulesHistorySize =(EditText)findViewById(R.id.txtTriggeredRulesHistorySize);
     	TextView lblRuleHistorySize = (TextView)findViewById(R.id.lblRuleHistorySize);
     	TextView lblRuleHistorySizeDesc = (TextView)findViewById(R.id.lblRuleHistorySizeDesc);
     	this.ruleHistorySize =(EditText)findViewById(R.id.txtRuleHistorySize);
     	TextView lblDelayedExecutionTimeInterval = (TextView)findViewById(R.id.lblDelayedExecutionTimeInterval);
     	TextView lblDelayedExecutionTimeIntervalDesc = (TextView)findViewById(R.id.lblDelayedExecutionTimeIntervalDesc);
     	this.delayedExecutionTimeValue =(EditText)findViewById(R.id.txtSettingDelayedExecutionTimeValue);
     	this.delayedExecutionTimeUnit =(Spinner)findViewById(R.id.spinSettingDelayedExecutionTimeUnit);

     	TextView txtUseLocaleLanguage =(TextView)findViewById(R.id.txtUseLocaleLanguage);
     	this.useLocaleLanguage = (CheckBox)findViewById(R.id.chkUseLocaleLanguage);
     	this.selectLanguageSpinner =(Spinner)findViewById(R.id.spinSelectLanguage);
      	TextView txtFlipRightToLeft =(TextView)findViewById(R.id.txtFlipRightToLeft);
     	this.flipRightToLeft = (CheckBox)findViewById(R.id.chkFlipRightToLeft);
     	this.filterMarketRulesByLanguage = (CheckBox)findViewById(R.id.chkFilterMarketRulesByLanguage);
       	marketLanguageFilterOptions = (LinearLayout)findViewById(R.id.layoutRulesMarketLanguageFilterOptions);
      	marketLanguageFilterGroup = (RadioGroup)findViewById(R.id.radioGroupRulesMarketLanguageFilter);
      	appAndDeviceLanguagesOption = (RadioButton)findViewById(R.id.optAppAndDeviceLanguages);
      	selectedLanguagesOption = (RadioButton)findViewById(R.id.optSelectedLanguages);
     	selectedLanguagesDetails = (LinearLayout)findViewById(R.id.layoutRulesMarketSelectedLanguagesDetails);
     	selectedLanguagesText = (TextView)findViewById(R.id.txtRulesMarketSelectedLanguages);
     	selectLanguagesButton = (Button)findViewById(R.id.btnSelectLanguages);
     	
     	TextView txtRuleRecommendationFrequencyTitle =(TextView)findViewById(R.id.txtRuleRecommendationFrequencyTitle);
     	this.ruleRecommendationFrequencySeekBar = (SeekBar)findViewById(R.id.seekRuleRecommendationFrequency);
 		this.ruleRecommendationFrequencyDesc = (TextView)findViewById(R.id.txtRuleRecommendationFrequencyDesc);
     	TextView txtCollectUsageData =(TextView)findViewById(R.id.txtCollectUsageData);
     	this.collectUsageDataDesc = (TextView)findViewById(R.id.txtCollectUsageDataDesc);
     	this.collectUsageData = (CheckBox)findViewById(R.id.chkCollectUsageData);

      	TextView txtIncludeDebugInfoInLog =(TextView)findViewById(R.id.txtIncludeDebugInfoInLog);
     	this.includeDebugInfoInLog = (CheckBox)findViewById(R.id.chkIncludeDebugInfoInLog);
     	
    	this.exportDbButton = (Button)findViewById(R.id.btnExportDBToSDCard);  
    	this.startAnalyzerButton = (Button)findViewById(R.id.btnStartAnalyzer);
    	
 		// Set click listeners on buttons and various options
        refreshPluginsButton.setOnClickListener(this);
        importDefaultRulesButton.setOnClickListener(this);
        // Onboarding, language selection, the always-scan request and the debug buttons go to
        // SettingsClickListener with codes 1, 2, 0, 3 and 4; refresh and import go to onClick.
        showOnboardingButton.setOnClickListener(new SettingsClickListener(this, 1));
       
        boolean showPopups = ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_show_popup_messages), true)).booleanValue();
        // The stored value is applied before the listener is attached, so loading does not count
        // as a change.
        showPopupMessages.setChecked( showPopups );
        showPopupMessages.setOnCheckedChangeListener(this);

    	// Show the wearable settings only if wear-it application is installed
        if (WearServices.isWearAppInstalled(this))
        {
 			wearableSettings.setVisibility(View.VISIBLE);
 			
        	// Defaults to true when nothing is stored.
        	boolean wearableFeedbackSetting = ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_wearable_feedback), true)).booleanValue();
        	wearableFeedback.setChecked( wearableFeedbackSetting );
        	wearableFeedback.setOnCheckedChangeListener(this);
        } else {
 			wearableSettings.setVisibility(View.GONE);     	
        }

        // The stored flag still decides below whether the rich-notification row is hidden, even on
        // O and later where the main toggle row is hidden.
        boolean showNotification = ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_show_notification), true)).booleanValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	View notificationLayout = findViewById(R.id.layoutShowServiceNotification);
        	if (null != notificationLayout) notificationLayout.setVisibility(View.GONE);
        } else {
	        this.showNotification.setChecked( showNotification );
	        this.showNotification.setOnCheckedChangeListener(this);
        }
        
        boolean showRichNotification = ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_show_rich_notification), true)).booleanValue();
        this.showRichNotification.setChecked( showRichNotification );
        this.showRichNotification.setOnCheckedChangeListener(this);
        // With notifications off the rich option is hidden; onCheckedChanged shows it again when
        // they are switched on.
        if (!showNotification)
        {
        	this.richNotificationLayout.setVisibility(View.GONE);
        }
       
        // Defaults to true when nothing is stored.
        boolean startOnBoot = ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_start_service_on_boot), true)).booleanValue();
        startServiceOnBoot.setChecked(startOnBoot);
        startServiceOnBoot.setOnCheckedChangeListener(this);
               
        startServiceButton.setOnClickListener(this);
        // Both states come from the same running check, so exactly one button is enabled.
        startServiceButton.setEnabled(!DorneRioServiceStartup.isServiceRunning());
 
        stopServiceButton.setOnClickListener(this);
        stopServiceButton.setEnabled(DorneRioServiceStartup.isServiceRunning());

        // Prepare an array adapter for all time units
  		ArrayAdapter<String> timeUnitAdapter = new ArrayAdapter<String>(this,
				    android.R.layout.simple_spinner_item);
  		// One adapter in TimeUnitEnum order is shared by the sampling, calendar, asleep-interval
  		// and delayed-execution spinners. A stored English name such as "Minutes" is localized and
  		// looked up with getPosition, which gives that unit's index, or -1 when the name is not in
  		// the list.
  		for (TimeUnitEnum unit : TimeUnitEnum.values())
		{
			timeUnitAdapter.add( TimeInterval.getLocalizedUnitName(unit) );
		}
  		timeUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The location provider timeout, coarse and GPS boxes and the sampling rate are filled
        // only in the branch where Play services is unavailable.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
        {
    		// Location trigger settings are not required when optimized google play location engine is running
         	findViewById(R.id.layoutLocationTriggerNonOptimizedSettings).setVisibility(View.GONE);  
	    } else { 
	    	findViewById(R.id.layoutLocationTriggerNonOptimizedSettings).setVisibility(View.VISIBLE);
		        // Prepare location provider timeout
		   locationProviderTimeout.setText( 
		     		String.valueOf( 
		     				AppUtils.getPref(this, "SettingsCollection", 
		     						getString(R.string.setting_location_provider_request_update_timeout_sconds), 
		     						Integer.valueOf(30) 
		     			)));
        	// Integer-only keyboard, matching the Integer.valueOf parse on save.
        	locationProviderTimeout.setInputType(InputType.TYPE_CLASS_NUMBER);
      		
		    	useCoarseLocation.setChecked( 
		    			((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_use_coarse_location), true)).booleanValue() );
		    	useCoarseLocation.setOnCheckedChangeListener(this);
		      
		    	useGpsLocation.setChecked( 
		    			((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_use_gps), true)).booleanValue() );
		    	useGpsLocation.setOnCheckedChangeListener(this);
		  
		    	// Default 10, shown with the "Minutes" unit selected when nothing is stored.
		    	samplingRateValue.setText( String.valueOf( AppUtils.getPref(this, "SettingsCollection", 
		     						getString(R.string.setting_location_sampling_rate_value), 
		     						Float.valueOf( 10 ) 
		     			) ) );
		    	// Decimal keyboard, matching the Float.valueOf parse on save.
		    	samplingRateValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

	 			samplingRateTimeUnit.setAdapter(timeUnitAdapter);
	  			samplingRateTimeUnit.setPrompt(getString(R.string.prompt_time_unit));
	  			boolean defaultFlag = UnitConstants.loggingEnabled;
	  			// Select the selected minutes unit
	  			int defaultMinutesSelected = timeUnitAdapter.getPosition(TimeInterval.localizedUnitNameOf((String)AppUtils.getPref(this, "SettingsCollection", 
			    		getString(R.string.setting_location_sampling_rate_time_unit), 
				            "Minutes") ));
		    	samplingRateTimeUnit.setSelection( defaultMinutesSelected );
        }
        
	    // Proximity radius
		this.proximityRadiusValue.setText( String.valueOf( AppUtils.getPref(this, "SettingsCollection", 
	     						getString(R.string.setting_proximity_radius_value), 
	     						Float.valueOf( 400 ) 
	     			) ) );
		// Decimal keyboard, matching the Float parse on back press.
		this.proximityRadiusValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        boolean wakeDeviceForTimeTriggerValue = ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_wake_up_device_for_time_trigger), true)).booleanValue();
        this.wakeDeviceForTimeTrigger.setChecked( wakeDeviceForTimeTriggerValue );
        this.wakeDeviceForTimeTrigger.setOnCheckedChangeListener(this);
		
        // Calendar settings
		if (AppUtils3.isFeatureLocked(LockedFeature.CalendarTrigger))
		{
			// Hide the Calendar settings if the feature is not available
	 		calendarSettings.setVisibility(View.GONE);	
		}
    	// Filled even when the calendar section is hidden, so onBackPressed still writes back
    	// valid values for it.
    	calendarRefreshRateValue.setText( String.valueOf( AppUtils.getPref(this, "SettingsCollection", 
	     						getString(R.string.setting_calendar_sampling_rate_value), 
	     						Float.valueOf( 4 ) 
	     			) ) );
    	calendarRefreshRateValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
 		// Defaults to 4 with "Hours" selected.
 		calendarRefreshRateTimeUnit.setAdapter(timeUnitAdapter);
        calendarRefreshRateTimeUnit.setPrompt(getString(R.string.prompt_time_unit));
        boolean defaultFlag = UnitConstants.loggingEnabled;
 	    // Select the selected hours unit
	    int defaultHoursSelected = timeUnitAdapter.getPosition(TimeInterval.localizedUnitNameOf((String)AppUtils.getPref(this, "SettingsCollection", 
	    		getString(R.string.setting_calendar_sampling_rate_time_unit), 
		            "Hours") ));
        calendarRefreshRateTimeUnit.setSelection( defaultHoursSelected );
       
        // Defaults to true, and the same value decides whether both dependent rows are visible.
        boolean triggerWhenDeviceIsAsleepValue = ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_cell_id_trigger_when_device_is_asleep), true)).booleanValue();
        this.triggerWhenDeviceIsAsleep.setChecked( triggerWhenDeviceIsAsleepValue );
        this.triggerWhenDeviceIsAsleep.setOnCheckedChangeListener(this);
        setViewVisible(R.id.layoutTriggerWhenDeviceIsAsleepInterval, triggerWhenDeviceIsAsleepValue);
        setViewVisible(R.id.layoutTurnOnScreenWhenDeviceIsAsleep, triggerWhenDeviceIsAsleepValue);
      
        // Default 10, and "Minutes" is the unit when none is stored.
        triggerWhenAsleepIntervalValue.setText( String.valueOf( AppUtils.getPref(this, "SettingsCollection", 
	     						getString(R.string.setting_cell_id_trigger_when_device_is_asleep_interval_value), 
	     						Float.valueOf( 10 ) 
	     			) ) );
        triggerWhenAsleepIntervalValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        triggerWhenAsleepIntervalTimeUnit.setAdapter(timeUnitAdapter);
        triggerWhenAsleepIntervalTimeUnit.setPrompt(getString(R.string.prompt_time_unit));
 	    // Select the selected interval units
	    int defaultIntervalUnitSelected = timeUnitAdapter.getPosition(TimeInterval.localizedUnitNameOf((String)AppUtils.getPref(this, "SettingsCollection", 
	    		getString(R.string.setting_cell_id_trigger_when_device_is_asleep_interval_time_unit), 
		            "Minutes") ));
        triggerWhenAsleepIntervalTimeUnit.setSelection( defaultIntervalUnitSelected );
   
        // Defaults to false, which also hides the duration row.
        boolean turnScreenOnValue = ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_cell_id_turn_on_screen_when_asleep), false)).booleanValue();
        this.turnOnScreenWhenAsleep.setChecked( turnScreenOnValue );
        this.turnOnScreenWhenAsleep.setOnCheckedChangeListener(this);
        setViewVisible(R.id.layoutTurnOnScreenWhenDeviceIsAsleepDuration, turnScreenOnValue);
  
        turnOnScreenDurationValue.setText( String.valueOf( AppUtils.getPref(this, "SettingsCollection", 
 	     						getString(R.string.setting_cell_id_turn_on_screen_when_asleep_duration), 
 	     						Integer.valueOf( 500 ) 
 	     			) ) );
        // Integer keyboard, matching the Integer parse on save.
        turnOnScreenDurationValue.setInputType(InputType.TYPE_CLASS_NUMBER );
  
        // Update the Wifi scan options based on version of phone
        this.wifiNetworkAvailableSettings.setVisibility(View.VISIBLE);
        // Called after the wifi section is made visible; the same method runs again when the
        // scan-always request returns.
        refreshWifiScanOptions();
        
        // Update history size (for debug and recovery)
        triggeredRulesHistorySize.setText( String.valueOf( AppUtils.getPref(this, "SettingsCollection", 
    	     						getString(R.string.setting_triggered_rules_history_size), 
    	     						Integer.valueOf( 200 ) 
    	     			) ) );
        // Integer keyboard, matching the Integer parse on save.
        triggeredRulesHistorySize.setInputType(InputType.TYPE_CLASS_NUMBER );

        ruleHistorySize.setText( String.valueOf( AppUtils.getPref(this, "SettingsCollection", 
 	     						getString(R.string.setting_rule_history_size), 
 	     						Integer.valueOf( 200 ) 
 	     			) ) );
        ruleHistorySize.setInputType(InputType.TYPE_CLASS_NUMBER );

        // Update delayed execution size
        this.delayedExecutionTimeValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Default setting: 5 minutes
        this.delayedExecutionTimeValue.setText( String.valueOf( AppUtils.getPref(this, "SettingsCollection", 
    						getString(R.string.setting_delayed_execution_time_value), 
    						Float.valueOf( 5 ) 
    			) ) );
        // Uses the same shared time-unit adapter as the other unit spinners.
        this.delayedExecutionTimeUnit.setAdapter(timeUnitAdapter);
        delayedExecutionTimeUnit.setPrompt(getString(R.string.prompt_time_unit));
        
      	// Select the selected minutes unit
  	    int defaultUnitSelected = timeUnitAdapter.getPosition( TimeInterval.localizedUnitNameOf((String)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_delayed_execution_time_unit), "Minutes")));
        delayedExecutionTimeUnit.setSelection( defaultUnitSelected  );

        // Defaults to true, so the language spinner starts disabled.
        boolean useLocaleLanguageValue = ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_use_locale_language), true)).booleanValue();
        this.useLocaleLanguage.setChecked( useLocaleLanguageValue );
        this.useLocaleLanguage.setOnCheckedChangeListener(this);
 
       //Fill out the supported languages spinner
     	ArrayAdapter<String> languagesAdapter = new ArrayAdapter<String>(this,
			    android.R.layout.simple_spinner_item);
       	// With no stored language the device language code is taken as the current choice.
       	String[] supportedLanguages = getResources().getStringArray(R.array.supported_languages);
       	// The device language is the default
       	String selectedLanguageValue = (String)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_selected_language), Locale.getDefault().getLanguage() );
     	// Stays -1 when no supported code equals the stored value exactly.
     	int defaultIndex = -1;
       	for (int i=0; i < supportedLanguages.length; ++i)
       	{
       		Locale localeForLanguage = Locale.forLanguageTag(supportedLanguages[i]);
       		// Each language is named in its own locale, so "fr" is listed as "français" whatever
       		// the UI language is.
       		languagesAdapter.add(localeForLanguage.getDisplayName(localeForLanguage));
       		// An exact, case-sensitive match, so a stored code must be spelled as in the array to
       		// be found.
       		if (0 == supportedLanguages[i].compareTo(selectedLanguageValue))
        	{
        		// Found a match to currently selected language, remember index
       			defaultIndex = i;
        	}
       	}
       	languagesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 	    selectLanguageSpinner.setAdapter(languagesAdapter);
	    selectLanguageSpinner.setPrompt(getString(R.string.setting_title_select_language));
        // The spinner is enabled only while the device language is not followed, mirroring the
        // toggle branch in onCheckedChanged.
        selectLanguageSpinner.setSelection( defaultIndex  );
        if (!useLocaleLanguageValue)
        {
        	selectLanguageSpinner.setEnabled(true);
        } else {
        	selectLanguageSpinner.setEnabled(false);	
        }
       
        boolean flipRightToLeftValue = ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_flip_right_to_left), false)).booleanValue();
        this.flipRightToLeft.setChecked( flipRightToLeftValue );
        this.flipRightToLeft.setOnCheckedChangeListener(this);
        
        boolean loggingEnabled = UnitConstants.loggingEnabled;
        // Defaults to true, so the market filter options are shown when nothing is stored.
        boolean filterMarketRulesByLanguageValue = ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_filter_market_rules_by_language), true)).booleanValue();
        this.filterMarketRulesByLanguage.setChecked( filterMarketRulesByLanguageValue );
        this.filterMarketRulesByLanguage.setOnCheckedChangeListener(this);
        // Set visibility of market language option accordingly
        if (filterMarketRulesByLanguageValue)
        {
        	marketLanguageFilterOptions.setVisibility(View.VISIBLE);
        } else  {
        	marketLanguageFilterOptions.setVisibility(View.GONE);	
        }
        
        // 0 selects the app-and-device option and hides the details; 1 selects the
        // chosen-languages option and shows them. Any other value checks neither radio and leaves
        // the details row as it was.
        int filterMarketRulesByLanguageRadioOptionValue = ((Integer)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_filter_market_rules_by_language_option), 0)).intValue();
        if (0 == filterMarketRulesByLanguageRadioOptionValue)
        {
        	appAndDeviceLanguagesOption.setChecked(true);
        	selectedLanguagesDetails.setVisibility(View.GONE);
        } else if (1 == filterMarketRulesByLanguageRadioOptionValue) {
        	selectedLanguagesOption.setChecked(true);
        	selectedLanguagesDetails.setVisibility(View.VISIBLE);
        }
        // Changes to the radio choice go to RadioCheckedListener, built with this activity and 0.
        marketLanguageFilterGroup.setOnCheckedChangeListener( new RadioCheckedListener(this, 0));
        // A null value makes updateSelectedLanguagesText show the warning text.
        String selectedLanguagesValue = (String)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_filter_market_rules_selected_languages), null );
        updateSelectedLanguagesText(selectedLanguagesValue);
        selectLanguagesButton.setOnClickListener(new SettingsClickListener(this, 2));
        
         // Prepare frequency seek bar
 	    ruleRecommendationFrequencySeekBar.setMax( getResources().getStringArray(R.array.rule_recommendation_frequency).length - 1 );
	    // The listener is attached before setProgress, so it receives the loaded value as a
	    // non-user change whenever that value differs from the bar's starting position.
	    ruleRecommendationFrequencySeekBar.setOnSeekBarChangeListener( new MultiSeekBarListener(this, 0) );
 	    int recommendationFrequency = AppHelpers.getRuleRecommendationFrequency(this);
 	    ruleRecommendationFrequencySeekBar.setProgress(recommendationFrequency);

        // With nothing stored, the default is the UnitConstants.loggingEnabled flag instead of a
        // fixed value.
        boolean collectUsageDataValue = ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_collect_usage_data), UnitConstants.loggingEnabled)).booleanValue();
        this.collectUsageData.setChecked( collectUsageDataValue );
        this.collectUsageData.setOnCheckedChangeListener(this);
        // The description is formatted with a URL string resource; Linkify makes it clickable, and
        // LinkMovementMethod is needed for taps to reach the link.
        this.collectUsageDataDesc.setText(AppHelpers.getFormattedString(R.string.setting_desc_collect_usage_data, 
        		AppHelpers.getStringResource(R.string.setting_desc_collect_usage_data_url) ));
		Linkify.addLinks(collectUsageDataDesc, Linkify.WEB_URLS);
		this.collectUsageDataDesc.setMovementMethod(LinkMovementMethod.getInstance());

 		// The same literal key as in onCheckedChanged, default false.
 		boolean includeDebugInfoValue = ((Boolean)AppUtils.getPref(this, "SettingsCollection", "includeDebugInfoInLog", false)).booleanValue();
        this.includeDebugInfoInLog.setChecked( includeDebugInfoValue );
        this.includeDebugInfoInLog.setOnCheckedChangeListener(this);

        // Debug only features
  		if (AppUtils3.isDebugMode())
  		{
  			// The export and analyzer buttons stay in their layout state unless debug mode is on.
  			exportDbButton.setVisibility(View.VISIBLE);
  			exportDbButton.setOnClickListener(new SettingsClickListener(this, 3));
  			startAnalyzerButton.setVisibility(View.VISIBLE);
  			startAnalyzerButton.setOnClickListener(new SettingsClickListener(this, 4));
 		} 
   		
		// Set default result indication when back button is pressed,
		// will be overridden if there are refreshes to the main screen composite
		if (null == resultIntent) resultWithRefresh(false);
		
      	// The title is set after the content so it follows the applied locale.
      	setTitle( R.string.settings_screen_title );
      	
      	// Adjusted last, once every row has its content and visibility.
      	AppUtils.fixRtlView(this, R.id.tblSettings);
      	
      	AppUtils3.isLorrivia();
    }

	   @Override
	   public final boolean onOptionsItemSelected(MenuItem item) {
	       // The home (up) button goes through onBackPressed, so it writes the settings just like
	       // back does, before the base handling runs.
	       if (item.getItemId() == android.R.id.home) {
	               this.onBackPressed();
	       }
	       return super.onOptionsItemSelected(item);
	   }

    @Override
    public final void onResume() {
    	// Registered before super.onResume so the activity is current while the base resume runs.
    	AppContextHolder.setCurrentActivity(this);
    	super.onResume();
    }
    
    @Override
    public final void onStart() {
        super.onStart();
        // Reported after the base start.
        AnalyticsReporter.reportActivityStart(this);
    }

    @Override
    public final void onStop() {
     	super.onStop();
        AnalyticsReporter.reportActivityStop(this);
        // Cleared after the base stop and analytics report; onResume registers it again.
        AppContextHolder.clearCurrentActivity(this);
    }

    /**
     * View intents, including taps on links in the usage-data description, go to AppUtils2.openUrl
     * with the data string; all other intents start normally.
     */
    @Override
    public final void startActivity(Intent intent) {
        // View requests are opened through the app's own URL handler
        if(TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            AppUtils2.openUrl(this, intent.getDataString());
        } else {
            super.startActivity(intent);
        }
    }
    
	/**
	 * Update the display of the selected language list
	 * 
	 */
	public final void updateSelectedLanguagesText(String selectedLanguagesValue) {
		// Null and empty strings are treated alike: no languages, so the warning text replaces the
		// list.
		if ((null == selectedLanguagesValue) || (0 == selectedLanguagesValue.length()))
		{
			// No languages selected (this is valid but a strong user warning will be displayed)
			selectedLanguagesText.setText(R.string.rules_market_filter_select_at_least_one_language);	
		} else {
			StringBuilder selectedLanguageNames = new StringBuilder();
			// A stored "en,he" splits into "en" and "he", each named in the app's selected locale,
			// giving "English, Hebrew" when the app runs in English.
			String selectedLanguageCodes[] = selectedLanguagesValue.split(",");
		    Locale currentLocale = AppUtils.getSelectedLocale();
			for (int i=0; i<selectedLanguageCodes.length; ++i)
			{
				// The separator goes before every name except the first, so there is no trailing
				// comma.
				if (selectedLanguageNames.length() > 0)
				{
					selectedLanguageNames.append(", ");
				}
				selectedLanguageNames.append( new Locale(selectedLanguageCodes[i]).getDisplayLanguage(currentLocale) );
			}
			selectedLanguagesText.setText(selectedLanguageNames.toString());
		}
	}
	
	/**
	 * Build an array of languages and allow the user to select which languages to filter by.
	 */
	public static void showLanguagesDialog(final SettingsActivity settings) {
		// Get an alphabetic list of languages
		Locale[] languages = Locale.getAvailableLocales();
		// Keys are display names in the selected locale, so the TreeMap orders the list
		// alphabetically, and each value is the language code; two codes with the same display
		// name keep only the later one.
		TreeMap<String, String> sortedLanguages = new TreeMap<>();
		Locale currentLocale = AppUtils.getSelectedLocale();
		for (int i=0; i<languages.length; ++i)
		{
			// Don't add languages which are already a part of the map (a language may appear in several locales)
			if ((!TextUtils.isEmpty(languages[i].getLanguage()))&&
			    (!sortedLanguages.containsValue(languages[i].getLanguage())))
			{
				// The containsValue check keeps one entry per language code, because several
				// locales such as en_US and en_GB share one language.
				sortedLanguages.put(languages[i].getDisplayLanguage( currentLocale ), languages[i].getLanguage());
			}
		}
		
		// Get language display names and language codes from map
		String[] languageNames = sortedLanguages.keySet().toArray(new String[1]);
		// keySet and values iterate in the same key order, so index i of the names matches index i
		// of the codes.
		String[] languageCodes = sortedLanguages.values().toArray(new String[1]);
		
		// Determine value of checkedValues based on application and device language, or existing language in preferences
		final boolean[] checkedValues = new boolean[languageCodes.length];
		// Check for languages which were set by user in settings before
		String selectedLanguageCodes = (String)AppUtils.getPref(settings, "SettingsCollection", 
				settings.getString(R.string.setting_filter_market_rules_selected_languages),
				null);
		// Get the app and device default language codes
		String appLanguageCode = AppUtils.getSelectedLocale().getLanguage().equals("iw") ? "he" : AppUtils.getSelectedLocale().getLanguage();
		// Both the app and device codes are mapped from "iw" to "he" so they compare equal to the
		// list codes after they are mapped below.
		String deviceLanguageCode = Locale.getDefault().getLanguage().equals("iw") ? "he" : Locale.getDefault().getLanguage();
		// Codes are mapped in place, so the dialog listeners receive "he" rather than "iw".
		for (int i=0; i<languageCodes.length; ++i)
		{
			// NOTE: We map iw to he internally
			if (languageCodes[i].equals("iw")) languageCodes[i] = "he";  
			
			// With nothing stored, the app and device languages are pre-checked, so an app in "en"
			// on a device set to "fr" starts with both ticked. Otherwise the stored list decides
			// alone.
			if ( (null == selectedLanguageCodes) &&
				 ( (languageCodes[i].equals(appLanguageCode)) ||
				   (languageCodes[i].equals(deviceLanguageCode) )) )
			{
				// First time seeing list of languages, default selection is on based on app and device language code
				checkedValues[i] = true;	
			} else if ((null != selectedLanguageCodes) && (("," + selectedLanguageCodes + ",").contains("," + languageCodes[i] + ",")))
			{
				// Language was already selected in the past, turn on in preferences
				checkedValues[i] = true;			
			}
		}	
		
		// Create the language selection dialog
		final AlertDialog dialog = new AlertDialog.Builder(settings)
		   .setTitle(R.string.rules_market_filter_select_languages)
		   .setCancelable(false)
		   .setMultiChoiceItems(languageNames, checkedValues,
				   				new MultiChoiceListener(languageCodes, 4) )
          .setPositiveButton(R.string.dialog_response_ok, new DialogDismissListener(3))
          .create();   
        // The dialog must be shown before getButton can return the positive button.
        dialog.show();
        
        // Get the dialog's positive button and attach a listener ( to be processed on click as opposed to show which happen before the actual click)
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Replacing the button's click listener takes over the default dismiss; the new listener
        // is handed the dialog, the codes and the checkedValues array, which the dialog updates as
        // items are ticked.
        positiveButton.setOnClickListener(new LanguageSelectClickListener(settings, checkedValues, languageCodes, dialog));
	}

    /**
     * GONE rather than INVISIBLE, so a hidden row takes no space in the layout.
     */
    public final void setViewVisible(int viewId, boolean visible)
    {
        View view = findViewById(viewId);
        if (visible)
        {
        	view.setVisibility(View.VISIBLE);
        } else {
        	view.setVisibility(View.GONE);
         }
    }


	/**
	 * Called from onCreate and again from onActivityResult. On a repeat call this activity is
	 * already the box's listener, so setChecked can run onCheckedChanged, which saves the value
	 * and, when it becomes checked, starts a scan.
	 */
	public final void refreshWifiScanOptions() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
  		// The scan-rate controls appear only when the system allows scanning with wifi off;
  		// otherwise the screen offers to request that option.
  		if ((null != wifiManager) && wifiManager.isScanAlwaysAvailable())
        {
        	// Always scan wifi network is on,  no option
  			alwaysScanWifiText.setText(R.string.setting_title_always_scan_wifi_on);
        	alwaysScanWifiButton.setVisibility(View.GONE);
        	// Update the option for scanning for wifi networks
        	this.scanWhenWifiOffLayout.setVisibility(View.VISIBLE);	
        	this.scanWhenWifiOff.setChecked( ((Boolean)AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_scan_when_wifi_off), true)).booleanValue() );
        	this.scanWhenWifiOff.setOnCheckedChangeListener(this);
        	
	        // Prepare an array adapter for all time units
	  		ArrayAdapter<String> timeUnitAdapter = new ArrayAdapter<String>(this,
					    android.R.layout.simple_spinner_item);
	  		// A separate adapter with the same TimeUnitEnum order as the one built in onCreate.
	  		for (TimeUnitEnum unit : TimeUnitEnum.values())
			{
				timeUnitAdapter.add( TimeInterval.getLocalizedUnitName(unit) );
			}
	  		timeUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	  		// Default 10, with the unit taken from UnitConstants.minutesUnit when none is stored.
	  		scanWifiRateValue.setText( String.valueOf( AppUtils.getPref(this, "SettingsCollection", 
		     						getString(R.string.setting_scan_when_wifi_off_rate_value), 
		     						Float.valueOf( 10 ) 
		     			) ) );
	  		scanWifiRateValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	  		scanWifiRateTimeUnit.setAdapter(timeUnitAdapter);
	  		scanWifiRateTimeUnit.setPrompt(getString(R.string.prompt_time_unit));
        	// Select the selected minutes unit
   		    int defaultMinutesSelected = timeUnitAdapter.getPosition( TimeInterval.localizedUnitNameOf((String)AppUtils.getPref(this, "SettingsCollection", 
    		    		getString(R.string.setting_scan_when_wifi_off_rate_time_unit),
    		    		UnitConstants.minutesUnit ) ) );
 			// The selection comes from getPosition on the localized stored name, and is -1 when
 			// the name is not in the adapter.
 			scanWifiRateTimeUnit.setSelection( defaultMinutesSelected );
        } else {
        	// No need to enable (this is normal and turned off by default in most cases)
        	this.scanWhenWifiOffLayout.setVisibility(View.GONE);	
        	alwaysScanWifiText.setText(R.string.setting_title_always_scan_wifi_off);
 
			// Check if wifi scan request is available
		    Intent requestScanAvailability = new Intent(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);
		    // resolveActivity returns null when no installed activity handles the request, and the
		    // button is then hidden.
		    if (null == getPackageManager().resolveActivity(requestScanAvailability, 0))	        		  
		    {  
		    	// No request scan availability activity on this version, hide button
		    	alwaysScanWifiButton.setVisibility(View.GONE);
		    } else {
		    	// Present option to request scan availability 
		    	alwaysScanWifiButton.setVisibility(View.VISIBLE);
		    	// The button goes to SettingsClickListener with 0; the answer comes back through
		    	// onActivityResult, which calls this method again.
		    	alwaysScanWifiButton.setOnClickListener(new SettingsClickListener(this, 0));
		    }
        }
	}

}
