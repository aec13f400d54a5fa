package com.intel.context.rules.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Execute an application by a known package name if it exists. The user must
 * know the package name of the application to launch. e.g.
 * "com.android.browser"
 */
public final class LaunchApplication implements IRuleAction {
	private final String TAG = LaunchApplication.class.getSimpleName();
	private String mPackageName;

	/**
	 * Create a Launch Application Action to be executed by Rules Engine.
	 * 
	 * @param packageName
	 *            Name of the application package to run, include dots in
	 *            string. e.g. com.android.settings
	 */
	public LaunchApplication(String packageName) {
		if (packageName == null || packageName.length() == 0)
			throw new IllegalArgumentException(
					"PackageName must contain a valid application package name");
		this.mPackageName = packageName;
	}

	@Override
	public final void execute(Context context) {
		// A package can be installed and still have no launch activity. The two cases are logged
		// separately.
		if (packageExists(context, this.mPackageName)) {
			Intent i = context.getPackageManager().getLaunchIntentForPackage(
					this.mPackageName);
			if (i != null) {
				context.startActivity(i);
			} else {
				Log.e(TAG, "The package has no launch activity");
			}
		} else {
			Log.e(TAG, "The packageName not exists");
		}
	}

	/**
	 * A package counts as installed whenever the lookup does not throw NameNotFoundException.
	 */
	private boolean packageExists(Context context, String targetPackage) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(targetPackage, 1);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

}
