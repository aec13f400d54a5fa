package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.runningapplication.RunningApplicationInfo;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * The AppsRunning context class represents the current application the user is interacting with
 * and the latest running applications. The current application is optional.
 *
 */
final public class AppsRunning extends Item
{
	/**
	 * Optional; stays null until setCurrentApplication is called, and the getter then throws
	 * instead of returning null.
	 */
	@SerializedName("currentApplication")
	private RunningApplicationInfo mCurrentApplication = null;

	@SerializedName("latestApplications")
	private List<RunningApplicationInfo> mLatestApplications = null;

	/**
	 * Creates the AppsRunning instance
	 * @param latestApplications List of latest applications {@link RunningApplicationInfo}
	 */
	public AppsRunning(List<RunningApplicationInfo> latestApplications)
	{
		// Routed through the setter so null is rejected here as well.
		setLatestApplications (latestApplications);
	}

	@Override
	final public String getContextType()
	{
		return ContextType.APPS.getIdentifier ();
	}

	/**
	 * Get information about the current running application
	 *
	 * @return Running application info
	 * @throws NoSuchElementException If currentApplication not found
	 */
	final public RunningApplicationInfo getCurrentApplication()
	{
		if (mCurrentApplication != null)
			return mCurrentApplication;
		else
			throw new NoSuchElementException ("currentApplication Unavailable");
	}

	/**
	 * Set the current running application
	 *
	 * @param current Running application info
	 */
	final public void setCurrentApplication(RunningApplicationInfo current)
	{
		// Null is accepted and makes the current application unavailable again.
		mCurrentApplication = current;
	}

	/**
	 * Get the latest running applications
	 * @return List of latest applications {@link RunningApplicationInfo}
	 */
	final public List<RunningApplicationInfo> getLatestApplications()
	{
		return mLatestApplications;
	}

	/**
	 * Set the list of running applications
	 * @param latestApplications List of latest applications {@link RunningApplicationInfo}
	 */
	final public void setLatestApplications(List<RunningApplicationInfo> latestApplications)
	{
		if (latestApplications == null)
		{
			throw new IllegalArgumentException ("AppsRunning 'latestApplications' parameter can not be null");
		}

		mLatestApplications = latestApplications;
	}
}
