/*
 * Declares the authorization operations AuthInternal implements: Google account consent, token
 * exchange and refresh, and reads of the stored tokens and identity fields.
 */
package com.intel.context.auth;

import android.app.Activity;

import com.intel.context.auth.account.AuthResultListener;

public interface IAuthInternal {

    void setActivity(Activity activity);

    void authorize(AuthResultListener authResultListener);

    void authenticate(String code, String scope, String userId, Token authToken, String accountName, AuthCallback callback);

    boolean isAuthorized();

    Token getStoredToken();

    String getUserId();

    String getAccountName();

    String getEmail();

    void clearToken();

    void revokeAuthorization();

    Token getAccessToken();

    boolean refreshAccessToken();


}
