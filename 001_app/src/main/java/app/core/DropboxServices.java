package app.core;

import android.content.Context;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.DbxClientV2Base;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static Dropbox helpers that all share the single client held in PackageIdentity.dropboxClient.
 */
public abstract class DropboxServices
{
    /**
     * Returns true when a usable credential exists and the shared client is ready. Otherwise it
     * starts the OAuth PKCE flow and returns false, so the caller has to retry once authorization
     * returns.
     */
    public static boolean login(Context context)
    {
        DbxCredential credential = Auth.getDbxCredential();

        String accessToken = null;
        String refreshToken = null;

        // A credential that is about to expire is treated as missing, which forces a new sign-in.
        if (credential != null && !credential.aboutToExpire())
        {
            accessToken = credential.getAccessToken();
            refreshToken = credential.getRefreshToken();
        }

        if (accessToken != null && refreshToken != null)
        {
            // An existing client is kept and not rebuilt from these tokens.
            if (PackageIdentity.dropboxClient == null)
            {
                DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(PackageIdentity.getAppVersionTag(context)).build();
                DbxClientV2 dbxClient = new DbxClientV2(requestConfig, accessToken, refreshToken);
                PackageIdentity.dropboxClient = dbxClient;
            }

            return true;
        }
        else
        {
            String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(PackageIdentity.getAppVersionTag(context)).build();
            Auth.startOAuth2PKCE(context, DROPBOX_APP_KEY, requestConfig);

            return false;
        }
    }

    public static File downloadFile(Context context, String filePathOnDropbox) throws DbxException, IOException
    {
        AppLog.debug("DropboxServices.downloadFile() called with: context = [" + context + "], filePathOnDropbox = [" + filePathOnDropbox + "]");
        DbxClientV2Base dbxClient = PackageIdentity.dropboxClient;
        if (dbxClient == null)
        {
            throw new IllegalStateException("Client not initialized.");
        }

        // The path must contain '/'. Otherwise the index is -1 and substring throws. The name
        // keeps its leading slash: "/dir/a.txt" gives "/a.txt", which File still places inside
        // cacheDir.
        int index = filePathOnDropbox.lastIndexOf('/');
        String fileName = filePathOnDropbox.substring(index);

        File cacheDir = context.getCacheDir();
        File localFile = new File(cacheDir, fileName);
        // An existing cached copy is reused and overwritten by the download. Null is returned only
        // if the file cannot be created.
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

    public static ArrayList getFilesList() throws DbxException
    {
        AppLog.debug("DropboxServices.getFilesList() called");
        DbxClientV2Base dbxClient = PackageIdentity.dropboxClient;
        if (dbxClient == null)
        {
            throw new IllegalStateException("Client not initialized.");
        }

        // The empty path lists the root folder. Only the entries from this single call are
        // returned.
        ListFolderResult result = dbxClient.files().listFolder("");
        List<Metadata> entries = result.getEntries();
        ArrayList resultList = new ArrayList();

        if (entries != null)
        {
            for (Metadata md : entries)
            {
                // The list holds display paths as Strings.
                resultList.add(md.getPathDisplay());
            }
        }

        return resultList;
    }

    /**
     * Returns at once, and the result is delivered in UploadFileTask.onPostExecute. As with any
     * AsyncTask, execute must be called on the UI thread.
     */
    public static void uploadFile(Context context, String fileFullPath, String progressDialogTitle, String progressDialogMessage, ActivityLauncher asyncTaskCallback)
    {
        AppLog.debug("DropboxServices.uploadFile() called with: context = [" + context + "], fileFullPath = [" + fileFullPath + "], progressTitle = [" + progressDialogTitle + "], progressMessage = [" + progressDialogMessage + "], callback = [" + asyncTaskCallback + "]");
        new UploadFileTask(context, fileFullPath, progressDialogTitle, progressDialogMessage, asyncTaskCallback).execute();
    }
}
