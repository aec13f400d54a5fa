/*
 * Opens one connection to the first URL passed to execute, off the main thread, and disconnects
 * without reading a response; any further URLs are ignored.
 */
package app.ads;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PixelSendTask extends AsyncTask<String, Void, Void> {
    @Override // android.os.AsyncTask
    public final Void doInBackground(String... urls) {
        HttpURLConnection httpURLConnection = null;
        try {
            // The connection is wrapped for Firebase Performance monitoring; a malformed URL or a
            // connect failure is an IOException passed to Base64Images.error, and the finally
            // block still disconnects.
            httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urls[0]).openConnection());
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.connect();
        } catch (IOException e) {
            Base64Images.error("SendSectionPixelInBackGround", "sendSection", e);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }
}
