package com.intel.context.item.installedapplication;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import com.intel.context.item.appsinstalled.ApplicationStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Aggregated application info - package name and status.
 *
 */
public class InstalledApplicationInfo {
	/**
	 * The JsonField names are the keys in the serialized form. Java fields can be renamed freely,
	 * but changing a name string changes that format.
	 */
	@SerializedName("appName") private String mAppName = null;
	@SerializedName("packageName") private String mPackageName = null;
	@SerializedName("version") private String mVersion = null;
	@SerializedName("installationDate") private String mInstallationDate = null;
	@SerializedName("updateDate") private String mUpdateDate = null;
	@SerializedName("status") private ApplicationStatus mStatus = null;
	/**
	 * Permissions are held as one comma-separated string. The list accessors convert to and from
	 * it.
	 */
	@SerializedName("permissions") private String mPermissions = null;

	/**
	 * Constructor.
	 * @param packageName Package name of the installed application.
	 * @param status Application status as an enum value. See {@link ApplicationStatus}
	 */
	public InstalledApplicationInfo(String packageName, ApplicationStatus status) {
		// Going through the setters applies their null checks. Construction fails with
		// IllegalArgumentException rather than storing a null package name or status.
		setPackageName(packageName);
		setStatus(status);
	}

	/**
	 * Sets permissions as a comma separated string.
	 * @param permissions Comma separated permissions.
	 */
	public final void setPermissions(String permissions) {
		mPermissions = permissions;
	}

	/**
	 * Gets application name.
	 * @return Application name.
	 */
	public final String getAppName() {
		return mAppName;
	}

	/**
	* Sets application name.
	* @param appName Application name.
	*/
	public final void setAppName(String appName) {
		mAppName = appName;
	}

	/**
	 * Gets package name.
	 * @return Package name.
	 */
	public final String getPackageName() {
		return mPackageName;
	}

	/**
	 * Sets package name.
	 * @param packageName Package name.
	 * @exception IllegalArgumentException
	 *            Thrown if the parameter packageName is not valid.
	 */
	public final void setPackageName(String packageName) {
		if (packageName == null) {
			throw new IllegalArgumentException(
					"InstalledApplicationInfo parameter 'packageName' "
				  + "can not be null");
		} else {
			mPackageName = packageName;
		}
	}

	/**
	 * Gets version name.
	 * @return Version name.
	 */
	public final String getVersion() {
		return mVersion;
	}

	/**
	 * Sets version name.
	 * @param version Version name.
	 */
	public final void setVersion(String version) {
		mVersion = version;
	}

	/**
	 * Gets installation date.
	 * @return Installation date.
	 */
	public final String getInstallationDate() {
		return mInstallationDate;
	}

	/**
	 * Sets installation date.
	 * @param date Installation date.
	 */
	public final void setInstallationDate(String date) {
		mInstallationDate = date;
	}

	/**
	 * Gets update date.
	 * @return Update date.
	 */
	public final String getUpdateDate() {
		return mUpdateDate;
	}

	/**
	 * Sets update date.
	 * @param date Update date.
	 */
	public final void setUpdateDate(String date) {
		mUpdateDate = date;
	}

	/**
	 * Gets permission list.
	 * @return Permission list, or null if there are no permissions.
	 */
	public final List<String> getPermissions() {
		List<String> listOfPermissions = new ArrayList<String>();
		if (!TextUtils.isEmpty(mPermissions)) {
			// Limit 0 drops trailing empty entries: "a, b," gives [a, b]. Empty entries in the
			// middle are kept, so "a,,b" gives [a, , b].
			String [] splitPermissions = mPermissions.split(",", 0);
			for (int i = 0; i < splitPermissions.length; i++) {
				listOfPermissions.add(splitPermissions[i].trim());
			}
		}
		// Returns null, not an empty list, when no permissions are stored, so callers must check
		// before iterating.
		if (listOfPermissions.size() > 0) {
			return listOfPermissions;
		} else {
			return null;
		}
	}

	/**
	 * Sets permission list.
	 * @param permissions Permission list.
	 */
	public final void setPermissions(List<String> permissions) {
		// Joined with ", " so that getPermissions, which trims each entry, returns the same
		// strings: [A, B] is stored as "A, B". This holds only while no entry contains a comma.
		mPermissions = TextUtils.join(", ", permissions);
	}

	/**
	 * Gets status.
	 * @return Application status. See {@link ApplicationStatus}
	 */
	public final ApplicationStatus getStatus() {
		return mStatus;
	}

	/**
	 * Sets status.
	 * @param status Application status as an enum value. See {@link ApplicationStatus}
	 * @exception IllegalArgumentException
	 *            Thrown if the status parameter is not valid.
	 */
	public final void setStatus(ApplicationStatus status) {
		if (status == null) {
			throw new IllegalArgumentException(
					"InstalledApplicationInfo parameter 'status' "
				  + "can not be null");
		} else {
			mStatus = status;
		}
	}
}
