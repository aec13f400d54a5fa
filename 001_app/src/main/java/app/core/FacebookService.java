/*
 * Logs in to Facebook when no valid access token exists and then, through LoginCallback, opens a
 * share dialog for a URL. A single CallbackManager is created lazily and shared by the login step
 * and the share dialog.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import app.automation.ui.DispatchHandler;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.util.ArrayList;

public abstract class FacebookService
{
    public static CallbackManager callbackManager;

    public static synchronized CallbackManager getCallbackManager()
    {
        if (FacebookService.callbackManager == null)
        {
            FacebookService.callbackManager = CallbackManager.Factory.create();
        }

        return FacebookService.callbackManager;
    }

    public static void loginToFacebook(long ruleId, Activity context, FacebookCallback callback, String url)
    {
        LoginCallback loginCallback = new LoginCallback(ruleId, context, callback, url);
        Context applicationContext = context.getApplicationContext();
        FacebookSdk.sdkInitialize(applicationContext);

        FacebookSdk.sdkInitialize(applicationContext);

        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();

        if (currentAccessToken == null || currentAccessToken.isExpired())
        {
            // Login results arrive through the shared callback manager, which fires only when the
            // activity's results are passed on to it; DispatchHandler wraps loginCallback before
            // registration.
            LoginManager.getInstance().registerCallback(getCallbackManager(), new DispatchHandler(loginCallback, 12));

            LoginManager.getInstance().logInWithPublishPermissions(context, new ArrayList());
        }
        else
        {
            AppLog.debug("FacebookService.loginToFacebook.alreadyLoggedIn");
            // With a valid token the login step is skipped: onSuccess gets null, which
            // LoginCallback accepts because it never reads the login result.
            loginCallback.onSuccess(null);
        }
    }
}
