/*
 * Keeps the app's Dropbox client in PackageIdentity.dropboxClient and runs file operations against
 * it. login has to succeed first: it builds and caches the client from a stored, unexpired
 * credential, or starts the OAuth flow and returns false. downloadFile, getFilesList and the
 * upload task read the cached client and throw IllegalStateException when it is null. getHost,
 * getRequestConfig and CertificateRequestor let a debug property send all traffic to another
 * server with its own certificate.
 */
package app.core;

import android.content.Context;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.DbxClientV2Base;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public abstract class DropboxServices
{
    /**
     * Returns true once a client can exist, false when authorization had to be started. A
     * credential close to expiry counts as missing, so the user goes through OAuth again; the
     * client is built only on the first successful call and reused after that.
     */
    public static boolean login(Context context)
    {
        DbxCredential credential = Auth.getDbxCredential();

        String accessToken = null;
        String refreshToken = null;

        if (credential != null && !credential.aboutToExpire())
        {
            accessToken = credential.getAccessToken();
            refreshToken = credential.getRefreshToken();
        }

        if (accessToken != null && refreshToken != null)
        {
            if (PackageIdentity.dropboxClient == null)
            {
                DbxRequestConfig requestConfig = getRequestConfig(context);
                // This SDK version takes a refreshable credential only with its default hosts; a
                // replacement host (debug "dropbox_host") gets the access token alone.
                DbxHost host = getHost();
                DbxClientV2 dbxClient = host == DbxHost.DEFAULT
                        ? new DbxClientV2(requestConfig, credential)
                        : new DbxClientV2(requestConfig, accessToken, host);
                PackageIdentity.dropboxClient = dbxClient;
            }

            return true;
        }
        else
        {
            String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(PackageIdentity.getAppVersionTag(context)).build();
            // Starts the PKCE authorization activity; Auth.getDbxCredential returns its result on
            // a later call, so a second login after the flow completes can build the client.
            Auth.startOAuth2PKCE(context, DROPBOX_APP_KEY, requestConfig);

            return false;
        }
    }

    /**
     * Saves the Dropbox file in the cache directory under its last path segment, replacing any
     * local file of that name, and returns it; returns null only if the file could not be created.
     * The path must contain a slash: "/docs/a.txt" yields "/a.txt", which File resolves to
     * cacheDir/a.txt, while a path with no slash makes substring(-1) throw.
     */
    public static File downloadFile(Context context, String filePathOnDropbox) throws DbxException, IOException
    {
        AppLog.debug("DropboxServices.downloadFile() called with: context = [" + context + "], filePathOnDropbox = [" + filePathOnDropbox + "]");
        DbxClientV2Base dbxClient = PackageIdentity.dropboxClient;
        if (dbxClient == null)
        {
            throw new IllegalStateException("Client not initialized.");
        }

        int index = filePathOnDropbox.lastIndexOf('/');
        String fileName = filePathOnDropbox.substring(index);

        File cacheDir = context.getCacheDir();
        File localFile = new File(cacheDir, fileName);
        if (!localFile.exists())
        {
            boolean result = localFile.createNewFile();

            if (!result)
            {
                return null;
            }
        }

        try (OutputStream outputStream = new FileOutputStream(localFile))
        {
            dbxClient.files().download(filePathOnDropbox).download(outputStream);
        }

        return localFile;
    }

    /**
     * Returns the display paths of the entries listFolder("") gives for the root folder, as an
     * untyped list of strings; a null entry list yields an empty result.
     */
    public static ArrayList getFilesList() throws DbxException
    {
        AppLog.debug("DropboxServices.getFilesList() called");
        DbxClientV2Base dbxClient = PackageIdentity.dropboxClient;
        if (dbxClient == null)
        {
            throw new IllegalStateException("Client not initialized.");
        }

        ListFolderResult result = dbxClient.files().listFolder("");
        List<Metadata> entries = result.getEntries();
        ArrayList resultList = new ArrayList();

        if (entries != null)
        {
            for (Metadata md : entries)
            {
                resultList.add(md.getPathDisplay());
            }
        }

        return resultList;
    }

    /**
     * Returns at once; the upload, its progress dialog and the outcome toast all happen in
     * UploadFileTask.
     */
    public static void uploadFile(Context context, String fileFullPath, String progressDialogTitle, String progressDialogMessage, ActivityLauncher asyncTaskCallback)
    {
        AppLog.debug("DropboxServices.uploadFile() called with: context = [" + context + "], fileFullPath = [" + fileFullPath + "], progressTitle = [" + progressDialogTitle + "], progressMessage = [" + progressDialogMessage + "], callback = [" + asyncTaskCallback + "]");
        new UploadFileTask(context, fileFullPath, progressDialogTitle, progressDialogMessage, asyncTaskCallback).execute();
    }

    /**
     * Dropbox's own hosts, unless the debug property "dropbox_host" (host[:port]) points the client
     * at a replacement server on this machine. The SDK takes host names only; the port is added by
     * the requestor (getRequestConfig).
     */
    public static DbxHost getHost()
    {
        String host = AppUtils3.getDebugProperty("dropbox_host");
        if (host == null)
        {
            return DbxHost.DEFAULT;
        }
        // Any port is dropped here, e.g. "myhost:8443" gives "myhost" for all four SDK host roles;
        // CertificateRequestor puts the port back.
        String name = host.split(":")[0];
        return new DbxHost(name, name, name, name);
    }

    /**
     * With "dropbox_host" set, the requests go to its port and trust the certificate in the file
     * that the debug property "dropbox_cert" names (the replacement's self-signed one), or else the
     * platform's, instead of the SDK's pinned Dropbox certificates.
     */
    public static DbxRequestConfig getRequestConfig(Context context)
    {
        DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder(PackageIdentity.getAppVersionTag(context));
        // Reads the same property as getHost, so the host override and its requestor are switched
        // on together.
        String host = AppUtils3.getDebugProperty("dropbox_host");
        if (host != null)
        {
            builder.withHttpRequestor(new CertificateRequestor(host, AppUtils3.getDebugProperty("dropbox_cert")));
        }
        return builder.build();
    }

    /** The SDK's requestor for host[:port], trusting only the one certificate in certificateFile. */
    static final class CertificateRequestor extends StandardHttpRequestor
    {
        private final String host;
        private final String certificateFile;
        /**
         * Built lazily by getSocketFactory and then shared by all connections of this requestor.
         */
        private SSLSocketFactory socketFactory;

        CertificateRequestor(String host, String certificateFile)
        {
            super(StandardHttpRequestor.Config.DEFAULT_INSTANCE);
            this.host = host;
            this.certificateFile = certificateFile;
        }

        @Override
        protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException
        {
            // The SDK builds "https://<name>/..."; the port comes back here.
            String prefix = "https://" + host.split(":")[0] + "/";
            if (url.startsWith(prefix))
            {
                url = "https://" + host + "/" + url.substring(prefix.length());
            }
            return super.prepRequest(url, headers, streaming);
        }

        @Override
        protected void configureConnection(HttpsURLConnection connection) throws IOException
        {
            // Replaces the standard requestor's connection setup, so every HTTPS request made here
            // checks certificates with the factory below.
            connection.setSSLSocketFactory(getSocketFactory());
        }

        /**
         * Synchronized so parallel requests build the factory once. With no certificate file it
         * uses the platform default trust; otherwise it loads the file's X.509 certificate into a
         * fresh key store and trusts only that. If reading or parsing fails, socketFactory stays
         * null and the next request tries again.
         */
        private synchronized SSLSocketFactory getSocketFactory() throws IOException
        {
            if (socketFactory == null && certificateFile == null)
            {
                socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            }
            else if (socketFactory == null)
            {
                try (InputStream in = new FileInputStream(certificateFile))
                {
                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    // load(null, null) initializes an empty key store; setCertificateEntry would
                    // fail on one that was never loaded.
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("dropbox", CertificateFactory.getInstance("X.509").generateCertificate(in));
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(keyStore);
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, tmf.getTrustManagers(), null);
                    socketFactory = sslContext.getSocketFactory();
                }
                catch (GeneralSecurityException e)
                {
                    // Wrapped as IOException so key store and TLS setup failures travel the SDK's
                    // I/O error path out of configureConnection.
                    throw new IOException("Cannot trust certificate " + certificateFile, e);
                }
            }
            return socketFactory;
        }
    }
}
