/*
 * Shows one trigger or action inside a frame and colours its description label by the validation
 * state of incoming data. After updating the label, visit passes the same data on to a weakly held
 * listener. editItem opens EditDataActivity for the item, and ActivityResultHelper hands out the
 * request code under which the result handler for this view is stored. setMoveButtonsVisible shows
 * or hides the move up and move down buttons.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ixriNor.mainPackage.EditDataActivity;

import app.automation.ui.ActivityResultHandler;
import app.data.BaseTrigger;
import app.data.DataConsumer;
import app.data.SerializableData;
import app.data.Trigger;
import app.data.TriggerInfo;
import app.requests.ActivityResultHelper;

import java.lang.ref.WeakReference;

public final class CompositeItemView extends FrameLayout implements DataConsumer {
    /**
     * Must be set before updateDescription or editItem run, since both dereference it without a
     * check.
     */
    public BaseTrigger item;
    /**
     * A weak reference does not keep the listener reachable, so forwarding stops once the listener
     * has been collected; the held object must be a DataConsumer.
     */
    public WeakReference listenerRef;
    public WeakReference parentRef;

    public CompositeItemView(final Context context) {
        super(context);
    }

    @Override
    public final void visit(final SerializableData feature) {
        // The label is refreshed before forwarding, so the listener sees the view already updated.
        updateDescription(feature);
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            ((DataConsumer) this.listenerRef.get()).visit(feature);
        }
    }

    public final void editItem() {
        // Disabled items and items without data open no editor.
        if (this.item.isEnabled() && this.item.data != null) {
            final Intent intent = new Intent(this.getContext(), EditDataActivity.class);
            String nodeType;
            // isInstance also matches subclasses of Trigger; every other item, plain BaseTrigger
            // included, is edited as ACTION.
            if (Trigger.class.isInstance(this.item)) {
                nodeType = "TRIGGER";
            }
            else {
                nodeType = "ACTION";
            }
            intent.putExtra("extra_edited_data_type", nodeType);
            intent.putExtra("extra_edited_item_config", this.item.serialize());
            // The returned request code routes the editor's result back to this view's handler;
            // the context must be an Activity for the launch that follows.
            final int requestCode = ActivityResultHelper.addHandler(new ActivityResultHandler(this, 8));

            ((Activity) this.getContext()).startActivityForResult(intent, requestCode);
        }
    }

    public final void updateDescription(final SerializableData feature) {
        final TextView label = (TextView) this.findViewById(R.id.txtCompositeItemDescription);
        if (feature != null) {
            // Checks run in order: unsupported shows the descriptor label in the error colour,
            // otherwise required shows it in the warning colour, otherwise the item's own name
            // appears in the normal colour. Example: supported and required gives info.label in
            // the warning colour.
            final TriggerInfo info = feature.getDescriptor();
            if (!info.supported) {
                label.setText(info.label);
                label.setTextColor(this.getResources().getColor(R.color.trigger_action_validation_error));
            }
            else if (info.required) {
                label.setText(info.label);
                label.setTextColor(this.getResources().getColor(R.color.trigger_action_validation_warning));
            }
            else if (info.supported) {
                label.setText(this.item.getDisplayName());
                label.setTextColor(this.getResources().getColor(R.color.trigger_action_validation_normal));
            }
        }
        else {
            // With no data the item's display name is shown in the normal colour.
            label.setText(this.item.getDisplayName());
            label.setTextColor(this.getResources().getColor(R.color.trigger_action_validation_normal));
        }
    }

    public final void setMoveButtonsVisible(final boolean showUp, final boolean showDown) {
        final View up = this.findViewById(R.id.btnCompositeItemMoveUp);
        // INVISIBLE keeps the button's space, so hiding one arrow does not shift the other.
        if (showUp) {
            up.setVisibility(View.VISIBLE);
        }
        else {
            up.setVisibility(View.INVISIBLE);
        }
        final View down = this.findViewById(R.id.btnCompositeItemMoveDown);
        if (showDown) {
            down.setVisibility(View.VISIBLE);
        }
        else {
            down.setVisibility(View.INVISIBLE);
        }
    }
}
