/*
 * Fragment that shows one filtered view of the user's rules, chosen by RulesListMode, in a
 * RecyclerView. onStart calls populateRules, which acts only once initialized is true and starts a
 * RulesLoadTask on a background thread when RulesManagerNew.loadRulesFromDB returns true.
 * isRuleVisible decides which rules belong to the current mode. updateVisibility switches between
 * the list and an empty message for that mode, and getTitle builds the tab title with the matching
 * rule count. The mode and sort order are saved as ordinals and restored in onCreate.
 */
package ixriNor.fragments;

import DorneRio.BaseClasses.Rule;
import app.ui.RulesListAdapter;
import DorneRio.mainPackage.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ixriNor.mainPackage.RulesManagerNew;

import app.automation.ui.DeferredAction;
import app.automation.ui.RulesLoadTask;
import app.automation.ui.RulesScrollListener;
import app.automation.ui.Marker;
import app.automation.ui.Titled;

import app.data.RuleActionCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.AppHelpers;
import app.core.TaskRunner;
import app.core.AppLog;

public class RulesListFragment extends Fragment implements Titled {
    private static final String CLASS_NAME = "RulesListFragment";

    public enum RulesListMode {
        AllRules,

        ActiveRules,

        InactiveRules,

        DisabledRules
    }

    public TextView noRulesText;
    public FrameLayout noRulesLayout;
    public ProgressBar loadingProgressBar;

    public RuleActionCallback adapter;
    public Marker listHost;
    public RulesListAdapter.SortListMethod sortMethod = RulesListAdapter.SortListMethod.RuleName;
    public RulesListMode listMode = RulesListMode.AllRules;
    public WeakReference  listenerRef = null;
    public RecyclerView rulesRecyclerView;
    public boolean initialized = false;

    @Override
    public final String getTitle(int pos) {
        // Each of the four modes overwrites both defaults before formatting.
        int titleResId = -1;
        int ruleSize = 0;

        switch (listMode) {
            case ActiveRules:
                titleResId = R.string.my_rules_tab_header_active_rules;
                ruleSize = RulesManagerNew.numOfActiveRules();
                break;

            case AllRules:
                titleResId = R.string.my_rules_tab_header_all_rules;
                ruleSize = RulesManagerNew.numOfRules();
                break;

            case InactiveRules:
                titleResId = R.string.my_rules_tab_header_inactive_rules;
                ruleSize = RulesManagerNew.numOfInactiveRules();
                break;

            case DisabledRules:
                titleResId = R.string.my_rules_tab_header_disabled_rules;
                ruleSize = RulesManagerNew.numOfDisabledRules();
                break;
        }

        // For example, ActiveRules with 3 active rules formats the active-rules header string with
        // the number 3.
        return AppHelpers.getFormattedString(titleResId, ruleSize);
    }

    public final void loadRules()
    {
        AppLog.verbose(CLASS_NAME + " (" + this + ") handleRulesLoaded() called");

        RulesLoadTask loadTask = new RulesLoadTask(this);
        Void[] params = new Void[0];
        // Each call creates a new single-thread executor to run the TaskRunner. Calling shutdown
        // right away still lets the queued task finish, then ends the thread and refuses any
        // further tasks.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new TaskRunner(loadTask, params, 0));
        executor.shutdown();
    }

    public final boolean isRuleVisible(Rule rule)
    {
        if(null != rule)
        {
            // A rule with no activePeriod counts as inside its active period.
            boolean periodEnabled = (null == rule.activePeriod || rule.activePeriod.isActiveNow(rule.ruleId));

            // Example: an enabled rule whose period is not active now appears in AllRules and
            // InactiveRules only. A disabled rule appears in AllRules and DisabledRules, whatever
            // its period.
            switch(listMode)
            {
                case ActiveRules:
                    return (rule.enabled && periodEnabled);

                case AllRules:
                    return true;

                case InactiveRules:
                    return (rule.enabled && !periodEnabled);

                case DisabledRules:
                    return !rule.enabled;

                default:
                    return false;
            }
        }

        // A null rule is hidden in every mode.
        return false;
    }

    /**
     * Loads the rules once the fragment is initialized and the rules are available from the database
     */
    public final void populateRules() {
        AppLog.verbose(CLASS_NAME + " (" + this + ") populateRules START {m_isInitialized=" + initialized + "}");
        // Nothing loads before initialized is set, and onCreate sets it only when restoring from
        // saved state.
        if(initialized) {
            // The load task starts here only when loadRulesFromDB returns true; the DeferredAction
            // with code 2 is passed to the manager in either case.
            if(RulesManagerNew.loadRulesFromDB(getContext(), false, new DeferredAction(this, 2)))
                loadRules();
        }

        AppLog.verbose(CLASS_NAME + " (" + this + ") populateRules END {m_isInitialized=" + initialized + "}");
    }

    public final void updateVisibility() {
        RecyclerView list = rulesRecyclerView;

        // No adapter hides both the list and the empty message. An adapter with rows shows the
        // list. An empty adapter shows the empty layout with the text for the current mode.
        if (null == list.getAdapter()) {
            list.setVisibility(View.GONE);
            noRulesLayout.setVisibility(View.GONE);
        } else if (list.getAdapter().getItemCount() > 0) {
            list.setVisibility(View.VISIBLE);
            noRulesLayout.setVisibility(View.GONE);
        } else {
            switch (listMode) {
                case ActiveRules:
                    noRulesText.setText(R.string.no_active_rules_in_list);
                    break;

                case AllRules:
                    noRulesText.setText(R.string.no_rules_in_list);
                    break;

                case InactiveRules:
                    noRulesText.setText(R.string.no_inactive_rules_in_list);
                    break;

                case DisabledRules:
                    noRulesText.setText(R.string.no_disabled_rules_in_list);
                    break;
            }

            list.setVisibility(View.GONE);
            noRulesLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(null != savedInstanceState)
        {
            // These keys must match onSaveInstanceState, and indexing values() depends on both
            // enums keeping the same constant order between saving and restoring.
            sortMethod = RulesListAdapter.SortListMethod.values()[savedInstanceState.getInt("sort_method_index")];
            listMode = RulesListMode.values()[savedInstanceState.getInt("rules_list_mode_index")];

            initialized = true;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verbose(CLASS_NAME + " (" + this + ") onCreateView {rootView=" + getView() + "}");

        ViewGroup rootView = (ViewGroup)inflater.inflate(
                R.layout.frag_rules_list, container, false);

        rulesRecyclerView = rootView.findViewById(R.id.listRules);
        noRulesLayout = rootView.findViewById(R.id.layoutNoRulesInFragment);
        noRulesText = rootView.findViewById(R.id.txtNoRulesInFragment);
        loadingProgressBar = rootView.findViewById(R.id.pgbLoadingRulesFragment);
        // Up to 30 off-screen row views are kept for reuse without rebinding.
        rulesRecyclerView.setItemViewCacheSize(30);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rulesRecyclerView.setLayoutManager(linearLayoutManager);
        rulesRecyclerView.addOnScrollListener(new RulesScrollListener(this));

        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("rules_list_mode_index", listMode.ordinal());
        outState.putInt("sort_method_index", sortMethod.ordinal());
    }

    @Override
    public final void onStart() {
        super.onStart();

        // This runs on every start, so each return to the fragment repeats the load once it is
        // initialized.
        populateRules();
    }
}
