/*
 * Uploads one local file to the root of the cached Dropbox client as an AsyncTask. onPreExecute
 * shows a spinner on the UI thread, doInBackground uploads on a worker thread and keeps any
 * failure in exception, and onPostExecute closes the spinner, shows a toast for the outcome and
 * deletes the callback's file. As with any AsyncTask, execute has to be called from the UI thread.
 */
package app.core;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import ixriNor.mainPackage.MainActivity;

import com.dropbox.core.NetworkIOException;
import com.dropbox.core.v2.DbxClientV2Base;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class UploadFileTask extends AsyncTask<Void, Void, FileMetadata>
{
    public final Context mContext;
    public final String title;
    public final String message;
    public final String filePath;
    public final app.core.ActivityLauncher callback;
    /**
     * Null unless onPreExecute got both a title and a message.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Written by doInBackground on the worker thread and read in onPostExecute; AsyncTask orders
     * the two so the value is visible there.
     */
    public Exception exception;

    public UploadFileTask(Context context, String fullPath, String title, String message, app.core.ActivityLauncher callback)
    {
        mContext = context;
        filePath = fullPath;
        this.title = title;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public final FileMetadata doInBackground(Void... params)
    {
        // A missing file returns null with no exception, which onPostExecute reports as an unknown
        // error.
        File localFile = new File(filePath);

        if (localFile.exists())
        {

            String fileName = localFile.getName();

            // The uploaded name is prefixed with the device maker and model
            String manufacturer = android.os.Build.MANUFACTURER;
            // Only the first letter is upper-cased and spaces in the model become underscores,
            // e.g. maker "acme", model "X 100" and file "log.txt" give "Acme_X_100_log.txt".
            manufacturer = manufacturer.toUpperCase().charAt(0) + manufacturer.substring(1);

            String model = android.os.Build.MODEL;
            model = model.replaceAll(" ", "_");

            fileName = manufacturer + "_" + model + "_" + fileName;

            try
            {
                DbxClientV2Base dbxClient = PackageIdentity.dropboxClient;

                if (dbxClient == null)
                {
                    throw new IllegalStateException("Client not initialized.");
                }

                try (InputStream inputStream = new FileInputStream(localFile))
                {
                    // The upload goes to the root of the client's folder; OVERWRITE replaces an
                    // earlier file of the same name instead of creating a renamed copy.
                    String filePath = "/" + fileName;
                    UploadBuilder builder = dbxClient.files().uploadBuilder(filePath);
                    WriteMode mode = WriteMode.OVERWRITE;
                    UploadBuilder overwriteBuilder = builder.withMode(mode);

                    FileMetadata fileMetadata = overwriteBuilder.uploadAndFinish(inputStream);
                    return fileMetadata;
                }

            }
            catch (Exception e)
            {
                // Any failure, including the missing-client case above, is kept for onPostExecute
                // instead of escaping the worker thread.
                exception = e;
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(FileMetadata result)
    {
        super.onPostExecute(result);
        AppLog.info("DropboxServices.UploadFileTask.onPostExecute() called with: result = [" + result + "], mException = [" + exception + "]");

        if (this.progressDialog != null && this.progressDialog.isShowing())
        {
            this.progressDialog.dismiss();
        }

        // Without a callback nothing is reported to the user and no file is deleted.
        if (this.callback != null)
        {
            final Exception exception = this.exception;
            LogServices.LogSeverity severity = LogServices.LogSeverity.Error;
            // The callback's activity must be a MainActivity or the cast throws; its filePath, not
            // this task's, names the file deleted below.
            MainActivity mActivity = (MainActivity) this.callback.activity;
            String originalFilePath = (String) this.callback.filePath;

            if (exception != null)
            {
                // A network failure gets its own warning and toast; every other exception is
                // logged as an error with its stack trace.
                if (exception instanceof NetworkIOException)
                {
                    AppLog.log(LogServices.LogSeverity.Warning, "No network when trying to upload file to Dropbox. Backup failed");
                    AppHelpers.showToast(mActivity, R.string.dropbox_failed_no_network);
                }
                else
                {
                    AppLog.log(severity, "Unexpected error while uploading file to Dropbox", exception);
                    AppHelpers.showToast(mActivity, R.string.dropbox_failed_unknown_error);
                }
            }
            else if (result == null)
            {
                AppLog.log(severity, "Unexpected error while uploading file to Dropbox", null);
                AppHelpers.showToast(mActivity, R.string.dropbox_failed_unknown_error);
            }
            else
            {
                AppLog.info("Upload file to Dropbox completed [" + result.getName() + "]");
                AppHelpers.showToast(mActivity, R.string.backup_completed_successfully);
            }

            // The local copy is removed whatever the outcome
            if (originalFilePath != null)
            {
                new File(originalFilePath).delete();
            }
        }
    }

    @Override
    public final void onPreExecute()
    {
        super.onPreExecute();

        // The spinner appears only when both texts are given; otherwise the upload runs with no
        // dialog.
        if (title != null && message != null)
        {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }
}
