/*
 * Accepts a TLS host only if it equals the debug "host" property, or a fixed default name when
 * that property is absent, and only if the platform's default hostname check also passes.
 */
package app.core;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class ApiHostnameVerifier implements HostnameVerifier
{
    @Override
    public final boolean verify(String hostname, SSLSession session)
    {
        String hostString = AppUtils3.getDebugProperty("host");
        if(hostString == null) hostString = "api.service.example";
        if(hostname.equals(hostString)) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }

        return false;
    }
}
