/*
 * Fills the list with the names of the Google accounts reachable through the application context,
 * using each name as both value and label. Permission or access failures from the account lookup
 * are logged as warnings, and caching is turned off so each load queries the accounts again.
 */
package app.collections;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.GoogleAccountServices.NoAccessToGoogleAccountsList;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.Services.PermissionsServices.NoPermissionsException;

import android.accounts.Account;
import android.content.Context;

import app.core.AppLog;
import app.core.AppUtils3;
import app.data.ListOfValues;

import java.util.ArrayList;

// This class expose all Google accounts configured on the device
public final class AccountsLov extends ListOfValues
{


	@Override
	public void loadValues()
	{
		Context ctx = AppContextHolder.appContext;
		// Without an application context no accounts are added.
		if (ctx != null)
		{
			try
			{
				// Load account list from accounts services
				ArrayList<Account> accounts = AppUtils3.getGoogleAccounts(ctx);
				if (accounts.size() != 0)
				{
					for (Account account : accounts)
					{
						addValue(account.name, account.name);
					}
				}
			}
			catch (NoPermissionsException e)
			{
				AppLog.log(LogSeverity.Warning, "Can't get accounts list for LOV - NoPermissionsException", e);
			}
			catch (NoAccessToGoogleAccountsList e)
			{
				AppLog.log(LogSeverity.Warning, "Can't get accounts list for LOV - NoAccessToGoogleAccountsList", e);
			}
		}
	}


	@Override
	public Object parseValue(String rawValue)
	{
		// Null, empty or the "[_-_]" marker string parse to null; any other text is returned
		// unchanged as the account name.
		return (rawValue == null || rawValue.length() <= 0 || (rawValue.compareTo("[_-_]") == 0)) ? null : rawValue;
	}


	@Override
	public boolean shouldCacheValues()
	{
		// Do not cache the accounts list
		return false;
	}
}
