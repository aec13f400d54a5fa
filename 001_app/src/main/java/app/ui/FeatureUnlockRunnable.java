/*
 * Runs on the UI thread after a deselection in the composite editor. It rebuilds the builders list
 * adapter's items, refreshes the whole list, and then appends the feature through the parent
 * listener's addItem. Any exception along the way is logged as an error rather than thrown.
 */
package app.ui;

import DorneRio.Services.LogServices;

import app.core.AppLog;
import app.data.ActionDescriptor;

public final class FeatureUnlockRunnable implements Runnable {
    public final ActionDescriptor feature;
    public final CompositeEditorListener parentRunnable;

    public FeatureUnlockRunnable(CompositeEditorListener parentRunnable, RuleItemViewHolder holder, ActionDescriptor feature) {
        this.parentRunnable = parentRunnable;
        this.feature = feature;
    }

    @Override
    public final void run() {
        try {
            RuleListAdapter adapter = (RuleListAdapter) this.parentRunnable.editor.buildersList.getAdapter();
            adapter.buildItems();
            adapter.notifyDataSetChanged();
            this.parentRunnable.addItem(this.feature);
        } catch (Exception e) {
            AppLog.logException(LogServices.LogSeverity.Error, "Error after unlocking feature from CompositeEditorView(UI)", e);
        }
    }
}
