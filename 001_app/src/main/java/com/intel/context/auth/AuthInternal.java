/*
 * Acts as the single authorization facade. It stores tokens and account data through a TokenStore,
 * asks the user for Google account access through GoogleAuthorizer, and exchanges or refreshes
 * service tokens through TokenRefresher. Call setActivity before authorize or revokeAuthorization:
 * both build a GoogleAuthorizer from the stored activity and treat an IllegalArgumentException
 * from it as an unset activity. authenticate hands the exchange to an AuthTask, which writes to
 * this object's tokenStore directly.
 */
package com.intel.context.auth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.intel.context.auth.account.AccountHelper;
import com.intel.context.auth.account.AccountNotFoundException;
import com.intel.context.auth.account.AuthResultListener;
import com.intel.context.auth.account.GoogleAuthorizer;
import com.intel.context.auth.rest.AuthorizationException;
import com.intel.context.auth.rest.TokenRefresher;
import com.intel.context.auth.storage.TokenStore;
import com.intel.context.auth.storage.TokenStoreFactory;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.RestException;

public final class AuthInternal implements IAuthInternal {

    /**
     * Created lazily by getInstance and never reset, so only the first call's context is used.
     */
    private static AuthInternal instance = null;
    private AccountHelper accountHelper;
    /**
     * Package-visible because AuthTask saves tokens and identity fields here and calls
     * tokenRefresher directly.
     */
    TokenStore tokenStore;
    TokenRefresher tokenRefresher;
    private Activity activity;

    private AuthInternal(Context context) {
        this.tokenStore = TokenStoreFactory.create(context);
        this.accountHelper = new AccountHelper(context);
        this.tokenRefresher = new TokenRefresher();
        this.activity = null;
    }

    public static AuthInternal getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        if (instance == null) {
            instance = new AuthInternal(context);
        }
        return instance;
    }

    @Override
    public boolean isAuthorized() {
        // Authorized means only that an access token is stored; its expiry is not checked here.
        return this.tokenStore.getAccessToken() != null;
    }

    @Override
    public Token getAccessToken() {
        return this.tokenStore.getAccessToken();
    }

    @Override
    public Token getStoredToken() {
        return this.tokenStore.getAuthToken();
    }

    @Override
    public String getUserId() {
        return this.tokenStore.getUserId();
    }

    @Override
    public String getAccountName() {
        return this.tokenStore.getAccountName();
    }

    @Override
    public String getEmail() {
        return this.tokenStore.getEmail();
    }

    @Override
    public void clearToken() {
        this.tokenStore.clear();
    }

    @Override
    public void authorize(AuthResultListener listener) {
        try {
            // get authorization from the user for the application to access its Google account
            GoogleAuthorizer authorizer = new GoogleAuthorizer(this.accountHelper, this.activity);
            // Picks the first account of type com.google, or null when the device has none; the
            // list is fetched once for the length check and again for the name.
            String googleAccount = (this.accountHelper.getAccountsByType("com.google").length > 0) ?
                    this.accountHelper.getAccountsByType("com.google")[0].name : null;
            try {
                // An AccountNotFoundException is turned into an INVALID_PARAMETER error on the
                // listener instead of propagating.
                authorizer.authorize(googleAccount,listener);
            } catch(AccountNotFoundException e) {
                Log.e("Authorization", "There are no Gmail accounts registered on the device");
                listener.onError(new ContextError("There are no Gmail accounts registered on the device", ErrorCode.INVALID_PARAMETER));
            }
        } catch (IllegalArgumentException e) {
            Log.e("Authorization", "Application activity not set to get user authorization");
            listener.onError(new ContextError("Application activity not set to get user authorization", ErrorCode.INVALID_PARAMETER));
        }
    }

    @Override
    public void revokeAuthorization() {
        try {
            GoogleAuthorizer authorizer = new GoogleAuthorizer(this.accountHelper, this.activity);
            // Invalidates the provider token saved before the exchange, not the service access
            // token; without an activity it only logs.
            authorizer.invalidate(this.getStoredToken());
        } catch (IllegalArgumentException e) {
            Log.e("Authorization", "Application activity not set to invalidate user authorization");
        }
    }

    @Override
    public synchronized boolean refreshAccessToken() {
        boolean result = false;

        // Needs both a stored access token and its refresh token; otherwise it returns false
        // without a network call.
        if (getAccessToken() == null || getAccessToken().getRefreshToken() == null) {
            Log.e("Authorization", "Error refreshing token: There is no refresh token to use");
        } else {
            try {
                // Sends the user id, account name, stored refresh key and current access token;
                // the returned token replaces the stored access token, and only a completed store
                // makes the result true.
                storeToken(this.tokenRefresher.refreshToken(this.getUserId(), this.getAccountName(), this.tokenStore.getRefreshKey(), getAccessToken()));
                result = true;
            } catch (AuthorizationException e) {
                Log.e("Authorization", "Service invalid response");
            } catch(RestException e) {
                Log.e("Authorization", "Rest Error");
            }
        }

        return result;
    }

    @Override
    public void authenticate(String code, String scope, String userId, Token authToken, String accountName, AuthCallback listener) {
        // Returns at once; the outcome arrives later on the callback from AuthTask.onPostExecute.
        AuthTask authTask = new AuthTask(this, code, scope, userId, authToken, accountName, listener);
        authTask.execute();
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Saves the given token in the store
     */
    private void storeToken(Token tokenResult) {
        this.tokenStore.saveAccessToken(tokenResult);
    }

}
