/*
 * Backs the item list of a composite editor with a RecyclerView adapter that reads and reorders
 * the editor's shared ListContainer in place. onCreateViewHolder builds each row once, with weak
 * links back to the editor and one click listener per button. onBindViewHolder then fills the row
 * from the item at its position. moveItem swaps two entries, refreshes both rows, scrolls if
 * needed and tells the editor. The displayMode and scrollPending fields are set from outside and
 * are only read when rows are bound, so a change shows up once the affected rows are rebound.
 */
package app.ui;

import DorneRio.BaseClasses.ListContainer;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppLog;
import app.core.TextBuilders;
import app.data.BaseTrigger;
import app.subscription.FailedDownloadReporter;

import java.lang.ref.WeakReference;

/**
 * Adapter for the items of a composite editor.
 */
public final class CompositeItemsAdapter extends RecyclerView.Adapter {
        
    /**
     * Shared with the editor and not copied, so swaps made by moveItem change the editor's list
     * directly.
     */
    public final ListContainer items;
    public final CompositeEditorView editor;
        
    /**
     * When true, the next binding of the last position opens that item for editing and clears the
     * flag, so an item just added is edited exactly once.
     */
    public boolean scrollPending = false;
    public CompositeEditorView.DisplayMode displayMode = CompositeEditorView.DisplayMode.Edit;

    public CompositeItemsAdapter(CompositeEditorView parentEditor, ListContainer items) {
        this.editor = parentEditor;
        this.items = items;
    }
        
    /**
     * Despite its name this exchanges the two entries rather than shifting the ones in between;
     * for a move of 2 to 3 the result is the same as a move.
     */
    public void moveItem(int fromPosition, int toPosition) {
        // Swap the two items in the list
        Object movedItem = items.get(toPosition);
        items.set(toPosition, items.get(fromPosition));
        items.set(fromPosition, movedItem);
            
        // The move animates the swap, and the two change notices rebind both rows so each shows
        // its new item and move buttons.
        notifyItemMoved(fromPosition, toPosition);
        notifyItemChanged(toPosition);
        notifyItemChanged(fromPosition);
    
        // The row views found here are the ones currently laid out at these positions, and either
        // may be null if it is off screen. Each one gets the up/down flags computed from the other
        // position, so their buttons match the positions after the swap.
        LinearLayoutManager lm = (LinearLayoutManager) editor.itemsList.getLayoutManager();
            
        CompositeItemView fromView = (CompositeItemView) lm.findViewByPosition(fromPosition);
        if (fromView != null) {
                fromView.setMoveButtonsVisible(toPosition > 0, toPosition < getItemCount() - 1);
        }
    
        CompositeItemView toView = (CompositeItemView) lm.findViewByPosition(toPosition);
        if (toView != null) {
            toView.setMoveButtonsVisible(fromPosition > 0, fromPosition < getItemCount() - 1);
        }
            
        AppLog.verbose(TextBuilders.newMixedBuilder(fromPosition, toPosition, "Moving item from ", " to ", ". Visible items: (")
                .append(lm.findFirstCompletelyVisibleItemPosition()).append("-")
                .append(lm.findLastCompletelyVisibleItemPosition()).append(")").toString());

        // Scroll the moved item into view if it left the visible range
        if (toPosition > lm.findLastCompletelyVisibleItemPosition()
                || toPosition < lm.findFirstCompletelyVisibleItemPosition()) {
            editor.itemsList.post(new FailedDownloadReporter(this, toPosition, 5));
        }
            
        editor.notifyListener();
    }


    @Override
    public int getItemCount() {
        // Reports zero rows when the adapter was built without a list.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CompositeItemView itemView = (CompositeItemView) ((CompositeItemViewHolder) holder).itemView;
        if (itemView != null) {
            Context context = editor.getContext();
            final BaseTrigger listItem = (BaseTrigger) items.get(position);
            final CompositeEditorView.DisplayMode pDisplayMode = displayMode;
            // Despite the names, firstItem means "has an item above" and lastItem "has an item
            // below". At position 0 of 3 they are false and true, which hides the up button and
            // shows the down button.
            final boolean firstItem = position > 0;
            final boolean lastItem = position < getItemCount() - 1;
                // Prepare the view to show the details
                itemView.item = listItem;
                    
                // Set the item icon
                ImageView imgCompositeItemIcon = (ImageView) itemView.findViewById(R.id.imgCompositeItemIcon);
                imgCompositeItemIcon.setImageDrawable(itemView.item.getIcon(context));

                // Set the data display name
                TextView txtCompositeItemType = (TextView) itemView.findViewById(R.id.txtCompositeItemType);
                txtCompositeItemType.setText(itemView.item.getDescription());

                // Set the data description
                itemView.updateDescription(itemView.item.data);

                // Set buttons visibility according to the display mode
                View toolbarCompositeItemCollapsed = itemView.findViewById(R.id.toolbarCompositeItemCollapsed);
                View toolbarCompositeItemEditorOrganize = itemView.findViewById(R.id.toolbarCompositeItemEditorOrganize);
                // Only Edit and Organize set the toolbars; any other mode leaves whatever
                // visibility the recycled row last had.
                if (CompositeEditorView.DisplayMode.Edit == pDisplayMode) {
                    toolbarCompositeItemCollapsed.setVisibility(View.VISIBLE);
                    toolbarCompositeItemEditorOrganize.setVisibility(View.GONE);
                } else if (CompositeEditorView.DisplayMode.Organize == pDisplayMode) {
                    toolbarCompositeItemCollapsed.setVisibility(View.GONE);
                    toolbarCompositeItemEditorOrganize.setVisibility(View.VISIBLE);
                }

                // Show/Hide the edit button
                View btnCompositeItemEdit = itemView.findViewById(R.id.btnCompositeItemEdit);
                // Disabled items lose their edit button, which keeps the editItem path reachable
                // only through the scrollPending case.
                if (!itemView.item.isEnabled()) {
                    btnCompositeItemEdit.setVisibility(View.GONE);
        		} else {
                    btnCompositeItemEdit.setVisibility(View.VISIBLE);
        		}

        		// Show/hide organize buttons according to relative position
                itemView.setMoveButtonsVisible(firstItem, lastItem);
                
            // Edit items that were just added (as a result of user action)
            if (scrollPending && position == getItemCount() - 1) {
                itemView.editItem();
                scrollPending = false;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = editor.getContext();
        CompositeItemView itemView = new CompositeItemView(context);
        // Both references point weakly at the editor, so rows held by the RecyclerView's pool do
        // not keep the editor alive.
        itemView.listenerRef = null;
    	itemView.parentRef = null;
        WeakReference<CompositeEditorView> listenerRef = new WeakReference<>(editor);
	    itemView.listenerRef = listenerRef;
		WeakReference<CompositeEditorView> parentRef = new WeakReference<>(editor);
	    itemView.parentRef = parentRef;
        // The layout is inflated straight into the item view, which becomes its parent, before the
        // buttons are looked up below.
        View.inflate(context, R.layout.view_edit_data_field_composite_item, itemView);

        // Set click handlers
        itemView.findViewById(R.id.btnCompositeItemEdit).setOnClickListener(new ItemActionListener(itemView, 0));
        itemView.findViewById(R.id.btnCompositeItemDelete).setOnClickListener(new ItemActionListener(itemView, 1));
        itemView.findViewById(R.id.btnCompositeItemMoveUp).setOnClickListener(new ItemActionListener(itemView, 2));
        itemView.findViewById(R.id.btnCompositeItemMoveDown).setOnClickListener(new ItemActionListener(itemView, 3));
        return new CompositeItemViewHolder(itemView);
    }
}
