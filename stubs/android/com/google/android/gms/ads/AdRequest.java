// Stand-in for Google Mobile Ads (not served by any registry here; an ad service is not rebuilt): it serves no ad.
package com.google.android.gms.ads;

/** An ad request; it carries nothing here. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
