/*
 * Handles a dialog button click through one listener whose constructor fixes the branch, with two
 * Object fields carrying that branch's inputs. The help-request branch builds a timestamped
 * support folder, fills it with device details, settings, logs and data files, writes a text
 * report, and then hands both to a result receiver through an ordered broadcast. The other
 * branches rename the selected cell location set, delete a rule and refresh every rules page that
 * shows it, or send a gesture delete message through WearServices. All fields are final, so a
 * handler repeats the same work on each click.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import app.tasks.ActionUtils;
import app.tasks.MultiActionReceiver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import ixriNor.fragments.MyRulesFragment;
import ixriNor.fragments.RulesListFragment;
import ixriNor.mainPackage.RulesManagerNew;

import app.data.CellLocationSnapshot;
import app.data.DataConsumer;
import app.data.NamedCellLocationSet;

import app.database.DorneRioDbHelper;

import java.io.File;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Locale;

import reports.BugReportData;

import app.ui.CellIdEditorView;
import app.ui.GestureActionListener;
import app.ui.RuleListFragmentHost;
import app.ui.RuleListItemView;
import app.ui.RulesListAdapter;

/**
 * actionType picks the dialog. 0 is the help request (EditText, Context), 1 is the cell location
 * rename (EditText, CellIdEditorView), 2 is rule deletion (RuleListItemView, Rule), and any other
 * value deletes a gesture (GestureActionListener, String). A mismatched pairing fails with
 * ClassCastException.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
   /**
    * Chooses the branch in onClick. Because it is final, one handler always runs the same branch.
    */
   public final int actionType;
   /**
    * Holds the view-side input: the EditText for the help and rename branches, or the listener
    * passed to the first constructor for the others. Its type is checked only by the casts inside
    * onClick.
    */
   public final Object primary;
   /**
    * Holds the data the branch works on, such as the Context, the Rule or the gesture string. A
    * null gesture makes the default branch do nothing.
    */
   public final Object secondary;

   /**
    * Stores the listener as primary and the target as secondary. The second constructor takes its
    * arguments the other way round, with the target first.
    */
   public DialogClickHandler(View.OnClickListener listener, Object target, int actionType) {
      this.actionType = actionType;
      this.primary = listener;
      this.secondary = target;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Every log call in onClick uses this Error severity.
      LogServices.LogSeverity severity = LogServices.LogSeverity.Error;
      // Only the rule-deletion branch uses this, as the page counter of its refresh loop.
      int index = 0;
      Object primary = this.primary;
      Object secondary = this.secondary;
      // Each case ends in return, so no branch falls through into the next.
      switch (this.actionType) {
      case 0: {
         Context context = (Context) secondary;
         String description = ((EditText) primary).getText().toString();
         String folder;
         try {
            Time time = new Time();
            time.setToNow();
            // Names the folder by the current local time as year-month-day-hour.minute.second, so
            // separate requests get separate folders. Two clicks in the same second share one
            // folder, because the existing directory is accepted below.
            String timestamp = time.format("%Y-%m-%d-%H.%M.%S");
            String path = context.getExternalFilesDir(null) + "/DorneRio/Support/" + timestamp + "/";
            // mkdirs returns false when the folder already exists or cannot be made. An existing
            // folder is reused; otherwise folder is null, an error is shown and the report is
            // skipped.
            File folderFile = new File(path);
            folder = !folderFile.mkdirs() && !folderFile.isDirectory() ? null : path;
            if (folder == null) {
               AppHelpers.showErrorFromResource(context, R.string.error_creating_support_folder);
            }
         } catch (Exception e) {
            String message = "Error creating folder to hold files required for help request (" + e.getMessage() + ")";
            AppLog.error("createHelpRequestFolder:" + message, e);
            AppHelpers.showErrorFromResource(context, R.string.error_creating_support_folder);
            folder = null;
         }

         // Every later step writes into folder, so the report is built only when the folder
         // exists.
         if (folder != null) {
            StringBuilder report = new StringBuilder();
            String info = "";
            try {
               // A failure here leaves info empty, and the system property lines below are still
               // added.
               info = "App Version: " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "\n";
               AppLog.info("App version: " + AppUtils3.getAppVersionName(context));
            } catch (Exception e) {
               AppLog.log(severity, "Error getting package info for DorneRio", e);
            }

            try {
               // Each property is added on its own line in this order. If one read throws, the
               // lines already added stay and the rest are skipped.
               info = info + AppUtils2.getSystemProperty("ro.product.manufacturer") + "\n";
               info = info + AppUtils2.getSystemProperty("ro.product.model") + "\n";
               info = info + AppUtils2.getSystemProperty("ro.build.version.release") + "\n";
               info = info + AppUtils2.getSystemProperty("ro.build.version.sdk") + "\n";
               info = info + AppUtils2.getSystemProperty("ro.build.romversion") + "\n";
               info = info + AppUtils2.getSystemProperty("ro.build.description") + "\n";
               info = info + AppUtils2.getSystemProperty("ro.build.display.id") + "\n";
            } catch (Exception e) {
               AppLog.log(severity, "Error getting system info", e);
            }

            // Passes info and a Status label with LicenseManager.licenseStatus to ActionUtils
            // helpers. The result then gets a Root line from hasRootAccess.
            String statusInfo = ActionUtils.appendIntThenString(ActionUtils.newBuilderPair(info, "Status: "), "\n", LicenseManager.licenseStatus);
            boolean hasRoot = AppUtils3.hasRootAccess();
            String rootInfo = statusInfo + "Root: " + hasRoot + "\n";
            // The Extension line is joined on only when root access is reported. Without root,
            // details is the root line text unchanged.
            String details = hasRoot ? ActionUtils.join(rootInfo, "Extension: false\n") : rootInfo;
            try {
               details = details + "Device Locale: " + Locale.getDefault().getLanguage() + "\n";
               // The app language falls back to the device language when no setting is stored.
               details = details + "App Locale: " + (String) AppUtils.getPref(context, "SettingsCollection", AppHelpers.getStringResource(R.string.setting_selected_language), Locale.getDefault().getLanguage()) + "\n";
            } catch (Exception e) {
               AppLog.log(severity, "Error getting locale info", e);
            }

            try {
               String showNotificationKey = context.getString(R.string.setting_show_notification);
               // The same default of true serves both the notification and start-on-boot settings,
               // while debug info defaults to false.
               Boolean defaultOn = Boolean.TRUE;
               details = details + "Show Service Notification: " + AppUtils.getPref(context, "SettingsCollection", showNotificationKey, defaultOn) + "\n";
               details = details + "Start on Boot: " + AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_start_service_on_boot), defaultOn) + "\n";
               details = details + "Debug Info: " + AppUtils.getPref(context, "SettingsCollection", "includeDebugInfoInLog", Boolean.FALSE) + "\n";
            } catch (Exception e) {
               AppLog.log(severity, "Error getting selected settings", e);
            }

            try {
               String email = RulesMarketServices.getUserEmail(context);
               // This is the last line of details and carries no trailing newline.
               details = email != null ? details + "Rules Market Registered Email: " + email : details + "Not registered to rules market";
            } catch (Exception e) {
               AppLog.log(severity, "Error getting rules market registration email", e);
            }

            // The report text starts with details. The permission summary is appended after the
            // files are gathered.
            report.append(details);

            try {
               String backupPath = RulesManagerNew.backupRules(context);
               if (backupPath != null) {
                  // The backup file is moved into the folder, not copied, under the name
                  // RulesBackup.AiR by running a shell mv command.
                  String command = "mv " + backupPath + " " + folder.concat("RulesBackup.AiR");
                  Process process = Runtime.getRuntime().exec(command);
                  try {
                     // waitFor blocks until mv ends, so the file is in place before the broadcast.
                     // destroy in finally releases the process even when the wait is interrupted.
                     process.waitFor();
                  } finally {
                     process.destroy();
                  }
               }
            } catch (Exception e) {
               AppLog.log(severity, "Error creating backup file for error report", e);
            }

            try {
               // The config path comes from the app-wide context in AppContextHolder, not from the
               // dialog context. When that context is null, the file is skipped.
               Context appContext = AppContextHolder.appContext;
               String configPath;
               if (appContext != null) {
                  configPath = appContext.getFileStreamPath("DorneRioConfig.xml").getAbsolutePath();
               } else {
                  configPath = null;
               }

               if (configPath != null) {
                  File configFile = new File(configPath);
                  // Only an existing, non-empty regular file is copied, so a missing or empty
                  // config adds no Rules.txt to the folder.
                  if (configFile.exists() && configFile.isFile() && configFile.length() > 0L) {
                     AppHelpers.copyWithDd(configPath, folder.concat("Rules.txt"));
                  }
               }
            } catch (Exception e) {
               AppLog.log(severity, "Error copying Rules.txt file for error report", e);
            }

            try {
               int dbDefault = DorneRioDbHelper.defaultValue;
               String databasePath = context.getDatabasePath("dornerio").getAbsolutePath();
               if (databasePath != null) {
                  File databaseFile = new File(databasePath);
                  if (databaseFile.exists() && databaseFile.isFile() && databaseFile.length() > 0L) {
                     // The database copy keeps its own name, dornerio, beside the other report
                     // files.
                     AppHelpers.copyWithDd(databasePath, folder.concat("dornerio"));
                  }
               }
            } catch (Exception e) {
               AppLog.log(severity, "Error copying rules data for error report", e);
            }

            try {
               File cacheFile = context.getFileStreamPath("cache");
               // The cache and pc files pass the same existence, regular-file and non-empty checks
               // and keep their names in the folder.
               if (cacheFile != null && cacheFile.exists() && cacheFile.isFile() && cacheFile.length() > 0L) {
                  AppHelpers.copyWithDd(cacheFile.getAbsolutePath(), folder.concat("cache"));
               }
            } catch (Exception e) {
               AppLog.log(severity, "Error copying cache file for error report", e);
            }

            try {
               File pcFile = context.getFileStreamPath("pc");
               if (pcFile != null && pcFile.exists() && pcFile.isFile() && pcFile.length() > 0L) {
                  AppHelpers.copyWithDd(pcFile.getAbsolutePath(), folder.concat("pc"));
               }
            } catch (Exception e) {
               AppLog.log(severity, "Error copying pc file for error report", e);
            }

            try {
               File filesDir = context.getFilesDir();
               if (filesDir.isDirectory()) {
                  String[] fileNames = filesDir.list();
                  if (fileNames != null) {
                     for (String fileName : fileNames) {
                        AppLog.verbose("Internal file name: {" + fileName + "}");
                        // Matching names are rule…log, crash_…txt and exactly remote_config. Each
                        // copy gets .txt appended, so rule1.log lands as rule1.log.txt.
                        if (fileName.matches("rule.+\\.log") || fileName.matches("crash_.+\\.txt") || fileName.equals("remote_config")) {
                           AppLog.verbose("MATCH file name: {" + fileName + "}");
                           AppHelpers.copyWithDd(context.getFileStreamPath(fileName).getAbsolutePath(), folder + fileName + ".txt");
                        }
                     }
                  }
               }
            } catch (Exception e) {
               AppLog.log(severity, "Error getting rules history for error report", e);
            }

            try {
               File filesDir = context.getFilesDir();
               // shared_prefs is looked up as a sibling of the files directory, under the same
               // parent.
               File prefsDir = new File(filesDir.getParentFile(), "shared_prefs");
               if (prefsDir.exists() && prefsDir.isDirectory()) {
                  // Each of the three preference files is copied only if present, under a plain
                  // .txt name in the folder.
                  File settingsFile = new File(prefsDir, "SettingsCollection.xml");
                  if (settingsFile.exists()) {
                     AppHelpers.copyWithDd(settingsFile.getAbsolutePath(), folder + "settings.txt");
                  }

                  File widgetsFile = new File(prefsDir, "DorneRioWidgetPreference.xml");
                  if (widgetsFile.exists()) {
                     AppHelpers.copyWithDd(widgetsFile.getAbsolutePath(), folder + "widgets.txt");
                  }

                  File referralFile = new File(prefsDir, "ReferralParamsFile.xml");
                  if (referralFile.exists()) {
                     AppHelpers.copyWithDd(referralFile.getAbsolutePath(), folder + "referral.txt");
                  }
               }
            } catch (Exception e) {
               AppLog.log(severity, "Error copying app settings data for error report", e);
            }

            AppUtils2.saveLogcat(context, folder.concat("Logcat.txt"));
            // The list is read as strings. With two entries A and B, the report ends with a new
            // line reading Missing permissions: [A; B; ].
            ArrayList missingPermissions = PermissionsHelper.getRulePermissions(context);
            if (missingPermissions.size() > 0) {
               report.append("\nMissing permissions: [");
               for (String permission : (ArrayList<String>) missingPermissions) {
                  report.append(permission);
                  report.append("; ");
               }
               report.append("]");
            } else {
               report.append("\nNo missing permissions");
            }

            // BugReportData carries the folder, the context, the user's description and the report
            // text to the MultiActionReceiver below.
            BugReportData reportData = new BugReportData(folder, context, description, report);
            Intent intent = new Intent("com.lorlara.intent.DORNERIO_PLUGIN_MESSAGE");
            intent.putExtra("extra_msg_type", "msg_type_create_bug_report");
            intent.putExtra("extra_output_folder", folder);
            // The ordered broadcast lets receivers of the plugin action see the output folder
            // first. The MultiActionReceiver is the final result receiver and runs after them,
            // with initial code 0 and no initial data or extras.
            context.sendOrderedBroadcast(intent, null, new MultiActionReceiver(reportData, 6), null, 0, null, null);
         }
         return;
      }
      case 1: {
         String newName = ((EditText) primary).getText().toString();
         CellIdEditorView editorView = (CellIdEditorView) secondary;
         // A null, empty or whitespace-only name is rejected with an error, and nothing is saved.
         if (newName != null && newName.trim().length() != 0) {
            ArrayList locationSets = CellLocationSnapshot.loadCellLocationSets();
            boolean nameExists = false;
            if (locationSets != null) {
               for (NamedCellLocationSet locationSet : (ArrayList<NamedCellLocationSet>) locationSets) {
                  // compareTo needs an exact, case-sensitive match, so Home and home count as
                  // different names.
                  if (locationSet.name.compareTo(newName) == 0) {
                     nameExists = true;
                  }
               }
            }

            if (nameExists) {
               AppHelpers.showErrorFromResource(editorView.getContext(), R.string.cell_id_cant_rename_to_existing_location_name);
            } else {
               Spinner spinner = (Spinner) editorView.findViewById(R.id.spinSelectCellLocation);
               NamedCellLocationSet selectedItem = (NamedCellLocationSet) spinner.getSelectedItem();
               // The spinner's selected object is renamed in place and then saved.
               selectedItem.name = newName;
               DorneRioDbHelper.saveLocationSet(editorView.getContext(), selectedItem);
               // The position is read before setupSpinner rebuilds the spinner, so the same row
               // can be selected again.
               int selectedItemPosition = spinner.getSelectedItemPosition();
               // suppressSelection stays true only while the spinner is rebuilt and reselected,
               // and is lowered afterwards.
               editorView.suppressSelection = true;
               CellIdEditorView.setupSpinner(editorView.getContext(), spinner);
               spinner.setSelection(selectedItemPosition, true);
               editorView.suppressSelection = false;
               DataConsumer cellsChangedListener = editorView.cellsChangedListener;
               if (cellsChangedListener != null) {
                  // The listener is told of the change with a null argument.
                  cellsChangedListener.visit(null);
               }
            }
         } else {
            AppHelpers.showErrorFromResource(editorView.getContext(), R.string.cell_id_location_name_cant_be_empty);
         }
         return;
      }
      case 2: {
         Rule rule = (Rule) secondary;
         // A rule absent from the manager is only logged, and no view is touched.
         if (RulesManagerNew.getIndexOfRule(rule.ruleId) > -1) {
            RulesManagerNew.deleteRule(rule.ruleId);
            RuleListItemView itemView = (RuleListItemView) primary;
            Reference hostRef = itemView.editorListenerRef;
            // The host is held through a Reference. If it is missing or already cleared, the rule
            // is still deleted but no list is refreshed.
            if (hostRef != null && hostRef.get() != null) {
               RuleListFragmentHost host = (RuleListFragmentHost) hostRef.get();
               // The row to remove is found by the ruleId of the rule held in the item view, not
               // by the rule passed in.
               Rule deletedRule = (Rule) itemView.ruleRef.get();
               MyRulesFragment rulesFragment = (MyRulesFragment) host;
               if (rulesFragment.pagerAdapter != null) {
                  // Every page of the pager is checked, and each list holding the rule id loses
                  // that row. Pages whose view is not created are skipped.
                  for (; index < rulesFragment.pagerAdapter.getCount(); index++) {
                     RulesListFragment listFragment = (RulesListFragment) rulesFragment.pagerAdapter.getItem(index);
                     if (listFragment.getView() != null) {
                        RulesListAdapter adapter = (RulesListAdapter) listFragment.rulesRecyclerView.getAdapter();
                        if (adapter != null) {
                           int position = adapter.indexOfRuleId(deletedRule.ruleId);
                           if (position > -1) {
                              adapter.removeRule(position);
                              adapter.notifyDataSetChanged();
                              listFragment.rulesRecyclerView.requestLayout();
                              listFragment.updateVisibility();
                           }
                        }
                     }
                  }
               }

               // reloadRules runs after the per-page removal, whether or not any page held the
               // rule.
               rulesFragment.reloadRules();
            }
         } else {
            AppLog.log(severity, "RulesManager: Error finding rule to remove in m_rules");
         }
         return;
      }
      default: {
         String gesture = (String) secondary;
         if (gesture != null) {
            GestureActionListener gestureListener = (GestureActionListener) primary;
            // 0 is View.VISIBLE and 8 is View.GONE, so the content is shown and the progress
            // indicator hidden before the delete message is sent.
            gestureListener.editor.setContentVisibility(0);
            gestureListener.editor.setProgressVisibility(8);
            Context context = gestureListener.editor.getContext();
            int role = WearPeerNotifier.ROLE;
            // The gesture string itself is the message sent, on the gestures delete path.
            WearServices.sendMessageInBackground(context, gesture, "DorneRio/wearable/gestures/delete");
         }
         return;
      }
      }
   }

   public DialogClickHandler(Object target, EditText text, int actionType) {
      this.actionType = actionType;
      this.secondary = target;
      this.primary = text;
   }
}
