package ixriNor.mainPackage;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import app.automation.ui.DataLoaderTask;
import app.automation.ui.DeferredAction;
import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.Callback;
import app.core.AppLog;
import app.core.NotificationHelper;
import app.data.TimedString;
import app.dispatch.GenericHandler;
import app.listeners.BackgroundTask;
import app.network.NetworkTask;
import app.subscription.CallbackTask;
import app.tasks.ActionUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import androidx.core.app.NotificationCompat;


import rules.RuleListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The core background service of DorneRio. It loads the rules, starts listening on them and keeps a foreground
 * notification while it is running.
 */
public class DorneRioService extends Service implements Callback {
	// static members
	public static DorneRioService					serviceInstance;
	/**
	 * Registered once per process in onCreate and cleared in onDestroy; the null check there keeps
	 * a second onCreate from registering it twice.
	 */
	public static MessagesFromAppToService			messageReceiver;
	/** Package added/removed broadcasts reach (since Android 8) only receivers registered at run time. */
	private BroadcastReceiver[]						packageReceivers;

	/**
	 * Does nothing when no service instance is live. When force is false, the service is asked to
	 * start again after leaving the foreground; onDestroy passes true so teardown does not trigger
	 * a restart.
	 */
	public static void cancelNotification(boolean force)
	{
		if (serviceInstance == null)
			return;

		AppLog.log(LogServices.LogSeverity.Info, "Canceling service notification");
		// Passing true also removes the notification, not only the foreground state.
		serviceInstance.stopForeground(true);
		if (!force)
			DorneRioServiceStartup.startDorneRioService(DorneRioService.serviceInstance, false, false);
	}

	/**
	 * Schedules the service monitor broadcast to be sent in 10 minutes.
	 */
	public static void scheduleServiceMonitor(Context context)
	{
		Intent intent = new Intent("com.lorlara.dornerio.SERVICE_MONITOR");
		intent.setPackage(context.getPackageName());
		// FLAG_CANCEL_CURRENT replaces any earlier broadcast with request code 1, so only one
		// monitor alarm is ever pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// 10 * 60,000 = 600,000 ms, added to wall-clock time below.
		long delay = 10 * DateUtils.MINUTE_IN_MILLIS;
		AppHelpers.setAlarmWhileIdle(context, 1, System.currentTimeMillis() + delay, pendingIntent);
	}	

	// ////////////////////////////////////////////////////////////////////////
	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	// Service notification related methods
	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	// ////////////////////////////////////////////////////////////////////////
	public static void showServiceNotification(Context context)
	{
		// Before Android O the user may choose to hide the service notification
		boolean showNotification = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
				? (Boolean) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_show_notification), Boolean.TRUE)
				: true;
		// From Android O this is always true, since a foreground service must show a notification.
		if (showNotification)
		{
			// Channels are created first so the "Service" channel exists before the builder uses
			// it.
			AppUtils.initNotificationChannels(context);

			// Build notification text
			String title = context.getString(R.string.service_notification_text);

			// Start building notification
			final NotificationCompat.Builder builder = NotificationHelper.createChannelBuilder(context, "Service", NotificationManager.IMPORTANCE_LOW);
			// Ongoing, secret on the lock screen and low priority, so it stays quiet but cannot be
			// swiped away.
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(R.drawable.ic_stat_notify);
			builder.setOngoing(true);
			builder.setContentTitle(context.getString(R.string.app_name));
			builder.setContentText(title);
			builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
			builder.setPriority(NotificationCompat.PRIORITY_LOW);

			// Add intent to notification
			Intent mainActivityIntent = new Intent(context, MainActivity.class);
			mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent on every
			// refresh.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(contentIntent);

			// Build the underlying notification
			Notification notification = null;
			// Defaults to the rich form when the setting was never stored.
			boolean showDetails = (Boolean)AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_show_rich_notification), Boolean.TRUE);
			if (showDetails)
			{
				// Create rich detailed notification, including upcoming rule executions
				ArrayList<TimedString> rules = RuleListUtils.getUpcomingExecutions();
				// The style wraps the builder, so inboxStyle.build() yields the whole notification.
				// With no upcoming rules it is still built, just with no lines.
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);
				if (rules != null && rules.size() > 0)
				{
					// Add text lines (up to 10) detailing the rules with their upcoming execution times
					for (int i = 0; i < rules.size() && i < 10; ++i)
					{
						TimedString rule = rules.get(i);

						// Get details of the rule
						Rule r = RulesManagerNew.getRule(rule.name);
						// Entries whose rule is no longer known to the rules manager are skipped.
						if (r == null)
							continue;

						// append upcoming time of execution to line
						long time = rule.time.toMillis(false);
						// Start of today in local time. Milliseconds are not cleared, so up to 999
						// ms past midnight still counts as before it.
						Calendar midnight = new GregorianCalendar();
						midnight.set(Calendar.HOUR_OF_DAY, 0);
						midnight.set(Calendar.MINUTE, 0);
						midnight.set(Calendar.SECOND, 0);
						Date midnightDate = midnight .getTime();
						Date date = new Date(time);
						String timeStr = android.text.format.DateFormat.getTimeFormat(context).format(date);
						// Times on any day other than today get a date prefix; today's times show
						// the time alone.
						if (date.before(midnightDate) || !DateUtils.isToday(time))
							timeStr = android.text.format.DateFormat.getDateFormat(context).format(date) + " " + timeStr;

						// Add list item with time and space delimiter. 
						String item = ActionUtils.newBuilderPair(timeStr, " ").append(r.description).toString();
						inboxStyle.addLine(item);
					}
				}

				// Finalize the extended details and build the full notification
				notification = inboxStyle.build();
			}
			else
			{
				// Create simple notification, without details
				notification = builder.build();
			}

			// Apply
			if ((AppContextHolder.appContext != null) && (notification != null) && (serviceInstance != null))
			{
				AppLog.log(LogServices.LogSeverity.Info, "Showing/updating service notification");
				try
				{
					// A fixed id, so each call replaces the same notification. It differs from the
					// warning's id 2147483646 (MAX_VALUE - 1).
					final int NotificationId = Integer.MAX_VALUE;
					// Calling this again while already in the foreground just updates the
					// notification.
					serviceInstance.startForeground(NotificationId, notification);
				}
				catch (Exception e)
				{
					// At least log it is some weird event where startForeground is not permitted at that time
					AppUtils.logCrashlyticsError("Failed showing service notification", e);
				}
			}
		}
		else if (!(Boolean) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_kitkat_notification_warning_shown), Boolean.FALSE))
		{
			// Show a one-time warning to the user about the KitKat restriction (only when the service notification is hidden).
			NotificationCompat.Builder builder = NotificationHelper.createChannelBuilder(context, "Service Notification Alert", NotificationManager.IMPORTANCE_HIGH);
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(R.drawable.ic_stat_notification);
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
			builder.setOngoing(false);
			builder.setAutoCancel(true);
			builder.setContentTitle(context.getString(R.string.kitkat_notification_warning_title));
			builder.setContentText(context.getString(R.string.kitkat_notification_warning_text));

			{	// Show popup dialog instead of just notification bar item
				Intent intent = new Intent(context, ShowPopupActivity.class);
				intent.putExtra("title", context.getString(R.string.kitkat_notification_warning_title));
				intent.putExtra("msg", context.getString(R.string.kitkat_notification_warning_message));
				// The same code as the notification id, and distinct from request code 0 used for
				// MainActivity.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 2147483646, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				builder.setContentIntent(pendingIntent);
			}

			// Prepare it and show it
			Notification notif = builder.build();
			if (notif != null)
			{
				// Show notification
				NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager != null)
				{
					notificationManager.notify(2147483646, notif);
					// The flag is stored only after notify, so a missing NotificationManager means
					// another attempt on the next call.
					AppUtils.setPref(context, "SettingsCollection", context.getString(R.string.setting_kitkat_notification_warning_shown), Boolean.TRUE);
				}
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	// Start-up sequence methods
	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public final void run()
	{
		// Refresh the service notification
		DorneRioService.showServiceNotification(this.getApplicationContext());
	}

	/**
	 * Initial execution sequence that runs once the rules are loaded.
	 */
	public final void runStartupPhases()
	{
		//
		// Phase 0.1 - rules loaded
		//
		AppLog.d("DorneRioService: Start service - Phase 0.1 - Rules loaded (numOfRules=" + RulesManagerNew.numOfRules() + ")");
		// Recorded again on every startup, so the property follows the current rule count.
		AnalyticsReporter.setUserProperty(DorneRioService.this, "Num of Rules", String.valueOf(RulesManagerNew.numOfRules()));
		AnalyticsReporter.setUserProperty(DorneRioService.this, "Market Name", AppUtils3.getStoreName());

		// Shown again now that rules are loaded, so the rich form can list upcoming executions.
		showServiceNotification(getApplicationContext());


		//
		// Phase 0.2 - start listening to the rules
		//
		AppLog.d("DorneRioService: Start service - Phase 0.2");
		// Listening starts only after the rules are loaded.
		RulesManagerNew.startListeningOnAllRules();


		//
		// Phase 0.3 - refresh widgets
		//
		AppLog.d("DorneRioService: Start service - Phase 0.3");
		// Refresh all widgets (if any are shown), to show correct data... 
		DorneRioWidgetProvider.refreshWidgets();


		//
		// Done - Service startup is completed!!!
		//
		AppLog.d("DorneRioService: Start service - Phase 0 finished");

		// we no longer during boot
		DorneRioServiceStartup.setIsDuringBoot(false);
	}

	// ////////////////////////////////////////////////////////////////////////
	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	// Service CREATE-related methods
	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public final void onCreate()
	{
		// Set first; the startup class's process checks and showServiceNotification read this
		// holder.
		AppContextHolder.appContext = getApplicationContext();

		LogServices.LogSeverity severity = LogServices.LogSeverity.Info;
		AppLog.log(severity, "DorneRioService: Create service - start");

		// Save reference to context
		serviceInstance = this;

		// Set background task object
		AppUtils.pendingTask = new BackgroundTask(0);

		// schedule periodic execution of cached web requests
		NetworkTask.schedulePeriodicTask(this, "ExecuteCachedWebRequests", false, 10 * 60, 60 * 60, true);

		// Set message receiver
		if (messageReceiver == null)
		{
			// Registered on the service itself; onDestroy unregisters it and clears the field so a
			// later create registers again.
			messageReceiver = new MessagesFromAppToService();
			AppUtils.registerReceiverCompat(this, messageReceiver, new IntentFilter("com.lorlara.dornerio.APP_TO_SERVICE_MESSAGE"));
		}
		IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packages.addDataScheme("package");
		IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		added.addDataScheme("package");
		packageReceivers = new BroadcastReceiver[] {new NigelAgentInstallReceiver(), new RefreshPluginsReceiver(), new PackageAddedReceiver()};
		for (BroadcastReceiver receiver : packageReceivers)
			AppUtils.registerReceiverCompat(this, receiver, receiver instanceof PackageAddedReceiver ? added : packages);

		AppLog.log(severity, "DorneRioService: Create service - finished");
	}

	// ////////////////////////////////////////////////////////////////////////
	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	// Service DESTROY-related methods
	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public final void onDestroy()
	{
		// The instance is cleared last: cancelNotification returns early when serviceInstance is
		// null, so it must run before that.
		AppLog.log(LogServices.LogSeverity.Info, "DorneRioService: Service terminated");

		// Cancel notification
		DorneRioService.cancelNotification(true);

		if (messageReceiver != null)
		{
			try
			{
				// Unregistering a receiver that is not registered throws, which is ignored here.
				this.unregisterReceiver(messageReceiver);
			}
			catch (Exception e)
			{}

			messageReceiver = null;
		}
		for (BroadcastReceiver receiver : packageReceivers)
			this.unregisterReceiver(receiver);

		serviceInstance = null;
	}

	// ////////////////////////////////////////////////////////////////////////
	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	// Service START_COMMAND-related methods
	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	// ////////////////////////////////////////////////////////////////////////
	
	@Override
	public final IBinder onBind(Intent intent)
	{
		// Started only, never bound.
		return null;
	}
	
	@Override
	public final int onStartCommand(final Intent startIntent, int flags, final int startId)
	{
		// Set again on every start command, not only in onCreate.
		AppContextHolder.appContext = getApplicationContext();
		serviceInstance = this;

		AppUtils3.loadStoreInfo();
		if (AppUtils3.requiresLicenseCheck())
		{
			// Verify license
			AppHelpers.bindLicenseService(this, new GenericHandler(this, 2));
		}

		if (AppUtils3.isFreeVersion())
		{
			DataLoaderTask atitService = new DataLoaderTask(null);
			atitService.execute(new Void[] {});
		}


		//
		// Phase 0 - show notification, load rules from DB and start the listeners
		//
		AppLog.d("DorneRioService: Start service - Phase 0");

		// First, show service notification
		showServiceNotification(this);

		// Now load the rules
		if (RulesManagerNew.loadRulesFromDB(this, false, new DeferredAction(this, 4)) == true)
		{
			// If loading DB was immediate - run startup phases
			runStartupPhases();
		}

		// Runs on its own thread with this start id and intent, after loading of the rules has
		// been started.
		new Thread(new CallbackTask(this, startId, 1, startIntent), "DorneRioServiceStartThread").start();

		// If we get killed, after returning from here, restart
		return START_STICKY;
	}
	
	@Override
	public final void onTaskRemoved(Intent rootIntent)
	{
		AppLog.log(LogServices.LogSeverity.Info, "Process killed by user action. Restarting service...");
		// 10,000 ms = a restart 10 s after the task is removed.
		scheduleRestart(10000L);
		super.onTaskRemoved(rootIntent);
	}
	
	public final void scheduleRestart(long delay)
	{
		// Restart service after the given delay, by sending PendingIntent
		Intent restartService = new Intent(getApplicationContext(), this.getClass());
		restartService.setPackage(getPackageName());
		restartService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT keeps at most one pending restart for request code 0.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, restartService, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Measured against elapsedRealtime, so changes to the wall clock do not move the restart.
		AppHelpers.setAlarmWhileIdle(getApplicationContext(), 2, SystemClock.elapsedRealtime() + delay, pendingIntent);
	}
}
