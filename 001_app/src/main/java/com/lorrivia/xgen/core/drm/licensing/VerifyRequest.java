/*
 * Builds a flat JSON object of string values that describes the app and the calling context. The
 * fields are the package, version code and name, app name and signature from AppInfo, fixed
 * library version fields, the context's class name and ContextType, and service details from
 * ServiceType. Values are first collected in a map and then copied into the JSON object, which is
 * returned as text.
 */
package com.lorrivia.xgen.core.drm.licensing;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorrivia.xgen.core.drm.licensing.util.AppInfo;

public class VerifyRequest {

    public static final String TAG = VerifyRequest.class.getSimpleName();

    public static String buildRequestJson(Context context) {

        // A HashMap gives no key order, so the field order in the output JSON is unspecified.
        Map<String, String> requestParamsMap = new HashMap<>();

        String app_package_name = context.getPackageName();
        String app_version_code = Integer.toString(AppInfo.getVersionCode(context));
        String app_version_name = AppInfo.getVersionName(context);
        String app_name = AppInfo.getAppName(context);
        String app_signature = AppInfo.getSignature(context);
        // Both library version fields are fixed values written into the code, not read from the
        // app's package data.
        String drm_library_version_code = Integer.toString(138);
        String drm_library_version_name = "1.0.3.8";
        String context_class_name = context.getClass().getName();
        String context_type = ContextType.fromContext(context).name();
        // These defaults stay in place for contexts that are not services or activities. A
        // non-service context therefore sends an empty service_type.
        String is_service = "false";
        String is_activity = "false";
        String service_type = "";

        if (context instanceof Service) {
            is_service = "true";
            // Only reached for Service contexts, so fromService always receives a real Service.
            service_type = ServiceType.fromService((Service) context).name();
        }

        if (context instanceof Activity) {
            is_activity = "true";
        }

        requestParamsMap.put("app_package_name", app_package_name);
        requestParamsMap.put("app_version_code", app_version_code);
        requestParamsMap.put("app_version_name", app_version_name);
        requestParamsMap.put("app_name", app_name);
        requestParamsMap.put("app_signature", app_signature);
        requestParamsMap.put("drm_library_version_code", drm_library_version_code);
        requestParamsMap.put("drm_library_version_name", drm_library_version_name);
        requestParamsMap.put("context_class_name", context_class_name);
        requestParamsMap.put("context_type", context_type);
        requestParamsMap.put("is_service", is_service);
        requestParamsMap.put("service_type", service_type);
        requestParamsMap.put("is_activity", is_activity);

        // Each map entry is copied into the JSON object one key at a time, so a failure on one key
        // does not stop the others.
        Iterator<String> iterator = requestParamsMap.keySet().iterator();

        JSONObject requestJsonObject = new JSONObject();

        while (iterator.hasNext()) {

            String key = iterator.next();
            String value = requestParamsMap.get(key);

            try {
                requestJsonObject.put(key, value);
            } catch (JSONException e) {
                // A key that fails is logged and left out, and the request still builds without
                // it.
                Logger.logException(e);
            }
        }

        // Every value is sent as a string, so flags appear as "true" or "false" and the version
        // code as text rather than a number.
        return requestJsonObject.toString();
    }
}
