package com.intel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.auth.IAuthInternal;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.exception.RestException;
import com.intel.internal.communication.ServiceResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util class
 */
public class Utils {

    /**
     * Private constructor
     */
    private Utils() {
        // Empty constructor
    }

    /**
     * Escape string to be using in url
     *
     * @param source non escaped string
     * @return escaped string
     */
    public static String urlEncode(String source) {
        String result = "";
        try {
            // A failure leaves the result as "".
            result = URLEncoder.encode(source, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fill placeholders in query based on params
     * @param query     query
     * @param filter    filter for replaces
     * @return          new query
     */
    public static String fillPlaceholders(String query, Bundle filter) {
        String resultQuery = query;
        try {
            // A null value in the bundle throws NullPointerException at getClass().
            for (String key : filter.keySet()) {
                Object filterItem = filter.get(key);
                // Only these exact classes are substituted; a Long, Float or other value leaves
                // its "{key}" placeholder in the query.
                if (filterItem.getClass() == String.class || filterItem.getClass() == Boolean.class || filterItem.getClass() == Integer.class || filterItem.getClass() == Double.class) {
                    // Values are URL-encoded before insertion; for example, key q with value "x y"
                    // turns "a={q}" into "a=x+y".
                    resultQuery = resultQuery.replace("{" + key + "}", URLEncoder.encode(filterItem.toString(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.getStackTrace();
        }
        return resultQuery;
    }
    

    /**
     * Detects error messages from Cloud and throw exception with message.
     *
     * @param serviceResponse {@link ServiceResponse} from Cloud
     * @throws RestException  Exception with error detail
     * @throws JSONException  Any json exception
     */
    public static void errorMessage(ServiceResponse serviceResponse) throws RestException, JSONException {
        int code = serviceResponse.getResponseCode();
        String url = serviceResponse.getUrl();
        final JSONObject jsonObject = serviceResponse.getJson();
        // The error formats are checked in this order, so an "error" object wins over "Details",
        // which wins over "message".
        if (jsonObject.has("error")) {
            JSONObject errorObject = jsonObject.getJSONObject("error");
            String message = errorObject.getString("message");
            throw new RestException(code, url, message);
        } else if (jsonObject.has("Details")) {
            String message = jsonObject.getString("Details");
            throw new RestException(code, url, message);
        } else if (jsonObject.has("message")) {
            String message = jsonObject.getString("message");
            throw new RestException(code, url, message);
        } else {
            // With none of the known keys, "data" is required; if it is absent, JSONException is
            // thrown instead of RestException.
            String dataError = jsonObject.getString("data");
            String errorPrefix = "Error:";
            if (dataError.startsWith(errorPrefix)) {
                // skips the prefix and the following space
                dataError = dataError.substring(errorPrefix.length());
                if (dataError.startsWith(" ")) {
                    dataError = dataError.substring(1);
                }
            }
            // Every path through this method throws; it never returns normally.
            throw new RestException(code, url, dataError);
        }
    }

    /**
     * Quote string values with single quote symbols and leave other types as is.
     * @param value
     * @return value with quotes or just string representation of value.
     */
    public static String quoteValue(Object value) {
        StringBuilder sb = new StringBuilder();
        // Strings are wrapped in single quotes; any other value, including null, is appended by
        // its string form, so null becomes "null".
        if (value != null && value instanceof String) {
            sb.append("'").append(value.toString()).append("'");
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Checks if permission is contained in application manifest.
     *
     * @param context             Android context
     * @param permissionName      Name of permission which should be checked in manifest
     *
     * @return                    True if permission is present, false otherwise
     */
    public static boolean hasPermission(Context context, String permissionName) {
        boolean isPermissionPresent = false;
        String packageName = context.getPackageName();
        try {
            // The check reads the permissions requested in the manifest, not whether they are
            // currently granted.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    // The name must match exactly, including case.
                    if (permission.equals(permissionName)) {
                        isPermissionPresent = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
            Log.e("Utilities", "Error");
        }
        return isPermissionPresent;
    }

    /**
     * Checks if permission is contained in application manifest and throws exception on absence of permission.
     *
     * @param context            Android context
     * @param permissionName     Name of permission which should be checked in manifest
     *
     * @throws ContextProviderException Exception to be thrown
     */
    public static void requirePermission(Context context, String permissionName) throws ContextProviderException {
        if (!Utils.hasPermission(context, permissionName)) {
            throw new ContextProviderException("Error enabling provider, check required permissions " + permissionName);
        }
    }

    /**
     * Checks is user is authorized and throws common exception with message if not.
     *
     * @param auth               Authentication instance
     * @throws ContextException  Common exception to be thrown
     */
    public static void checkIfUserIsAuthorized(IAuthInternal auth) throws ContextException {
        // Logs the error before throwing so the failure also appears in logcat.
        if (!auth.isAuthorized()) {
            Log.e("Utilities", "User not authorized");
            throw new ContextException("User not authorized, Auth.init method should be called first");
        }
    }

}
