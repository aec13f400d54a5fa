/*
 * Reacts to builder selections in the composite editor by appending the chosen item's value to the
 * editor's items list. A selection adds the item at once. A deselection instead posts a
 * FeatureUnlockRunnable to the UI thread, which rebuilds the builders list and then calls back
 * into addItem. addItem creates the items adapter lazily, then appends, notifies, scrolls to the
 * end and calls showBuilderPicker.
 */
package app.ui;

import actiondata.CompositeActionData;
import DorneRio.Services.LogServices;
import app.trigger2.CompositeTriggerData;

import android.app.Activity;

import builders.ActionFeature;
import app.core.AppLog;
import app.data.ActionDescriptor;
import builders.TriggerBuilderBase;

import java.util.AbstractCollection;

public final class CompositeEditorListener implements SelectionListener {
    public final CompositeEditorView editor;

    public CompositeEditorListener(CompositeEditorView editor) {
        this.editor = editor;
    }


    @Override
    public final void onSelected(RuleItemViewHolder holder, ActionDescriptor feature) {
        this.addItem(feature);
    }

    @Override
    public final void onDeselected(RuleItemViewHolder holder, ActionDescriptor feature) {
        // The editor's context must be an Activity, or the cast throws and the error is logged.
        try {
            ((Activity) this.editor.getContext()).runOnUiThread(new FeatureUnlockRunnable(this, holder, feature));
        } catch (Exception e) {
            AppLog.logException(LogServices.LogSeverity.Error, "Error after unlocking feature from CompositeEditorView", e);
        }
    }

    public final void addItem(ActionDescriptor feature) {

        // create an adapter
        CompositeItemsAdapter adapter = (CompositeItemsAdapter) this.editor.itemsList.getAdapter();
        // The adapter is created only for the first item, and its container kind, trigger or
        // action, is chosen from that item's class; later items go into the same container
        // whatever their class.
        if (null == adapter) {
            if (TriggerBuilderBase.class.isInstance(feature)) {
                adapter = new CompositeItemsAdapter(this.editor, new CompositeTriggerData.TriggerListContainer());
            } else if (ActionFeature.class.isInstance(feature)) {
                adapter = new CompositeItemsAdapter(this.editor, new CompositeActionData.ActionListContainer());
            }
            this.editor.itemsList.setAdapter(adapter);
        }

        // add an item
        Object value = feature.getValue();
        // Items are appended, so the inserted position is size minus one. The visibility updates
        // bracket the notification.
        adapter.scrollPending = true;
        AbstractCollection items = adapter.items;
        items.add(value);
        CompositeEditorView adapterEditor = adapter.editor;
        adapterEditor.updateItemsVisibility();
        adapter.notifyItemInserted(items.size() - 1);
        adapterEditor.updateOrganizeButtonVisibility();

        // scroll down
        this.editor.itemsList.smoothScrollToPosition(adapter.getItemCount() - 1);

        // switch view
        this.editor.showBuilderPicker();
    }
}
