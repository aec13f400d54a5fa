/*
 * Sends usage analytics to Google Analytics and to Answers, but only while the analytics setting
 * is on and an app context exists. The public report methods funnel into sendEvent, which turns
 * flat key/value arguments into a map and sends the same event to both backends;
 * reportAppInstalled sends to Google Analytics alone. getGoogleAnalytics lazily creates one shared
 * tracker, and getTracker stamps the app version and stored user properties onto it before each
 * hit. setUserProperty keeps properties for Google Analytics and also passes a shortened form to
 * zzatp.
 */
package DorneRio.Services;

import ixriNor.mainPackage.AppContextHolder;
import android.app.Activity;
import android.content.Context;

import ixriNor.mainPackage.AnalyticsConfig;
import ixriNor.mainPackage.ResourceIds;
import ixriNor.mainPackage.SettingsDefaults;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.internal.zzatp;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class AnalyticsServices
{
	/**
	 * Shared tracker, created on first use by getGoogleAnalytics and reused afterwards; stays null
	 * while there is no app context.
	 */
	private static Tracker tracker;
	/**
	 * Filled by setUserProperty and copied onto the tracker each time getTracker runs, so a
	 * property set later applies to all later hits.
	 */
	private static Hashtable<String, String> userProperties;
	public static String abTestGroup = "AB Test Group";
	
	public static void reportActivityStart(Activity activity)
	{
		try
		{
			// Nothing is reported when analytics is switched off or no app context is set.
			if(true == AnalyticsServices.isEnabled())
			{
				GoogleAnalytics ga = getGoogleAnalytics();
				if(null != ga)
					ga.reportActivityStart(activity);
				else
					LogServices.logWarning("Can't reportActivityStart for " + activity.getLocalClassName());
			}
		}
		catch(Exception e)
		{
			LogServices.logError("Error in onActivityStart", e);
		}
	}

	public static void reportActivityStop(Activity activity)
	{
		try
		{
			if(true == AnalyticsServices.isEnabled())
			{
				GoogleAnalytics ga = getGoogleAnalytics();
				if(null != ga)
					ga.reportActivityStop(activity);
				else
					LogServices.logWarning("Can't reportActivityStop for " + activity.getLocalClassName());
			}
		}
		catch(Exception e)
		{
			LogServices.logError("Error in onActivityStop", e);
		}
	}

	public static void reportEvent(String category, String action, String... attributes)
	{
		// Label and value are null, so only category, action and any attributes are sent.
		sendEvent(category, action, null, null, attributes);
	}
	
	public static void reportCategoryEvent(String action, String... attributes)
	{
		// With category "Event", Answers names the event by the action alone (see
		// sendAnswersEvent).
		sendEvent("Event", action, null, null, attributes);
	}

	public static void reportEventWithValue(String action, String label, Long value, String... attributes)
	{
		sendEvent("Event", action, label, value, attributes);
	}
	
	private static void sendEvent(String category, String action, String label, Long value, String... attributes)
	{
		try
		{
			if(true == AnalyticsServices.isEnabled())
			{
				// attributes holds alternating keys and values
				Map<String, String> attributesMap = null;
				// An empty array leaves the map null, so no dimensions or attributes are added. An
				// odd count, such as ("source", "push", "screen"), makes attributes[index + 1]
				// throw, which is caught and logged below, and nothing is sent.
				if(attributes.length > 0)
				{
					attributesMap = new HashMap<String, String>();
					for(int index=0; index < attributes.length; index += 2)
						attributesMap.put(attributes[index], attributes[index + 1]);
				}
				
				try
				{
					if(true == AnalyticsServices.isEnabled())
					{
						HitTypes hitType = HitTypes.EVENT;
						// Google Analytics goes first; an exception there skips Answers, while
						// Answers errors are caught inside sendAnswersEvent.
						sendGoogleAnalyticsEvent(category, action, label, value, attributesMap);
						sendAnswersEvent(category, action, label, value, attributesMap);
					}
				}
				catch(Exception e)
				{
					LogServices.logError("Error in reportEvent", e);
				}
			}
		}
		catch(Exception e)
		{
			LogServices.logError("Error in reportEvent", e);
		}		
	}
	
	public static void reportAppInstalled(String apkName, Map<String, String> attributes)
	{
		try
		{	
			HitTypes hitType = HitTypes.EVENT;
			// Sent to Google Analytics only, without the isEnabled check used by the other report
			// methods.
			sendGoogleAnalyticsEvent("App Install", apkName, null, null, attributes);
		}
		catch(Exception e)
		{
			LogServices.logError("Error in reportAppInstalledEvent", e);
		}
	}
	
	private static void sendAnswersEvent(String category, String action, String label, Long value, Map<String, String> attributes)
	{
		try
		{
			// Answers is used only when io.fabric.sdk.android.e_2.f() returns true and an Answers
			// instance exists.
			boolean answersIsEnabled = (io.fabric.sdk.android.e_2.f() &&
					(null != Answers.getInstance()));
			
			if(answersIsEnabled)
			{
				String customEventName = action;
				// Other categories prefix the name: category "Menu" with action "Open" gives
				// "Menu\Open", since the Java literal "\\" is one backslash.
				if((category != null) && (false == category.equals("Event")))
					customEventName = category + "\\" + action; 
					
				CustomEvent customEvent = new CustomEvent(customEventName);
				if(label != null)
					customEvent.putCustomAttribute("Label", label);
				if(value != null)
					customEvent.putCustomAttribute("Value", value);
				
				if(attributes != null)
				{
					for(Map.Entry<String, String> entry : attributes.entrySet())
					{
						customEvent.putCustomAttribute(entry.getKey(), entry.getValue());
					}
				}
				
				Answers.getInstance().logCustom(customEvent);	
			}
		}
		catch(Exception e)
		{
			// Failures are logged to CrashReporter and not rethrown, so the Google Analytics hit
			// already sent is unaffected.
			CrashReporter.logException("Error sending answers event (" + action + "," + label + "," + value +")", e);
		}
	}
	
	private static void sendGoogleAnalyticsEvent(String category, String action, String label, Long value, final Map<String, String> customDimensions)
	{
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
		if(null != label)
			eventBuilder.setLabel(label);
		if(null != value)
			eventBuilder.setValue(value);
		// build() gives the raw hit parameter map; custom dimensions are added after building so
		// they use the wire keys from toCustomDimensionKey.
		Map<String, String> eventMap = eventBuilder.build();
		if(null != customDimensions)
			for(Map.Entry<String, String> entry : customDimensions.entrySet())
				eventMap.put(toCustomDimensionKey(entry.getKey()), entry.getValue());
		
		Tracker tracker = getTracker(); 
		if(null != tracker)
			tracker.send(eventMap);
		else
			LogServices.logWarning("Can't report event (" + action + ", " + customDimensions + ")"); 
	}
	
	// Maps a known key to its GA custom dimension or campaign parameter
	private static String toCustomDimensionKey(String key)
	{
		String result = null;
		
		// The key's position in AppConstants.customDimensionPairs gives a 1-based dimension index,
		// so the third entry maps to "&cd3". A null key makes compareTo throw
		// NullPointerException.
		for(int index=0; index < AppConstants.customDimensionPairs.length; ++index)
		{
			if(AppConstants.customDimensionPairs[index].compareTo(key) == 0)
			{
				result = "&cd" + (index + 1);
				break;
			}
		}
		
		// Keys not in the table are tried as utm_* campaign names; anything else passes through
		// unchanged as the parameter name.
		if(null == result)
		{
			if("utm_source".compareTo(key) == 0)
				result = "&cs";
			else if("utm_campaign".compareTo(key) == 0)
				result = "&cn";
			else if("utm_medium".compareTo(key) == 0)
				result = "&cm";
			else if("utm_content".compareTo(key) == 0)
				result = "&cc";
			else if("utm_term".compareTo(key) == 0)
				result = "&ck";
			else
				result = key;
		}
		
		return result;
	}
	
	public static boolean isEnabled()
	{
		// Reads a boolean stored under the string resource ResourceIds.sn in "SettingsCollection",
		// defaulting to SettingsDefaults.analyticsEnabled.
		boolean result = (AppContextHolder.appContext != null) ?
				SettingsStore.getSetting(AppContextHolder.appContext, "SettingsCollection", AppContextHolder.appContext.getString(ResourceIds.sn), SettingsDefaults.analyticsEnabled) :
				false;
		
		return result;
	}
	
	/**
	 * Static synchronized, sharing the class lock with setUserProperty, so userProperties cannot
	 * change while it is being copied here.
	 */
	private static synchronized Tracker getTracker()
	{
		Tracker result = null;
		
		// Called only to create the tracker if it is missing; its return value is not needed.
		getGoogleAnalytics();
		if(null == tracker)
		{
			LogServices.logWarning("Can't get GA tracker. uninitialized");
		}
		else
		{
			result = tracker;
			// Set on every call, so each hit carries the current version when one is available.
			String appVersion = VersionConfig.getAppVersion(AppContextHolder.appContext);
			if((null != appVersion) && (appVersion.length() > 0))
				tracker.setAppVersion(appVersion);
			
			try
			{
				if((userProperties != null) && (userProperties.size() > 0))
				{
					for(Map.Entry<String, String> entry : userProperties.entrySet())
					{
						String key = toCustomDimensionKey(entry.getKey());
						tracker.set(key, entry.getValue());
					}
				}
			}
			catch(Exception e)
			{
				LogServices.logDebug("Error setting user properties for analytics", e);
			}
		}
		
		return result;
	}
	
	private static GoogleAnalytics getGoogleAnalytics()
	{
		GoogleAnalytics result = null;
		
		if(AppContextHolder.appContext != null)
		{
			result = GoogleAnalytics.getInstance(AppContextHolder.appContext);
			if(null == tracker)
			{
				if(null != result)
					tracker = result.newTracker(AnalyticsConfig.trackingId);
				else
				    LogServices.logWarning("Can't initialize GA tracker");
			}
		}
		else
		{
			LogServices.logWarning("Can't initialize GA. null context");			
		}
		
		return result;
	}
	
	public static synchronized void setUserProperty(Context context, String key, String value)
	{
		if(null == userProperties)
			userProperties = new Hashtable<String, String>();

		userProperties.put(key, value);
		
		// The full key stays in userProperties for Google Analytics; this copy is cut to 24
		// characters, lowercased and given underscores for spaces, so "Preferred Language Setting"
		// becomes "preferred_language_setti".
		key = key.substring(0, Math.min(key.length(), 24)).toLowerCase().replaceAll(" ", "_");
		zzatp.zzbu(context).zzLx().a(key, value);
	}
	
	public static void initialize()
	{
		try
		{
			// Creates the tracker ahead of the first report; does nothing when analytics is off.
			if(isEnabled())
			{
				GoogleAnalytics ga = getGoogleAnalytics();
				if(null != ga)
				{
					LogServices.logDebug("Analytics initialized successfully");
				}
				else
				{
					LogServices.logWarning("Analytics failed initialization (Unknown error)");
				}					
			}
		}
		catch(Exception e)
		{
			LogServices.logDebug("Error initializing analytics services", e);
		}		
	}	

	enum HitTypes
	{
		APP_VIEW,
		EVENT
	}
}
