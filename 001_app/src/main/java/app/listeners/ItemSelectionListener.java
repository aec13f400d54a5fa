/*
 * Reacts to spinner selections for four kinds of host, chosen by a kind code: kind 0 a user
 * details screen, kind 1 a calendar event filter, kind 2 one intent extra row, and any other kind
 * a wear gesture view. The host is held as a KeyEvent.Callback and cast to the type its kind
 * expects, so a mismatched pairing fails with a ClassCastException on the first selection. Only
 * the gesture view also reacts when nothing is selected.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import app.data.DataConsumer;
import app.ui.CalendarEventFilterView;
import app.ui.IntentEditorHost;
import app.ui.LaunchIntentEditorView;
import app.ui.ExtraRowView;
import app.ui.LaunchIntentField;
import app.ui.WearGestureView;

import ixriNor.mainPackage.UserDetailsActivity;

public final class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public ItemSelectionListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void onItemChosen(AdapterView adapterView) {
    }

    private final void onItemIgnored(AdapterView adapterView) {
    }

    private final void onItemReset(AdapterView adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                // The selected item's text is passed to autoFillNickname.
                String selectedItem = adapterView.getAdapter().getItem(position).toString();
                UserDetailsActivity userDetailsActivity = (UserDetailsActivity) this.target;
                userDetailsActivity.autoFillNickname(selectedItem);
                // A non-null tag on the spinner skips the promo-code clear for one selection only,
                // because the tag is reset to null right after. With no tag, a disabled promo
                // field is emptied.
                if (adapterView.getTag() == null) {
                    EditText editText = (EditText) userDetailsActivity.findViewById(R.id.txtPromoCode);
                    if (!editText.isEnabled()) {
                        editText.setText("");
                    }
                }
                adapterView.setTag(null);
                return;
            case 1:
                // Kind 1 calls visit(null) on the filter's consumer; when no consumer is set,
                // nothing happens.
                DataConsumer dataConsumer = ((CalendarEventFilterView) this.target).listener;
                if (dataConsumer != null) {
                    dataConsumer.visit(null);
                    return;
                }
                return;
            case 2:
                ExtraRowView launchIntentExtraView = (ExtraRowView) this.target;
                // Without a parent editor the row is ignored, and its last type is not updated
                // either.
                if (launchIntentExtraView.parentEditor != null) {
                    Class<?> extraType = launchIntentExtraView.getExtraType();
                    Class<?> lastType = launchIntentExtraView.valueType;
                    // The extra is stored again only when its type changed, for example from
                    // String to Integer. Choosing Integer again finds lastType equal and skips
                    // storing.
                    if (lastType == null || !extraType.equals(lastType)) {
                        IntentEditorHost intentEditorHost = launchIntentExtraView.parentEditor;
                        launchIntentExtraView.getExtraType();
                        LaunchIntentEditorView launchIntentEditorView = (LaunchIntentEditorView) intentEditorHost;
                        LaunchIntentField launchIntentField = launchIntentEditorView.rule;
                        if (launchIntentField != null) {
                            String extraName = launchIntentExtraView.getExtraName();
                            String nameToStore = launchIntentExtraView.getExtraName();
                            Class<?> typeToStore = launchIntentExtraView.getExtraType();
                            String extraValue = launchIntentExtraView.getExtraValue();
                            // The old entry under this name is removed first, or a bundle is
                            // created when the rule has none, so the extra ends up present once
                            // with its new type.
                            Bundle bundle = launchIntentField.extras;
                            if (bundle != null) {
                                bundle.remove(extraName);
                            } else {
                                launchIntentField.extras = new Bundle();
                            }
                            // putExtra's result marks the row valid or invalid and redraws its
                            // background. Extras stay allowed only when allExtrasValid() and this
                            // store both hold, and the single & evaluates both.
                            boolean stored = launchIntentField.putExtra(typeToStore, nameToStore, extraValue);
                            launchIntentExtraView.valid = stored;
                            launchIntentExtraView.updateBackground();
                            launchIntentEditorView.rule.setExtrasAllowed(launchIntentEditorView.allExtrasValid() & stored);
                        }
                    }
                    // Recording the type here makes the next selection of the same type a no-op.
                    launchIntentExtraView.valueType = extraType;
                    return;
                }
                return;
            default:
                WearGestureView wearGestureView = (WearGestureView) this.target;
                // Visibility 0 is VISIBLE and 8 is GONE. Delete and edit show only while a gesture
                // is selected.
                wearGestureView.deleteButton.setVisibility(View.VISIBLE);
                wearGestureView.editButton.setVisibility(View.VISIBLE);
                // The gesture name follows the selected item's text, or becomes null when the
                // spinner reports no selected item.
                if (wearGestureView.descriptionSpinner.getSelectedItem() != null) {
                    wearGestureView.model.setGestureName(wearGestureView.descriptionSpinner.getSelectedItem().toString());
                    return;
                } else {
                    wearGestureView.model.setGestureName(null);
                    return;
                }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        // Kinds 0 to 2 ignore an empty selection. The gesture view hides delete and edit and
        // clears its gesture name, undoing what onItemSelected set.
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
                return;
            default:
                WearGestureView wearGestureView = (WearGestureView) this.target;
                wearGestureView.deleteButton.setVisibility(View.GONE);
                wearGestureView.editButton.setVisibility(View.GONE);
                wearGestureView.model.setGestureName(null);
                return;
        }
    }
}
