/*
 * Receives wearable messages and dispatches on their path: rule-launched feedback (toast,
 * vibration, notification card), a delayed vibration, gesture recording and deletion, starting and
 * stopping the gesture listener, and starting or stopping the battery monitor. Payloads are
 * Java-serialized objects read by deserializeMessage. It admits only String, the boxed wrapper
 * types and arrays of these or of primitives, and returns null on any failure. Handlers cast that
 * result directly, so a payload of the wrong type raises ClassCastException, which
 * onMessageReceived catches and logs with any other handler error.
 */
package com.lorlara.dornerio.wear;

import DorneRio.mainPackage.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import notification.NotificationChannelFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Date;
import java.util.List;


public class DorneRioWearListenerService extends WearableListenerService
{
	/**
	 * Allow-list of class names that deserializeMessage may resolve. Number is needed because a
	 * serialized Integer, Long or other wrapper also carries the descriptor of its superclass
	 * Number, which is resolved too.
	 */
	private static final List<String> MESSAGE_DATA_CLASSES = Arrays.asList(
			"java.lang.String", "java.lang.Boolean", "java.lang.Character", "java.lang.Number",
			"java.lang.Byte", "java.lang.Short", "java.lang.Integer", "java.lang.Long",
			"java.lang.Float", "java.lang.Double");
	
	@Override
	public final void onMessageReceived(MessageEvent messageEvent)
	{
		super.onMessageReceived(messageEvent);
		
		Log.v("DorneRioWear", "Message received (" + messageEvent + ")");
		
		if(messageEvent == null)
		{
			return;
		}
		
		try
		{
			if("DorneRio/wearable/ruleLaunched".equals(messageEvent.getPath()))
			{
				handleRuleLaunchedMessage(messageEvent);
			}
			else if("DorneRio/wearable/vibrate".equals(messageEvent.getPath()))
			{
				Handler handler = new Handler();
				// VibrateTask does the vibration itself, run 400 ms after the message arrives.
				handler.postDelayed(new VibrateTask(this, messageEvent), 400L);
			}
			else if("DorneRio/wearable/gestures/record".equals(messageEvent.getPath()))
			{
				// A non-String payload throws ClassCastException here. A failed read yields null,
				// so the activity opens with no gesture name.
				String gestureName = (String)deserializeMessage(messageEvent.getData());
				Intent i = new Intent(DorneRioWearListenerService.this, GestureRecordActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("extra_gesture_name", gestureName);
				startActivity(i);
			}
			else if("DorneRio/wearable/gestures/delete".equals(messageEvent.getPath()))
			{
				Log.d("DorneRioWear", "handleGestureDeleteMessage");
				String gestureName = (String)deserializeMessage(messageEvent.getData());
				Intent serviceIntent = new Intent(this, WearGestureListenerService.class);
				// DeleteGestureConnection does the deletion once the bind to the gesture listener
				// service connects. BIND_AUTO_CREATE creates that service if it is not running.
				bindService(serviceIntent, new DeleteGestureConnection(gestureName, this), Context.BIND_AUTO_CREATE);
			}
			else if("DorneRio/wearable/gestures/listen/start".equals(messageEvent.getPath()))
			{
				handleGestureStartMessage(messageEvent);
			}
			else if("DorneRio/wearable/gestures/listen/stop".equals(messageEvent.getPath()))
			{
				handleGestureStopMessage(messageEvent);
			}
			else if ("DorneRio/Trigger/BatteryLevel/StartMonitor".equals(messageEvent.getPath()))
			{
				Intent serviceIntent = new Intent(this, BatteryStateMonitorService.class);
				// Starting a monitor that is already running only sends another start command, and
				// that command registers no second receiver.
				startService(serviceIntent);
			}
			else if ("DorneRio/Trigger/BatteryLevel/StopMonitor".equals(messageEvent.getPath()))
			{
				Intent serviceIntent = new Intent(this, BatteryStateMonitorService.class);
				stopService(serviceIntent);
			}
			else
			{
				Log.w("DorneRioWear", "Unknown message path (" + messageEvent.getPath() + ")");
			}
		}
		catch(Exception ex)
		{
			Log.e("DorneRioWear", "Error handling received message", ex);
		}
	}
	
	public final void handleRuleLaunchedMessage(MessageEvent messageEvent)
	{
		// Each kind of feedback is chosen by its own setting. With nothing stored, the popup is
		// off while vibration and the card are on.
		String ruleName = (String)deserializeMessage(messageEvent.getData());
		SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
		
		if(prefs.getBoolean("RuleLaunchedFeedbackPopup", false))
		{
			String text = getString(R.string.rule_launched_feedback_message, ruleName);
			Toast launchedToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
			launchedToast.show();
		}
		
		if(prefs.getBoolean("RuleLaunchedFeedbackVibrate", true))
		{
			Vibrator vibrator = (Vibrator)getApplicationContext().
					getSystemService(android.content.Context.VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
		
		if (prefs.getBoolean("RuleLaunchedFeedbackCard", true))
		{
			Date now = new Date(System.currentTimeMillis());
			
			// The launch time in the device's 12- or 24-hour format, shown in the card text beside
			// the rule name.
			String timeFormat = DateFormat.getTimeFormat(this).format(now);
			
			Intent openHistoryOnPhoneIntent = new Intent(this, LaunchOnPhoneActivity.class);
			openHistoryOnPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			openHistoryOnPhoneIntent.putExtra("extra_activity_to_launch", "history");
			final int flags;
			// FLAG_IMMUTABLE exists only from API 23 (M), so older versions get
			// FLAG_UPDATE_CURRENT alone, which replaces the extras of a matching pending intent.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			{
				flags = PendingIntent.FLAG_UPDATE_CURRENT;
			}
			else
			{
				flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
			}
			// A time-based request code, another for each action, keeps each card's PendingIntents
			// apart; intents differing only in extras would otherwise match and share one.
			final int requestCode = (int)System.currentTimeMillis();
			NotificationCompat.Action openHistoryOnPhoneAction = new NotificationCompat.Action(R.drawable.ic_full_history,
					getString(R.string.card_action_history),
					PendingIntent.getActivity(getApplicationContext(), requestCode, 
							openHistoryOnPhoneIntent, flags));
			
			Intent openMainOnPhoneIntent = new Intent(this, LaunchOnPhoneActivity.class);
			openMainOnPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			openMainOnPhoneIntent.putExtra("extra_activity_to_launch", "main");
			NotificationCompat.Action openMainOnPhoneAction = new NotificationCompat.Action(R.drawable.ic_full_open_on_phone,
					getString(R.string.card_action_main),
					PendingIntent.getActivity(getApplicationContext(), requestCode + 1, 
							openMainOnPhoneIntent, flags));
			
			// Unlike the two phone actions, this one opens the watch's own settings screen
			// directly.
			Intent openSettingsOnWatchIntent = new Intent(this, MainActivity.class);
			NotificationCompat.Action openSettingsAction = new NotificationCompat.Action(R.drawable.ic_full_settings,
					getString(R.string.card_action_settings),
					PendingIntent.getActivity(getApplicationContext(), requestCode + 2, 
							openSettingsOnWatchIntent, flags));
			
			NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
					.setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_background));
			
			// From Android O a notification shows only on an existing channel, so the channel is
			// registered before the card is posted. This runs for every card.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
	        	NotificationChannel notificationChannel = NotificationChannelFactory.createRuleLaunchedChannel();
	        	final NotificationManager notificationManager = (NotificationManager)getApplicationContext()
	        			.getSystemService(Context.NOTIFICATION_SERVICE);
	        	
	        	if (null != notificationManager)
	        	{
	        		notificationManager.createNotificationChannel(notificationChannel);
	        	}
	        }
			
	        Notification notification;
	        // Every card is put in the same group, which lets the system stack successive
	        // rule-launched cards together.
	        notification = new NotificationCompat.Builder(this, "Rule Launched Notification")
						.setContentTitle(getString(R.string.rule_launched_card_title))
						.setContentText(getString(R.string.rule_launched_card_text, ruleName, timeFormat))
						.setSmallIcon(R.drawable.ic_launcher)
						.setGroup("DorneRioRuleLaunched")
						.addAction(openHistoryOnPhoneAction)
						.addAction(openMainOnPhoneAction)
						.addAction(openSettingsAction)
						.extend(wearableExtender)
						.build();
	        
	        
	        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
			// Using the current time as the notification id gives each card its own id, so a new
			// card is added beside earlier ones instead of replacing them.
			notificationManagerCompat.notify((int)System.currentTimeMillis(), notification);
		}
	}
	
	public final void handleGestureStartMessage(MessageEvent messageEvent)
	{
		// A null result, from an empty or unreadable payload, falls back to screen-on-only
		// listening.
		Boolean onlyWhenScreenIsOn = (Boolean)deserializeMessage(messageEvent.getData());
		
		if(onlyWhenScreenIsOn == null)
		{
			Log.w("DorneRioWear", "onlyWhenScreenIsOn undefined. using default value for start");
			onlyWhenScreenIsOn = Boolean.TRUE;
		}
		
		Log.d("DorneRioWear", "handleGestureStartListenMessage (" + onlyWhenScreenIsOn + ")");
		// Passing true marks this as a new trigger, so the service increments the matching counter
		// instead of reloading its saved state.
		WearGestureListenerService.startGestureService(this, onlyWhenScreenIsOn, true);
	}
	
	public final void handleGestureStopMessage(MessageEvent messageEvent)
	{
		Boolean onlyWhenScreenIsOn = (Boolean)deserializeMessage(messageEvent.getData());
		
		if(onlyWhenScreenIsOn == null)
		{
			Log.w("DorneRioWear", "onlyWhenScreenIsOn undefined. using default value for stop");
			// Same fallback as the start message, so a stop with an unreadable payload applies to
			// screen-on-only listening.
			onlyWhenScreenIsOn = Boolean.TRUE;
		}
		
		Log.d("DorneRioWear", "handleGestureStopListenMessage (" + onlyWhenScreenIsOn + ")");
		
		Intent serviceIntent = new Intent(this, WearGestureListenerService.class);
		// Instead of stopping the service, binds to it and leaves the stop work to
		// StopMonitoringConnection, which receives the screen flag and true.
		bindService(serviceIntent, new StopMonitoringConnection(onlyWhenScreenIsOn, true, this), Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Reads one object from the bytes with a stream that refuses any class outside the allow-list
	 * and every proxy class. Any exception, including a null array or a refused class, is logged
	 * and null is returned.
	 */
	public static Object deserializeMessage(byte[] messageData)
	{
		Object result = null;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(messageData);
			ObjectInputStream ois = new ObjectInputStream(bais)
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					if (!isMessageDataClass(desc.getName()))
					{
						throw new InvalidClassException(desc.getName(), "Unsupported message data type");
					}
					return super.resolveClass(desc);
				}
				
				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
				{
					// Proxy classes are refused outright, whatever interfaces they name.
					throw new InvalidClassException("Unsupported message data type");
				}
			};
			result = ois.readObject();
		}
		catch(Exception ex)
		{
			Log.e("DorneRioWear", "Error deserializing message data", ex);
		}
		
		return result;
	}
	
	/**
	 * Array names start with one '[' per dimension. The brackets are stripped; a single remaining
	 * letter is a primitive element type checked against the listed codes, and "L...;" is
	 * unwrapped to the element class. For example "[[I" becomes "I" and passes,
	 * "[Ljava.lang.String;" becomes "java.lang.String" and passes, and "[Ljava.util.Date;" fails
	 * the list check.
	 */
	private static boolean isMessageDataClass(String className)
	{
		String name = className;
		if (name.startsWith("["))
		{
			while (name.startsWith("["))
			{
				name = name.substring(1);
			}
			if (name.length() == 1)
			{
				return "ZBCSIJFD".indexOf(name.charAt(0)) >= 0;
			}
			if (!name.startsWith("L") || !name.endsWith(";"))
			{
				return false;
			}
			name = name.substring(1, name.length() - 1);
		}
		return MESSAGE_DATA_CLASSES.contains(name);
	}
}
