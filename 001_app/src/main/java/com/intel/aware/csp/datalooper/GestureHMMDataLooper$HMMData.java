/*
 * Gson shape for HMM gesture output; error stays "none" on success.
 */
package com.intel.aware.csp.datalooper;

// json conversion
public class GestureHMMDataLooper$HMMData {
    public String value;
    public String error = "none";
}
