/*
 * Handles dialog button and list clicks for several unrelated dialogs: mode decides what a click
 * does, and the three Object fields are read as different types in each mode. Mode 0 finishes an
 * app picker with the chosen component and caches its name and icon. Modes 1 and 3 gather checked
 * rules to share or to import, and mode 2 opens a URL. Mode 4 saves a named cell location set, and
 * any other mode adds checked cell towers to an editor view. The dedicated constructors fix the
 * field layout for modes 1, 2 and 4; with the general one, the caller must match the casts in
 * onClick.
 */
package app.listeners;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.Spinner;

import app.automation.ui.DialogClickHandler;
import app.automation.ui.DialogDismissListener;
import app.automation.ui.DispatchHandler;
import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppUtils3;
import app.core.AppLog;
import app.data.CellLocationSnapshot;
import app.data.CellTower;
import app.data.NamedCellLocationSet;
import app.database.DorneRioDbHelper;
import app.tasks.FeatureListener;
import app.tasks.ActionUtils;
import app.tasks.DefaultRulesImporter;
import app.ui.CellIdEditorView;

import ixriNor.mainPackage.BrowseApplicationActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

public final class DialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    /**
     * Not final, because mode 4 stores the matched or newly created location set here.
     */
    public Object data;
    public final Object primary;
    public final Object owner;

    /**
     * The general constructor: owner, data and primary must match the types onClick casts for the
     * given mode. For example, mode 0 needs the activity, the name list and the name-to-component
     * map.
     */
    public DialogClickListener(Object owner, Object data, Object primary, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.data = data;
        this.primary = primary;
    }

    public DialogClickListener(Context context, String tweet, DispatchHandler dispatchHandler) {
        this.mode = 2;
        this.data = context;
        this.primary = tweet;
        this.owner = dispatchHandler;
    }

    public DialogClickListener(boolean[] checked, ArrayList<Rule> rules, Context context) {
        this.mode = 1;
        this.primary = checked;
        this.data = rules;
        this.owner = context;
    }

    public DialogClickListener(CellIdEditorView cellIdEditorView, EditText editText) {
        this.mode = 4;
        this.owner = cellIdEditorView;
        this.primary = editText;
        this.data = null;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
         switch (this.mode) {
             case 0:
                 BrowseApplicationActivity activity = (BrowseApplicationActivity) this.owner;
                 Map<String, ComponentName> map = (Map) this.primary;
                 // which is the index of the tapped item, so data must list the names in the same
                 // order the dialog shows them.
                 String appName = ((ArrayList<String>) this.data).get(which);
                 ComponentName componentName = map.get(appName);
                 Intent intent = new Intent();
                 intent.setComponent(componentName);
                 // The result is set before the cache writes, so the caller still gets the
                 // component if caching the icon fails.
                 activity.setResult(Activity.RESULT_OK, intent);
                 ContentValues contentValues = new ContentValues();
                 String packageName = componentName.getPackageName();
                 contentValues.put("package_name", packageName);
                 contentValues.put("app_name", appName);
                 activity.getContentResolver().insert(DorneRioDbHelper.tableUri(activity, "t_app_cache"),
                         contentValues);

                 // Save the individual app's bitmap in cache directory
                 Bitmap bitmap = null;
                 String appPackageName = componentName.getPackageName();
                 // Any failure here, including an icon that is not a BitmapDrawable, is logged,
                 // and the activity still finishes.
                 try {
                     PackageManager manager = activity.getPackageManager();
                     if (appPackageName != null) {
                             bitmap = ((BitmapDrawable) manager.getPackageInfo(appPackageName, 0).applicationInfo.loadIcon(manager)).getBitmap();
                         // The icon is saved as a PNG, where the quality value 100 has no effect,
                         // to the file for this package.
                         FileOutputStream fileOutputStream = new FileOutputStream(AppUtils.getAppIconFile(activity, appPackageName));
                         bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                         fileOutputStream.close();
                     }
                 } catch (Exception e) {
                     AppLog.error("Error storing app icon in cache for " + appPackageName, e);
                 }
                 activity.finish();

                 break;
             case 1:
                 ArrayList<Rule> list = new ArrayList<>();
                 // Index i of the checked array matches index i of the rule list; only checked
                 // rules are shared, and that may be none.
                 for (int i = 0; i < ((boolean[]) this.primary).length; i++) {
                     if (((boolean[]) this.primary)[i]) {
                         list.add(((ArrayList<Rule>) this.data).get(i));
                     }
                 }
                 AppUtils3.shareRules((Context) this.owner, list);
                 return;
             case 2:
                 AppUtils2.openUrlInBrowser((Context) this.data, (String) this.primary, (DispatchHandler) this.owner);
                 return;
             case 3:
                 ArrayList<Rule> rules = new ArrayList<>();
                 String ruleIdsString = "";
                 // Unlike mode 1, this loop is bounded by the size of the rule list, so the
                 // checked array must be at least that long.
                 for (int i = 0; i < ((ArrayList) this.data).size(); i++) {
                     if (((boolean[]) this.primary)[i]) {
                         rules.add(((Rule) ((ArrayList) this.data).get(i)));
                         ruleIdsString = ActionUtils.appendTwo(new StringBuilder().append(ruleIdsString), ((Rule) ((ArrayList) this.data).get(i)).ruleId, ",");
                     }
                 }
                 // Drops the string's last character once at least one id has been appended; with
                 // no checked rules the string stays empty.
                 if (ruleIdsString.length() > 0) {
                     ruleIdsString = ruleIdsString.substring(0, ruleIdsString.length() - 1);
                 }
                 // The event records the chosen ids and the importer's hideDontShowAgain flag.
                 AnalyticsReporter.reportEvent((Activity) ((DefaultRulesImporter) this.owner).source, "Import Default Rules", "Rule Id", ruleIdsString, "Import Default Rules by User", Boolean.toString(((DefaultRulesImporter) this.owner).hideDontShowAgain));
                 // The import itself runs on a new thread, which receives this listener, the
                 // selected rules and the dialog.
                 new Thread(new FeatureListener(this, rules, dialog, 11, false)).start();
                 break;

             case 4:
                 final String inputName = ((EditText) this.primary).getText().toString();
                 final CellIdEditorView cellIdEditorView = (CellIdEditorView) this.owner;
                 // A blank or whitespace-only name shows an error and returns before any lookup or
                 // save.
                 if (inputName == null || inputName.trim().length() == 0) {
                     AppHelpers.showErrorFromResource(cellIdEditorView.getContext(), R.string.cell_id_location_name_cant_be_empty);
                     return;
                 }
                 ArrayList<NamedCellLocationSet> namedCellLocationSets = CellLocationSnapshot.loadCellLocationSets();
                 if (namedCellLocationSets != null) {
                     // Names are compared exactly and case-sensitively; if several sets share a
                     // name, the last match is the one stored in data.
                     for (NamedCellLocationSet namedCellLocationSet : namedCellLocationSets) {
                         if (namedCellLocationSet.name.compareTo(inputName) == 0) {
                            this.data = namedCellLocationSet;
                        }
                     }
                 }
                 // With data still null, no existing set matched, so a new set is created, filled
                 // with the editor's cells, stored, and then shown selected in the rebuilt
                 // spinner.
                 if (this.data == null) {
                     NamedCellLocationSet newLocationSet = new NamedCellLocationSet();
                     this.data = newLocationSet;
                     newLocationSet.name = inputName;
                     cellIdEditorView.saveCellsToLocation(newLocationSet);
                     Context context = cellIdEditorView.getContext();
                     NamedCellLocationSet locationSet = (NamedCellLocationSet) this.data;
                     try {
                         // A failed database save is only logged; the spinner is still rebuilt and
                         // the new set is still selected.
                         DorneRioDbHelper.saveLocationSet(context, locationSet);
                     } catch (Exception e) {
                         AppLog.log(LogServices.LogSeverity.Error, "Error addLocationSet", e);
                     }
                     Spinner spinner = (Spinner) cellIdEditorView.findViewById(R.id.spinSelectCellLocation);
                     CellIdEditorView.setupSpinner(cellIdEditorView.getContext(), spinner);
                     cellIdEditorView.selectLocation((NamedCellLocationSet) this.data);
                 } else {
                     // For a name that already exists, the user confirms in a second dialog. Its
                     // positive button receives this listener, whose data now holds the existing
                     // set.
                     AlertDialog.Builder builder = new AlertDialog.Builder(cellIdEditorView.getContext());
                     builder.setTitle(R.string.cell_id_location_name_input_dialog_title);
                     builder.setMessage(R.string.cell_id_location_already_exists);
                     builder.setPositiveButton(R.string.dialog_response_positive, new DialogClickHandler(this, 8));
                     builder.setNegativeButton(R.string.dialog_response_negative, new DialogDismissListener(14));
                     builder.show();
                 }
                 break;

             default:
                 // In the default mode, data is the checked array and primary is the tower array,
                 // matched by index, so each checked tower gets a view in the editor.
                 for (int i = 0; i < ((boolean[]) this.data).length; i++) {
                     if (((boolean[]) this.data)[i]) {
                         ((CellIdEditorView) this.owner).addCellView(((CellIdEditorView) this.owner).getContext(), ((CellTower[]) this.primary)[i]);
                     }
                 }
                 // When the array is not empty, the location spinner is reset to its first entry,
                 // even if no box was checked.
                 if (((boolean[]) this.data).length > 0) {
                     ((Spinner) ((CellIdEditorView) this.owner).findViewById(R.id.spinSelectCellLocation)).setSelection(0);
                 }
         }
    }
}
