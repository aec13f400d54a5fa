package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.installedapplication.InstalledApplicationInfo;

import java.util.List;

/**
 * The AppsInstalled context class represents the user's installed applications.
 *
 */
final public class AppsInstalled extends Item
{
	@SerializedName("applications")
	private List<InstalledApplicationInfo> mApplications = null;

	/**
	 * Creates the instance of {@link AppsInstalled} class
	 * @param installedApplications Information about the installed application. {@link InstalledApplicationInfo}
	 */
	public AppsInstalled(List<InstalledApplicationInfo> installedApplications)
	{
		// Goes through the setter so a null list is rejected at construction too.
		setInstalledApplications (installedApplications);
	}

	/**
	 * Get installed application data
	 * @return Information about the installed application. {@link InstalledApplicationInfo}
	 */
	final public List<InstalledApplicationInfo> getInstalledApplications()
	{
		return mApplications;
	}

	/**
	 * Set a vector with the installed application information
	 * @param installedApplications Information about the installed application
	 */
	final public void setInstalledApplications(List<InstalledApplicationInfo> installedApplications)
	{
		// Null is rejected; the given list is stored, not copied, so later changes by the caller
		// show up here.
		if (installedApplications == null)
		{
			throw new IllegalArgumentException ("AppsInstalled parameter 'applications' can not be null");
		}

		mApplications=installedApplications;
	}

	@Override
	final public String getContextType()
	{
		return ContextType.INSTALLED_APPS.getIdentifier ();
	}
}
