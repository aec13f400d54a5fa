/*
 * Static helpers shared across the app. They cover store and edition flags read from boolean
 * resources, licence and feature-lock checks, spinner and view helpers, contact, SMS and call-log
 * lookups, rule export, root-shell probing and tolerant JSON readers. Most flag checks go through
 * getBooleanSetting, which reads a resource via the process-wide AppContextHolder.appContext and
 * falls back to a caller-chosen default when that context is null or the lookup throws. Root
 * detection and the Roboto typeface are cached in public static fields after their first
 * computation. Licence state lives in LicenseManager.licenseStatus, which isFreeVersion writes
 * under LicenseManager.licenseLock and other methods read.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.Rule;
import DorneRio.Services.GoogleAccountServices;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.Services.PermissionsServices;
import DorneRio.Services.PermissionsServices.NoPermissionsException;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import android.Manifest.permission;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.data.DataFieldDescriptor;
import app.data.FlagHolder;
import app.data.ListOfValues;
import app.data.ProcessWaiter;
import app.listeners.BackgroundTask3;
import app.tasks.FeatureListener;
import app.tasks.ActionUtils;
import app.trigger.CallStateTrigger;
import app.trigger.SystemTrigger;

import ixriNor.mainPackage.RemoteConfigServices;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract only because an instance must supply getRootCommands for executeRootCommands; every
 * other member is static and used without an instance.
 */
public abstract class AppUtils3 {

    /**
     * Filled by getRobotoTypeface on its first call with a non-null context and reused afterwards;
     * stays null until then.
     */
    public static Typeface robotoTypeface = null;
    /**
     * Each row holds three resource ids in a fixed order: display-name string, description string,
     * then drawable icon. Position within the row is the only thing that tells the three ids
     * apart, so new rows must keep that order. Inserting a row in the middle shifts the index of
     * every later row.
     */
    public static final int[][] triggerActionResources =
            new int[][]{{R.string.trigger_display_name_calendar_trigger, R.string.trigger_desc_calendar_trigger_default, R.drawable.ic_trigger_calendar}, {R.string.trigger_display_name_composite_or_trigger, R.string.trigger_desc_composite_or_trigger_default, R.drawable.ic_trigger_composite_or}, {R.string.trigger_display_name_composite_and_trigger, R.string.trigger_desc_composite_and_trigger_default, R.drawable.ic_trigger_composite_and}, {R.string.trigger_display_name_sensor_trigger, R.string.trigger_desc_sensor_trigger_default, R.drawable.ic_trigger_sensor}, {R.string.trigger_display_name_recurring_event_trigger, R.string.trigger_desc_recurring_event_trigger_default, R.drawable.ic_trigger_recurring_event}, {R.string.action_display_name_composite_action, R.string.action_desc_composite_action_default, R.drawable.ic_action_composite}, {R.string.action_display_name_enable_disable_screen_lock_action, R.string.action_desc_enable_disable_screen_lock_action_default, R.drawable.ic_action_screen_lock}, {R.string.context_menu_item_copy_rule, R.string.locked_feature_desc_copy_rule, R.drawable.copy_rule}, {R.string.rule_active_period, R.string.locked_feature_desc_rule_active_period, android.R.drawable.ic_menu_recent_history}, {R.string.cancel_delayed_execution_by_trigger, R.string.locked_feature_desc_cancel_delayed_execution_by_trigger, R.drawable.select_trigger_for_delayed_execution_normal}, {R.string.locked_feature_title_cell_id_unlimited_locations, R.string.locked_feature_desc_cell_id_unlimited_locations, R.drawable.save_location}};
    /**
     * Label positions come from the literal order, so inserting a label in the middle shifts the
     * index of every label after it, while appending keeps existing indexes.
     */
    public final static String[] analyticsParamNames = {"Trigger Name", "Action Name", "Activity Name", "Trigger-Action Pair", "Button Name", "Ignore Import Default Rules", "Import Default Rules by User", "Rule Id", "Click Source", "Rule Global Id", "Cancel with No Thanks Button", "Package Name","Time Since Referral", "Is Amazon", "Num of Rules", "Market Name", "Ad Network Code", "Country", "Rule Recommendation Frequency", "param", "Force show", "Social Network"};


    /**
     * True only when none of the store flags is set; the checks short-circuit on the first true
     * one. Each flag defaults to false when its resource can't be read, so a missing app context
     * yields true here. getStoreName tests the same flags in the same order and returns its
     * default name in exactly this case.
     */
    public static boolean isPlayStoreBuild() {
        return !getBooleanSetting(R.bool.amazon, false) && !isLorrivia() && !getBooleanSetting(R.bool.samsung, false) && !getBooleanSetting(R.bool.intel, false) && !isKddi();
    }



    /**
     * Remote config can only override the default of true, and only when the string is non-null.
     * Boolean.parseBoolean never throws and is true only for a case-insensitive "true", so values
     * such as "1" or "yes" read as false.
     */
    public static boolean isRulesMarketActive(Context context) {
        boolean isActive = true;
        String setting = RemoteConfigServices.getRemoteConfigString(context, "rules_market_active");
        if (setting != null) {
            try {
                isActive = Boolean.parseBoolean(setting);
            } catch (Exception e) {
                AppLog.logException(LogSeverity.Error, "Error getting boolean value from remote config", e);
            }
        }

        return isActive;
    }

    public static boolean isScreenOn(Context context) {
        int screenState;

        // The application context is used so the service lookup doesn't depend on the caller's
        // activity; Display.getState needs API 20 or later.
        screenState = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getState();

        // Doze and doze-suspend count as on, so an ambient always-on display reports true; off,
        // unknown and any other state give false.
        return ((Display.STATE_ON == screenState) || (Display.STATE_DOZE == screenState) || (Display.STATE_DOZE_SUSPEND == screenState));
    }

    /**
     * Populates The droplist with the component
     *
     * @param context               Activity context
     * @param droplistPrompt        Empty text for the droplist
     * @param listOfValues          List of items to populate
     * @param spinner               The droplist
     * @param onItemSelectedHandler Handler for selection event when user selects an item (may be null)
     */
    public static void populateSpinner(Context context,
                                       String droplistPrompt,
                                       ListOfValues listOfValues,
                                       Spinner spinner,
                                       OnItemSelectedListener onItemSelectedHandler) {
        // A new adapter on each call replaces whatever the spinner held, so repeated calls don't
        // accumulate items.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item);

        int listOfValuesSize = listOfValues.size();
        // An empty list yields one placeholder item and a non-clickable spinner; prompt, tag and
        // listener are not set in this branch, so they keep any earlier values.
        if (listOfValuesSize == 0) {
            spinner.setClickable(false);
            spinnerArrayAdapter.add("<" + context.getString(R.string.no_items_available_on_selection_droplist) + ">");
            spinner.setAdapter(spinnerArrayAdapter);
        } else {
            Iterator<String> listOfValuesIterator = listOfValues.getDescriptions();
            while (listOfValuesIterator.hasNext()) {
                spinnerArrayAdapter.add(listOfValuesIterator.next());
            }
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
            spinner.setPrompt(droplistPrompt);
            // The tag carries the whole ListOfValues, not only the descriptions placed in the
            // adapter.
            spinner.setTag(listOfValues);

            // A null handler leaves any listener already on the spinner in place.
            if (onItemSelectedHandler != null) {
                spinner.setOnItemSelectedListener(onItemSelectedHandler);
            }

            // getSingleValue only decides whether anything is preselected; the selection itself
            // goes through getDescription, because the adapter holds descriptions, not values.
            String selectedItem = (String) listOfValues.getSingleValue();
            if (selectedItem == null) {
                if (listOfValues.size() > 0) {
                    // With no selected value the first item is shown.
                    spinner.setSelection(0);
                }
            } else {
                selectSpinnerItem(spinner, listOfValues.getDescription());
            }
        }
    }


    /**
     * Selects an item in the droplist based on a key
     *
     * @param spinner                 The droplist
     * @param droplistItemDescription The key description associated with the item in the listOfValues. Note: Be aware that this is the description of the item and not it's value
     */
    public static void selectSpinnerItem(Spinner spinner, String droplistItemDescription) {
        // Unchecked cast: the spinner must hold an ArrayAdapter of strings, as populateSpinner
        // installs.
        ArrayAdapter<String> droplistAdapter = (ArrayAdapter<String>) spinner.getAdapter();
        // getPosition returns -1 when the description is not in the adapter, and that -1 goes to
        // setSelection unchanged.
        spinner.setSelection(droplistAdapter.getPosition(droplistItemDescription));
    }

    /**
     * Depth-first walk: nested ViewGroups are recursed into and not given the typeface themselves,
     * while every non-group child is.
     */
    public static void applyTypefaceRecursive(ViewGroup layoutParent) {
        if (layoutParent != null) {
            View layoutCurrentChild = null;
            for (int childIndex = 0; childIndex < layoutParent.getChildCount(); childIndex++) {
                layoutCurrentChild = layoutParent.getChildAt(childIndex);
                if (ViewGroup.class.isInstance(layoutCurrentChild)) {
                    applyTypefaceRecursive((ViewGroup) layoutCurrentChild);
                } else {
                    try {
                        // Reflection finds a public setTypeface(Typeface) on any view class, such
                        // as TextView and its subclasses, without listing types. Views lacking the
                        // method throw NoSuchMethodException, which is ignored. getRobotoTypeface
                        // is called for each such view but returns the cached font after the first
                        // load.
                        layoutCurrentChild.getClass().getMethod("setTypeface", Typeface.class).invoke(layoutCurrentChild,
                                getRobotoTypeface(layoutParent.getContext()));
                    } catch (NoSuchMethodException noSuchMethodError) {
                    } catch (Exception exception) {
                        // Other reflection failures are logged and the walk continues with the
                        // next child.
                        AppLog.logException(LogSeverity.Error, "Error setting font", exception);
                    }
                }
            }
        }
    }


    /**
     * Compresses the given rules into a shared file and opens a chooser to share it.
     */
    public static void shareRules(Context context, ArrayList<Rule> rules) {
        // An empty selection and unmounted storage each show an error message and write nothing.
        if (rules.size() > 0) {
            if (AppHelpers.isExternalStorageMounted()) {
                try {
                    Time currentTime = new Time();
                    currentTime.setToNow();
                    // Formatting to the second gives names of the form
                    // sharedRules_YYYY-MM-DD-HH.MM.SS.AiR, so two shares within the same second
                    // target the same path.
                    String publishDate = currentTime.format("%Y-%m-%d-%H.%M.%S");
                    // FileProvider.getUriForFile below throws if this path is not covered by the
                    // paths configured for the provider.
                    String exportFilePath = context.getExternalFilesDir(null) + "/DorneRio/Shared" + "/" + "sharedRules_" + publishDate + ".AiR";

                    FileOutputStream exportFile = AppHelpers.createFileOutputStream(exportFilePath);
                    // A null stream means the file couldn't be opened; nothing is shared and no
                    // message is shown.
                    if (exportFile != null) {
                        try {
                            StringBuilder sb = new StringBuilder();

                            // Each serialized rule is wrapped in Rule tags and concatenated with
                            // no separator or outer root element, so a reader has to split on
                            // those tags.
                            for (Rule iteratedRule : rules) {
                                sb.append("<Rule>" + iteratedRule.serialize() + "</Rule>");
                            }

                            // getBytes uses the platform default charset, which is UTF-8 on
                            // Android.
                            byte[] exportContent = sb.toString().getBytes();

                            // Closing the deflater finishes the compressed stream and also closes
                            // exportFile, so the following close has nothing left to do.
                            DeflaterOutputStream compressedFile = new DeflaterOutputStream(exportFile);
                            compressedFile.write(exportContent);
                            compressedFile.close();
                            exportFile.close();
                        } catch (Exception writeException) {
                            // On a write failure the partial file is closed and deleted before
                            // rethrowing, so the outer catch logs it and no half-written export is
                            // shared.
                            exportFile.close();
                            new File(exportFilePath).delete();
                            throw writeException;
                        }

                        // The send intent is built only after the file is complete.
                        Intent exportIntent = new Intent(Intent.ACTION_SEND);
                        exportIntent.setType("application/x-binary");
                        // The authority is the package name plus ".provider", which must match the
                        // provider declared in the manifest.
                        exportIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(exportFilePath)));
                        // The chooser is started from the given context, which must be able to
                        // start activities.
                        context.startActivity(Intent.createChooser(exportIntent, AppHelpers.getStringResource(R.string.share_rules_chooser_title)));
                    }
                } catch (Exception exception) {
                    AppLog.logException(LogSeverity.Error, "Error while trying to share rules", exception);
                }
            } else {
                // Storage is checked before any file work, so this message appears without a file
                // being touched.
                AppHelpers.showErrorFromResource(context, R.string.external_media_is_not_unavailable);
            }
        } else {
            AppHelpers.showErrorFromResource(context, R.string.no_rules_selected_to_share);
        }
    }

    /**
     * Views come from layout when it is non-null, otherwise from activity. The slide-in and
     * slide-out views are dereferenced without checks, so both ids must resolve.
     * AnimationUtils.loadAnimation uses activity as its context, so activity is needed even when
     * layout is given.
     */
    public static void animateSlideViews(final Activity activity, final ViewGroup layout, final int layoutSlideOutId, final int layoutSlideInId, int animationId, final AnimationListener animationCallback) {
        View layoutSlideOut = null;
        if (layout != null) {
            layoutSlideOut = layout.findViewById(layoutSlideOutId);
        } else if (activity != null) {
            layoutSlideOut = activity.findViewById(layoutSlideOutId);
        }
        View layoutSlideIn = null;
        if (layout != null) {
            layoutSlideIn = layout.findViewById(layoutSlideInId);
        } else if (activity != null) {
            layoutSlideIn = activity.findViewById(layoutSlideInId);
        }
        View layoutButtons = null;
        if (layout != null) {
            // The composite editor's button bar is looked up too and handed to
            // VisibilityAnimationListener; it is null when neither source contains that id.
            layoutButtons = layout.findViewById(R.id.layoutCompositeEditorButtons);
        } else if (activity != null) {
            layoutButtons = activity.findViewById(R.id.layoutCompositeEditorButtons);
        }

        // Give both views the measured size of the view sliding out
        if (layoutSlideIn.getVisibility() != View.VISIBLE) {
            LayoutParams layoutSlideOutParams = layoutSlideOut.getLayoutParams();
            // Measured sizes are copied into explicit layout params so both views keep the
            // outgoing view's fixed size during the move; an unmeasured view gives 0 by 0.
            layoutSlideOutParams.height = layoutSlideOut.getMeasuredHeight();
            layoutSlideOutParams.width = layoutSlideOut.getMeasuredWidth();
            layoutSlideOut.setLayoutParams(layoutSlideOutParams);

            LayoutParams layoutSlideInParams = layoutSlideIn.getLayoutParams();
            layoutSlideInParams.height = layoutSlideOut.getMeasuredHeight();
            layoutSlideInParams.width = layoutSlideOut.getMeasuredWidth();
            layoutSlideIn.setLayoutParams(layoutSlideInParams);
        } else {
            // An incoming view that is already visible ends the call with no animation and no
            // callback.
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(activity, animationId);
        // One Animation instance with one listener is started on both views.
        animation.setAnimationListener(new VisibilityAnimationListener(layoutSlideIn, layoutButtons, animationCallback, layoutSlideOut));

        layoutSlideOut.startAnimation(animation);
        layoutSlideIn.startAnimation(animation);
    }

    /**
     * Supplies the shell lines that executeRootCommands writes to su, one per line; an empty list
     * makes that method return without starting a shell, and a null list is caught there and only
     * logged.
     */
    public abstract ArrayList<String> getRootCommands();

    /**
     * Null means not yet determined; once true or false is stored, hasRootAccess returns it
     * without probing again. Being public, setting it back to null forces a new probe.
     */
    public static Boolean rootAccessCache = null;
    /**
     * synchronized makes concurrent callers wait for a single probe rather than each starting su;
     * that wait can last about 10 seconds.
     */
    public static synchronized boolean hasRootAccess() {
        if (rootAccessCache == null) {
            if (isKddi()) {
                AppLog.debug("Don't support root on KDDI");
                // This flag skips both the stored preference and the probe and caches false.
                rootAccessCache = false;
            } else {
                Context context = AppContextHolder.appContext;
                boolean hasRootAccess = false;
                if (context != null) {
                    // A stored true skips the su probe entirely; a stored false or no stored value
                    // falls through to probing.
                    hasRootAccess = (Boolean) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_has_root_privileges), false);
                }

                if (!hasRootAccess) {
                    // Run "id" through su and wait up to 10 seconds for the reader thread to report the result
                    Process testProcess = null;
                    try {
                        // If su cannot be started, exec throws and the outer catch records false.
                        testProcess = Runtime.getRuntime().exec("su");
                        DataOutputStream testProcessDataOutputStream = new DataOutputStream(testProcess.getOutputStream());
                        BufferedReader testProcessDataInputStream = new BufferedReader(new InputStreamReader(testProcess.getInputStream()));
                        // Sends id so the shell has output for the reader thread to consume.
                        testProcessDataOutputStream.writeBytes("id\n");
                        testProcessDataOutputStream.flush();

                        // FlagHolder starts at the current value, false here, and is the only
                        // channel back from the reader thread; the result is whatever its enabled
                        // field holds when join returns.
                        FlagHolder flag = new FlagHolder(hasRootAccess);
                        Thread checkThread =
                                new Thread(
                                        new FeatureListener(
                                                testProcessDataInputStream,
                                                flag,
                                                testProcessDataOutputStream,
                                                9));

                        AppLog.debug("Check ROOT: Start check...");
                        checkThread.start();
                        try {
                            AppLog.debug("Check ROOT: Wait for user response...");
                            // join returns after 10 seconds even if the reader is still blocked;
                            // the flag is read at that moment, so a reply arriving later is
                            // ignored.
                            checkThread.join(10 * 1000);
                        } catch (Exception ex) {
                            AppLog.debug("Check ROOT: Interrupted");
                        }
                        hasRootAccess = flag.enabled;
                        AppLog.debug("Check ROOT: Result=" + hasRootAccess);
                    } catch (Exception ex) {
                        AppLog.debug("Root access rejected [" + ex.getClass().getName() + "] : " + ex.getMessage());
                        hasRootAccess = false;
                    } finally {
                        if (testProcess != null) {
                            // destroy runs after success, failure and timeout alike, so no probe
                            // shell outlives this method.
                            testProcess.destroy();
                        }
                    }


                    // The context is fetched again after the probe, which can take seconds; the
                    // probed result is stored, so a stored true lets later processes skip the
                    // probe.
                    context = AppContextHolder.appContext;
                    if (context != null) {
                        AppUtils.setPref(context, "SettingsCollection", context.getString(R.string.setting_has_root_privileges), hasRootAccess);
                    }
                }

                // Cached even when false, so a later change in root status is not seen until the
                // field is reset or the process restarts.
                rootAccessCache = hasRootAccess;
            }
        }

        return rootAccessCache;
    }

    /**
     * Writes every command and then exit to one su shell, waits at most 5 seconds for it, and only
     * logs the exit code; failures are logged, never thrown.
     */
    public void executeRootCommands() {
        try {
            ArrayList<String> rootCommands;
            rootCommands = getRootCommands();
            if (rootCommands.size() > 0) {
                // Each call starts its own su shell.
                Process testProcess = Runtime.getRuntime().exec("su");
                DataOutputStream testProcessDataOutputStream = new DataOutputStream(testProcess.getOutputStream());

                for (String command : rootCommands) {
                    testProcessDataOutputStream.writeBytes(command + "\n");
                    testProcessDataOutputStream.flush();
                }

                // exit lets the shell terminate after the commands so the waiter can observe an
                // exit code.
                testProcessDataOutputStream.writeBytes("exit\n");
                testProcessDataOutputStream.flush();

                try {
                    ProcessWaiter processWaiter = new ProcessWaiter();
                    // The logged value stays Integer.MIN_VALUE unless ProcessWaiter stores a real
                    // code before the join ends.
                    processWaiter.exitCode = Integer.MIN_VALUE;
                    processWaiter.process = testProcess;
                    processWaiter.start();

                    try {
                        processWaiter.join(5000);
                    } catch (InterruptedException ex) {
                        // On interruption the waiter thread is interrupted too, and the current
                        // exit code is still read and logged.
                        processWaiter.interrupt();
                    }

                    int exitValue = processWaiter.exitCode;

                    AppLog.debug("su commands completed (" + rootCommands.toString() + ", " + exitValue + ")");
                } catch (Exception exception) {
                    AppLog.logException(LogSeverity.Error, "Error executing root action", exception);
                }
            }
        } catch (IOException ioException) {
            // IOException and SecurityException from starting su are logged as missing root
            // access; anything else falls to the general catch below.
            AppLog.logException(LogSeverity.Warning, "Can't get root access", ioException);
        } catch (SecurityException securityException) {
            AppLog.logException(LogSeverity.Warning, "Can't get root access", securityException);
        } catch (Exception exception) {
            AppLog.logException(LogSeverity.Warning, "Error executing internal operation", exception);
        }

    }

    /**
     * Converts an existing drawable object into a bitmap object
     *
     * @param drawable the drawable object to be converted
     * @return the drawable converted to a bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable short-circuits and returns its bitmap with no drawing.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmap = (BitmapDrawable) drawable;
            return bitmap.getBitmap();
        }

        // Other drawables are rendered at their intrinsic size; one with no intrinsic size, such
        // as a ColorDrawable reporting -1, makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable draws within its bounds, so they are set to the full canvas before draw.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static String getAppVersionName(Context context) {
        if (context != null) {
            try {
                String appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                // isFreeVersion runs first and may update licenseStatus before it is compared; the
                // "~" suffix is added only when that call reports a paid build and the status is
                // then 5 or 6.
                if (!isFreeVersion() && (5 == LicenseManager.licenseStatus || 6 == LicenseManager.licenseStatus)) {
                    appVersionName += "~";
                }

                return appVersionName;
            } catch (Exception e) {
                // Failed for whatever reason
            }
        }

        // A null context or any failure in the package lookup yields an empty string, not null.
        return "";
    }

    /**
     * Both a null app context and a failed lookup log the caller's stack trace and return the
     * supplied default, so each caller picks its own fallback: isFreeVersion passes true, the
     * store flags pass false.
     */
    public static boolean getBooleanSetting(int p_settingId, boolean p_assumedValueIfErrorOccurs) {
        Context appContext = AppContextHolder.appContext;
        if (appContext != null) {
            try {
                return appContext.getResources().getBoolean(p_settingId);
            } catch (Exception exception) {
                AppLog.error("Error getting version setting {p_settingId=" + p_settingId + "}. assuming " + p_assumedValueIfErrorOccurs + " {" + Arrays.toString(Thread.currentThread().getStackTrace()) + "}", exception);

            }
        } else {
            // Without an app context, android.util.Log is called directly instead of AppLog.
            Log.e("DorneRio", "Error getting version setting (Globals.AppContext is null) {p_settingId=" + p_settingId + "}. assuming " + p_assumedValueIfErrorOccurs + " {" + Arrays.toString(Thread.currentThread().getStackTrace()) + "}");
        }

        return p_assumedValueIfErrorOccurs;
    }

    /**
     * Gets the display name of a contact by its lookup key
     *
     * @param context          Activity context
     * @param contactLookupKey Contact lookup key
     * @return The display name of the contact
     */
    public static String getContactDisplayNameByLookupKey(
            Context context,
            String contactLookupKey)
            throws NoPermissionsException {

        // Permission is checked before the key is examined, so even the sentinel keys throw
        // NoPermissionsException when READ_CONTACTS is missing.
        if (!PermissionsHelper.hasPermission(context, permission.READ_CONTACTS)) {
            throw new PermissionsServices.NoPermissionsException("getContactDisplayNameByLookupKey: No permission to read contacts", permission.READ_CONTACTS);
        }

        String contactDisplayName = null;

        // compareTo on the literal throws NullPointerException for a null key, and nothing here
        // catches it.
        if ("<NoContactSelected>".compareTo(contactLookupKey) == 0) {
            // No contact selected: the display name stays null
        } else if ("[_-_]".compareTo(contactLookupKey) == 0) {
            // This sentinel returns the localized "not selected" text instead of querying.
            contactDisplayName = AppHelpers.getStringResource(R.string.contact_not_selected);
        } else {
            // The key is URL-encoded before appending so its characters can't alter the URI path.
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, Uri.encode(contactLookupKey));
            String[] projections = {ContactsContract.Contacts.DISPLAY_NAME_PRIMARY};

            Cursor cursor = null;
            try {
                // A failed query is logged and leaves cursor null, so the method returns null just
                // as for an unknown contact.
                cursor = context.getContentResolver().query(uri, projections, null, null, null);
            } catch (Exception exception) {
                ActionUtils.logError("Error getting contact display name by lookup key {p_contactLookupKey=", contactLookupKey, "}", exception);
            }

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Display name
                        contactDisplayName = cursor.getString(0);
                    }
                } catch (Exception exception) {
                    ActionUtils.logError("ContactServices.getContactDisplayNameByLookupKey: Error looking for contact details {p_contactLookupKey=", contactLookupKey, "}", exception);
                }

                // Closed after the read attempt whether or not reading threw.
                cursor.close();
            }
        }
        return contactDisplayName;
    }

    /**
     * Gets the lookup key of a contact based on the phone number
     *
     * @param context     Activity context
     * @param phoneNumber Phone number of the contact
     * @return The contact's Lookup Key, which is a string that can link to a contact even when the contact is changed.
     */
    public static String getContactLookupKeyByPhoneNumber(
            Context context,
            String phoneNumber)
            throws NoPermissionsException {

        // Permission is required even when phoneNumber is null and no query runs.
        if (!PermissionsHelper.hasPermission(context, permission.READ_CONTACTS)) {
            throw new PermissionsServices.NoPermissionsException("getContactLookupKeyStringByPhoneNumber: No permission to read contacts", permission.READ_CONTACTS);
        }

        String lookupKey = null;

        // A null number skips the query and returns null.
        if (phoneNumber != null) {
            // The number is URL-encoded into the PhoneLookup filter URI; when several contacts
            // match, only the first row's key is used.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projections = {ContactsContract.PhoneLookup.LOOKUP_KEY};

            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projections, null, null, null);
            } catch (Exception exception) {
                ActionUtils.logError("Error getting contact lookup key by phone number {p_phoneNumber=", phoneNumber, "}", exception);
            }

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Contact lookup key
                        lookupKey = cursor.getString(0);
                        AppLog.debug("Found contact by phone number {phoneNumber=" + phoneNumber + ", contactLookup=" + lookupKey + "}");
                    }
                } catch (Exception exception) {
                    ActionUtils.logError("ContactServices.getContactLookupKeyStringByPhoneNumber: Error looking for contact details {p_phoneNumber=", phoneNumber, "}", exception);
                }

                cursor.close();
            }
        }

        return lookupKey;
    }

    /**
     * Gets contact lookup key from intent
     *
     * @param context Activity context
     * @param intent  Selected contact intent data
     * @return Contact lookup key string
     */
    public static String getSelectedContactLookupKey(Context context,
                                                     Intent intent)
            throws NoPermissionsException {
        // Permission is checked before the intent is read.
        if (!PermissionsHelper.hasPermission(context, permission.READ_CONTACTS)) {
            throw new PermissionsServices.NoPermissionsException("getSelectedContactLookupKeyFromBrowse: No permission to read contacts", permission.READ_CONTACTS);
        }

        String lookupKey = null;

        try {
            // The decision uses only the last path segments of the picked URI. Missing intent
            // data, or a URI with too few segments, throws inside this try and ends as a logged
            // null result.
            String[] uriParts = AppHelpers.splitString(intent.getData().toString(), "/");

            // Check if it is a full uri
            if (uriParts[uriParts.length - 3].compareTo("lookup") == 0) {
                // For a URI ending in /lookup/KEY/ID the key is the second-to-last segment and no
                // query is needed.
                lookupKey = uriParts[uriParts.length - 2];
            } else if (uriParts[uriParts.length - 2].compareTo("contacts") == 0) {
                // For a URI ending in /contacts/ID the last segment is the row id, which is
                // queried back to its lookup key so the stored reference survives contact changes.
                String contactId = uriParts[uriParts.length - 1];
                Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Uri.encode(contactId));
                String[] projections = {ContactsContract.Contacts.LOOKUP_KEY};
                Cursor cursor;

                try {
                    cursor = context.getContentResolver().query(lookupUri, projections, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            lookupKey = cursor.getString(0);
                        }
                        // else - Contact id not found
                        cursor.close();
                    }
                } catch (Exception exception) {
                    AppLog.error("Error getting contact lookup key by contact id key {lookupUri=" + lookupUri + "}", exception);
                }
            }
            // else - Invalid URI
        } catch (Exception exception) {
            // Any parsing or query failure ends here and the method returns null.
            AppLog.error("ContactServices.getSelectedContactLookupKeyFromBrowse failed {p_data=" + intent.toString() + "}", exception);
        }

        return lookupKey;
    }

    /**
     * Gets JSON Boolean value.
     *
     * @param p_jsonObject JSON object to get value from.
     * @param p_name       Name of JSON field to get.
     * @return TRUE for 1, FALSE for 0, otherwise null
     */
    public static Boolean getJsonBoolean(JSONObject p_jsonObject, String p_name) {
        try {
            // Booleans are stored as integers: 1 gives TRUE, 0 gives FALSE, and any other number,
            // a missing key or JSON null gives null. getInt truncates 1.9 to 1, giving TRUE, and
            // parses numeric strings such as "0", while a literal true throws JSONException, which
            // is logged and yields null.
            if (p_jsonObject.has(p_name) && !p_jsonObject.isNull(p_name)) {
                int jsonInt = p_jsonObject.getInt(p_name);
                if (1 == jsonInt) {
                    return Boolean.TRUE;
                }
                if (0 == jsonInt) {
                    return Boolean.FALSE;
                }
            }
        } catch (JSONException e) {
            AppLog.error("Error getting {" + p_name + "} from JSON", e);
        }

        return null;
    }

    /**
     * Gets JSON string value
     *
     * @param p_jsonObject JSON object to get value from
     * @param p_name       Name of JSON field to get
     * @return The value of the JSON field, or null if it is missing
     */
    public static String getJsonString(JSONObject p_jsonObject, String p_name) {
        try {
            if (p_jsonObject.has(p_name) && !p_jsonObject.isNull(p_name)) {
                // Android's org.json getString converts non-string values, so a stored number 5
                // comes back as "5"; only a missing key or JSON null gives null.
                return p_jsonObject.getString(p_name);
            }
        } catch (JSONException e) {
            AppLog.error("Error getting {" + p_name + "} from JSON", e);
        }

        return null;
    }

    /**
     * Gets JSON integer value
     */
    public static int getJsonInt(JSONObject p_jsonObject, String p_name) {
        try {
            if (p_jsonObject.has(p_name) && !p_jsonObject.isNull(p_name)) {
                return p_jsonObject.getInt(p_name);
            }
        } catch (JSONException e) {
            AppLog.error("Error getting {" + p_name + "} from JSON", e);
        }

        // Integer.MIN_VALUE marks a missing, null or non-numeric field, so a stored
        // Integer.MIN_VALUE can't be told apart from absence.
        return Integer.MIN_VALUE;
    }

    /**
     * Sets the title and description of a field
     *
     * @param title       Title of the field
     * @param description Description of the field
     */
    public static void setFieldTitleAndDescription(ViewGroup context, String title, String description) {
        // Set field title
        TextView lblFieldTitle = (TextView) context.findViewById(R.id.lblFieldTitle);
        lblFieldTitle.setText(title);

        // Set field description
        TextView lblFieldDescription = (TextView) context.findViewById(R.id.lblFieldDescription);
        // A null or empty description hides the label; a non-empty one only sets its text and
        // doesn't restore visibility, so a label hidden by an earlier call on the same layout
        // stays hidden.
        if (description == null || description.length() == 0) {
            lblFieldDescription.setVisibility(View.GONE);
        } else {
            lblFieldDescription.setText(description);
        }
    }

    /**
     * Binds a field item with data
     *
     * @param context           The field's layout
     * @param fieldDescriptor   Field descriptor
     * @param gonePlaceholder   When true, the field description is hidden
     */
    public static void bindField(ViewGroup context, DataFieldDescriptor fieldDescriptor,
                                 boolean gonePlaceholder) {
        // Handle field visibility and set the field control's text
        if (gonePlaceholder || fieldDescriptor.getDescription().length() == 0) {
            // Either gonePlaceholder or an empty descriptor description passes null, which hides
            // the description label.
            setFieldTitleAndDescription(context, fieldDescriptor.getTitle(), null);
        } else {
            setFieldTitleAndDescription(context, fieldDescriptor.getTitle(), fieldDescriptor.getDescription());
        }
    }

    /**
     * Gets the app version code
     *
     * @param context Activity context
     * @return Version code, or Integer.MAX_VALUE if it can't be read
     */
    public static int getAppVersionCode(Context context) {
        try {
            // versionCode is the deprecated int field holding the low 32 bits of the full version
            // code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception exception) {
            AppLog.logException(LogSeverity.Error, "Error getting app version code", exception);
            // Integer.MAX_VALUE on failure makes the result compare as newer than any real
            // version.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Gets the name of the app store
     *
     * @return the name of the app store
     */
    public static String getStoreName() {
        // Flags are checked in the same order as isPlayStoreBuild, so when more than one is set
        // the earlier flag decides the name.
        if (getBooleanSetting(R.bool.amazon, false)) {
            return "Amazon";
        } else if (isLorrivia()) {
            return "Lorrivia";
        } else if (getBooleanSetting(R.bool.samsung, false)) {
            return "Samsung";
        } else if (getBooleanSetting(R.bool.intel, false)) {
            return "Intel";
        } else if (isKddi()) {
            return "KDDI";
        } else {
            return "PlayStore";
        }
    }

    /**
     * Gets contact last SMS received number
     *
     * @return Phone number of the last SMS sender or an empty string if none found
     */
    public static String getLastSmsNumber(Context context) throws NoPermissionsException {
        // Permission is required even when the number comes from the SMS being handled and no
        // query runs.
        if (!PermissionsHelper.hasPermission(context, permission.READ_SMS)) {
            throw new NoPermissionsException("getLastSMSReceivedNumber: No permission to read contacts", permission.READ_SMS);
        }

        String phoneNumber;

        // The SMS held by SystemTrigger takes priority over the inbox, so while a received message
        // is being processed its sender is returned directly.
        if (SystemTrigger.lastSms != null) {
            AppLog.debug("Getting originating address from currently handled sms");
            phoneNumber = SystemTrigger.lastSms.getOriginatingAddress();
        } else {
            phoneNumber = "";
            Context appContext = AppContextHolder.appContext;
            if (appContext == null) {
                // No app context gives an empty string, not null.
                return phoneNumber;
            }

            Cursor cursor = null;

            try {
                cursor = appContext.getContentResolver()
                        .query(Uri.parse("content://sms/inbox"), null, null, null, "date DESC");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // getColumnIndex returns -1 when there is no address column, making
                        // getString throw; the catch logs it and the empty string is returned.
                        phoneNumber = cursor.getString(cursor.getColumnIndex("address"));
                    }

                    cursor.close();
                }
            } catch (Exception exception) {
                AppLog.logException(LogSeverity.Error, "Error getting last SMS received", exception);
            }
        }

        return phoneNumber;
    }

    /**
     * Gets contact last caller number
     *
     * @return Phone number of last caller or an empty string if no phone number found
     */
    public static String getLastCallerNumber(Context context) throws NoPermissionsException {
        // Permission is checked first, so even an active incoming call needs READ_CALL_LOG.
        if (!PermissionsHelper.hasPermission(context, permission.READ_CALL_LOG)) {
            throw new NoPermissionsException("getLastCallerNumber: No permission to read contacts", permission.READ_CALL_LOG);
        }

        // An active incoming call takes priority over the call log; a missing isIncomingCall entry
        // counts as not incoming and falls through to the log query.
        Hashtable<String, Object> activeCall = CallStateTrigger.getActiveCall();
        if (activeCall != null) {
            Boolean isIncomingCall = (Boolean) activeCall.get("isIncomingCall");
            if (isIncomingCall == null) {
                isIncomingCall = false;
            }

            if (isIncomingCall) {
                AppLog.debug("Getting phone number from active call");
                // The stored phoneNumber entry is returned as is and is null if the map lacks it.
                return (String) activeCall.get("phoneNumber");
            }
        }

        String phoneNumber = "";
        Context appContext = AppContextHolder.appContext;

        if (appContext != null) {
            try {
                // Only incoming and missed calls are selected, so outgoing calls are never
                // returned; Calls.DEFAULT_SORT_ORDER sorts newest first, so the first row is the
                // latest such call.
                Cursor cursor = appContext.getContentResolver().query(Calls.CONTENT_URI,
                        null, Calls.TYPE + "=" + Calls.INCOMING_TYPE + " OR " + Calls.TYPE + "=" + Calls.MISSED_TYPE, null, Calls.DEFAULT_SORT_ORDER);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        phoneNumber = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
                    }

                    cursor.close();
                }
            } catch (Exception exception) {
                AppLog.logException(LogSeverity.Error, "Error getting last call received", exception);
            }
        }

        return phoneNumber;
    }

    public static boolean isKddi() {
        // Defaults to false when the resource can't be read, as does isLorrivia below.
        return getBooleanSetting(R.bool.kddi, false);
    }

    public static boolean isLorrivia() {
        return getBooleanSetting(R.bool.lorrivia, false);
    }

    /**
     * A build flagged free returns true at once, and an unreadable flag also counts as free.
     * Otherwise, under LicenseManager.licenseLock, the first matching condition writes a status.
     * When none matches and the status is still 0, a BackgroundTask3 is queued on
     * LicenseManager.licenseExecutor and may write the status later. The answer is whether the
     * status is odd, so 0 and every status written in this method read as not free.
     */
    public static boolean isFreeVersion() {
        if (getBooleanSetting(R.bool.free, true)) {
            return true;
        } else {
            Context context = AppContextHolder.appContext;
            synchronized (LicenseManager.licenseLock) {
                // The isPatcherAbsent check comes before the store flags, so it decides the status
                // when both apply.
                if (LicenseManager.isPatcherAbsent()) {
                    // The logged text records the chosen status and the isPatcherAbsent result at
                    // that moment.
                    AppUtils.logEventType4("Status(6, " + LicenseManager.isPatcherAbsent() + ")");
                    LicenseManager.licenseStatus = 6;
                } else if (getBooleanSetting(R.bool.amazon, false)) {
                    AppUtils.logEventType4("Status(4, " + LicenseManager.isPatcherAbsent() + ")");
                    LicenseManager.licenseStatus = 4;
                } else if (isLorrivia()) {
                    AppUtils.logEventType4("Status(8, " + LicenseManager.isPatcherAbsent() + ")");
                    LicenseManager.licenseStatus = 8;
                } else if (getBooleanSetting(R.bool.intel, false)) {
                    AppUtils.logEventType4("Status(10, " + LicenseManager.isPatcherAbsent() + ")");
                    LicenseManager.licenseStatus = 10;
                } else if (isKddi()) {
                    AppUtils.logEventType4("Status(12, " + LicenseManager.isPatcherAbsent() + ")");
                    LicenseManager.licenseStatus = 12;
                } else {
                    // A background task is queued each time this branch runs while the status is
                    // still 0.
                    if (LicenseManager.licenseStatus == 0) {
                        LicenseManager.licenseExecutor.execute(new BackgroundTask3(context, 2));
                    }
                }
            }
        }

        // Read outside the lock, so it reflects any status the background task has written by now.
        return (LicenseManager.licenseStatus % 2 != 0);
    }

    public static boolean isFeatureLocked(VersionConfig.LockedFeature p_lockedFeature) {
        // Paid builds unlock every feature.
        if (!isFreeVersion()) {
            return false;
        }

        Context context = AppContextHolder.appContext;
        boolean featureLocked = true;

        if (context != null) {
            // The stored unlock text may hold several codes; contains checks for each candidate
            // anywhere within it.
            String licenseCode = (String) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_unlock), "");
            // With no user email only the device-id code can unlock the feature.
            String usernameEmail = RulesMarketServices.getUserEmail(AppContextHolder.appContext);
            if (usernameEmail != null) {
                try {
                    // Only the email is lowercased; the feature's enum name is appended exactly as
                    // declared, and the SHA-1 hex of that text must appear in the stored code.
                    usernameEmail = usernameEmail.toLowerCase() + p_lockedFeature.name();
                    if (licenseCode.contains(AppUtils2.sha1Hex(usernameEmail))) {
                        return false;
                    }
                } catch (NoSuchAlgorithmException e) {
                    AppLog.log(LogSeverity.Error, "Error checking if feature is locked");
                }
            }

            String deviceIdCode = null;
            try {
                String deviceId = PointsManager.getDeviceId(false);
                if (deviceId != null) {
                    // The device id is joined with the same enum name and hashed the same way,
                    // giving a second code that unlocks the feature.
                    deviceIdCode = AppUtils2.sha1Hex(deviceId + p_lockedFeature.name());
                }
            } catch (NoSuchAlgorithmException e) {
                AppLog.log(LogSeverity.Error, "Error checking if feature is locked");
            }

            if (deviceIdCode != null && licenseCode.contains(deviceIdCode)) {
                return false;
            }
        }

        // Reached when there is no context or neither code matched, so the feature stays locked.
        return featureLocked;
    }

    public static Typeface getRobotoTypeface(Context context) {
        if (robotoTypeface == null && context != null) {
            // Loaded through the application context's assets, so the cached font doesn't hold on
            // to an activity.
            robotoTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");
        }

        return robotoTypeface;
    }

    /**
     * Permission is checked first; from Android O on the method always throws
     * NoAccessToGoogleAccountsList instead of listing accounts.
     */
    public static ArrayList getGoogleAccounts(Context context) throws GoogleAccountServices.NoAccessToGoogleAccountsList, NoPermissionsException {
        if (!PermissionsHelper.hasPermission(context, permission.GET_ACCOUNTS)) {
            throw new PermissionsServices.NoPermissionsException("No permission to get google accounts on device", permission.GET_ACCOUNTS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            throw new GoogleAccountServices.NoAccessToGoogleAccountsList();
        } else {
            ArrayList accounts = new ArrayList();
            AccountManager accountsAmazon = (AccountManager) context.getApplicationContext().getSystemService(Context.ACCOUNT_SERVICE);
            // Accounts of the two account types are merged, the first type's accounts first; with
            // none found an empty list is returned, never null.
            Account[] arrayGoogle = accountsAmazon.getAccountsByType("com.google");
            AppLog.info(accounts.toString());
            Account[] arrayAmazon = accountsAmazon.getAccountsByType("com.amazon.pim.account.google");
            if (arrayGoogle.length > 0 || arrayAmazon.length > 0) {
                for (int i = 0; i < arrayGoogle.length; i++) {
                    accounts.add(arrayGoogle[i]);
                }
                for (int i = 0; i < arrayAmazon.length; i++) {
                    accounts.add(arrayAmazon[i]);
                }
            }
            return accounts;
        }
    }

    /**
     * Reads key=value lines from the debug file and returns the value of the first line whose key
     * matches exactly, or null. A value containing "=" is cut at it, so "k=a=b" gives "a". A
     * matching line with no "=" or with an empty value, such as "k=", leaves one part after split,
     * so propertyVal[1] throws; the catch logs it and null is returned.
     */
    public static String getDebugProperty(String p_property) {
        String value = null;
        try {
            // Without READ_EXTERNAL_STORAGE the file isn't read and the result is null.
            if (PermissionsHelper.hasPermission(AppContextHolder.appContext, permission.READ_EXTERNAL_STORAGE)) {
                File debugFile = new File(AppContextHolder.appContext.getExternalFilesDir(null) + "/DorneRio/debug");
                if (debugFile.exists() && debugFile.length() > 0) {
                    BufferedReader debugFileReadStream = new BufferedReader(new FileReader(debugFile));
                    String debugFileLine = debugFileReadStream.readLine();

                    while (debugFileLine != null) {
                        String propertyVal[] = debugFileLine.split("=");
                        if (propertyVal[0].equals(p_property)) {
                            debugFileReadStream.close();
                            AppLog.info("Using debug property (" + p_property + "=" + propertyVal[1] + ")");
                            return propertyVal[1];
                        }

                        debugFileLine = debugFileReadStream.readLine();
                    }

                    debugFileReadStream.close();
                }
            }
        } catch (Exception exception) {
            ActionUtils.logError("Error getting property ", p_property, " from debug file", exception);
        }
        return value;
    }

    public static boolean isDebugMode() {

        // The debug resource flag wins before any file check.
        if (getBooleanSetting(R.bool.debug, false)) {
            return true;
        }

        try {
            // The debug file only needs to exist; unlike getDebugProperty, an empty file still
            // counts. A null app context throws here and the catch returns false.
            return new File(AppContextHolder.appContext.getExternalFilesDir(null) + "/DorneRio/debug").exists();
        } catch (Exception e) {
            AppLog.logException(LogSeverity.Warning, "Failed chcking for debug flag", e);
        }

        return false;
    }

    /** The carrier (au) edition: no rules market, sharing or outside help pages. */
    public static boolean isRestrictedEdition() {
        return isKddi();
    }

    /**
     * isRestrictedBuild, isRestrictedMode and isRuleSharingHidden each delegate to
     * isRestrictedEdition, so one resource flag drives all of them.
     */
    public static boolean isRestrictedBuild() {
        return isRestrictedEdition();
    }

    public static boolean isRestrictedMode() {
        return isRestrictedEdition();
    }

    public static boolean isRuleSharingHidden() {
        return isRestrictedEdition();
    }

    public static boolean isCarrierEdition() {
        // Reads the same flag as isRestrictedEdition directly.
        return isKddi();
    }

    public static boolean isAppStoreEdition() {
        // Same answer as isPlayStoreBuild, so it is true only when no store flag is set.
        return isPlayStoreBuild();
    }

    /** The carrier store licence is checked on every service start and periodically. */
    public static boolean requiresLicenseCheck() {
        return isKddi();
    }

    public static boolean isPeriodicLicenseCheckEnabled() {
        // Both licence-check queries resolve to the same resource flag as isKddi.
        return isKddi();
    }

    public static void loadStoreInfo() {
        // Logs the name getStoreName resolves, evaluating the flag resources in its order.
        AppLog.info("Store [" + getStoreName() + "]");
    }

    public static boolean getBoolean(int p_settingId, boolean p_assumedValueIfErrorOccurs) {
        // Alias of getBooleanSetting with the same fallback and logging.
        return getBooleanSetting(p_settingId, p_assumedValueIfErrorOccurs);
    }

    /** An internal (debug) build. */
    public static boolean isInternalBuild() {
        // Same result as isDebugMode, so the presence of the debug file also makes this true.
        return isDebugMode();
    }

}
