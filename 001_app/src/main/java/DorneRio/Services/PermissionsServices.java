/*
 * Checks and requests Android runtime permissions. WRITE_SETTINGS gets its own path, since it is
 * granted on a system settings screen and not in the runtime dialog. The request methods throw
 * NoPermissionsException unless both the device and the target SDK are Marshmallow or later.
 * onRequestPermissionsResult re-checks the whole list and tells a listener whether everything was
 * granted.
 */
package DorneRio.Services;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

public final class PermissionsServices
{
	/**
	 * True only if every permission is granted; stops at the first missing one, and an empty list
	 * gives true.
	 */
	public static boolean checkPermissions(Context context, ArrayList<String> permissions)
	{
		boolean result = true;
		
		for(String permission : permissions)
		{
			if(false == checkPermission(context, permission))
			{
				result = false;
				break;
			}
		}
		
		return result;
	}
	
	public static boolean checkPermission(Context context, String permission)
	{
		boolean result = true;
		
		// Below Marshmallow, WRITE_SETTINGS counts as granted because result stays true.
		if(permission.equals(Manifest.permission.WRITE_SETTINGS))
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				result = Settings.System.canWrite(context);
		}
		else
		{
			if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				result = false;
		}
		
		LogServices.logDebug("checkPermission [" + permission + ", " + result + "]");
		return result;
	}

	public static boolean checkAnyPermission(Context context, String... permissions)
	{
		// With no arguments the loop never runs and the result stays false.
		boolean result = false;
		
		// Every argument is checked. The check stops at the first granted
		// permission.
		for(int index=0; index < permissions.length; ++index)
		{
			if(checkPermission(context, permissions[index]))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public static void requestPermissions(Activity context, ArrayList<String> permissions, final int requestCode) throws NoPermissionsException
	{
		final String[] permissionsArray = permissions.toArray(new String[permissions.size()]);
		if(supportsRuntimePermissions(context))
		{
			// Opens the settings screen for WRITE_SETTINGS first; the dialog below still receives
			// the whole array.
			requestWriteSettingsIfNeeded(context, permissionsArray);
			ActivityCompat.requestPermissions(context, permissionsArray, requestCode);
		}
		else
		{
			throw new NoPermissionsException("Request permissions called on pre-marshmallow device", permissionsArray);
		}
	}
		
	private static boolean supportsRuntimePermissions(Context context)
	{
		// Both must be API 23 or later: a newer device running an app that targets an older SDK
		// still takes the exception path.
		return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (VersionConfig.getTargetSdkVersion(context) >= Build.VERSION_CODES.M)); 		
	}
	
	private static void requestWriteSettingsIfNeeded(Activity context, final String[] permissionsArray) throws NoPermissionsException
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			for(String permission : permissionsArray)
			{
				if(permission.equals(Manifest.permission.WRITE_SETTINGS) && (false == checkPermission(context, permission)))
				{
					try
					{
						// One settings activity is started for each ungranted WRITE_SETTINGS
						// entry; launch errors are logged, not thrown.
						context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName())));
					}
					catch(Exception e)
					{
						LogServices.error("Error requesting WRITE_SETTINGS permission", e);
					}
				}				
			}
		}
		else
		{
			throw new NoPermissionsException("Request permissions called on pre-marshmallow device", permissionsArray);
		}		
	}	
	
	public static void requestPermissionsForFragment(Fragment fragment, ArrayList<String> permissions) throws NoPermissionsException
	{
		final String[] permissionsArray = permissions.toArray(new String[permissions.size()]);
		if(supportsRuntimePermissions(fragment.getContext()))
		{
			requestWriteSettingsIfNeeded(fragment.getActivity(), permissionsArray);
			// Uses the fixed request code 15, so callers must pass 15 as expectedRequestCode to
			// onRequestPermissionsResult.
			fragment.requestPermissions(permissionsArray, 15);			
		}
		else
		{
			throw new NoPermissionsException("Request permissions called on pre-marshmallow device", permissionsArray);
		}
	}

	public static void onRequestPermissionsResult(Context context, int requestCode, int expectedRequestCode, ArrayList<String> permissions, PermissionResultListener resultListener)
	{
		// The system's grant results are not read; the current state is queried again, so one
		// missing permission gives onPermissionsDenied. Other request codes and a null listener do
		// nothing.
		if(requestCode == expectedRequestCode)
		{
			if(null != resultListener)
			{
				if(checkPermissions(context, permissions))
				{
					resultListener.onPermissionsGranted();
				}
				else
				{
					resultListener.onPermissionsDenied();
				}
			}			
		}
	}

	/** Told whether the requested permissions were granted. */
	public interface PermissionResultListener
	{
		void onPermissionsGranted();

		void onPermissionsDenied();
	}

	public static class NoPermissionsException extends Exception
	{
		/**
		 * Kept only so getMessage can append them.
		 */
		private String[] m_permissions;

		public NoPermissionsException(String message, String... permissions)
		{
			super(message);
			m_permissions = permissions;
		}
		
		@Override
		public String getMessage()
		{
			// For message "X" and permissions "a" and "b" this returns "X [a, b]".
			String result = super.getMessage();
			if(m_permissions != null)
				result += " " + Arrays.toString(m_permissions);
			
			return result;
		}
	}
}
