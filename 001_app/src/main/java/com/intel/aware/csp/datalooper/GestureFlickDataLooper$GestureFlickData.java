/*
 * Gson shape for flick output; error stays "none" on success.
 */
package com.intel.aware.csp.datalooper;

// json conversion
public class GestureFlickDataLooper$GestureFlickData {
    public String value;
    public String error = "none";
}
