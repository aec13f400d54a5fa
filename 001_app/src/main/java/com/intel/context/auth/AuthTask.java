/*
 * Exchanges a provider token for a service access token on a background thread and reports the
 * outcome on the UI thread. doInBackground saves the provider token, requests the access token
 * from the owner's TokenRefresher, and stores it with the identity fields. onPostExecute then
 * calls onSuccess. On failure it first revokes and clears the stored tokens, then calls onError.
 */
package com.intel.context.auth;

import android.os.AsyncTask;
import android.util.Log;

import com.intel.context.auth.rest.AuthorizationException;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.RestException;

public final class AuthTask extends AsyncTask<Void, Void, ContextError> {

    private AuthInternal owner;

    private String userId;

    private String userName;

    private String email;

    private Token token;

    private String accountId;

    private AuthCallback callback;

    public AuthTask(AuthInternal owner, String userId, String userName, String email, Token token, String accountId, AuthCallback callback) {
        this.owner = owner;
        this.userId = userId;
        this.userName = userName;
        this.email = email;
        this.token = token;
        this.accountId = accountId;
        this.callback = callback;
    }

    private ContextError performAuthentication() {
        ContextError error = null;
        try {
            // Saved first so that, if the exchange fails, onPostExecute finds it through
            // getStoredToken and revokes it.
            this.owner.tokenStore.saveAuthToken(this.token);
            Token authTokenResult = owner.tokenRefresher.requestToken(this.userId, this.userName, this.email, this.token, accountId);
            this.owner.tokenStore.saveAccessToken(authTokenResult);

            // Identity fields are written only after the access token is saved; a thrown exception
            // skips them.
            this.owner.tokenStore.setUserId(this.userId);
            this.owner.tokenStore.setUserName(this.userName);
            this.owner.tokenStore.setAccountId(this.accountId);
            this.owner.tokenStore.setEmail(this.email);
        } catch (AuthorizationException e) {
            Log.e("Authorization", "Invalid response from Context Service");
            error = new ContextError("Invalid response from Context Service", ErrorCode.CLOUD_SERVICE_ERROR);
        } catch(RestException e) {
            Log.e("Authorization", "REST error");
            // REST failures carry the exception message; both failure kinds map to
            // CLOUD_SERVICE_ERROR.
            error = new ContextError("Rest error: " + e.getMessage(), ErrorCode.CLOUD_SERVICE_ERROR);
        }

        return error;
    }

    @Override
    protected ContextError doInBackground(Void... params) {
        return performAuthentication();
    }

    @Override
    protected void onPostExecute(ContextError error) {
        super.onPostExecute(error);
        // A null error means every store step finished.
        if(error == null) {
            this.callback.onSuccess();
        } else {
            // Revocation runs only when a provider token was saved, and the store is cleared
            // before the callback hears of the error.
            if(this.owner.getStoredToken() != null) {
                this.owner.revokeAuthorization();
            }
            this.owner.clearToken();
            this.callback.onError(error);
        }
    }
}
