/*
 * Receives the login outcome from FacebookService and, on success, builds link content from url
 * and shows a ShareDialog whose results go to ShareCallback, which reports analytics with ruleId
 * and forwards to the same caller callback.
 */
package app.core;

import android.app.Activity;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * After a Facebook login, opens a share dialog for url. Login cancel and error go to the caller's
 * callback.
 */
public final class LoginCallback implements FacebookCallback
{
    public final long ruleId;
    public final Activity mContext;
    public final FacebookCallback callback;
    public final String url;

    public LoginCallback(long ruleId, Activity context, FacebookCallback callback, String url)
    {
        this.url = url;
        this.mContext = context;
        this.ruleId = ruleId;
        this.callback = callback;
    }

    public void onCancel()
    {
        // The caller's callback is optional; with none set, cancel and error are dropped.
        if (callback != null) callback.onCancel();
    }

    public void onError(FacebookException error)
    {
        if (callback != null) callback.onError(error);
    }

    @Override
    public void onSuccess(Object o)
    {
        // May be null when FacebookService found an existing token; the value is not used further.
        LoginResult loginResult = (LoginResult) o;

        Uri parse = Uri.parse(url);
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        ShareLinkContent.Builder b = builder.setContentUrl(parse);
        ShareLinkContent c = b.build();

        FacebookDialogBase dialog = new ShareDialog(this.mContext);

        CallbackManager callbackManager = FacebookService.getCallbackManager();
        // The share dialog registers on the same callback manager as login, so one forwarding of
        // activity results serves both steps.
        dialog.registerCallback(callbackManager, new ShareCallback(this));

        dialog.show(c);
    }
}
