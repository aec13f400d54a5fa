/*
 * Gson shape for lift output; error stays "none" on success.
 */
package com.intel.aware.csp.datalooper;

// json conversion
public class LiftDataLooper$LiftData {
    public String look;
    public String vertical;
    public String error = "none";
}
