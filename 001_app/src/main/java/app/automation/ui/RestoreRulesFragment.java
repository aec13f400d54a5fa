package app.automation.ui;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppLog;

import ixriNor.mainPackage.RestoreRulesFromBackupActivity;
import ixriNor.mainPackage.RulesManagerNew;

import java.util.ArrayList;

import ui.RestoreActivityCallbacks;

/**
 * Fragment used for selecting rules to restore from backup file
 */
public class RestoreRulesFragment extends Fragment {
    public static final String RESULT_MESSAGE_KEY = "result_message";
    public static final String LIST_STATE_KEY = "list_state";
    public static final String RESTORE_SOURCE_KEY = "restore_source";
    public static final String CHECKED_RULES_KEY = "checked_rules";
    public static final String BACKUP_FILE_NAME_KEY = "backup_file_name";

    public ArrayList<Rule> rules;
    public boolean[] checkedRules;
    public int restoreSource;
    public String backupFileName;

    public ProgressBar progressBar;
    public RelativeLayout contentLayout;
    public RecyclerView rulesList;
    public Button addButton;
    public Button replaceButton;

    public int brandColor;
    public int highlightColor;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public RestoreRulesFragment() { }

    /**
     * Performs the actual restore operation
     * @param fragment Current instance of RestoreRulesFragment
     * @param replace True if existing rules should be replaced,
     *                false if rules should be added instead
     */
    public static void restoreRules(RestoreRulesFragment fragment, boolean replace) {
        try {
            RulesManagerNew.addRulesFromBackupFile(fragment.rules, fragment.checkedRules, replace);
            RestoreRulesFromBackupActivity activity =
                (RestoreRulesFromBackupActivity)fragment.getContext();
            String resultMessage = RESULT_MESSAGE_KEY;
            int messageId = R.string.restore_completed_successfully;

            Intent data = new Intent();
            // The extra holds a string resource id, not the text itself.
            data.putExtra(resultMessage, messageId);

            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Error, "Error restoring from backup file", ex);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context must be a RestoreActivityCallbacks, or attaching throws.
        if (!(context instanceof RestoreActivityCallbacks)) {
            throw new ClassCastException("Attached context must implement OnRestoreCompletedListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Brand color and its half transparent variant
        this.brandColor = getResources().getColor(R.color.brand_dark_color);
        // Alpha 128 of 255 gives the brand color at about half opacity.
        this.highlightColor = Color.argb(128, Color.red(brandColor),
            Color.green(brandColor), Color.blue(brandColor));

        // These fields are restored only on recreation. checkedRules stays null if none was saved.
        if (savedInstanceState != null) {
            this.restoreSource = savedInstanceState.getInt(RESTORE_SOURCE_KEY);
            this.backupFileName = savedInstanceState.getString(BACKUP_FILE_NAME_KEY);
            this.checkedRules = savedInstanceState.getBooleanArray(CHECKED_RULES_KEY);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_restore_rules_fragment, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_backup_file_rules_list, container, false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Both menu items return true only when there are check states to change. Otherwise false
        // lets other handlers take the item.
        if (itemId == R.id.menu_item_select_all) {
            if (this.checkedRules != null) {
                for (int i = 0; i < this.checkedRules.length; i++) {
                    this.checkedRules[i] = true;
                }
                // The check boxes read checkedRules, so the list is redrawn to show the change.
                if (this.rulesList.getAdapter() != null) {
                    this.rulesList.getAdapter().notifyDataSetChanged();
                }
                return true;
            }
        } else if (item.getItemId() == R.id.menu_item_select_none) {
            if (this.checkedRules != null) {
                for (int i = 0; i < this.checkedRules.length; i++) {
                    this.checkedRules[i] = false;
                }
                if (this.rulesList.getAdapter() != null) {
                    this.rulesList.getAdapter().notifyDataSetChanged();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(RESTORE_SOURCE_KEY, this.restoreSource);
        outState.putBooleanArray(CHECKED_RULES_KEY, this.checkedRules);
        outState.putString(BACKUP_FILE_NAME_KEY, this.backupFileName);
        // The list position is saved too, so scrolling can be restored with the rest of the state.
        Parcelable listState = this.rulesList.getLayoutManager().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.pgbLoadingRulesFromBackupFile);
        contentLayout = view.findViewById(R.id.layoutRulesListFromBackupFile);
        rulesList = view.findViewById(R.id.lstRulesInBackupFile);
        addButton = view.findViewById(R.id.btnAddToExistingRules);
        replaceButton = view.findViewById(R.id.btnReplaceExistingRules);

        // The layout manager is set before the loading task starts.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rulesList.setLayoutManager(layoutManager);

        // The task is given the saved state and runs every time the view is created.
        RestoreRulesTask task = new RestoreRulesTask(RestoreRulesFragment.this, savedInstanceState);
        task.execute();

        // Replace uses mode 0, which asks for confirmation when rules exist. Add uses mode 1.
        replaceButton.setOnClickListener(new RestoreButtonListener(this, 0));
        addButton.setOnClickListener(new RestoreButtonListener(this, 1));
    }
}
