/*
 * Describes one HTTP call to a web service and runs it on the calling thread, with JSON
 * round-tripping so a request can be saved to disk and replayed. execute calls sendRequest, which
 * builds the URI, opens an instrumented connection carrying device headers, and performs either a
 * GET or a POST. A POST sends either a plain JSON body or multipart zipped files. Network-type
 * failures post a NoNetworkEvent and can surface as NoNetworkException. When cacheRequest is set,
 * execute first writes the request as JSON under the cache directory and schedules a periodic
 * task.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
import org.greenrobot.eventbus.EventBus;
import DorneRio.Services.LogServices;
import DorneRio.Services.NoNetworkException;
import DorneRio.Services.WebAccessServices;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.listeners.BackgroundTask;
import app.network.NetworkTask;
import events.NoNetworkEvent;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebRequest 
{
      /**
       * titleId and messageToShowId are resource ids for a progress dialog. The dialog runnable is
       * posted only when both are non-zero and an activity is current.
       */
      public int titleId; 
      public int messageToShowId; 
      /**
       * Used for both the connect and read timeouts. fromJson sets it to 15000 when the key is
       * absent or negative.
       */
      public int timeoutMs; 
      /**
       * Set when the request is written to the cache, where it also names the file. Once it is
       * non-null, execute never caches the same request again.
       */
      public Long cacheTimestamp;
      public JSONObject data; 
      public WebAccessServices.WebAccessRequest.WebMethod webMethod; 
      public String url; 
      /**
       * execute forces this to true for a cacheRequest during the send, so a no-network failure
       * reaches the caching branch, then restores it.
       */
      public boolean throwNoNetworkException; 
      public String methodCategory;
      public boolean cacheRequest;
      /**
       * Each file is zipped into its own multipart part. A non-null list switches POST to
       * multipart.
       */
      public ArrayList files;
      public String methodName;
      /**
       * A flat list of query pairs: each even index holds a name and the next odd index holds its
       * value, so the length must be even.
       */
      public String[] params;
	
	/**
	 * Writes one multipart part: headers that name both the part and the file after the file's
	 * name, then the file compressed as a single-entry zip, then a CRLF. The writer is flushed but
	 * not closed, so later parts can still use the connection's stream.
	 */
	public static void writeFilePart(HttpURLConnection wr, String mimeBoundary, File sourceFile) throws IOException
	{
		// Reads the source file 4096 bytes at a time.
		final int FILEPART_BUFFER_SIZE = 1024 << 2;
		
		String fileName = sourceFile.getName();
		String name = sourceFile.getName();
		
		OutputStream stream = wr.getOutputStream();
		PrintWriter writer = new PrintWriter(stream);
		// Part headers
		writer.append("--" + mimeBoundary).append("\r\n");
		writer.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"").append("\r\n");
		writer.append("Content-Type: application/zip").append("\r\n");
		writer.append("Content-Transfer-Encoding: binary").append("\r\n");
		writer.append("\r\n");
		writer.flush();
		
		// Send the file zipped
		FileInputStream inputStream = new FileInputStream(sourceFile);
		try
		{
			// The entry is closed and the zip stream finished and flushed, not closed; closing the
			// zip stream would also close the connection's output stream, which later parts and the
			// closing boundary still write to.
			ZipOutputStream zipStream = new ZipOutputStream(stream);
			zipStream.putNextEntry(new ZipEntry(fileName));
			byte[] buffer = new byte[FILEPART_BUFFER_SIZE];
			int bytesRead = -1;
			while ((bytesRead = inputStream.read(buffer)) != -1) 
			{
				zipStream.write(buffer, 0, bytesRead);
			}
			zipStream.closeEntry();
			zipStream.finish();
			zipStream.flush();
		}
		finally
		{
			inputStream.close();
		}
		// This CRLF ends the part before the next boundary line.
		writer.append("\r\n");
		writer.flush();
	}
	
	/**
	 * Writes the JSON data as a text/plain part named data. Like writeFilePart, it leaves the
	 * stream open; sendRequest writes the closing boundary afterwards.
	 */
	public static void writeDataPart(HttpURLConnection wr, String mimeBoundary, String data) throws IOException
	{
		OutputStream stream = wr.getOutputStream();
		PrintWriter writer = new PrintWriter(stream);
		// Part headers
		writer.append("--" + mimeBoundary).append("\r\n");
		writer.append("Content-Disposition: form-data; name=\"data\"").append("\r\n");
		writer.append("Content-Type: text/plain; charset=UTF-8").append("\r\n");
		writer.append("\r\n");
		writer.append(data).append("\r\n");
		writer.flush();
	}
	
	/**
	 * Adds app version, device, user and language headers to a connection. Any failure is only
	 * logged, and the request still goes out with the headers set before the failure.
	 */
	public static void addHeaders(Context context, HttpURLConnection wr)
	{
		try 
		{
			String version = AppUtils3.getAppVersionName(context);
			wr.setRequestProperty("DorneRio_VersionName", version);
			int versionCode = AppUtils3.getAppVersionCode(context);
			wr.setRequestProperty("DorneRio_VersionCode", String.valueOf(versionCode));
			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			wr.setRequestProperty("DorneRio_DeviceId", deviceId);
			String userEmail = RulesMarketServices.getUserEmail(context);
			// A user with no registered email still sends this header, with the value
			// UNREGISTERED.
			userEmail = userEmail != null ? userEmail : "UNREGISTERED";
			wr.setRequestProperty("DorneRio_UserEmail", userEmail);
			int apiLevel = Build.VERSION.SDK_INT;
			wr.setRequestProperty("DorneRio_ApiLevel", String.valueOf(apiLevel));
			String manufacturer = Build.MANUFACTURER;
			wr.setRequestProperty("DorneRio_DeviceManufacturer", manufacturer);
			String model = Build.MODEL;
			wr.setRequestProperty("DorneRio_DeviceModel", model);
			// Java may report Hebrew with the legacy code iw, which is sent as he. For example, a
			// Hebrew app locale yields he, not iw. The device language below is handled the same
			// way.
			String appLanguage = AppUtils.getSelectedLocale().getLanguage().equals("iw") ? "he" : AppUtils.getSelectedLocale().getLanguage(); 
			wr.setRequestProperty("DorneRio_AppLanguage", appLanguage);
			String deviceLanguage = Locale.getDefault().getLanguage().equals("iw") ? "he" : Locale.getDefault().getLanguage();
			wr.setRequestProperty("DorneRio_DeviceLanguage", deviceLanguage);
			// The rules-market language header is sent only when a filter is set.
			String marketFilter = AppUtils.getMarketRulesLanguageFilter();
			if (marketFilter != null)
			{
				wr.setRequestProperty("DorneRio_RulesMarketLanguages", marketFilter);
			}
		} 
		catch (Exception e) 
		{
			AppLog.log(LogServices.LogSeverity.Warning, "Failed adding headers to connection", e);
		}
	}
	
	/**
	 * Posts BackgroundTask(2) to the current activity's UI thread after every GET or POST,
	 * whatever its outcome. With no current activity, nothing is posted.
	 */
	public static void notifyUiThread()
	{
		if (AppContextHolder.getCurrentActivity() != null)
		{
			AppContextHolder.getCurrentActivity().runOnUiThread(new BackgroundTask(2));
		}
	}
	
	/**
	 * Rebuilds a request from toJson output, filling defaults for missing keys. The defaults are:
	 * timeout 15000, titleId and messageToShowId 0, throwNoNetworkException true, cacheRequest
	 * false, and null for the rest.
	 */
	public static WebRequest fromJson(JSONObject json)
	{
		Object tmp;
		WebRequest res = null;
		
		int timeoutMs = json.optInt("timeout", -1); timeoutMs = timeoutMs > -1 ? timeoutMs : 15000;
		int method = json.optInt("webMethod", -1);
		// webMethod is stored as the enum ordinal, so reordering the WebMethod constants changes
		// which method a cached request replays with.
		WebAccessServices.WebAccessRequest.WebMethod webMethod = method > -1 ? WebAccessServices.WebAccessRequest.WebMethod.values()[method] : null;
		String methodCategory = json.optString("methodCategory", null); methodCategory = methodCategory != null ? methodCategory : null;
		String methodName = json.optString("methodName", null); methodName = methodName != null ? methodName : null;
		int titleId = json.optInt("titleId", -1); titleId = titleId > -1 ? titleId : 0;
		int messageToShowId = json.optInt("messageToShowId", -1); messageToShowId = messageToShowId > -1 ? messageToShowId : 0;
		JSONObject data = (tmp = json.optJSONObject("data")) == null ? null : (JSONObject)tmp;
		boolean throwNoNetworkException = json.has("throwNoNetworkException") ? json.optBoolean("throwNoNetworkException", true) : true;
		String url = json.optString("url", null); url = url != null ? url : null;
		boolean cacheRequest = json.has("cacheRequest") ? json.optBoolean("cacheRequest", false) : false;
		ArrayList files = null;
		JSONArray filesArray = json.optJSONArray("files");
		if (filesArray != null)
		{
			for (int i = 0; i < filesArray.length(); i++)
			{
				String path = filesArray.optString(i);
				if (path != null)
				{
					if (files == null) files = new ArrayList();
					files.add(new File(path));
				}
			}
		}
		String[] params = null;
		JSONArray paramsArray = json.optJSONArray("params");
		if (paramsArray != null)
		{
			ArrayList paramStrings = new ArrayList();
			for (int i = 0; i < paramsArray.length(); i++)
			{
				JSONObject paramData = paramsArray.optJSONObject(i);
				if (paramData != null)
				{
					int paramIndex = paramData.optInt("paramIndex", -1);
					String paramValue = paramData.optString("paramValue", null);
					if (paramIndex > -1)
					{
						// Each value is inserted at its saved paramIndex. toJson writes indexes 0,
						// 1, 2 and so on in order, so each value lands back in its original slot.
						paramStrings.add(paramIndex, paramValue);
					}
				}
			}
			if (paramStrings.size() > 0)
			{
				// An empty params array leaves params null, as if no params were given.
				params = (String[])paramStrings.toArray(new String[paramStrings.size()]);
			}
		}
		
		res = new WebRequest(); 
		
		res.cacheTimestamp = null; 
		res.timeoutMs = timeoutMs; 
		res.webMethod = webMethod; 
		res.methodCategory = methodCategory; 
		res.methodName = methodName; 
		res.titleId = titleId; 
		res.messageToShowId = messageToShowId; 
		res.data = data; 
		res.throwNoNetworkException = throwNoNetworkException; 
		res.files = files; 
		res.params = params; 
		res.url = url; 
		res.cacheRequest = cacheRequest; 
		// cacheTimestamp is restored only when present and non-negative. A replayed request
		// therefore keeps its timestamp, so execute does not write a second cache file if it fails
		// again.
		long cacheTimestamp = json.optLong("cacheTimestamp", -1L);
		if (cacheTimestamp > -1L)
		{
			res.cacheTimestamp = cacheTimestamp;
		}
		return res;
	}
	
	/**
	 * Sends the request and parses the body as a JSONObject. It returns null on an empty body or
	 * on any failure other than NoNetworkException. That exception is rethrown only when
	 * throwNoNetworkException is set at the end of the catch.
	 */
	public final JSONObject execute(final Context context) throws NoNetworkException
	{
		JSONObject res = null;
		String response = null;
		WebAccessServices.WebAccessRequest.WebMethod method = this.webMethod;
		try 
		{
			boolean throwNoNetwork = this.throwNoNetworkException;
			// For a cacheRequest, sendRequest must throw on no network so that the catch below can
			// cache the request. The finally restores the caller's setting before that catch
			// decides whether to rethrow.
			this.throwNoNetworkException = throwNoNetwork || this.cacheRequest;
			try
			{
				response = sendRequest(context);
			}
			finally
			{
				this.throwNoNetworkException = throwNoNetwork;
			}
			
			if (!TextUtils.isEmpty(response))
			{
				res = new JSONObject(response);
			}
			else
			{
				AppLog.warning("Empty response from " + (method != null ? method.name() : null) + " " + buildUri().toString());
			}
		}
		catch(JSONException je) 
		{
			AppLog.error("Error parsing " + method.name() + " response as JSON {response=" + response + "}", je);
		} 
		catch (NoNetworkException nne)
		{
			if (this.cacheRequest)
			{
				try
				{
					// Store the request on disk so it can be executed later
					if (this.cacheTimestamp == null)
					{
						this.cacheTimestamp = System.currentTimeMillis();
						// Setting the flag before toJson stores true in the cache file and also
						// makes this call rethrow below. For example, with cacheRequest true and
						// throwNoNetworkException false, the first failure caches the request and
						// still throws.
						this.throwNoNetworkException = true;
						
						String web = this.toJson().toString();
						
						AppLog.debug("Caching web request " + web);
						
						File dir = new File(context.getCacheDir().getAbsolutePath() + "/web_requests");
						dir.mkdirs();
						// The file in the web_requests cache folder is named by cacheTimestamp in
						// milliseconds.
						File webCache = new File(dir, this.cacheTimestamp.toString());
						webCache.createNewFile();
						FileWriter fw = new FileWriter(webCache);
						try
						{
							fw.write(web);
						}
						finally
						{
							fw.close();
						}
						
						// Schedules the periodic task named ExecuteCachedWebRequests after each
						// newly cached request.
						NetworkTask.schedulePeriodicTask(context, "ExecuteCachedWebRequests", false, 600L, 3600L, false);
					}
				}
				catch(Exception e)
				{
					// A failure while caching is only logged; whether to rethrow is still decided
					// below.
					AppLog.log(LogServices.LogSeverity.Error, "Error caching web request", e);
				}
			}
			
			if (this.throwNoNetworkException)
			{
				throw nne;
			}
		}
		catch(Exception e)
		{ 
			AppLog.error("Error parsing " + (method != null ? method.name() : null) + " response {response=" + response + "}", e);
		}

		return res;
	}
	
	/**
	 * Performs the HTTP call for webMethod and returns the raw body. GET returns null for a
	 * non-200 status or an error. POST returns null on an error and an empty string when no
	 * connection could be opened. A null webMethod returns null.
	 */
	public final String sendRequest(final Context context) throws NoNetworkException
	{
		WebAccessServices.WebAccessRequest.WebMethod method = this.webMethod;
		if (WebAccessServices.WebAccessRequest.WebMethod.GET == method)
		{
			String response = null;
			boolean isNoNetwork = false;
			Uri uri = buildUri();

			try
			{
				if (AppContextHolder.getCurrentActivity() != null && titleId != 0 && messageToShowId != 0)
				{
					AppContextHolder.getCurrentActivity().runOnUiThread(new ProgressDialogRunnable(titleId, messageToShowId));
				}
			
				try 
				{
					response = performGet(context, uri.toString());
				} catch (Exception e) 
				{
					// UnknownHostException, SocketException, SocketTimeoutException and their
					// subclasses count as no network. For example, a refused connection throws
					// ConnectException, a SocketException, so it counts. Other errors are only
					// logged.
					if (UnknownHostException.class.isInstance(e) || 
						SocketException.class.isInstance(e) ||
						SocketTimeoutException.class.isInstance(e))
					{
						isNoNetwork = true;
						AppLog.warning("No network while executing HTTP GET {URL=" + uri + " ,error=" + e.getClass().getName() + "}");
						EventBus.getDefault().post(new NoNetworkEvent(1));
					}
					else
					{
						AppLog.error("Error getting GET response from server {URL=" + uri + "}", e);
					}
					response = null;
				}
			}
			catch (Exception e)
			{
				AppLog.error("Error getting GET response from server {Uri=" + uri.toString() + "}", e);
				isNoNetwork = false;
				response = null;
			}

			// Runs after both success and failure, before any NoNetworkException is thrown.
			notifyUiThread();
			
			if (this.throwNoNetworkException && isNoNetwork)
			{
				throw new NoNetworkException();
			}
			
			return response;
		}
		
		if (WebAccessServices.WebAccessRequest.WebMethod.POST == method)
		{
			String response = null;
			boolean isNoNetwork = false;
			String uri = buildUri().toString();
				
			try 
			{
				HttpURLConnection con = openConnection(context, uri);
			
				if (con == null) 
				{
					// This happens when SSL setup fails in openConnection. execute then logs an
					// empty response and returns null.
					return "";
				}

				if (AppContextHolder.getCurrentActivity() != null && titleId != 0 && messageToShowId != 0)
				{
					AppContextHolder.getCurrentActivity().runOnUiThread(new ProgressDialogRunnable(titleId, messageToShowId));
				}
				
				addHeaders(context, con);
				
				con.setRequestMethod("POST");
				
				String data = this.data != null ? this.data.toString() : null;
				if (files != null)
				{
					// The boundary is ===, the current milliseconds, then ===, so it differs from
					// one request to the next.
					String mimeBoundary = "===" + System.currentTimeMillis() + "===";
					
					con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mimeBoundary);
					
					con.setDoOutput(true);
					
					// Each file becomes its own zipped part, written in list order before the data
					// part.
					for (File file : (ArrayList<File>)files)
					{
						writeFilePart(con, mimeBoundary, file);
					}
					
					if (data != null)
					{
						writeDataPart(con, mimeBoundary, data);
					}
					
					PrintWriter wr = new PrintWriter(con.getOutputStream());
					
					// The closing boundary ends the multipart body. Closing this writer closes the
					// output stream, so nothing can be written after it.
					wr.append("\r\n").append("--" + mimeBoundary + "--").append("\r\n").flush();
					wr.close();
				}
				else
				{
					// Output is enabled even when data is null, so the POST can go out with an
					// empty body.
					con.setDoOutput(true);
					if (data != null)
					{
						BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
						wr.write(data);
	
						wr.flush();
						wr.close();
					}
				}
		
				// For an HTTP error status, getInputStream throws, which lands in the catch with
				// response left null. Lines are joined without their line breaks.
				BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String line, res = "";
				
				while ((line = rd.readLine()) != null) 
				{
					res += line;
				}
		
				rd.close();
				
				response = res;
				
				AppLog.debug("HTTP POST {" + uri + "} Response: " + response);
			} 
			catch (Exception e) 
			{
				if (UnknownHostException.class.isInstance(e) || 
					SocketException.class.isInstance(e) ||
					SocketTimeoutException.class.isInstance(e))
				{
					AppLog.warning("No network while executing HTTP POST {URL=" + uri + " ,error=" + e.getClass().getName() + "}");
					EventBus.getDefault().post(new NoNetworkEvent(1));
					isNoNetwork = true;
				}
				else
				{
					AppLog.error("Error getting POST response from server {URL=" + uri + "}", e);
				}
			}

			notifyUiThread();
			
			if (this.throwNoNetworkException && isNoNetwork)
			{
				throw new NoNetworkException();
			}
			
			return response;
		}
		
		// Reached only when webMethod is neither GET nor POST, including null.
		AppLog.log(LogServices.LogSeverity.Warning, "No web method set for web access request");
		return null;
	}
	
	/**
	 * Opens a connection wrapped by Firebase Performance instrumentation and sets timeoutMs for
	 * both connecting and reading. Custom SSL setup applies only to https URLs whose host matches
	 * the debug host property, or the default API host when that property is unset. If that setup
	 * fails, this returns null, and both callers return an empty string.
	 */
	public final HttpURLConnection openConnection(final Context context, final String uri) throws IOException
	{
		HttpURLConnection res = null;
		URL url = new URL(uri);
		URLConnection connection = url.openConnection();
		res = (HttpURLConnection) FirebasePerfUrlConnection.instrument(connection);
		boolean setSslConnection = false;
		if ("https".equalsIgnoreCase(url.getProtocol()))
		{
			String host = AppUtils3.getDebugProperty("host");
			setSslConnection = url.getHost().equalsIgnoreCase(host == null ? "api.service.example" : host);
		}
		if (setSslConnection)
		{
			try
			{
				AppUtils.setSslConnection(context, res);
			}
			catch(Exception e)
			{
				return null;
			}
		}
		res.setConnectTimeout(this.timeoutMs);
		res.setReadTimeout(this.timeoutMs);
		
		return res;
	}
	
	/**
	 * An explicit url takes precedence and is used unchanged, ignoring params. Otherwise the URI
	 * is assembled from the debug scheme and host properties, which default to https and the API
	 * host.
	 */
	public final Uri buildUri()
	{
		Uri res = null;
		if (this.url != null)
		{
			res = Uri.parse(this.url);
		}
		else
		{
			Uri.Builder builder = new Uri.Builder();
			String scheme = AppUtils3.getDebugProperty("scheme");
			builder.scheme(scheme == null ? "https" : scheme);
			String host = AppUtils3.getDebugProperty("host");
			builder.authority(host == null ? "api.service.example" : host);
			// For example, methodCategory rules and methodName list give the path
			// ws/rules/list.php.
			builder.path("ws/" + methodCategory + "/" + methodName + ".php");
			if (this.params != null)
			{
				int len = this.params.length;
				// Params are stored as name/value pairs
				for (int i = 0; i < len; i += 2)
				{
					String paramName = this.params[i];
					String paramValue = this.params[i + 1];
					if (paramValue != null)
					{
						builder.appendQueryParameter(paramName, paramValue);
					}
				}
			}
			
			res = builder.build();
		}
		
		return res;
	}
	
	/**
	 * Sends a GET with the common headers. For status 200 it returns the body lines joined
	 * together; any other status is logged and returns null. A failed SSL setup returns an empty
	 * string, and I/O errors propagate to sendRequest, which classifies them.
	 */
	public final String performGet(Context context, String uri) throws IOException
	{
		HttpURLConnection con = openConnection(context, uri);
		
		if (con == null) 
		{
			return "";
		}

		addHeaders(context, con);
		
		con.setRequestMethod("GET");
		
		con.setDoInput(true);

		int responseCode = con.getResponseCode();
		if (200 == responseCode)
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));

			String line = "";
			String returnString = "";
			while((line = br.readLine()) != null)
			{
				returnString += line;
			}

			br.close();

			AppLog.debug("HTTP GET {" + uri + "} Response: " + returnString);
			
			return returnString;
		}
		else
		{
			AppLog.warning("HTTP GET ERROR {" + uri + "} ResponseCode: " + responseCode);
		}
		
		return null;
	}
	
	/**
	 * Serializes the fields under the same keys fromJson reads. On any failure it logs the error
	 * and returns an empty object.
	 */
	public final JSONObject toJson()
	{
		JSONObject res = new JSONObject(); 
		try
		{
			res.put("timeout", this.timeoutMs); 
			res.put("webMethod", this.webMethod.ordinal()); 
			res.put("methodCategory", this.methodCategory); 
			res.put("methodName", this.methodName); 
			res.put("titleId", this.titleId); 
			res.put("messageToShowId", this.messageToShowId); 
			// Putting a null value removes the key from a JSONObject, so a null data, url or
			// cacheTimestamp is simply absent and fromJson falls back to its defaults.
			res.put("data", this.data); 
			res.put("throwNoNetworkException", this.throwNoNetworkException); 
			res.put("url", this.url); 
			res.put("cacheRequest", this.cacheRequest); 
			res.put("cacheTimestamp", this.cacheTimestamp); 
			if (this.files != null)
			{
				JSONArray files = new JSONArray();
				for (File file : (ArrayList<File>)this.files)
				{
					// Each file is stored as its absolute path, which fromJson turns back into a
					// File.
					files.put(file.getAbsoluteFile());
				}
				res.put("files", files);
			}
			if (this.params != null)
			{
				JSONArray params = new JSONArray();
				int paramIndex = 0;
				for (String param : this.params)
				{
					JSONObject paramData = new JSONObject();
					// paramIndex is the element's position in params, which fromJson uses to put
					// each value back in place.
					paramData.put("paramIndex", paramIndex);
					paramData.put("paramValue", param);
					params.put(paramData);
					paramIndex++;
				}
				res.put("params", params);
			}
		}
		catch(Exception e)
		{
			AppUtils.logCrashlyticsError("Error serializing web request", e);
			res = new JSONObject();
		}
		return res;
	}

}
