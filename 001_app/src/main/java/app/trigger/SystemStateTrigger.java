/*
 * One trigger class serves five system broadcasts, chosen by the final kind field. Every
 * overridden method switches on kind to choose the title, broadcast action, internal name, data
 * type, description text and matching rule. onIntent matches live broadcasts. isSupported checks
 * the present state instead, either by matching the intent returned from
 * AppUtils.registerReceiverCompat with a null receiver, or by querying AudioManager or WifiManager
 * directly. The dock, headset and wifi-network rules live in the match helpers, which both paths
 * share. Because kind must be known before createData can choose a data type, the constructor sets
 * kind and then replaces data.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BaseBundle;

import app.collections.NetworkDetailedStateLov;
import app.collections.WifiNetworksLov;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppLog;
import app.data.SerializableData;
import app.data.StickyIntentTrigger;
import app.tasks.ActionUtils;
import app.trigger2.DockStateTriggerData;
import app.trigger2.HeadsetPlugStateTriggerData;
import app.trigger2.SoundModeTrigger;
import app.trigger2.WifiNetworkConnectionStateTriggerData;
import app.trigger2.WifiStateTriggerData;

public final class SystemStateTrigger
    extends StickyIntentTrigger
{
  @Override
  public final int getTitleResId()
  {
    // Any kind other than 0 to 3, including negative values, falls to default and behaves as the
    // wifi state trigger. The same mapping holds in every switch in this class, so a new kind has
    // to be added to all of them.
    switch (kind)
    {
      default: //wifi state trigger
        return R.string.trigger_display_name_wifi_state_trigger;
      case 1: //headset plug state trigger
        return R.string.trigger_display_name_headset_plug_state_trigger;
      case 2: //sound mode changed trigger
        return R.string.trigger_display_name_sound_mode_changed_trigger;
      case 3: //wifi network connection state trigger
        return R.string.trigger_display_name_wifi_network_connection_state_trigger;
      case 0: //dock state trigger
        return R.string.trigger_display_name_dock_state_trigger;
    }
  }

  @Override
  public final String getAction()
  {
    switch (kind)
    {
      default: //wifi state trigger
        // Each action returned here is the one the matching case in onIntent expects to parse.
        return WifiManager.WIFI_STATE_CHANGED_ACTION;
      case 1: //headset plug state trigger
        return Intent.ACTION_HEADSET_PLUG;
      case 2: //sound mode changed trigger
        return AudioManager.RINGER_MODE_CHANGED_ACTION;
      case 3: //wifi network connection state trigger
        return WifiManager.NETWORK_STATE_CHANGED_ACTION;
      case 0: //dock state trigger
        return Intent.ACTION_DOCK_EVENT;
    }
  }

  @Override
  public final String getInternalName()
  {
    switch (kind)
    {
      default: //wifi state trigger
        return "Wifi State Trigger";
      case 1: //headset plug state trigger
        return "Headset Plug State Trigger";
      case 2: //sound mode changed trigger
        return "Sound Mode Changed Trigger";
      case 3: //wifi network connection state trigger
        return "Wifi Network Connection State Trigger";
      case 0: //dock state trigger
        return "Dock State Trigger";
    }
  }

  @Override
  public final SerializableData createData()
  {
    switch (kind)
    {
      default: //wifi state trigger
        return new WifiStateTriggerData();
      case 1: //headset plug state trigger
        return new HeadsetPlugStateTriggerData();
      case 2: //sound mode changed trigger
        return new SoundModeTrigger();
      case 3: //wifi network connection state trigger
      {
        WifiNetworkConnectionStateTriggerData triggerData = new WifiNetworkConnectionStateTriggerData();
        // Fields are cleared and then given fresh lists. multiSelect allows several network states
        // to be chosen at once, which matchesWifiNetworkState tests with contains.
        triggerData.newNetworkState = null;
        triggerData.networkMonitored = null;
        triggerData.useSSID = false;

        triggerData.newNetworkState = new NetworkDetailedStateLov();
        triggerData.newNetworkState.multiSelect = true;
        triggerData.networkMonitored = new WifiNetworksLov();

        return triggerData;
      }
      case 0: //dock state trigger
        return new DockStateTriggerData();
    }
  }

  @Override
  public final String getDisplayName()
  {
    switch (kind)
    {
      default: //wifi state trigger
      {
        WifiStateTriggerData data = (WifiStateTriggerData) this.data;

        // With no wifi state selected, the description uses the undefined-state text in place of a
        // state name.
        if (data.newWifiState != null && data.newWifiState.getSingleValue() != null)
          return AppHelpers.getFormattedString(R.string.trigger_desc_wifi_state_trigger, data.newWifiState.getDescription());
        else
          return AppHelpers.getFormattedString(R.string.trigger_desc_wifi_state_trigger, AppHelpers.getStringResource(R.string.trigger_desc_wifi_state_trigger_undefined_wifi_state));
      }
      case 1: //headset plug state trigger
      {
        HeadsetPlugStateTriggerData data = (HeadsetPlugStateTriggerData) this.data;
        boolean desiredState = false;

        // desiredState only records that a plug state is selected, not whether the headset is
        // plugged in.
        if (data.headsetPlugState != null && data.headsetPlugState.getSingleValue() != null)
          desiredState = true;

        String stateDesc = desiredState ? data.headsetPlugState.getDescription() : AppHelpers.getStringResource(R.string.trigger_desc_headset_plug_state_trigger_state_undefined);

        return AppHelpers.getFormattedString(R.string.trigger_desc_headset_plug_state_trigger, stateDesc);
      }
      case 2: //sound mode changed trigger
      {
        String targetModeDesc;
        SoundModeTrigger soundModeTriggerData = (SoundModeTrigger) this.data;

        // Null data, a null target or a null description all lead to the undefined sound-mode
        // text.
        if (soundModeTriggerData != null && soundModeTriggerData.targetSoundMode != null && soundModeTriggerData.targetSoundMode.getDescription() != null)
        {
          targetModeDesc = soundModeTriggerData.targetSoundMode.getDescription();
        }
        else
        {
          targetModeDesc = AppHelpers.getStringResource(R.string.trigger_desc_sound_mode_changed_trigger_undefined_sound_mode);
        }

        return AppHelpers.getFormattedString(R.string.trigger_desc_sound_mode_changed_trigger, targetModeDesc);
      }
      case 3: //wifi network connection state trigger
      {
        WifiNetworkConnectionStateTriggerData netTriggerData = (WifiNetworkConnectionStateTriggerData) this.data;
        String monitoredNetworkName;

        if (netTriggerData != null)
        {
          // The network list is refreshed before its description or SSID lookup is read below.
          netTriggerData.networkMonitored.refresh();

          // With no network state selected, the default text is returned whichever network is
          // chosen.
          if (netTriggerData.newNetworkState.selectedValues == null || netTriggerData.newNetworkState.selectedValues.size() <= 0)
            return AppHelpers.getStringResource(R.string.trigger_desc_wifi_network_connection_state_trigger_default);

          // Both a missing network selection and a sensitive field show the sensitive placeholder.
          if (netTriggerData.networkMonitored.getSingleValue() != null && !netTriggerData.isSensitiveField("networkMonitored"))
          {
            // In either mode the stored value is passed to findSsidByBssid only when useSSID is
            // true. Otherwise the list's own description is shown.
            if (!netTriggerData.useSSID)
              monitoredNetworkName = netTriggerData.networkMonitored.getDescription();
            else
              monitoredNetworkName = WifiNetworksLov.findSsidByBssid((String)netTriggerData.networkMonitored.getSingleValue());

            // If no name was found, the text becomes the saved id followed by a space and the
            // unavailable text. When matching by SSID it is the unavailable text alone.
            if (monitoredNetworkName == null)
            {
              String savedNetworkId = (String)netTriggerData.networkMonitored.getSingleValue();

              if (!netTriggerData.useSSID)
                monitoredNetworkName = ActionUtils.newBuilderPair(savedNetworkId, " ").append(AppHelpers.getStringResource(R.string.lov_available_wifi_networks_unavailable)).toString();
              else
                monitoredNetworkName = AppHelpers.getStringResource(R.string.lov_available_wifi_networks_unavailable);
            }
          }
          else
          {
            monitoredNetworkName = AppHelpers.getStringResource(R.string.sensitive_field_value);
          }

          return AppHelpers.getFormattedString(R.string.trigger_desc_wifi_network_connection_state_trigger, monitoredNetworkName, netTriggerData.newNetworkState.getDescription());
        }

        return AppHelpers.getStringResource(R.string.trigger_desc_wifi_network_connection_state_trigger_default);
      }
      case 0: //dock state trigger
      {
        DockStateTriggerData data = (DockStateTriggerData) this.data;

        if (data != null && data.dockState != null && data.dockState.getSingleValue() != null)
          return AppHelpers.getFormattedString(R.string.trigger_desc_dock_state_trigger, data.dockState.getDescription());
        else
          return AppHelpers.getStringResource(R.string.trigger_desc_dock_state_trigger_no_state_selected);
      }
    }
  }

  @Override
  public final void onIntent(Intent intent)
  {
    switch (kind)
    {
      default: //wifi state trigger
        WifiStateTriggerData triggerData = (WifiStateTriggerData) data;

        BaseBundle bundle = intent.getExtras();
        if (bundle != null)
        {
          // A missing wifi_state extra reads as 0.
          Integer newWifiState = bundle.getInt("wifi_state");
          if (triggerData != null && triggerData.newWifiState != null && triggerData.newWifiState.getSingleValue() == newWifiState)
            listener.onTriggerLaunched(this);
        }
        break;
      case 1: //headset plug state trigger
        try
        {
          if (matchesHeadsetPlugState(intent, (HeadsetPlugStateTriggerData) data))
            listener.onTriggerLaunched(this);
        }
        catch (Exception e)
        {
          AppLog.log(LogServices.LogSeverity.Error, "HeadsetPlugStateTrigger.eventLaunchedByIntent: unexpected error", e);
        }
        break;
      case 2: //sound mode changed trigger
        try
        {
          // -1 means the ringer-mode extra is absent. That case is logged, and the break skips any
          // launch.
          int intentRingerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
          if (-1 == intentRingerMode)
          {
            AppLog.warning((new StringBuilder()).append("SoundModeChangedTrigger: Can't get ringer mode from intent {").append(intent.toString()).append("}").toString());
            break;
          }

          SoundModeTrigger soundModeTriggerData = (SoundModeTrigger) data;
          // The launch happens only when a target mode is set and equals the ringer mode in the
          // intent. For example, a target of 2 and an extra of 2 fire, while an extra of 1 does
          // not.
          if (soundModeTriggerData != null && soundModeTriggerData.targetSoundMode != null && soundModeTriggerData.targetSoundMode.getSingleValue() != null &&
              ((Integer)soundModeTriggerData.targetSoundMode.getSingleValue()).intValue() == intentRingerMode)
          {
            listener.onTriggerLaunched(this);
          }
        }
        catch (Exception e)
        {
          AppLog.log(LogServices.LogSeverity.Error, "SoundModeChangedTrigger.eventLaunchedByIntent: unexpected error", e);
        }
        break;
      case 3: //wifi network connection state trigger
        // The same helper decides the match for live broadcasts here and for the sticky intent in
        // isSupported.
        if (matchesWifiNetworkState(intent))
          listener.onTriggerLaunched(this);
        break;
      case 0: //dock state trigger
        if (matchesDockState(intent))
          listener.onTriggerLaunched(this);
        break;
    }
  }

  @Override
  public final boolean isEnabled()
  {
    return true;
  }

  @Override
  public final boolean isListening()
  {
    return true;
  }

  /**
   * Reports whether the current system state already matches the configuration, without waiting
   * for a new broadcast. When AppContextHolder.appContext is null, this logs and returns false for every kind except
   * headset, which also returns false.
   */
  @Override
  public final boolean isSupported()
  {
    switch (kind)
    {
      case 0: // dock state trigger
      {
        Context applicationContext = AppContextHolder.appContext;
        if (applicationContext != null)
        {
          // A non-null returned intent is treated as the current dock state and matched like a
          // live broadcast.
          Intent currentIntent = AppUtils.registerReceiverCompat(applicationContext, null, new IntentFilter(Intent.ACTION_DOCK_EVENT));
          if (currentIntent != null)
            return matchesDockState(currentIntent);
          // With no intent returned, only a configured dock state of 0 counts as active. For
          // example, dockState 0 returns true, while dockState 1 breaks out of the switch and
          // returns false.
          if (data != null)
          {
            DockStateTriggerData triggerData = (DockStateTriggerData) data;
            if (triggerData != null && triggerData.dockState != null && triggerData.dockState.getSingleValue() != null && ((Integer)triggerData.dockState.getSingleValue()).intValue() == 0)
              return true;
          }
        }
        else
        {
          AppLog.log(LogServices.LogSeverity.Warning, "DockStateTrigger:isActive - Gloabl App context is null");
        }
        break;
      }

      case 1: // headset plug state trigger
      {
        Context applicationContext = AppContextHolder.appContext;
        boolean isActive = false;
        if (applicationContext != null)
        {
          Intent currentIntent = AppUtils.registerReceiverCompat(applicationContext, null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
          HeadsetPlugStateTriggerData triggerData = (HeadsetPlugStateTriggerData) data;

          // A returned intent goes through the shared rule. Without one, only a configured state
          // of 0 counts as active, and any other configured state is logged as a warning and
          // reports false.
          if (currentIntent != null)
            isActive = matchesHeadsetPlugState(currentIntent, triggerData);
          else
          if (Integer.valueOf(0).equals(triggerData.headsetPlugState.getSingleValue()))
            isActive = true;
          else
            AppLog.warning((new StringBuilder()).append("HeadsetPlugStateTrigger:isActive - No sticky Intent and headsetPlugState is ").append(triggerData.headsetPlugState.getSingleValue()).toString());
        }
        else
        {
          AppLog.log(LogServices.LogSeverity.Warning, "HeadsetPlugStateTrigger:isActive - Gloabl App context is null");
        }
        return isActive;
      }

      case 2: // sound mode changed trigger
      {
        Context applicationContext = AppContextHolder.appContext;
        if (applicationContext != null)
        {
          AudioManager audioManager = (AudioManager) applicationContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
          SoundModeTrigger soundModeTriggerData = (SoundModeTrigger) data;

          if (audioManager != null && soundModeTriggerData != null && soundModeTriggerData.targetSoundMode != null && soundModeTriggerData.targetSoundMode.getSingleValue() != null)
          {
            // The current ringer mode is read directly rather than from a broadcast, so this works
            // even if no ringer change has been received.
            int intentRingerMode = audioManager.getRingerMode();
            return ((Integer)soundModeTriggerData.targetSoundMode.getSingleValue()).intValue() == intentRingerMode;
          }
        }
        else
        {
          AppLog.log(LogServices.LogSeverity.Warning, "SoundModeChangedTrigger:isActive - Gloabl App context is null");
        }
        break;
      }

      case 3: // wifi network connection state trigger
      {
        Context applicationContext = AppContextHolder.appContext;
        if (applicationContext != null)
        {
          Intent currentIntent = AppUtils.registerReceiverCompat(applicationContext, null, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

          // A returned intent is matched by the full rule, so the chosen network and the selected
          // states both apply.
          if (currentIntent != null)
            return matchesWifiNetworkState(currentIntent);
          WifiNetworkConnectionStateTriggerData triggerData = (WifiNetworkConnectionStateTriggerData) data;

          // With no intent returned, the trigger is active only if DISCONNECTED is among the
          // selected states. A null selection, or one without DISCONNECTED, reaches return false.
          if (triggerData.newNetworkState.selectedValues != null) {
            if (!((triggerData.newNetworkState.selectedValues.contains(android.net.NetworkInfo.DetailedState.DISCONNECTED))))
            {
              break;
            }
            return true;
          }
        }
        else
        {
          AppLog.log(LogServices.LogSeverity.Warning, "WifiNetworkConnectionStateTrigger:isActive - Gloabl App context is null");
        }
        break;
      }

      default: // wifi state trigger
      {
        Context applicationContext = AppContextHolder.appContext;
        if (applicationContext != null)
        {
          WifiManager wifiManager = (WifiManager) applicationContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
          WifiStateTriggerData triggerData = (WifiStateTriggerData) data;

          if (wifiManager != null && triggerData != null && triggerData.newWifiState != null && triggerData.newWifiState.getSingleValue() != null)
          {
            // The current wifi state from WifiManager is compared as an int with the configured
            // single value.
            int curWifiState = wifiManager.getWifiState();
            return ((Integer)triggerData.newWifiState.getSingleValue()).intValue() == curWifiState;
          }
        }
        else
        {
          AppLog.log(LogServices.LogSeverity.Warning, "WifiStateTrigger:isActive - Gloabl App context is null");
        }
        break;
      }
    }
    return false;
  }

  public boolean matchesDockState(Intent intent)
  {
    DockStateTriggerData data = (DockStateTriggerData) this.data;
    // A missing dock extra reads as -1. That matches only if -1 itself were configured, and null
    // data or an empty selection returns false.
    int state = intent.getIntExtra("android.intent.extra.DOCK_STATE", -1);
    if (data != null && data.dockState != null && data.dockState.getSingleValue() != null)
      return ((Integer)data.dockState.getSingleValue()).intValue() == state;
    
    return false;
  }

  public boolean matchesWifiNetworkState(Intent intent)
  {
    WifiNetworkConnectionStateTriggerData data = (WifiNetworkConnectionStateTriggerData) this.data;
    NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
    String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
    // Both the intent's BSSID and the stored network value are resolved to SSIDs here, for the
    // SSID comparison at the end.
    String intentNetworkName = WifiNetworksLov.findSsidByBssid(bssid);
    String monitoredNetworkName = WifiNetworksLov.findSsidByBssid((String)data.networkMonitored.getSingleValue());

    AppLog.debug(ActionUtils.newBuilderTriple("wifiInfo BSSID:", bssid, ", state:")
      .append(networkInfo.getDetailedState())
      .append(", intentNetworkName:").append(intentNetworkName)
      .append(", monitoredNetworkName:").append(monitoredNetworkName)
      .append(", monitoredNetworkStates:").append(data.newNetworkState.selectedValues)
      .toString());

    // The reported detailed state must be one of the selected states before the network is checked
    // at all.
    if (data.newNetworkState.selectedValues == null || !data.newNetworkState.selectedValues.contains(networkInfo.getDetailedState()))
      return false;
    // "<Any Network>" accepts every network once the state matches. Otherwise, with useSSID false,
    // the BSSID is compared ignoring letter case, so values that differ only in case still match.
    if ("<Any Network>".equals(data.networkMonitored.getSingleValue()))
      return true;
    else if (!data.useSSID && bssid != null && bssid.equalsIgnoreCase((String)data.networkMonitored.getSingleValue()))
      return true;
    // With useSSID true, both resolved SSIDs must be non-null and exactly equal, so a network
    // missing from the lookup never matches.
    return data.useSSID &&  intentNetworkName != null && monitoredNetworkName != null && intentNetworkName.compareTo(monitoredNetworkName) == 0;
  }
  
  /**
   * A configured 1 matches an intent "state" of 1, 2 or 3. A configured 0 matches only 0. This is
   * shared by onIntent and isSupported, so both apply the same rule.
   */
  public static boolean matchesHeadsetPlugState(Intent intent, HeadsetPlugStateTriggerData data) {
    Integer intentState = null;
    // A null intent or one without a "state" extra leaves intentState null, and the method returns
    // false.
    if (intent != null && intent.hasExtra("state")) {
      intentState = Integer.valueOf(intent.getIntExtra("state", -1));
    }

    return intentState != null && (Integer.valueOf(1).equals(data.headsetPlugState.getSingleValue()) && (intentState.intValue() == 1 || intentState.intValue() == 2 || intentState.intValue() == 3) || 
           Integer.valueOf(0).equals(data.headsetPlugState.getSingleValue()) && intentState.intValue() == 0);
  }

  // 0: dock state, 1: headset plug state, 2: sound mode, 3: wifi network connection state, other: wifi state
  public final int kind;

  /**
   * kind is fixed for the object's lifetime, so every switch in this class gives a consistent
   * answer for one instance.
   */
  public SystemStateTrigger(int kind)
  {
    this.kind = kind;
    // data was created by BaseTrigger before the kind was known.
    this.data = createData();
  }
}
