/*
 * Gson shape for shaking output; error stays "none" on success.
 */
package com.intel.aware.csp.datalooper;

// json conversion
public class DirectionalShakingDataLooper$DShakingData {
    public String value;
    public String error = "none";
}
