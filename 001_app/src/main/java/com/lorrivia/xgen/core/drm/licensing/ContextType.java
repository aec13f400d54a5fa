/*
 * Classifies a Context by its runtime class as an activity, a service or, for anything else such
 * as an application context, UNKNOWN.
 */
package com.lorrivia.xgen.core.drm.licensing;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

enum ContextType {

    ACTIVITY,
    SERVICE,
    UNKNOWN;

    public static ContextType fromContext(Context context) {

        if (context instanceof Activity) {
            return ACTIVITY;

        } else if (context instanceof Service) {
            return SERVICE;

        } else {
            return UNKNOWN;
        }
    }
}
