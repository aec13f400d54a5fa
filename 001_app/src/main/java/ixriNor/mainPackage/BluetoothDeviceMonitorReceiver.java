package ixriNor.mainPackage;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppLog;


/**
 * Keeps the address of the most recently ACL-connected Bluetooth device in the cached value
 * "DorneRio.BluetoothDeviceConnected". A disconnect of any device clears it.
 */
public class BluetoothDeviceMonitorReceiver extends BroadcastReceiver
{
   /**
    * The single registered receiver instance.
    */
   public static BluetoothDeviceMonitorReceiver s_Instance = null;

   /**
    * Initialize the Bluetooth monitor task. This will setup the monitor for changes relevant to
    * the DorneRio service.
    */
   public static void registerMonitor()
   {
      // Are we running in service mode and is the instance not yet created?
      if (null != AppContextHolder.appContext &&
            DorneRioServiceStartup.isServiceProcess() &&
            null == s_Instance)
      {
         // Report
         AppLog.debug("Initializing main Bluetooth monitor");

         // Create the Bluetooth monitoring receiver:
         s_Instance = new BluetoothDeviceMonitorReceiver();

         // Create the intent filter
         IntentFilter bluetoothListener = new IntentFilter();
         // Registration happens at most once per process, because s_Instance stays set, and only
         // in the service process with AppContextHolder.appContext set.
         bluetoothListener.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
         bluetoothListener.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

         // Register for all the actions
         AppUtils.registerReceiverCompat(AppContextHolder.appContext, s_Instance, bluetoothListener);

         // Clear any cached connected device
         Context context = AppContextHolder.appContext;
         if (context != null)
         {
            // Cleared on registration because connections made before the receiver existed were
            // not observed, so an older value may be stale.
            AppUtils2.removeCachedValue(context, "DorneRio.BluetoothDeviceConnected");
         }
      }
   }

   /**
    * Receive messages form the Bluetooth manager.
    *
    * @see android.content.BroadcastReceiver#onReceive(Context, Intent)
    */
   @Override
   public void onReceive(Context context, Intent intent)
   {
      // Get the device:
      if (intent.hasExtra(BluetoothDevice.EXTRA_DEVICE))
      {
         // Get the device instance:
         BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
         // Broadcasts without a device are ignored and leave the cached value as it is.
         if (null != device)
         {
            // Handle the device connected event:
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction()))
            {
               // Save the MAC so we will know if this was a relevant device
               AppUtils2.putCachedValue(context, "DorneRio.BluetoothDeviceConnected", device.getAddress());
            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction()))
            {
               // We don't care which is disconnected only update our connected status:
               AppUtils2.removeCachedValue(context, "DorneRio.BluetoothDeviceConnected");
            }
         }
      }
   }
}
