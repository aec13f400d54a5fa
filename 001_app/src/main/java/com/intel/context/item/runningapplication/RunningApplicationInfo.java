package com.intel.context.item.runningapplication;

import com.google.gson.annotations.SerializedName;

/**
 * <code>RunningApplicationInfo</code> holds the name, class name and package
 * name of a running application.
 */
public class RunningApplicationInfo {
    /**
     * The serialized key is "appName", while the accessors use the name applicationName.
     */
    @SerializedName("appName")
    private String mAppName;
    @SerializedName("className")
    private String mClassName;
    @SerializedName("packageName")
    private String mPackageName;

    /**
     * <code>RunningApplicationInfo</code> constructor.
     * 
     * @param applicationName
     * @param className
     * @param packageName
     * @throws IllegalArgumentException
     */
    public RunningApplicationInfo(String applicationName, String className,
            String packageName) {
        // Checked in the order appName, className, packageName. The first null throws
        // IllegalArgumentException and no instance is created. Every instance therefore holds
        // three non-null strings.
        setApplicationName(applicationName);
        setClassName(className);
        setPackageName(packageName);
    }

    /**
     * Get the application name
     * 
     * @return String
     * @see #setApplicationName(String)
     */
    public final String getApplicationName() {
        // Never null, because the constructor and every setter reject null.
        return this.mAppName;
    }

    /**
     * Get the application class name
     * 
     * @return String
     * @see #setClassName(String)
     */
    public final String getClassName() {
        return this.mClassName;
    }

    /**
     * Get the application package name
     * 
     * @return String
     * @see #setPackageName(String)
     */
    public final String getPackageName() {
        return this.mPackageName;
    }

    /**
     * Set the application name
     * 
     * @param appName
     * @throws IllegalArgumentException
     *             If mandatory parameter is null.
     * @see #getApplicationName()
     */
    public final void setApplicationName(String appName) {
        // Only null is rejected. Empty strings are stored and returned as given.
        if (appName == null) {
            throw new IllegalArgumentException(
                    "RunningApplicationInfo 'appName' parameter can not be null");
        }
        this.mAppName = appName;
    }

    /**
     * Set the application class name
     * 
     * @param className
     * @throws IllegalArgumentException
     *             If mandatory parameter is null.
     * @see #getClassName()
     */
    public final void setClassName(String className) {
        if (className == null) {
            throw new IllegalArgumentException(
                    "RunningApplicationInfo 'className' parameter can not be null");
        }
        this.mClassName = className;
    }

    /**
     * Set the application package name
     * 
     * @param packageName
     * @throws IllegalArgumentException
     *             If mandatory parameter is null.
     * @see #getPackageName()
     */
    public final void setPackageName(String packageName) {
        if (packageName == null) {
            throw new IllegalArgumentException(
                    "RunningApplicationInfo 'packageName' parameter can not be null");
        }
        this.mPackageName = packageName;
    }

}
