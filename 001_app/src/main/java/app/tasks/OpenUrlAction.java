package app.tasks;

import DorneRio.BaseClasses.ActionFailedException;
import DorneRio.mainPackage.R;

import actiondata.OpenUrlData;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import app.core.AppHelpers;
import app.core.AppLog;
import app.data.Action;
import app.data.SerializableData;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class OpenUrlAction extends Action {
    @Override
    public final SerializableData createData() {
        OpenUrlData openUrlData = new OpenUrlData();
        // New data starts with an empty URL and foreground mode.
        openUrlData.urlToOpen = "";
        openUrlData.runInBackground = false;
        return openUrlData;
    }

    @Override
    public final String getDisplayName() {
        // Falls back to the generic text when there is no data or its descriptor is unsupported.
        if (data == null || !((OpenUrlData) data).getDescriptor().supported) {
            return AppHelpers.getStringResource(R.string.action_desc_open_url_action_default);
        } else {
            return AppHelpers.getFormattedString(R.string.action_desc_open_url_action_with_url, ((OpenUrlData) data).urlToOpen);
        }
    }

    @Override
    public final int getTitleResId() {
        return R.string.action_display_name_open_url_action;
    }

    @Override
    public final ArrayList<String> getRequiredPermissions() {
        return null;
    }

    @Override
    public final String getInternalName() {
        return "Open URL Action";
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void run(Context context) throws ActionFailedException {
        OpenUrlData openUrlData = (OpenUrlData) this.data;
        if (openUrlData.runInBackground) {
            AsyncTask newTask = new BackgroundTask(this, openUrlData);
            newTask.execute(new Void[0]);
            try {
                // Blocks the calling thread for at most five seconds. The task returns null on
                // success and an ActionFailedException on failure, and that exception is rethrown
                // here.
                ActionFailedException result = (ActionFailedException) newTask.get(5, TimeUnit.SECONDS);
                if (result != null) {
                    throw result;
                }
            } catch (ActionFailedException e) {
                throw e;
            } catch (TimeoutException e) {
                // On timeout the action fails with the timeout message, while the background task
                // itself is not cancelled. Interruption or any other error gives the generic
                // failure.
                throw new ActionFailedException(this, AppHelpers.getStringResource(R.string.server_request_timeout));
            } catch (Exception e) {
                throw new ActionFailedException(this);
            }
            return ;
        }
        try {
            Uri uri = Uri.parse(openUrlData.urlToOpen);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Uri httpUri = Uri.parse("http://" + openUrlData.urlToOpen);
                Intent httpIntent = new Intent("android.intent.action.VIEW", httpUri);
                httpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(httpIntent);
            } catch (Exception ignored) {
                AppLog.error("Can't show requested url {" + "url=" + ("http://" + openUrlData.urlToOpen) + "}", e);
            }
        } catch (Exception e) {
            AppLog.error("Can't show requested url {" + "url=" + openUrlData.urlToOpen + "}", e);
        }
    }
}
