package app.automation.ui;

import DorneRio.BaseClasses.ListContainer;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppHelpers;
import app.core.AppUtils2;
import app.core.DialogRunnable;
import app.core.ForecastEntry;
import app.core.AppLog;
import app.core.PermissionsHelper;
import app.core.RulesMarketServices;
import app.core.UnlockFeatureTask;
import app.data.NamedCellLocationSet;
import app.database.DorneRioDbHelper;
import app.keyword.Keyword;
import app.keyword.KeywordRegistry;
import app.listeners.DialogClickListener;
import app.listeners.UserDetailsClickListener;
import app.requests.ActivityResultHelper;
import app.tasks.ActionUtils;
import app.ui.CellIdEditorView;
import app.ui.CompositeEditorView;
import app.ui.CompositeItemView;
import app.ui.CompositeItemsAdapter;
import app.ui.ItemActionListener;
import app.ui.KeywordSelector;

import ixriNor.mainPackage.MessagesFromAppToService;
import ixriNor.mainPackage.RuleHistoryActivity;
import ixriNor.mainPackage.RulesManagerNew;
import ixriNor.mainPackage.UserDetailsActivity;

import java.util.ArrayList;

/**
 * Dialog click listener whose action is selected by the mode it was created with
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    /**
     * Mode picks the switch branch in onClick, and target must have the type that branch casts to,
     * or the cast throws ClassCastException.
     */
    public DialogClickHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        // Modes 0 to 9 have fixed meanings. Any other mode treats which as an index into
        // KeywordRegistry.KEYWORDS.
        switch (mode) {
            case 0:
                RestoreButtonListener bl = (RestoreButtonListener)target;
                AppLog.log(LogServices.LogSeverity.Info, "Replacing existing rules with selected rules");
                // This confirms the replace dialog, so true replaces the existing rules instead of
                // adding to them.
                RestoreRulesFragment.restoreRules(bl.fragment, true);
                break;

            case 1:
                TriggeredRulesHistoryFragment f = (TriggeredRulesHistoryFragment)target;
                Context context = f.getContext();
                Uri uri = DorneRioDbHelper.tableUri(context, "t_triggered_rules_history");
                // The where clause "1" is true for every row, so the whole history table is
                // emptied.
                context.getContentResolver().delete(uri, "1", null);
                // The list is refreshed only when the reload returns true.
                if (RulesManagerNew.loadRulesFromDB(f.getContext(), false, new DeferredAction(f, 3))) {
                    f.refreshList();
                }
                MessagesFromAppToService.sendMessage(202, null);
                break;

            case 2:
                RuleHistoryActivity activity = (RuleHistoryActivity)target;
                DorneRioDbHelper.deleteRuleLogs(activity, activity.ruleId);
                activity.populateHistoryRecords(activity.ruleId);
                break;

            case 3:
                UserDetailsClickListener userInputConfirmListener = (UserDetailsClickListener)target;
                userInputConfirmListener.activity.submitRegistration();
                break;

            case 4:
                context = ((DialogRunnable)target).activity;
                AppUtils2.openUrl(context, AppHelpers.getFormattedString(R.string.app_market_link, context.getPackageName()));
                break;

            case 5:
                // The dialog is dismissed before the editor activity opens over it.
                dialog.dismiss();
                ForecastEntry openRuleTask = (ForecastEntry)target;
                RulesMarketServices.openRuleEditor(openRuleTask.activity, openRuleTask.rule, openRuleTask.requestCode);
                break;

            case 6:
                AppUtils2.openFacebookPage((Context)target);
                break;

            case 7:
                dialog.dismiss();
                // The result handler is registered first, because its request code is passed to
                // startActivityForResult.
                int requestCode = ActivityResultHelper.addHandler(new ActivityResultHandler(this, 7));
                UnlockFeatureTask task = (UnlockFeatureTask)target;
                Intent intent = new Intent(task.context, UserDetailsActivity.class);
                ((Activity)task.context).startActivityForResult(intent, requestCode);
                break;

            case 8:
                DialogClickListener dl = (DialogClickListener)target;
                ((CellIdEditorView)dl.owner).saveCellsToLocation((NamedCellLocationSet)dl.data);
                DorneRioDbHelper.saveLocationSet(((CellIdEditorView)dl.owner).getContext(), (NamedCellLocationSet)dl.data);
                ((CellIdEditorView)dl.owner).selectLocation((NamedCellLocationSet)dl.data);
                break;

            case 9:
                ItemActionListener itemActionListener = (ItemActionListener)target;
                // The parent is held by reference and may already be gone, so there is nothing to
                // update when it is null.
                if (itemActionListener.holder.parentRef != null && itemActionListener.holder.parentRef.get() != null) {
                    CompositeEditorView compositeParent = (CompositeEditorView)itemActionListener.holder.parentRef.get();
                    CompositeItemView itemView = itemActionListener.holder;
                    RecyclerView items = compositeParent.itemsList;
                    RecyclerView.LayoutManager lm = items.getLayoutManager();
                    int pos = lm.getPosition(itemView);
                    CompositeItemsAdapter itemsAdapter = (CompositeItemsAdapter)items.getAdapter();
                    ListContainer data = itemsAdapter.items;
                    // A position outside the data, such as -1, removes nothing. The whole list is
                    // redrawn and a warning is logged.
                    if (pos >= 0 && pos < data.size()) {
                        data.remove(pos);
                        CompositeEditorView compositeView = itemsAdapter.editor;
                        compositeView.updateItemsVisibility();
                        compositeView.updateOrganizeButtonVisibility();
                        itemsAdapter.notifyItemRemoved(pos);
                        RecyclerView view = compositeView.itemsList;
                        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                        // The item that moved into pos may now be first or last, so its move
                        // buttons are recomputed.
                        if (pos < itemsAdapter.getItemCount()) {
                            itemView = (CompositeItemView)layoutManager.findViewByPosition(pos);
                            // The item now at this position may not be laid out
                            if (itemView != null) {
                                boolean hasPrev = pos > 0;
                                boolean hasNext = pos < itemsAdapter.getItemCount() - 1;
                                itemView.setMoveButtonsVisible(hasPrev, hasNext);
                            }
                        }
                        // The previous item may have become the last one. Example: removing pos 2
                        // of 3 leaves a count of 2, so prevPos 1 gets hasNext false.
                        if (pos > 0) {
                            int prevPos = pos - 1;
                            itemView = (CompositeItemView)layoutManager.findViewByPosition(prevPos);
                            if (itemView != null) {
                                itemView.setMoveButtonsVisible(
                                    prevPos > 0,
                                    prevPos < itemsAdapter.getItemCount() - 1);
                            }
                        }
                        // The listener is told only after the data and the views agree.
                        compositeView.notifyListener();
                    } else {
                        itemsAdapter.notifyDataSetChanged();
                        AppLog.warning("Trying to remove out of bounds item from CompositeEditorView (" + pos +
                            " of " + data.size() + ")");
                    }
                }
                break;

            default:
                Keyword selectedKeyword = KeywordRegistry.KEYWORDS.get(which);
                ArrayList<String> requiredPermissions = selectedKeyword.getRequiredPermissions();

                // Request needed permissions to support the selected keyword
                if (requiredPermissions != null && requiredPermissions.size() > 0) {
                    try {
                        PermissionsHelper.requestPermissions(
                            (Activity)((KeywordSelector)target).getContext(),
                            requiredPermissions, 21);
                    } catch (PermissionsServices.NoPermissionsException ex) {
                        AppLog.warning("No permissions when requesting permissions for keyword [" +
                            selectedKeyword.getTag() + "]", ex);
                    }
                }
                EditText txtEditedText = ((KeywordSelector)target).findViewById(R.id.txtEditedText);
                int start = txtEditedText.getSelectionStart();
                int end = txtEditedText.getSelectionEnd();

                // The selection may be made backwards, so start and end are ordered before
                // slicing.
                if (end < start) {
                    int tmp = end;
                    end = start;
                    start = tmp;
                }
                CharSequence text = txtEditedText.getText();
                String textBeforeKeyword = text.toString().substring(0, start);
                String textAfterKeyword = text.toString().substring(end);
                // The selection is replaced by "[tag]". Example: "Hi there" with 3..8 selected
                // becomes "Hi [tag]". An empty selection inserts at the cursor.
                CharSequence newText = ActionUtils.newBuilderPair(textBeforeKeyword, "[")
                    .append(selectedKeyword.getTag()).append("]").append(textAfterKeyword).toString();
                txtEditedText.setText(newText);

                AppLog.debug("selectedKeyword {tag=" + selectedKeyword.getTag() +
                    ", displayText=" + selectedKeyword.getDisplayName() + "}");
                break;
        }
    }
}
