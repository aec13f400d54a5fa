// Stand-in for Firebase Performance Monitoring's network wrappers (firebase-perf is not served here; a
// monitoring service is not rebuilt): the connections are used as they are, unmeasured.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }

    public static Object getContent(URL url) throws IOException {
        return url.getContent();
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
