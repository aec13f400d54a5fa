/*
 * Builds, sends and optionally queues HTTP requests to an API host, and returns the response as
 * text or as parsed JSON. Callers either use the static helpers or configure a WebAccessRequest
 * through a RequestBuilder, then call execute or executeForJson. execute opens a connection, which
 * gets a pinned-certificate SSL setup for https calls to the API host, adds device and locale
 * headers, writes a plain or multipart body for POST, and reads the reply into one string. A
 * network failure posts a NoNetworkEvent and may raise NoNetworkException; for a cacheable
 * request, executeForJson instead saves the request as JSON in the app cache directory and
 * schedules a replay task, and fromJson later rebuilds the request from that file. A single static
 * progress dialog is shown and hidden on the UI thread around each call, and one lazily built SSL
 * socket factory is shared by all requests under a lock.
 */
package DorneRio.Services;

import ixriNor.mainPackage.AppContextHolder;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import DorneRio.BaseClasses.DorneRioUtils;
import events.NoNetworkEvent;
import app.core.ApiHostnameVerifier;
import app.core.RulesMarketServices;
import app.network.NetworkTask;

/**
 * Static holder for the request type, the shared SSL and dialog state, and the convenience entry
 * points that build and run requests against the host returned by getHost.
 */
public class WebAccessServices {
    /**
     * Guards the one-time creation of sslSocketFactory, so that concurrent first connections build
     * it only once.
     */
    private static final Object sslLock = new Object();

    // Current progress dialog displayed
    private static ProgressDialog progressDialog = null;

    /**
     * Created lazily by configureSsl from the bundled certificate and then reused for every https
     * connection to the API host; it stays null until the first successful setup.
     */
    private static SSLSocketFactory sslSocketFactory;

    /**
     * A request snapshot copied from a RequestBuilder. After construction, only
     * throwNoNetworkException (changed temporarily in executeForJson) and cacheTimestamp are
     * modified.
     */
    public static class WebAccessRequest {
        /**
         * Ordinals are stored in cached request JSON and read back by fromJson, so reordering
         * these constants changes how already saved requests are decoded.
         */
        public enum WebMethod {
            POST,
            GET
        };

        /**
         * Used as both the connect timeout and the read timeout in openConnection; 15000 means 15
         * seconds for each.
         */
        private int timeoutMillis = 15000;
        private WebMethod method = null;
        private String methodCategory = null;
        private String methodName = null;
        /**
         * UNSET (0) here makes showProgressDialog skip the dialog unless both IDs have been set.
         */
        private int titleId = UNSET;
        private int messageToShowId = UNSET;
        private JSONObject data = null;
        /**
         * When true, execute raises NoNetworkException after a failure classed as network loss;
         * executeForJson forces it on while a cacheable request runs.
         */
        private boolean throwNoNetworkException = true;
        private ArrayList<File> files = null;
        /**
         * Read by buildUri in pairs: for example {"id","7","lang","en"} gives ?id=7&lang=en. It is
         * not used at all when url is set.
         */
        private String[] params = null;
        /**
         * When non-null, used as the complete request URL, bypassing the category/name path and
         * params.
         */
        private String url = null;
        private boolean cacheRequest = false;

        /**
         * Set the first time a network-loss failure is cached, and restored by fromJson. A
         * non-null value stops executeForJson from writing the request to disk again, and it also
         * serves as the cache file name.
         */
        private Long cacheTimestamp = null;

        /**
         * Rebuilds a request from JSON in the layout toJson writes, applying only keys that are
         * present with usable values so builder defaults fill the rest. Negative numbers and
         * missing keys count as absent: for example, a timeout of -1 keeps 15000. Params come back
         * as {paramIndex, paramValue} objects and are inserted at their index, so they must arrive
         * in index order, as toJson writes them.
         */
        public static WebAccessRequest fromJson(JSONObject json) {
            RequestBuilder requestBuilder = new RequestBuilder();

            // Timeout
            int millis = json.optInt("timeout", -1);
            if (millis > -1) {
                requestBuilder.setTimeout(millis);
            }

            // Web method
            int methodOrdinal = json.optInt("webMethod", -1);
            if (methodOrdinal > -1) {
                // The ordinal indexes WebMethod.values(), so 0 is POST and 1 is GET.
                requestBuilder.setWebMethod(WebMethod.values()[methodOrdinal]);
            }

            // Method category
            String categoryName = json.optString("methodCategory", null);
            if (categoryName != null) {
                requestBuilder.setMethodCategory(categoryName);
            }

            // Method name
            String methodName = json.optString("methodName", null);
            if (methodName != null) {
                requestBuilder.setMethodName(methodName);
            }

            // Title ID
            int titleId = json.optInt("titleId", -1);
            // A stored titleId of 0 passes this check, but it equals UNSET and so still means no
            // dialog.
            if (titleId > -1) {
                requestBuilder.setTitleId(titleId);
            }

            // Message to show ID
            int messageToShowId = json.optInt("messageToShowId", -1);
            if (messageToShowId > -1) {
                requestBuilder.setMessageToShowId(messageToShowId);
            }

            // Data
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                requestBuilder.setData(data);
            }

            // Throw no network exception?
            if (json.has("throwNoNetworkException")) {
                requestBuilder.setThrowNoNetworkException(json.optBoolean("throwNoNetworkException", true));
            }

            // URL
            String url = json.optString("url", null);
            if (url != null) {
                requestBuilder.setUrl(url);
            }

            // Cache the request
            if (json.has("cacheRequest")) {
                requestBuilder.setCacheRequest(json.optBoolean("cacheRequest", false));
            }

            // Files
            JSONArray filesArray = json.optJSONArray("files");
            if (filesArray != null) {
                for (int i = 0; i < filesArray.length(); i++) {
                    String filePath = filesArray.optString(i);
                    if (filePath != null) {
                        requestBuilder.addFile(filePath);
                    }
                }
            }

            // Params
            JSONArray paramsArray = json.optJSONArray("params");
            if (paramsArray != null) {
                ArrayList<String> paramsList = new ArrayList<String>();
                for (int i = 0; i < paramsArray.length(); i++) {
                    JSONObject paramJson = paramsArray.optJSONObject(i);
                    if (paramJson != null) {
                        int paramIndex = paramJson.optInt("paramIndex", -1);
                        String paramValue = paramJson.optString("paramValue", null);
                        if (paramIndex > -1) {
                            // Inserts at the stored position; when entries come in order 0, 1, 2,
                            // this is the same as appending.
                            paramsList.add(paramIndex, paramValue);
                        }
                    }
                }
                if (paramsList.size() > 0) {
                    requestBuilder.setParams(paramsList.toArray(new String[paramsList.size()]));
                }
            }

            // cacheTimestamp is set on the built request rather than on the builder, since
            // RequestBuilder has no field for it.
            WebAccessRequest result = new WebAccessRequest(requestBuilder);
            long cacheTimestamp = json.optLong("cacheTimestamp", -1);
            // A restored timestamp stops executeForJson from caching this request a second time if
            // it fails again.
            if (cacheTimestamp > -1) {
                result.cacheTimestamp = cacheTimestamp;
            }

            return result;
        }

        /**
         * Copies every builder field by reference, so the files list, params array and data object
         * are shared with the builder.
         */
        protected WebAccessRequest(RequestBuilder builder) {
            this.timeoutMillis = builder.timeoutMillis;
            this.method = builder.method;
            this.methodCategory = builder.methodCategory;
            this.methodName = builder.methodName;
            this.titleId = builder.titleId;
            this.messageToShowId = builder.messageToShowId;
            this.data = builder.data;
            this.throwNoNetworkException = builder.throwNoNetworkException;
            this.files = builder.files;
            this.params = builder.params;
            this.url = builder.url;
            this.cacheRequest = builder.cacheRequest;
        }

        /**
         * Sends a GET to an already built URL and joins the response lines. Returns "" when
         * openConnection gave no connection (failed SSL setup), the body text on HTTP 200, and
         * null on any other status. IOExceptions propagate so that execute can classify them.
         */
        private String doGet(Context context, String urlString) throws IOException {
            HttpURLConnection urlConnection = openConnection(context, urlString);
            String result = "";
            if (urlConnection == null) {
                return result;
            }

            addHeaders(context, urlConnection);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            // getResponseCode opens the connection if it is not yet open, so network errors
            // surface here.
            int responseCode = urlConnection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                try {
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        // readLine drops line terminators, so a multi-line body comes back joined
                        // into one line.
                        result = result + line;
                    }
                } finally {
                    br.close();
                }

                LogServices.debug("HTTP GET {" + urlString + "} Response: " + result);
            } else {
                LogServices.warning("HTTP GET ERROR {" + urlString + "} ResponseCode: " + responseCode);
                return null;
            }

            return result;
        }

        /**
         * Writes one multipart part whose body is the file wrapped in a new ZIP archive holding a
         * single entry of the same name. The part is therefore always labelled application/zip,
         * whatever the file's own type. Both the form field name and the filename are the file's
         * name.
         */
        private void writeFilePart(HttpURLConnection connection, String boundary, File fileToUpload) throws IOException {
            String resourceName = fileToUpload.getName();
            String fileName = fileToUpload.getName();

            OutputStream output = connection.getOutputStream();
            PrintWriter writer = new PrintWriter(output);
            final String crlf = "\r\n";

            String header = "--" + boundary;
            writer.append(header).append(crlf);
            String contentDisposition = "Content-Disposition: form-data; name=\"" + resourceName +
                    "\"; filename=\"" + fileName + "\"";
            writer.append(contentDisposition).append(crlf);
            String contentType = "Content-Type: " + "application/zip";
            writer.append(contentType).append(crlf);
            contentType = "Content-Transfer-Encoding: binary";
            writer.append(contentType).append(crlf);
            // The blank line ends the part headers. The flush pushes the PrintWriter's buffered
            // headers out ahead of the raw ZIP bytes written straight to the stream.
            writer.append(crlf);
            writer.flush();

            // Add the ZIP content
            FileInputStream inputStream = new FileInputStream(fileToUpload);
            try {
                // The ZipOutputStream is finished but never closed, because closing it would close
                // the connection's output stream, which later parts and the closing boundary still
                // need.
                ZipOutputStream zos = new ZipOutputStream(output);
                ZipEntry entry = new ZipEntry(fileName);
                zos.putNextEntry(entry);
                int length = 0;
                byte[] buffer = new byte[1024 * 4];
                while ((length = inputStream.read(buffer)) != -1) {
                    zos.write(buffer, 0, length);
                }
                zos.closeEntry();
                // finish writes the archive's central directory without closing the underlying
                // stream.
                zos.finish();
                zos.flush();
            } finally {
                inputStream.close();
            }

            // Ends the part body before the next boundary or the closing delimiter.
            writer.append(crlf);
            writer.flush();
        }

        /**
         * Writes one text/plain form field on the connection's output stream. The value ends with
         * CRLF so that the next boundary or the closing delimiter written in execute follows it
         * directly.
         */
        public void writeTextPart(HttpURLConnection connection, String boundary, String charset, String fieldName, String fieldValue)
                throws IOException {
            OutputStream output = connection.getOutputStream();
            PrintWriter writer = new PrintWriter(output);
            final String CRLF = "\r\n";

            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF);
            writer.append(fieldValue).append(CRLF);
            writer.flush();
        }

        /**
         * Runs execute and parses the body as a JSONObject, returning null for an empty body,
         * unparseable text or any other error. For a cacheable request it temporarily forces
         * throwNoNetworkException on, so that a network failure reaches the NoNetworkException
         * catch below, where the request can be saved to disk.
         */
        public JSONObject executeForJson(Context context) throws NoNetworkException {
            String response = null;
            try {
                boolean throwNoNetwork = this.throwNoNetworkException;
                // For example, throwNoNetworkException false and cacheRequest true gives true
                // while execute runs, and false again in the finally block.
                this.throwNoNetworkException = throwNoNetwork || this.cacheRequest;
                try {
                    response = execute(context);
                } finally {
                    // Restored even when execute throws, so the catch blocks below see the
                    // caller's own setting.
                    this.throwNoNetworkException = throwNoNetwork;
                }
                // TextUtils.isEmpty treats both null and "" as empty, which covers a non-200 GET
                // and a connection whose SSL setup failed.
                if (!TextUtils.isEmpty(response)) {
                    return new JSONObject(response);
                } else {
                    LogServices.warning("Empty response from " + (this.method != null ? this.method.name() : null) + " " + buildUri().toString());
                    return null;
                }
            } catch (JSONException jsonErr) {
                LogServices.error("Error parsing " + this.method.name() + " response as JSON {response=" + response + "}", jsonErr);
                return null;
            } catch (NoNetworkException e) {
                // No network... Check if we need to cache this request for later
                if (cacheRequest) {
                    // Caches only on the first failure: a request restored from disk already
                    // carries its timestamp and is skipped here.
                    try {
                        if (cacheTimestamp == null) {

                            // Set before toJson so the saved JSON records the timestamp, which
                            // also becomes the file name in the cache directory.
                            this.cacheTimestamp = System.currentTimeMillis();
                            // Saved with throwNoNetworkException true so a replayed request raises
                            // on failure again. Because this sets the field itself, the check at
                            // the end of this catch then rethrows whatever the caller originally
                            // passed.
                            this.throwNoNetworkException = true;
                            String json_string = this.toJson().toString();

                            LogServices.debug("Caching web request " + json_string);

                            // Each cached request is one file under cacheDir/web_requests, named
                            // by its millisecond timestamp.
                            File cachedRequestsDir = new File(context.getCacheDir(), "web_requests");
                            // mkdirs returns false when the directory already exists; its result
                            // is not needed here.
                            cachedRequestsDir.mkdirs();

                            File cachedRequestFile = new File(cachedRequestsDir, cacheTimestamp.toString());
                            cachedRequestFile.createNewFile();

                            FileWriter out = new FileWriter(cachedRequestFile);
                            try {
                                out.write(json_string);
                            } finally {
                                out.close();
                            }

                            // Schedules the periodic task named ExecuteCachedWebRequests. Any
                            // failure while writing the cache file or scheduling is only logged.
                            NetworkTask.schedulePeriodicTask(context, "ExecuteCachedWebRequests", false, 600L, 3600L, false);
                        }
                    } catch (Exception e1) {
                        LogServices.error("Error caching web request", e1);
                    }
                }
                // Outside the first-time caching path, the flag restored in the finally block
                // decides whether the caller sees the exception.
                if (throwNoNetworkException) throw e;
            } catch (Exception e) {
                // Any other failure, including a runtime exception, yields null rather than
                // propagating.
                LogServices.error("Error parsing " + (this.method != null ? this.method.name() : null) + " response {response=" + response + "}", e);
                return null;
            }

            return null;
        }

        /**
         * Serialises the request into the key layout that fromJson reads. webMethod is stored as
         * the enum ordinal, and params as indexed objects so their order survives. Any exception
         * is logged and an empty object is returned.
         */
        private JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("timeout", timeoutMillis);
                json.put("webMethod", this.method.ordinal());
                json.put("methodCategory", this.methodCategory);
                json.put("methodName", this.methodName);
                json.put("titleId", titleId);
                json.put("messageToShowId", messageToShowId);
                json.put("data", data);
                json.put("throwNoNetworkException", throwNoNetworkException);
                json.put("url", url);
                json.put("cacheRequest", this.cacheRequest);
                // JSONObject.put with a null value removes the key, so a null timestamp is simply
                // absent from the saved JSON.
                json.put("cacheTimestamp", this.cacheTimestamp);

                // Files
                if (this.files != null) {
                    JSONArray filesArray = new JSONArray();
                    for (File file : this.files) {
                        filesArray.put(file.getAbsoluteFile());
                    }
                    json.put("files", filesArray);
                }

                // Params
                if (this.params != null) {
                    JSONArray paramsArray = new JSONArray();
                    int paramIndex = 0;
                    for (String paramValue : this.params) {
                        JSONObject paramJSON = new JSONObject();
                        // Indexes start at 0 and follow array order, matching the insertion done
                        // in fromJson.
                        paramJSON.put("paramIndex", paramIndex++);
                        paramJSON.put("paramValue", paramValue);
                        paramsArray.put(paramJSON);
                    }
                    json.put("params", paramsArray);
                }

                return json;
            } catch (Exception e) {
                LogServices.error("Error serializing web request", e);
                return new JSONObject();
            }
        }

        /**
         * Performs the request and returns the raw body, or null on failures that are not network
         * loss. A failure counts as network loss only when it is an UnknownHostException,
         * SocketException or SocketTimeoutException. In that case a NoNetworkEvent is posted and,
         * if throwNoNetworkException is set, NoNetworkException is thrown after the dialog is
         * dismissed. With no method set, it logs a warning and returns null.
         */
        public String execute(Context context) throws NoNetworkException {
            if (WebMethod.GET == method) {
                String result = null;
                // Starts true and is cleared on success or on any error not classed as network
                // loss, so only the network-loss branches leave it set.
                boolean hadNoNetwork = true;
                Uri uri = buildUri();
                try {
                    // Shown before the request starts and dismissed below on every path through
                    // this branch.
                    showProgressDialog(titleId, messageToShowId);

                    try {
                        // doGet returns null for a non-200 status, which leaves result null but
                        // still counts as a completed request.
                        String response = doGet(context, uri.toString());
                        if (response != null) {
                            result = response;
                        }
                        // Reached for 200s, for other status codes and for failed SSL setup alike,
                        // so none of these raise NoNetworkException.
                        hadNoNetwork = false;
                    } catch (Exception e) {
                        // SocketTimeoutException extends InterruptedIOException, not
                        // SocketException, so it has to be listed separately.
                        if (UnknownHostException.class.isInstance(e) ||
                                SocketException.class.isInstance(e) ||
                                SocketTimeoutException.class.isInstance(e)) {
                            LogServices.warning("No network while executing HTTP GET {URL=" + uri +
                                    " ,error=" + e.getClass().getName() + "}");
                            // Listeners on the default EventBus learn of the failure even when no
                            // exception is thrown to the caller.
                            EventBus.getDefault().post(new NoNetworkEvent(1));
                        } else {
                            LogServices.error("Error getting GET response from server {URL=" + uri + "}", e);
                            hadNoNetwork = false;
                        }
                    }
                } catch (Exception e) {
                    // This outer catch covers failures outside the doGet call, and treats them as
                    // ordinary errors rather than network loss.
                    LogServices.error("Error getting GET response from server {Uri=" + uri.toString() + "}", e);
                    hadNoNetwork = false;
                }

                dismissProgressDialog();

                // Throw any occurred exception
                if (throwNoNetworkException && hadNoNetwork) throw new NoNetworkException();

                return result;
            } else if (WebMethod.POST == method) {
                String result = null;
                boolean hadNoNetwork = true;
                String urlString = buildUri().toString();
                try {
                    HttpURLConnection urlConnection = openConnection(context, urlString);
                    // When SSL setup failed, returns "" before any dialog is shown, so no
                    // NoNetworkException is thrown and executeForJson sees an empty body.
                    if (urlConnection == null) {
                        return "";
                    }

                    // Shown only once a connection exists, so the early return above never leaves
                    // a dialog open.
                    showProgressDialog(titleId, messageToShowId);

                    addHeaders(context, urlConnection);
                    urlConnection.setRequestMethod("POST");

                    String dataString = null;
                    if (data != null) {
                        dataString = data.toString();
                    }

                    if (files != null) {
                        // The boundary embeds the current clock reading: for example, a reading of
                        // 123 gives ===123===.
                        String boundary = "===" + System.currentTimeMillis() + "===";
                        urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                        // setDoOutput must be set before getOutputStream, which writeFilePart
                        // calls for each part.
                        urlConnection.setDoOutput(true);
                        // Add the files
                        for (File file : files) {
                            writeFilePart(urlConnection, boundary, file);
                        }
                        // Add the request data
                        if (dataString != null) {
                            writeTextPart(urlConnection, boundary, "UTF-8", "data", dataString);
                        }
                        // Close the stream
                        PrintWriter writer = new PrintWriter(urlConnection.getOutputStream());
                        final String CRLF = "\r\n";
                        // The closing delimiter is the boundary followed by --. Closing this
                        // writer also closes the connection's output stream, after which the
                        // response is read.
                        writer.append(CRLF).append("--" + boundary + "--").append(CRLF).flush();
                        writer.close();
                    } else {
                        // Without files, the body is the JSON text alone, encoded as UTF-8; no
                        // Content-Type header is set for it here.
                        urlConnection.setDoOutput(true);

                        if (dataString != null) {
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                            writer.write(dataString);
                            writer.flush();
                            writer.close();
                        }
                    }

                    // A status of 400 or above makes getInputStream throw an IOException, which
                    // lands in the catch below as an ordinary error with result left null.
                    BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
                    String output = "";
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        output += line;
                    }
                    br.close();

                    result = output;
                    hadNoNetwork = false;

                    LogServices.debug("HTTP POST {" + urlString + "} Response: " + result);
                } catch (Exception e) {
                    // Same classification as the GET branch: only these three exception types
                    // count as lost network.
                    if (UnknownHostException.class.isInstance(e) ||
                            SocketException.class.isInstance(e) ||
                            SocketTimeoutException.class.isInstance(e)) {
                        LogServices.warning("No network while executing HTTP POST {URL=" + urlString +
                                " ,error=" + e.getClass().getName() + "}");
                        EventBus.getDefault().post(new NoNetworkEvent(1));
                    } else {
                        LogServices.error("Error getting POST response from server {URL=" + urlString + "}", e);
                        hadNoNetwork = false;
                    }
                }

                // Reached on every path except the early return after a failed SSL setup.
                dismissProgressDialog();

                // Throw any occurred exception
                if (throwNoNetworkException && hadNoNetwork) throw new NoNetworkException();

                return result;
            } else {
                LogServices.warning("No web method set for web access request");
                return null;
            }
        }

        /**
         * Opens the connection through Firebase Performance instrumentation and sets both
         * timeouts. Only https URLs whose host equals getHost, ignoring case, get the pinned SSL
         * setup; other hosts use the platform default trust. When that setup fails it returns null
         * rather than throwing, and each caller turns null into an empty result.
         */
        private HttpURLConnection openConnection(Context context, String urlString) throws IOException {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            // Check if we need to use SSL
            if ("https".equalsIgnoreCase(url.getProtocol()) && url.getHost().equalsIgnoreCase(getHost())) {
                try {
                    configureSsl(context, urlConnection);
                } catch (Exception e) {
                    return null;
                }
            }

            urlConnection.setConnectTimeout(timeoutMillis);
            urlConnection.setReadTimeout(timeoutMillis);

            return urlConnection;
        }

        /**
         * Adds version, device, user and language headers. It must run before the connection is
         * made, since request properties cannot change once connected. A failure part-way is
         * logged, and the request goes ahead with whatever headers were already set.
         */
        private void addHeaders(Context context, HttpURLConnection connection) {
            try {
                connection.setRequestProperty("DorneRio_VersionName", VersionConfig.getVersionName(context));
                connection.setRequestProperty("DorneRio_VersionCode", String.valueOf(VersionConfig.getVersionCode(context)));
                connection.setRequestProperty("DorneRio_DeviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                String userEmail = RulesMarketServices.getUserEmail(context);
                // A missing email is sent as UNREGISTERED rather than leaving the header out.
                if (userEmail == null) userEmail = "UNREGISTERED";
                connection.setRequestProperty("DorneRio_UserEmail", userEmail);
                connection.setRequestProperty("DorneRio_ApiLevel", String.valueOf(Build.VERSION.SDK_INT));
                connection.setRequestProperty("DorneRio_DeviceManufacturer", Build.MANUFACTURER);
                connection.setRequestProperty("DorneRio_DeviceModel", Build.MODEL);

                // Java can report Hebrew with the legacy code iw, so it is mapped to he for the
                // server.
                String languageHeader = LocalizationServices.getLocale().getLanguage().equals("iw") ? "he" : LocalizationServices.getLocale().getLanguage();
                connection.setRequestProperty("DorneRio_AppLanguage", languageHeader);

                String deviceLanguageHeader = Locale.getDefault().getLanguage().equals("iw") ? "he" : Locale.getDefault().getLanguage();
                connection.setRequestProperty("DorneRio_DeviceLanguage", deviceLanguageHeader);

                String rulesMarketLanguages = LocalizationServices.getMarketLanguageFilter();
                // This header is left out entirely when no market language filter is set.
                if (rulesMarketLanguages != null) {
                    connection.setRequestProperty("DorneRio_RulesMarketLanguages", rulesMarketLanguages);
                }
            } catch (Exception e) {
                LogServices.warning("Failed adding headers to connection", e);
            }
        }

        private Uri buildUri() {
            if (this.url != null) {
                return Uri.parse(url);
            } else {
                int portNumber = UNSET;
                Uri.Builder uriBuilder = new Uri.Builder();
                String debugScheme = VersionConfig.getDebugProperty("scheme");
                // A debug scheme property overrides the default https, which also decides whether
                // openConnection applies the pinned SSL setup.
                if(debugScheme == null) debugScheme = "https";
                uriBuilder.scheme(debugScheme).
                        authority(getHost()).
                        path(new StringBuilder().append("ws/").append(methodCategory).append("/").append(methodName).append(".php").toString());

                // Params are given as name/value pairs
                if (this.params != null) {
                    // Steps two at a time, treating each even entry as a name and the next as its
                    // value, so params must have an even length.
                    for (int paramIndex = 0; paramIndex < this.params.length; paramIndex += 2) {
                        String paramName = this.params[paramIndex];
                        String paramValue = this.params[paramIndex + 1];

                        // Pairs whose value is null are dropped, so optional parameters can be
                        // passed as null.
                        if (paramValue != null) {
                            uriBuilder.appendQueryParameter(paramName, paramValue);
                        }
                    }
                }

                return uriBuilder.build();
            }
        }

        // Hide any displayed progress dialog
        public static void dismissProgressDialog() {
            // The dialog work is posted to the current activity's UI thread. With no current
            // activity, nothing is dismissed and progressDialog keeps its value.
            if (AppContextHolder.getCurrentActivity() != null) {
                AppContextHolder.getCurrentActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null) {
                            // Locks on the dialog object itself, the same object the show code
                            // locks before replacing it.
                            synchronized (progressDialog) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    LogServices.warning("Failed dismissing dialog", e);
                                } finally {
                                    // Clear the current progress dialog
                                    progressDialog = null;
                                }
                            }
                        }
                    }
                });
            }
        }

        // Display a progress dialog, only when both title and message are set
        public static void showProgressDialog(final int titleMessageId, final int messageId) {
            // Both IDs must differ from UNSET (0). A caller passing 0 for either gets no dialog,
            // and the later dismiss call then finds nothing to remove.
            if (AppContextHolder.getCurrentActivity() != null && titleMessageId != UNSET && messageId != UNSET) {
                AppContextHolder.getCurrentActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (progressDialog != null) {
                                synchronized (progressDialog) {
                                    // This already runs on the UI thread, where runOnUiThread
                                    // executes its action at once, so the old dialog is dismissed
                                    // and cleared before the new one is created.
                                    dismissProgressDialog();
                                }
                            }
                            progressDialog = ProgressDialog.show(AppContextHolder.getCurrentActivity(), DorneRioUtils.getLocalizedString(titleMessageId), DorneRioUtils.getLocalizedString(messageId));
                            // Not cancelable, so the user cannot close it; only
                            // dismissProgressDialog removes it.
                            progressDialog.setCancelable(false);
                        } catch (Exception e) {
                            LogServices.error("Error showing progress bar", e);
                        }
                    }
                });
            }
        }

        /**
         * Collects settings with the same defaults as WebAccessRequest and hands them to its
         * constructor; every setter returns this for chaining. A web method must be set, since
         * execute sends nothing without one.
         */
        public static class RequestBuilder {
            private int timeoutMillis = 15000;
            private WebMethod method = null;
            private String methodCategory = null;
            private String methodName = null;
            private int titleId = UNSET;
            private int messageToShowId = UNSET;
            private JSONObject data = null;
            private boolean throwNoNetworkException = true;
            private ArrayList<File> files = null;
            private String[] params = null;
            private String url = null;
            private boolean cacheRequest = false;

            public RequestBuilder setCacheRequest(boolean cacheRequest) {
                this.cacheRequest = cacheRequest;
                return this;
            }

            public RequestBuilder setTimeout(int timeoutMillis) {
                this.timeoutMillis = timeoutMillis;
                return this;
            }

            public RequestBuilder setWebMethod(WebMethod method) {
                this.method = method;
                return this;
            }

            public RequestBuilder setMethodCategory(String methodCategory) {
                this.methodCategory = methodCategory;
                return this;
            }

            public RequestBuilder setMethodName(String methodName) {
                this.methodName = methodName;
                return this;
            }

            public RequestBuilder setTitleId(int titleId) {
                this.titleId = titleId;
                return this;
            }

            public RequestBuilder setMessageToShowId(int messageToShowId) {
                this.messageToShowId = messageToShowId;
                return this;
            }

            public RequestBuilder setData(JSONObject data) {
                this.data = data;
                return this;
            }

            public RequestBuilder setThrowNoNetworkException(boolean throwNoNetworkException) {
                this.throwNoNetworkException = throwNoNetworkException;
                return this;
            }

            /**
             * Creates the list on first use, so files stays null, and POST sends a plain body,
             * until a file is added.
             */
            public RequestBuilder addFile(String filePath) {
                if (files == null) {
                    files = new ArrayList<File>();
                }
                files.add(new File(filePath));
                return this;
            }

            /**
             * Stores the varargs array itself, so later changes to an array passed in show up in
             * the request.
             */
            public RequestBuilder setParams(String... params) {
                this.params = params;
                return this;
            }

            public RequestBuilder setUrl(String url) {
                this.url = url;
                return this;
            }
        }
    }

    /**
     * Builds an SSL socket factory whose trust store holds only the certificate from the
     * server.crt asset, keeps it after the first success, and applies it with ApiHostnameVerifier
     * to this connection. The cast requires an https connection, which openConnection checks for
     * before calling this. Errors are logged and rethrown, and openConnection turns them into a
     * null connection.
     */
    static void configureSsl(Context context, HttpURLConnection urlConnection) throws IOException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        try {
            synchronized (sslLock) {
                if (sslSocketFactory == null) {
                    // Load CAs from an InputStream
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    InputStream caInput = new BufferedInputStream(context.getResources().getAssets().open("server.crt"));
                    Certificate ca = null;
                    try {
                        ca = cf.generateCertificate(caInput);
                        LogServices.verbose("ca=" + ((X509Certificate) ca).getSubjectDN());
                    } finally {
                        caInput.close();
                    }

                    // Create a KeyStore containing our trusted CAs

                    String keyStoreType = KeyStore.getDefaultType();
                    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                    // load(null, null) initialises an empty key store so that the single
                    // certificate entry can be added.
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", ca);

                    // Create a TrustManager that trusts the CAs in our KeyStore

                    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                    tmf.init(keyStore);

                    // Create an SSLContext that uses our TrustManager

                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Passes no key managers and the default SecureRandom; only the trust managers
                    // are customised.
                    sslContext.init(null, tmf.getTrustManagers(), null);
                    sslSocketFactory = sslContext.getSocketFactory();
                }
            }

            // Tell the URLConnection to use our SSLSocketFactory and our host verifier.
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
            // A new verifier is set on each connection; only the socket factory is shared.
            httpsURLConnection.setHostnameVerifier(new ApiHostnameVerifier());
            httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
        } catch (Exception e) {
            LogServices.error("Error setting http connection for SSL", e);
            throw e;
        }
    }

    /**
     * 0 is never a valid Android resource ID, which is why it can mark an unset title or message.
     */
    public static final int UNSET = 0;

    /**
     * A debug host property, when present, replaces the built-in API host. The result is used both
     * to build URIs and to decide which https hosts get the pinned certificate.
     */
    public static String getHost() {
        String host = VersionConfig.getDebugProperty("host");
        if (host != null) {
            return host;
        } else {
            return "api.automateitapp.com";
        }
    }

    /**
     * Fetches an arbitrary URL as raw text with no dialog, throwing NoNetworkException on network
     * loss. It returns null on a non-200 status, and "" when pinned SSL setup for the API host
     * fails.
     */
    public static String httpGetUrl(String url) throws NoNetworkException {
        WebAccessRequest.RequestBuilder requestBuilder = new WebAccessRequest.RequestBuilder();
        requestBuilder.setWebMethod(WebAccessRequest.WebMethod.GET);
        requestBuilder.setThrowNoNetworkException(true);
        requestBuilder.setUrl(url);

        WebAccessRequest request = new WebAccessRequest(requestBuilder);
        String response = request.execute(AppContextHolder.appContext);

        return response;
    }

    /**
     * Calls a GET endpoint by category and name and parses the body as JSON. The request is not
     * cacheable, so NoNetworkException is thrown only when throwNoNetworkException is true.
     */
    public static JSONObject httpGet(String category, String methodName, int titleId, int messageToShowId,
                                    boolean throwNoNetworkException, String... params) throws NoNetworkException {
        WebAccessRequest.RequestBuilder requestBuilder = new WebAccessRequest.RequestBuilder();
        requestBuilder.setWebMethod(WebAccessRequest.WebMethod.GET);
        requestBuilder.setMethodCategory(category);
        requestBuilder.setMethodName(methodName);
        requestBuilder.setTitleId(titleId);
        requestBuilder.setMessageToShowId(messageToShowId);
        requestBuilder.setThrowNoNetworkException(throwNoNetworkException);
        requestBuilder.setParams(params);

        WebAccessRequest request = new WebAccessRequest(requestBuilder);
        JSONObject response = request.executeForJson(AppContextHolder.appContext);

        return response;
    }

    /**
     * The same GET with network-loss exceptions turned off, returning null on any failure.
     */
    public static JSONObject httpGetSilently(String category, String methodName, int titleId,
                                             int messageToShowId, String... params) {
        try {
            return httpGet(category, methodName, titleId, messageToShowId, false, params);
        } catch (NoNetworkException e) {
            // Will not happen as request was set to not throw no network exceptions
            return null;
        }
    }

    /**
     * Posts data as a UTF-8 JSON body with throwNoNetworkException false and no caching, so
     * executeForJson returns null on network loss instead of throwing.
     */
    public static JSONObject httpPostSilently(String category, String methodName, int titleId,
                                              int messageToShowId, JSONObject data) {
        try {
            WebAccessRequest.RequestBuilder requestBuilder = new WebAccessRequest.RequestBuilder();
            requestBuilder.setWebMethod(WebAccessRequest.WebMethod.POST);
            requestBuilder.setMethodCategory(category);
            requestBuilder.setMethodName(methodName);
            requestBuilder.setTitleId(titleId);
            requestBuilder.setMessageToShowId(messageToShowId);
            requestBuilder.setThrowNoNetworkException(false);
            requestBuilder.setData(data);

            WebAccessRequest request = new WebAccessRequest(requestBuilder);
            JSONObject response = request.executeForJson(AppContextHolder.appContext);

            return response;
        } catch (NoNetworkException e) {
            // Will not happen as request was set to not throw no network exceptions
            return null;
        }
    }

    /**
     * Posts data as a plain JSON body and parses the reply. Caching is never enabled here, so the
     * saved-request path in executeForJson is reached only by requests built with setCacheRequest
     * or restored through fromJson.
     */
    public static JSONObject httpPost(String category, String methodName, int titleId, int messageToShowId,
                                      JSONObject data, boolean throwNoNetworkException) throws NoNetworkException {
        WebAccessRequest.RequestBuilder requestBuilder = new WebAccessRequest.RequestBuilder();
        requestBuilder.setWebMethod(WebAccessRequest.WebMethod.POST);
        requestBuilder.setMethodCategory(category);
        requestBuilder.setMethodName(methodName);
        requestBuilder.setTitleId(titleId);
        requestBuilder.setMessageToShowId(messageToShowId);
        requestBuilder.setThrowNoNetworkException(throwNoNetworkException);
        requestBuilder.setData(data);

        WebAccessRequest request = new WebAccessRequest(requestBuilder);
        JSONObject response = request.executeForJson(AppContextHolder.appContext);

        return response;
    }
}
