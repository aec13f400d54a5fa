// Stand-in for Google Mobile Ads (not served by any registry here; an ad service is not rebuilt): it serves no ad.
package com.google.android.gms.ads;

/** Why no ad was loaded. */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }

    @Override
    public String toString() { return code + ": " + message; }
}
