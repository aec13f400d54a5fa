/*
 * Implements seven system triggers driven by broadcasts in one class, with the integer passed to
 * the constructor choosing the behaviour of every overridden method through a switch. Types 0 to 5
 * select airplane mode, SMS received, background data setting, Bluetooth state, an app-defined NFC
 * action and screen off; any other value acts as screen on. getAction gives the intent action for
 * each type, onReceive checks the intent against the stored data before notifying the listener,
 * and isSupported reads the live device state. SMS triggers share a static listener count and last
 * message across instances.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.nfc.Tag;
import android.os.BaseBundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsMessage;

import app.core.AppHelpers;
import app.core.AppUtils3;
import app.core.AppLog;
import app.data.BroadcastTrigger;
import app.data.SerializableData;
import app.data.StringValue;
import app.trigger2.AirplaneModeTrigger;
import app.trigger2.BackgroundDataTrigger;
import app.trigger2.BluetoothStateTrigger;
import app.trigger2.NfcTrigger;

public class SystemTrigger extends BroadcastTrigger {

	/**
	 * Number of SMS-type instances currently listening, shared by all instances and changed only
	 * under the class lock; reaching zero drops lastSms.
	 */
	public static int listenerCount = 0;
	/**
	 * Message from the most recent SMS broadcast, taken from the first PDU of that intent.
	 */
	public static SmsMessage lastSms = null;
	/**
	 * Selects the trigger kind; it is final, so every switch sees the same value for the object's
	 * life.
	 */
	public final int triggerType;
	
	/**
	 * Types 1, 5 and any unlisted value get null data; the others get a fresh settings object from
	 * createData.
	 */
	public SystemTrigger(int type) {
		triggerType = type;
		// data was created by BaseTrigger before the type was known.
		this.data = createData();
	}

	/**
	 * Builds one SmsMessage per entry of the "pdus" extra, in order; returns null when the intent
	 * has no extras.
	 */
	public static SmsMessage[] getSmsMessages(Intent intent) {
		SmsMessage[] msgs = null;
	    BaseBundle extras = intent.getExtras();
	    if (extras != null) {
	        Object[] pdus = (Object[]) extras.get("pdus");
	        msgs = new SmsMessage[pdus.length];
	        for (int i = 0; i < msgs.length; i++) {
	             msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);                
	        }
	    }		
		return msgs;
	}
	
    @Override
    public void onStartListening(Context context) {
        // Only SMS triggers (type 1) take the counting path; every other type uses the inherited
        // start.
        switch (triggerType) {
		case 1:
	        startListeningSafely(context);
			break;
		default:
			super.onStartListening(context);
			break;
        }
    }

	/**
	 * Synchronized on the instance around the inherited call, then on the class for the shared
	 * counter, so counts from different instances do not race.
	 */
	private synchronized void startListeningSafely(Context context) {
		super.onStartListening(context);
		synchronized (SystemTrigger.class) {
			listenerCount++;
			AppLog.verbose("Listening to " + listenerCount + " SMS triggers (startListening)");
		}
	}	
	
    @Override
    public void onStopListening(Context context) {
        switch (triggerType) {
		case 1:
	        stopListeningSafely(context);
			break;
		default:
			super.onStopListening(context);
			break;
        }
    }	

	private synchronized void stopListeningSafely(Context context) {
        super.onStopListening(context);
		synchronized (SystemTrigger.class) {
			// Pre-decrement: the last SMS listener to stop, with the count going from 1 to 0,
			// clears lastSms.
			if (--listenerCount == 0)
				lastSms = null;
			AppLog.verbose("Listening to " + listenerCount + " SMS triggers (stopListening)");
		}
	}    

	@Override
	public void onReceive(Context context, Intent intent) {
	    switch (triggerType) {
		case 0:
			try {
				AirplaneModeTrigger trigger = ((AirplaneModeTrigger) data);
				// Defaults to the opposite of the configured state, so an intent without the
				// "state" extra never launches.
				boolean airplaneModeState = intent.getBooleanExtra("state", !trigger.isAirplaneModeStarted);
				if (trigger.isAirplaneModeStarted == airplaneModeState) {
					listener.onTriggerLaunched(this);
				}
			} catch (Exception e) {
				AppLog.error(e.getMessage(), e);
			}
			break;
		case 1:
			// Keeps only the first message of the delivery and launches for every SMS without any
			// filtering.
			lastSms = getSmsMessages(intent)[0];
			listener.onTriggerLaunched(this);
			break;
		case 2: {
			ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				BackgroundDataTrigger _backgroundDataTrigger = (BackgroundDataTrigger) data;
				// Launches only when the current setting, read from the manager, equals the
				// configured one.
				if (_backgroundDataTrigger != null && cm.getBackgroundDataSetting() == _backgroundDataTrigger.backgroundDataEnabled) {
					listener.onTriggerLaunched(this);
				}
			}
			break;
		}
		case 3: {
			BluetoothStateTrigger bluetoothStateTrigger = (BluetoothStateTrigger) data;
			BaseBundle extras = intent.getExtras();
			if (extras != null) {
				// getInt returns 0 when the extra is absent.
				Integer bluetoothState = extras.getInt("android.bluetooth.adapter.extra.STATE");
				if (bluetoothStateTrigger != null && bluetoothStateTrigger.newBluetoothState != null
						&& bluetoothStateTrigger.newBluetoothState.getSingleValue() == bluetoothState) {
					listener.onTriggerLaunched(this);
				}
			}
			break;
		}
		case 4: {
			Tag tag = (Tag) intent.getParcelableExtra("android.nfc.extra.TAG");
			NfcTrigger nfcTrigger = (NfcTrigger) data;
			if (tag != null && nfcTrigger != null && nfcTrigger.nfcTagId != null) {
				// The tag id bytes are rendered as hex and compared exactly, case included, with
				// the stored text.
				String tagId = AppHelpers.toHexString(tag.getId());
				if (tagId.equals(nfcTrigger.nfcTagId.text)) {
					AppLog.debug("NFC Trigger launched {tagId=" + tagId + "}");
					listener.onTriggerLaunched(this);
				}
			}
			break;
		}
		// Screen off and the default screen-on type launch on every matching broadcast without
		// checking any data.
		case 5:
			listener.onTriggerLaunched(this);
			break;
		default:
			listener.onTriggerLaunched(this);
			break;
	    }
	}
    
	@Override
	public String getAction() {
	    switch (triggerType) {
		case 0:
			return android.content.Intent.ACTION_AIRPLANE_MODE_CHANGED;
		case 1:
			// String action for incoming SMS; type 4 below uses an app-defined action rather than
			// a platform one.
			return "android.provider.Telephony.SMS_RECEIVED";
		case 2:
	        return ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED;
		case 3:
	        return "android.bluetooth.adapter.action.STATE_CHANGED";
		case 4:
	        return "DorneRio.NFC.Trigger";
		case 5:
            return Intent.ACTION_SCREEN_OFF;	
		default:
            return Intent.ACTION_SCREEN_ON;
	    }
	}

    @Override
    public SerializableData createData() {
        // Only airplane mode, background data, Bluetooth and NFC carry settings. The NFC tag id
        // starts as a StringValue with null text, so getDisplayName shows the default NFC text
        // until it is set.
        switch (triggerType) {
		case 0:
			return new AirplaneModeTrigger();
		case 1:
			return null;
		case 2:
			return new BackgroundDataTrigger();
		case 3:
			return new BluetoothStateTrigger();
		case 4:
		    NfcTrigger t = new NfcTrigger();
		    StringValue nfc = new StringValue();
		    nfc.text = null;
		    t.nfcTagId = nfc;
			return t;
		case 5:
            return null;
		default:
            return null;
		}
	}

	@Override
	public String getDisplayName() {
	    switch (triggerType) {
		case 0:
            AirplaneModeTrigger trigger = ((AirplaneModeTrigger) data);
            if (trigger.isAirplaneModeStarted) { 
                return AppHelpers.getStringResource(R.string.trigger_desc_airplane_mode_changed_trigger_activated);
            }
            else { 
			     return AppHelpers.getStringResource(R.string.trigger_desc_airplane_mode_changed_trigger_deactivated);
            }
        case 1:
        	return AppHelpers.getStringResource(R.string.trigger_desc_any_sms_trigger_default);
		case 2:	    	
	    	BackgroundDataTrigger _backgroundDataTrigger = ((BackgroundDataTrigger) data);
	    	if (_backgroundDataTrigger != null) {
	    		if (_backgroundDataTrigger.backgroundDataEnabled)
	    			return AppHelpers.getStringResource(R.string.trigger_desc_background_data_setting_changed_trigger_enabled);
	    		else
	    			return AppHelpers.getStringResource(R.string.trigger_desc_background_data_setting_changed_trigger_disabled);
	    	}
	    	return AppHelpers.getStringResource(R.string.trigger_desc_background_data_setting_changed_trigger_default);
		case 3:
            BluetoothStateTrigger bluetoothStateTrigger = (BluetoothStateTrigger)this.data;
            String stateDescription = AppHelpers.getStringResource(R.string.trigger_desc_bluetooth_state_trigger_state_undefined);
            // Falls back to the undefined-state text when no Bluetooth state has been chosen.
            if (bluetoothStateTrigger.newBluetoothState != null && bluetoothStateTrigger.newBluetoothState.getSingleValue() != null) {
            	stateDescription = bluetoothStateTrigger.newBluetoothState.getDescription();
            }
            return AppHelpers.getFormattedString(R.string.trigger_desc_bluetooth_state_trigger, stateDescription);
		case 4:
		    NfcTrigger nfcTrigger = ((NfcTrigger) data);
		    if (nfcTrigger != null && nfcTrigger.nfcTagId != null && nfcTrigger.nfcTagId.text != null) {
		        // Shows a placeholder instead of the tag id when the field is flagged sensitive.
		        return AppHelpers.getFormattedString(R.string.trigger_desc_nfc_trigger,
		        		nfcTrigger.isSensitiveField("nfcTagId") ? AppHelpers.getStringResource(R.string.sensitive_field_value) : nfcTrigger.nfcTagId.text);
		    }
		    else {
		        return AppHelpers.getStringResource(R.string.trigger_desc_nfc_trigger_default);
		    }
		case 5:
			return AppHelpers.getStringResource(R.string.trigger_desc_screen_off_trigger_default);
		default:
			return AppHelpers.getStringResource(R.string.trigger_desc_screen_on_trigger_default);
 	    }
	}

	@Override
	public int getTitleResId() {
	    switch (triggerType) {
		case 0:
            return R.string.trigger_display_name_airplane_mode_changed_trigger;
		case 1:
			return R.string.trigger_display_name_any_sms_trigger;
		case 2:
	        return R.string.trigger_display_name_backgrounod_data_setting_changed_trigger;
		case 3:
            return R.string.trigger_display_name_bluetooth_state_trigger;
		case 4:
		    return R.string.trigger_display_name_nfc_trigger;
		case 5:
		    return R.string.trigger_display_name_screen_off_trigger;
		default:
            return R.string.trigger_display_name_screen_on_trigger;
	    }
	}

	@Override
    public String getInternalName() {
        switch (triggerType) {
		case 0:
            return "Airplane Mode Changed Trigger";
		case 1:
			return "Any SMS Trigger";
		case 2:
	        return "Background Data Setting Changed Trigger";
		case 3:
            return "Bluetooth State Trigger";
		case 4:
		    return "NFC Trigger";	
		case 5:
            return "Screen Off Trigger";
		default:
            return "Screen On Trigger";
	    }		    
	}
	
	@Override
	public boolean isEnabled() {
		// Types 0, 2, 3 and 4 are enabled outright; SMS is enabled only for the
		// SmsFromContactTrigger subclass; screen off and screen on are disabled.
		switch (triggerType) {
		case 0:
			return true;
		case 1:
			return this instanceof SmsFromContactTrigger;
		case 2:
	        return true;
		case 3:
			return true;
		case 4:
		    return true;
		case 5:
			return false;
			
		default:
			return false;
		}
	}

	@Override
	public boolean isSupported() {
	    switch (triggerType) {
		case 0:
			if (AppContextHolder.appContext != null) {
                AirplaneModeTrigger trigger = ((AirplaneModeTrigger) data);
                // Compares the stored target with Settings.Global.AIRPLANE_MODE_ON, where 1 means
                // on and a missing setting reads as 0.
                return (trigger.isAirplaneModeStarted == (Settings.Global.getInt(AppContextHolder.appContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1));
			} else {
	            AppLog.log(LogServices.LogSeverity.Warning, "AirplaneModeChangedTrigger:isActive - Gloabl App context is null");
			}
			return false;
		case 1:
			return false;
		case 2:
	        if (AppContextHolder.appContext != null) {
		        ConnectivityManager cm = (ConnectivityManager)AppContextHolder.appContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		        boolean backgroundData = cm.getBackgroundDataSetting();
		        BackgroundDataTrigger _backgroundDataTrigger = (BackgroundDataTrigger) data;
		        // Without stored data this case falls through to false.
		        if (_backgroundDataTrigger != null) {
		        	return (backgroundData == _backgroundDataTrigger.backgroundDataEnabled);
		        }
	        } else {
	            AppLog.log(LogServices.LogSeverity.Warning, "BackgroundDataSettingChangedTrigger:isActive - Gloabl App context is null");
	        }
			return false;
		case 3:
	        boolean res = false;
	        try {
	            if (Looper.myLooper() == null) 
	                Looper.prepare(); // ensure the current thread has a Looper
	            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	            int bluetoothState = bluetoothAdapter.getState();
	            BluetoothStateTrigger trigger = ((BluetoothStateTrigger) data);
	            // Any exception, such as a null default adapter on a device without Bluetooth, is
	            // logged and leaves the result false.
	            res = (trigger != null && trigger.newBluetoothState != null && ((Integer) trigger.newBluetoothState.getSingleValue()).intValue() == bluetoothState);
	        }catch(Exception ex) {
	            AppLog.log(LogServices.LogSeverity.Error, "Error checking state of bluetooth trigger", ex);
	        }
	        return res;
		case 4:
            // SMS and NFC have no state query in this method and report false.
            return false;
		case 5:
			if (AppContextHolder.appContext != null) {
				// Screen off is the inverse of the screen-on check used by the default type.
				return !AppUtils3.isScreenOn(AppContextHolder.appContext);
			}
			AppLog.log(LogServices.LogSeverity.Warning, "ScreenOnTrigger:isActive - Gloabl App context is null");
			return false;
		default:
			boolean screenOn = false;			
			if (AppContextHolder.appContext != null) {
				screenOn = AppUtils3.isScreenOn(AppContextHolder.appContext);
			}			
			else {
				AppLog.log(LogServices.LogSeverity.Warning, "ScreenOnTrigger:isActive - Gloabl App context is null");
			}
			return screenOn;
	    }
	}

	@Override
	public boolean isListening() {
		// SMS and NFC return false; every other type returns true.
		switch (triggerType) {
		case 0:
			return true;
		case 1:
			return false;
		case 2:
			return true;
		case 3:
			return true;
		case 4:
			return false;
		case 5:	
			return true;
		default:
			return true;
		}
	}
}
