/*
 * Gson shape for ear-touch output; error stays "none" on success.
 */
package com.intel.aware.csp.datalooper;

// json conversion
public class GestureEartouchAccelDataLooper$EartouchData {
    public String value;
    public String error = "none";
}
