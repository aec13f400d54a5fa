/*
 * Runs one of three background jobs, picked by type, and reports success to the NetworkTask
 * machinery as 1 or 0. The cached-request job replays JSON request files kept under the cache
 * directory. It deletes each file once it has run or failed to parse, and cancels the
 * ExecuteCachedWebRequests work once every file is handled. The server-message job is throttled by
 * a cached timestamp. It asks for messages after the last stored sequence number, groups them by
 * type and hands each group to the Plugin whose order matches. It then saves the new sequence
 * number and the check time.
 */
package app.network;

import DorneRio.Services.LogServices;
import DorneRio.Services.NoNetworkException;
import DorneRio.mainPackage.R;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import app.core.AppUtils3;
import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.CodeLabel;
import app.core.Plugin;
import app.core.RulesMarketServices;
import app.core.AppUtils2;
import app.core.WebRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network task running one of the background jobs, selected by its type:
 * 0 - execute cached web requests, 1 - get rule recommendation, otherwise - get server messages
 */
public final class MultiNetworkTask extends NetworkTask
{
	 /**
	  * Set once in the constructor; NetworkTask.createTask passes 2 for server messages, and any
	  * value other than 0 or 1 selects that job.
	  */
	 public final int type;

	public MultiNetworkTask(Context i_context, int i_taskType)
	{
		super(i_context);
		type = i_taskType;
	}


	@Override
	public final int executeTask()
	{
		// The cached-request job returns true on every path that completes, so it only reports 0
		// by throwing.
		switch (this.type) {
			case 0:
				return executeCachedWebRequests() ? 1 : 0;
			case 1:
				return getRuleRecommendations() ? 1 : 0;
			default:
				return getServerMessages() ? 1 : 0;
		}

	}



	private boolean executeCachedWebRequests()
	{
		// The cast throws ClassCastException if handler does not hold a Context.
		Context context = (Context) this.handler;
		File appCacheDir = context.getCacheDir();
		String path = appCacheDir.getAbsolutePath();
		String requestDataDirPath = path + "/web_requests";
		
		File reqDir = new File(requestDataDirPath);
		// With no directory there is nothing queued, so the periodic work is cancelled and the run
		// counts as a success.
		if (!reqDir.exists())
		{
			cancelTask(context);
			return true;
		}
		
		File[] requestFiles = reqDir.listFiles();
		int requestFilesCount = 0;
		
		for (File requestFile : requestFiles)
		{
			BufferedReader br = null;
			try
			{
				br = new BufferedReader(new FileReader(requestFile));
				
				AppLog.debug("BEFORE Executing cached web request " + requestFile.getAbsolutePath());
				
				// Lines are joined without separators, so the JSON is parsed from a single string.
				StringBuilder sb = new StringBuilder();
				String line = "";
				line = br.readLine();
				while (null != line)
				{
					sb.append(line);
					line = br.readLine();
				}
				
				AppLog.debug("LOADED cached web request " + requestFile.getAbsolutePath() + " [" + sb.toString() + "]");
				
				JSONObject jsonWebRequest = new JSONObject(sb.toString()); 
				WebRequest webRequest = WebRequest.fromJson(jsonWebRequest);
				webRequest.execute(context);
				
				AppLog.debug("AFTER Executing cached web request" + requestFile.getAbsolutePath());
				
				// The file is removed only after execute returns, so a request that throws stays
				// out of this branch.
				requestFile.delete();
			}
			catch(NoNetworkException exc)
			{
				// The continue still runs the finally block, so the reader is closed.
				AppLog.log(LogServices.LogSeverity.Warning, "No network while trying to execute cached web request");
				// Keep the file for a later run; it is not counted as handled
				continue;
			}
			catch(Exception exc)
			{
				// Bad JSON or any other failure deletes the file so it is not retried on later
				// runs, and it still counts as handled.
				AppUtils.logCrashlyticsError("Error handling cached web request. deleting cached request file [" + requestFile.getName() + "]", exc);
				
				requestFile.delete();
			}
			
			finally
			{
				if (null != br)
				{
					try { br.close(); }
					catch(Exception closeExc) { }
				}
			}
			
			requestFilesCount++;
		}
		
		// Example: with 3 files, one of which hits no network, the count is 2 and the work stays
		// scheduled to retry; with all 3 handled, it is cancelled.
		if(requestFilesCount == requestFiles.length)
		{
			cancelTask(context);
			return true;
		}
		else
		{
			return true;
		}
	}

	private boolean getServerMessages()
	{
		Context context = (Context) this.handler;
		AppLog.verbose("GetServerMessagesNetworkTask.executeTask");
		
		LogServices.LogSeverity errorSeverity = LogServices.LogSeverity.Error;
		
		AppLog.verbose("GetServerMessagesNetworkTask.getMessagesFromServer");
		
		try
		{
			// Null on the first run, so the check goes ahead at once.
			Long lastCheckTimestamp = (Long)AppUtils2.getCachedValue(context, "ServerMessagesLastCheckTimestamp");
			if(null != lastCheckTimestamp)
			{
				// Default minimum interval between checks: 4 hours
				long checkInterval = 14400000L;
				if (AppUtils3.isDebugMode())
				{
					// Debug override in milliseconds; an unparsable value is logged and the 4-hour
					// default is kept.
					String propValue = AppUtils3.getDebugProperty("server_msg_check_interval");
					if(null != propValue)
					{
						try { checkInterval = Long.parseLong(propValue); }
						catch(Exception exc) { AppLog.log(errorSeverity, 
							"Error getting DEBUG_PROP_NAME_SERVER_MSG_CHECK_INTERVAL_MS from debug config", exc); }
					}
				}
				
				// Example: a last check 3 hours ago gives 10,800,000 < 14,400,000, so the run is
				// skipped and returns false.
				long timePassed = System.currentTimeMillis() - lastCheckTimestamp.longValue();
				if(timePassed < checkInterval)
				{
					AppLog.debug("Ignore server messages check. Minimum time interval hasn't passed yet (" + timePassed + ")");
					return false;
				}
			}
			
			// The license check runs regardless of how the message fetch turns out.
			if(AppUtils3.isPeriodicLicenseCheckEnabled())
			{
				AppLog.log(LogServices.LogSeverity.Info, "Periodic license check initiated");
				
				format.CountValueFormatter viewModel = new format.CountValueFormatter(10, (byte) 0);
				AppHelpers.bindAlmlLicenseService(context, viewModel);
			}
			
			String userEmail = RulesMarketServices.getUserEmail(context);
			// Registered users are sent with a null DeviceId; unregistered ones are sent as
			// "UNREGISTERED" plus the device identifier.
			String userIdentifier = null;
			if(null == userEmail)
			{
				userEmail = "UNREGISTERED";
				userIdentifier = RulesMarketServices.getUserIdentifier(context);
			}
			
			String[] params = new String[6];
			String settingName = context.getString(R.string.setting_last_server_message_seq);
			// -1 means no message has been seen yet, so the server is asked for everything.
			int lastMessageSeq = (Integer) AppUtils.getPref(context, "SettingsCollection", settingName, -1);
			
			params[0] = "UserEmail"; params[1] = userEmail;
			params[2] = "DeviceId"; params[3] = userIdentifier;
			params[4] = "LastMsgSeq"; params[5] = Integer.toString(lastMessageSeq);
			
			// Params are name/value pairs. A null result skips the timestamp update, so the next
			// run retries without waiting out the interval.
			JSONObject result = AppUtils.webGetJsonSafe("Messages", "getUserMessages", 0, 0, params);
			if(null != result)
			{
				// A response without Messages still refreshes the timestamp but leaves the
				// sequence number as it is.
				if(result.has("Messages"))
				{
					JSONArray resultArr = result.getJSONArray("Messages");
	
					Hashtable<Integer, ArrayList<CodeLabel>> messagesByType = new Hashtable<Integer, ArrayList<CodeLabel>>();
					
					for(int i = 0; i < resultArr.length(); i++)
					{
						JSONObject resultItem = resultArr.getJSONObject(i);
						int msgSeq = resultItem.getInt("MsgSeq");
						int msgType = resultItem.getInt("MsgType");
						String msgData = resultItem.getString("MsgParams");
						
						CodeLabel msg = new CodeLabel(msgSeq, msgData);
						
						// Example: sequences 5 and 7 of type 2 plus 6 of type 3 give {2:[5,7],
						// 3:[6]}, and lastMessageSeq becomes max(-1,5,7,6) = 7.
						if(!messagesByType.containsKey(msgType))
						{
							messagesByType.put(msgType, new ArrayList<CodeLabel>());
						}
						
						messagesByType.get(msgType).add(msg);
						
						lastMessageSeq = Math.max(lastMessageSeq, msgSeq);
					}
				
					handleMessages(messagesByType);
					// Saved after handleMessages, so if a plugin throws, neither the sequence
					// number nor the timestamp moves and the same messages are fetched again.
					AppUtils.setPref(context, "SettingsCollection", settingName, lastMessageSeq);
				}

				
				AppUtils2.putCachedValue(context, "ServerMessagesLastCheckTimestamp", System.currentTimeMillis());
				
				
				return true;
			}
		}
		catch(Exception exc)
		{
			AppLog.log(errorSeverity, "Error getting messages from server", exc);
		}
		
		return false;
	}
	/**
	 * For each type, picks the first plugin in Plugin.plugins whose getOrder equals the type.
	 * Types with no match are logged and dropped. Hashtable iteration order is unspecified, so
	 * plugins may be fed in any order.
	 */
	public void handleMessages(Hashtable<Integer, ArrayList<CodeLabel>> i_messages)
	{
		for(Map.Entry<Integer, ArrayList<CodeLabel>> entry : i_messages.entrySet())
		{
			int messageKey = entry.getKey().intValue();
			Plugin msgPlugin = null;
			ArrayList<Plugin> plugins = Plugin.plugins;
			if(null != plugins)
			{
				for(Plugin curPlugin : plugins)
				{
					if(curPlugin.getOrder() == messageKey)
					{
						msgPlugin = curPlugin;                  		
						break;
					}
				}
			}
			
			if(null == msgPlugin)
			{
				AppLog.error("Unknown message type (" + messageKey + ")");
			}
			else
			{
				ArrayList<CodeLabel> msgData = entry.getValue();
				Context context = (Context) this.handler;
				msgPlugin.populateItems(context, msgData);
				
			}
			
			AppLog.debug("Received " + entry.getValue().size() + " messages of type " + entry.getKey());
		}
	}
	
	/**
	 * Succeeds unless the request throws; the exception is swallowed.
	 */
	private boolean getRuleRecommendations()
	{
		Context context = (Context) this.handler;
		try
		{
			AppHelpers.requestRuleRecommendationIfDue(context);
			return true;
		}
		catch(Exception exc)
		{
			// A failed request is reported as an unsuccessful run
		}
		return false;
	}
}
