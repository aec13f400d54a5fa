/*
 * Gson shape for activity output; error stays "none" on success.
 */
package com.intel.aware.csp.datalooper;

// json conversion
public class InstantActivityDataLooper$InstantActivityData {
    public String value;
    public String error = "none";
}
