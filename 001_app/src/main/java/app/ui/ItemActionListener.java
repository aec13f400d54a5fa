/*
 * Handles clicks on the buttons of one composite item row, with mode choosing the action. Mode 0
 * edits the item, mode 1 asks for confirmation before deleting, mode 2 moves the item up, and any
 * other value moves it down. Moves find the row's current position in the parent editor's list and
 * ask the list adapter to move it by one place, within the list bounds.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.app.AlertDialog;
import android.view.View;

import app.automation.ui.DialogClickHandler;
import app.automation.ui.DialogDismissListener;
import app.core.AppHelpers;

public final class ItemActionListener implements View.OnClickListener {
    public final CompositeItemView holder;

    public final int mode;

    public ItemActionListener(CompositeItemView holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        CompositeItemView holder = this.holder;

        switch (this.mode) {
            case (0): {
                holder.editItem();
            } break;
            case (1): {
                // No deletion happens here. The dialog's positive button is handed to
                // DialogClickHandler along with this listener, and the negative button to
                // DialogDismissListener.
                new AlertDialog.Builder(holder.getContext()).setTitle(R.string.composite_item_delete_dialog_title).setMessage(
                        AppHelpers.getFormattedString(R.string.composite_item_delete_dialog_message, holder.item.getDisplayName())).setPositiveButton(android.R.string.yes,
                        new DialogClickHandler(this, 9)).setNegativeButton(
                        android.R.string.no, new DialogDismissListener(18)).create().show();
            } break;
            case (2): {
                // Move item up if possible
                if (holder.parentRef != null && holder.parentRef.get() != null) {
                    // The parent is cast straight to CompositeEditorView, so the parent reference
                    // must point at that editor.
                    CellStateListener parent = (CellStateListener) holder.parentRef.get();
                    CompositeEditorView editor = (CompositeEditorView) parent;
                    int currentIndex = editor.itemsList.getLayoutManager().getPosition(holder);

                    // Position 0 is the first row and has nowhere to go up. For example, position
                    // 3 calls moveItem(3, 2).
                    if (currentIndex > 0) {
                        CompositeItemsAdapter adapter = (CompositeItemsAdapter) editor.itemsList.getAdapter();
                        adapter.moveItem(currentIndex, currentIndex - 1);
                    }
                }
            } break;
            default: {
                // Move item down if possible
                if (holder.parentRef != null && holder.parentRef.get() != null) {
                    CellStateListener parent = (CellStateListener) holder.parentRef.get();
                    CompositeEditorView editor = (CompositeEditorView) parent;
                    int currentIndex = editor.itemsList.getLayoutManager().getPosition(holder);

                    // The last row sits at itemCount - 1. With 5 items, position 4 stays put,
                    // while position 2 calls moveItem(2, 3).
                    if (currentIndex < editor.itemsList.getAdapter().getItemCount() - 1) {
                        CompositeItemsAdapter adapter = (CompositeItemsAdapter) editor.itemsList.getAdapter();
                        adapter.moveItem(currentIndex, currentIndex + 1);
                    }
                }
            }
        }
    }
}
