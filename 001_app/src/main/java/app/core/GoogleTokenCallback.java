/*
 * Receives the result of an AccountManager auth-token request for one account and reports it to an
 * optional MessageLogger. When a token arrives, it invalidates that token in the account manager.
 * It then adds the email once to the comma-separated list of authenticated Gmail accounts kept in
 * preferences, and passes the email and token to logMessage. A null token, a user cancellation or
 * any other failure calls logError instead; only the last of these passes the exception.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.os.Bundle;


public final class GoogleTokenCallback implements AccountManagerCallback
{	
	public final Account account;
	public final String email;
	public final AccountManager accountManager;
	public final MessageLogger listener;

	public GoogleTokenCallback(final AccountManager accountManager, final Account account, final String email, final MessageLogger listener)
	{
		this.accountManager = accountManager;
		this.account = account;
		this.email = email;
		this.listener = listener;
	}
	
	@Override
	public final void run(AccountManagerFuture future) 
	{
		final String accountName = this.email;
		final MessageLogger listener = this.listener;
		
		try 
		{
			// getResult blocks until the request finishes and throws OperationCanceledException if
			// it was cancelled. The first catch reports that case apart from other errors.
			Bundle bundle = (Bundle)future.getResult();
			String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
				
			AppLog.verbose("Google token: " + (token != null ? "received" : "null"));
			
			if (token != null)
			{
				// The token is dropped from the account manager's cache right after it is read,
				// but it is still handed to the listener below. A later request then gets a fresh
				// token rather than this cached one.
				accountManager.invalidateAuthToken(account.type, token);
				
	            // The account is added to the comma-separated preference only once, so "one,"
	            // becomes "one,two,"; this is skipped when AppContextHolder.appContext is null.
	            if (AppContextHolder.appContext != null && !AppUtils2.isGmailAccountAuthenticated(AppContextHolder.appContext, accountName))
	            {
	            	String key = AppContextHolder.appContext.getString(R.string.setting_gmail_authenticated_accounts);
	            	String gmailAccounts = (String)AppUtils.getPref(AppContextHolder.appContext, "SettingsCollection", key, "");
	            	gmailAccounts += accountName + ",";
	            	AppUtils.setPref(AppContextHolder.appContext, "SettingsCollection", key, gmailAccounts);
	            }
	            
	            if (listener != null)
	            {
	            	listener.logMessage(accountName, token);
	            }
			}
			else
			{
				AppLog.log(LogServices.LogSeverity.Warning, "Received null token for sending email. aborting email");
				if (listener != null)
            	{
            		listener.logError(accountName, null);
            	}
			}
		} 
		catch (OperationCanceledException oce) 
		{
			AppLog.log(LogServices.LogSeverity.Info, "Authentication canceled by user");
			if (listener != null)
        	{
				listener.logError(accountName, null);
        	}
		} 
		catch (Exception e) 
		{
			AppLog.log(LogServices.LogSeverity.Error, "Error getting token", e);
			if (listener != null)
        	{
				listener.logError(accountName, e);
        	}
		}
	}

}
