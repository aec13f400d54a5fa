package com.intel.context;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.intel.context.auth.AuthCallback;
import com.intel.context.auth.AuthInternal;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.auth.Token;
import com.intel.context.auth.listener.AuthResultListener;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.util.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Authorization class. It initializes the authorization state and tells whether the user
 * has been initialized.
 */
public class Auth {
	IAuthInternal authInternal;
	
	private Activity activity;
	
	/**
	 * Shared by all callers; created on the first getInstance call.
	 */
	private static Auth instance;
	
	/**
	 * The activity is given to the internal auth object both when it is obtained and through
	 * setActivity.
	 */
	private Auth(Activity activity) {
		authInternal = AuthInternal.getInstance(activity);
		authInternal.setActivity(activity);
		this.activity = activity;
	}
	
	/**
	 * Only the activity from the first call is used. Later calls return the same instance and
	 * ignore their argument, but it must still be non-null.
	 */
	public static Auth getInstance(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("Argument 'activity' cannot be null.");
		}
		if (instance == null) {
			instance = new Auth(activity);
		}
		return instance;
	}
	
	/**
	 * This method initializes this class with the required parameters for the 
	 * whole SDK to work. A token is obtained first and then used to authenticate.
	 * @param applicationId The application ID (client id)
	 * @param applicationKey The application Key (client secret)
	 * @param redirectURI The fully qualified URI to redirect after the user has authenticated 
	 * @param scope The scope that this application will be allowed to access
	 * @param callback The Callback to be run after the initialization has taken place
	 */
	public void init(final String applicationId, final String applicationKey, 
			final String redirectURI, final String scope, final AuthCallback callback) {
		new StringBuilder("init called with clientId: ").append(applicationId).append(" clientSecret: ").append(applicationKey)
				.append(" Scope: ").append(scope);
		// Both permissions are checked before any argument. A missing manifest entry throws here
		// instead of reaching the callback.
		if (!Utils.hasPermission(activity.getApplicationContext(), "android.permission.GET_ACCOUNTS")) {
			throw new IllegalArgumentException("Missing android.permission.GET_ACCOUNTS permission on the AndroidManifest.xml file");
		}
		if (!Utils.hasPermission(activity.getApplicationContext(), "android.permission.USE_CREDENTIALS")) {
			throw new IllegalArgumentException("Missing android.permission.USE_CREDENTIALS permission on the AndroidManifest.xml file");
		}
		// Empty strings are rejected as well as null.
		if (applicationId == null || applicationId.length() == 0) {
			throw new IllegalArgumentException("Invalid clientId parameter");
		}
		if (applicationKey == null || applicationKey.length() == 0) {
			throw new IllegalArgumentException("Invalid clientSecret parameter");
		}
		if (redirectURI == null || redirectURI.length() == 0) {
			throw new IllegalArgumentException("Invalid redirectURI parameter");
		}
		if (scope == null || scope.length() == 0) {
			throw new IllegalArgumentException("Invalid scope parameter");
		}
		if (callback == null) {
			throw new IllegalArgumentException("Invalid callback parameter");
		}
		//obtain a token
		authInternal.authorize(new AuthResultListener() {

			@Override
			public void onTokenAcquired(Token token) {				
				// Authentication starts only after a token is acquired, with the arguments
				// captured from init.
				authInternal.authenticate(applicationId, applicationKey, redirectURI, token, scope, callback);
			}

			@Override
			public void onCredentialsRequired(Intent authActivity) {				
				// The credentials intent is not started here; the caller only receives a
				// CREDENTIALS_REQUIRED error.
				Log.e("Authorization", "Credentials required");
				callback.onError(new ContextError("Credentials are required for account", ErrorCode.CREDENTIALS_REQUIRED));
			}

			@Override
			public void onError(ContextError error) {
				Log.e("Authorization", "Error");
				StringBuilder errMessage = new StringBuilder();
				errMessage.append("Error: ").append(error.getMessage());
				// The error from authorization reaches the callback unchanged.
				callback.onError(error);
			}
		});
	}

	/**
	 * This method initializes this class with the required parameters for the 
	 * whole SDK to work, using a token that is already available.
	 * @param applicationId The application ID (client id)
	 * @param applicationKey The application Key (client secret)
	 * @param redirectURI The fully qualified URI to redirect after the user has authenticated 
	 * @param scope The scope that this application will be allowed to access
	 * @param token The token to authenticate with
	 * @param callback The Callback to be run after the initialization has taken place
	 */
	public void init(final String applicationId, final String applicationKey, 
			final String redirectURI, final String scope, 
			final Token token, final AuthCallback callback) {
		new StringBuilder("init called with clientId: ").append(applicationId).append(" clientSecret: ").append(applicationKey)
				.append(" Scope: ").append(scope);
		if (!Utils.hasPermission(activity.getApplicationContext(), "android.permission.GET_ACCOUNTS")) {
			throw new IllegalArgumentException("Missing android.permission.GET_ACCOUNTS permission on the AndroidManifest.xml file");
		}
		if (!Utils.hasPermission(activity.getApplicationContext(), "android.permission.USE_CREDENTIALS")) {
			throw new IllegalArgumentException("Missing android.permission.USE_CREDENTIALS permission on the AndroidManifest.xml file");
		}
		if (applicationId == null || applicationId.length() == 0) {
			throw new IllegalArgumentException("Invalid clientId parameter");
		}
		if (applicationKey == null || applicationKey.length() == 0) {
			throw new IllegalArgumentException("Invalid clientSecret parameter");
		}
		if (redirectURI == null || redirectURI.length() == 0) {
			throw new IllegalArgumentException("Invalid redirectURI parameter");
		}
		if (scope == null || scope.length() == 0) {
			throw new IllegalArgumentException("Invalid scope parameter");
		}
		if (callback == null) {
			throw new IllegalArgumentException("Invalid callback parameter");
		}
		// No authorize step here: the given token goes straight to authenticate, and it is not
		// checked for null.
		authInternal.authenticate(applicationId, applicationKey, redirectURI, token, scope, callback);		
	}
	
	/**
	 * This method is used to reset the Authorization state. A stored token is revoked first.
	 */
	public void release() {
		// Revocation is attempted only when a token is stored; clearToken runs either way.
		if (authInternal.getStoredToken() != null) {
			authInternal.revokeAuthorization();
		}
		authInternal.clearToken();
	}

	/**
	 * This method can be used to determine if the user has been initialized
	 * @return True if the user has been initialized
	 */
	public boolean isInit() {
		return authInternal.isAuthorized();
	}

	/**
	 * This method can be used to determine if the user has been initialized with a particular scope
	 * @param scope The particular scope
	 * @return True if the user has been initialized with the given scope
	 */
	public boolean isInit(final String scope) {

		boolean isInitWith = false;

		if(scope == null){
			throw new IllegalArgumentException("Argument 'scope' cannot be null.");
		}
		
		if(isInit()){
			// Both values are lowercased and split on runs of spaces, then compared as sets, so
			// order, case and repeats are ignored. Example: "Read write" matches "write  READ
			// read". A leading space yields an empty first element, which must then appear on both
			// sides.
			List<String> scopes1 = Arrays.asList(authInternal.getEmail().toLowerCase(Locale.ENGLISH).split(" +"));
			List<String> scopes2 = Arrays.asList(scope.toLowerCase(Locale.ENGLISH).split(" +"));
			if(scopes1.containsAll(scopes2) && scopes2.containsAll(scopes1)){
				isInitWith = true;
			}
		}

		return isInitWith;
	}

	/**
	 * This method can be used to determine if the user has been initialized with a particular scope for
	 * a given user id and account name
	 * @param userId The user id
	 * @param accountName The account name
	 * @param scope The particular scope
	 * @return True if the user has been initialized with the given scope
	 */
	public boolean isInit(final String userId, final String accountName, final String scope) {
		// Short-circuits, so the stored user id and account name are read only when the scope
		// matches. Both comparisons are exact and case-sensitive.
		return isInit() && isInit(scope) && authInternal.getUserId().equals(userId) && authInternal.getAccountName().equals(accountName);
	}	
}
