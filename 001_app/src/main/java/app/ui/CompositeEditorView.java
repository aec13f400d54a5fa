/*
 * Hosts an editor for a composite trigger or action. It shows a list of the contained items, a
 * list of builders for adding new ones, and a button bar that switches between default,
 * item-selection and organize layouts. The constructor picks the item list and registry from the
 * data's type, calls setup to inflate and wire the views, and keeps the results listener only
 * through a weak reference. Adapters and click listeners call back into the public fields and
 * methods here, and any change reaching visit is passed on through notifyListener. The visibility
 * helpers must run after the items adapter is attached, since they read its item count.
 */
package app.ui;

import DorneRio.BaseClasses.ListContainer;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import actiondata.CompositeActionData;
import app.registry.ActionRegistry;
import app.core.AppHelpers;
import app.core.AppUtils3;
import app.data.DataConsumer;
import app.data.SerializableData;
import app.trigger2.CompositeTriggerData;
import app.registry.TriggerRegistry;
import app.version.Dispatcher;

public final class CompositeEditorView extends RelativeLayout implements DataConsumer, CellStateListener {
    public static final int DEFAULT_MODE = 0;

    public enum DisplayMode { Edit, Organize }

    /**
     * Public so the adapters and listeners created in setup can reach and toggle these views.
     */
    public RecyclerView itemsList;
    public TextView header;
    public RecyclerView buildersList;
    /**
     * Holds the DataConsumer weakly so this view does not keep the listener alive; null when none
     * was given.
     */
    public WeakReference listener_field = null;
    public View addButton;
    public View cancelButton;
    public View organizeButton;
    public View doneButton;
    public View addInstructionLayout;
    public View defaultButtonsLayout;
    public View selectItemButtonsLayout;
    public View organizeButtonsLayout;

    @Override
    public final void visit(SerializableData item) {
        notifyListener();
    }

    public CompositeEditorView(Context context, String headerText, SerializableData item, Drawable titleIcon, DataConsumer resultsListener) {
        super(context);
        // Triggers are edited with the trigger registry's builders, and actions with the action
        // registry's.
        if (CompositeTriggerData.class.isInstance(item)) {
            setup(context, headerText, ((CompositeTriggerData) item).triggers, titleIcon, TriggerRegistry.instance);
        } else if (CompositeActionData.class.isInstance(item)) {
            setup(context, headerText, ((CompositeActionData) item).actions, titleIcon, ActionRegistry.instance);
        }
        if (resultsListener != null) {
            listener_field = new WeakReference<DataConsumer>(resultsListener);
        }
        // The dialog appears only when getIconId, getTimeout and getSortOrder all return non-null;
        // their values are passed to AppHelpers.showDontShowAgainDialog together with getChoices.
        Integer dontShowId = item.getTimeout();
        Integer showMessageId = item.getIconId();
        String[] acceptButtonLabel = item.getChoices();
        Integer cancelButtonOption = item.getSortOrder();
        if (showMessageId != null && dontShowId != null && cancelButtonOption != null) {
            AppHelpers.showDontShowAgainDialog(context, showMessageId, dontShowId, cancelButtonOption, acceptButtonLabel);
        }
    }

    /**
     * Switches the button bar between edit and organize mode and passes the mode to the items adapter
     * (null for any other mode).
     */
    public static void setDisplayMode(CompositeEditorView view, CompositeEditorView.DisplayMode mode) {
        // shownMode ends as Edit or Organize when the mode matches, otherwise null, and that value
        // is what the adapter receives.
        CompositeEditorView.DisplayMode shownMode = CompositeEditorView.DisplayMode.Edit;
        if (shownMode == mode) {
            view.defaultButtonsLayout.setVisibility(VISIBLE);
            view.organizeButtonsLayout.setVisibility(GONE);
        } else {
            shownMode = CompositeEditorView.DisplayMode.Organize;
            if (shownMode == mode) {
                view.defaultButtonsLayout.setVisibility(GONE);
                view.organizeButtonsLayout.setVisibility(VISIBLE);
            } else {
                shownMode = null;
            }
        }
        // Requires an attached CompositeItemsAdapter; setup only attaches one when the item list
        // is non-null.
        CompositeItemsAdapter adapter = (CompositeItemsAdapter) view.itemsList.getAdapter();
        adapter.displayMode = shownMode;
        // Rebinding every row lets each row redraw its controls for the new mode.
        adapter.notifyDataSetChanged();
    }

    public final void setup(Context context, String headerText, ListContainer itemsListInput, Drawable titleIcon, Dispatcher registry) {
        View.inflate(context, R.layout.view_edit_data_field_composite, this);
        itemsList = (RecyclerView) findViewById(R.id.lstCompositeItems);
        buildersList = (RecyclerView) findViewById(R.id.lstBuildersList);

        addInstructionLayout = findViewById(R.id.layoutCompositeEditorAddButtonInstruction);
        defaultButtonsLayout = findViewById(R.id.layoutCompositeEditorButtonsDefault);
        selectItemButtonsLayout = findViewById(R.id.layoutCompositeEditorButtonsSelectItem);
        organizeButtonsLayout = findViewById(R.id.layoutCompositeEditorButtonsOrganize);
        doneButton = findViewById(R.id.btnOrganizeCompositeItemsDone);
        addButton = findViewById(R.id.btnAddCompositeItem);
        cancelButton = findViewById(R.id.btnSelectCompositeItemCancel);
        organizeButton = findViewById(R.id.btnOrganizeCompositeItems);
        itemsList.setLayoutManager(new LinearLayoutManager(context));

        header = (TextView) findViewById(R.id.txtCompositeHeader);
        if (headerText != null) {
            // Square brackets are removed, so "[Wi-Fi]" shows as "Wi-Fi".
            headerText = headerText.replaceAll("[\\[\\]]", "");
            header.setText(headerText);
        } else {
            header.setText("");
        }

        header.setCompoundDrawablesWithIntrinsicBounds(titleIcon, null, null, null);
        // Without an item list no adapter is set, and the visibility checks below treat that as an
        // empty list.
        if (null != itemsListInput) {
            CompositeItemsAdapter adapter = new CompositeItemsAdapter(this, itemsListInput);
            itemsList.setAdapter(adapter);
        }

        updateItemsVisibility();
        updateOrganizeButtonVisibility();
        buildersList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Builders come from getBuilders(false); picking one reports to CompositeEditorListener,
        // which holds this view.
        RuleListAdapter adapter = new RuleListAdapter(registry.getBuilders(false));
        adapter.selectionListener = new CompositeEditorListener(this);
        buildersList.setAdapter(adapter);
        // The index tells the shared listener which button was pressed: 0 add, 1 cancel, 2
        // organize, 3 done.
        addButton.setOnClickListener(new CompositeButtonClickListener(this, 0));
        cancelButton.setOnClickListener(new CompositeButtonClickListener(this, 1));
        organizeButton.setOnClickListener(new CompositeButtonClickListener(this, 2));
        doneButton.setOnClickListener(new CompositeButtonClickListener(this, 3));
    }

    public final void notifyListener() {
        Reference listener = listener_field;
        // The reference can outlive its target, so both are checked before visit(null) is sent.
        if (listener != null && listener.get() != null) {
            DataConsumer view = (DataConsumer) listener.get();
            view.visit(null);
        }
    }

    public final void updateItemsVisibility() {
        // With no adapter or zero items, the add instruction takes the place of the list.
        if (itemsList.getAdapter() == null || itemsList.getAdapter().getItemCount() <= 0) {
            addInstructionLayout.setVisibility(VISIBLE);
            itemsList.setVisibility(GONE);
        } else {
            addInstructionLayout.setVisibility(GONE);
            itemsList.setVisibility(VISIBLE);
        }
    }

    public final void updateOrganizeButtonVisibility() {
        CompositeItemsAdapter adapter = (CompositeItemsAdapter) itemsList.getAdapter();
        boolean show;
        // Organize is offered only with at least two items and when the item container allows
        // reordering, since one item has nothing to reorder.
        if (adapter == null || adapter.getItemCount() <= 1 ||
                !adapter.items.isAllowReordering()) {
            show = false;
        } else {
            show = true;
        }
        if (show) {
            organizeButton.setVisibility(VISIBLE);
        } else {
            organizeButton.setVisibility(GONE);
        }
    }

    /**
     * Show the list of possible builders (actions or triggers).
     */
    public final void showBuilderPicker() {
        final CompositeEditorView compositeView = this;
        int animateInResourceId = R.id.lstBuildersList;

        // decide what to animate out
        int animateOutResourceId;
        if (this.itemsList.getAdapter() == null || itemsList.getAdapter().getItemCount() <= 0) {
            // no items yet: animate out the add-button instruction
            animateOutResourceId = R.id.layoutCompositeEditorAddButtonInstruction;
        } else {
            // items exist: animate out the items list
            animateOutResourceId = R.id.lstCompositeItems;
        }

        // slide the builders list in and the current view out
        final Activity activity = (Activity) this.getContext();
        // The context must be an Activity for the cast above. The builders list slides in with
        // composite_editor_move_down while the chosen view slides out, and
        // CompositeAnimationListener with index 1 receives the animation events.
        AppUtils3.animateSlideViews(activity, compositeView, animateInResourceId, animateOutResourceId, R.anim.composite_editor_move_down, new CompositeAnimationListener(compositeView, 1));
    }
}
