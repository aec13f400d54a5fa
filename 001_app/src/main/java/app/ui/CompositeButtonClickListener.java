/*
 * Click handler for the composite editor's buttons, where the mode given at construction picks the
 * action. Mode 0 slides whichever of the items list or the add-instruction panel is showing out
 * toward the builders list, using CompositeAnimationListener to swap the button panels. Mode 1
 * calls showBuilderPicker, mode 2 switches the editor to Organize display mode, and every other
 * mode switches it back to Edit.
 */
package app.ui;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.view.View;

import app.core.AppUtils3;
import app.core.AppLog;

public final class CompositeButtonClickListener implements View.OnClickListener {
    private static final int MODE_TOGGLE_BUTTON = 0;
    private static final int MODE_TOGGLE_ITEM_LIST = 1;
    private static final int MODE_ORGANIZE_ITEMS = 2;
    public final int mode;
    public final CompositeEditorView editor;

    public CompositeButtonClickListener(CompositeEditorView editorView, int mode) {
        this.mode = mode;
        this.editor = editorView;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {

            case MODE_TOGGLE_BUTTON: {
                // remember to hide *self*
                int selfIfm;
                // The items list is checked first, so if both it and the instruction panel are
                // visible, the list is the view that slides out.
                if (View.VISIBLE == this.editor.itemsList.getVisibility()) {
                    selfIfm = R.id.lstCompositeItems;
                } else if (View.VISIBLE == this.editor.addInstructionLayout.getVisibility()) {
                    selfIfm = R.id.layoutCompositeEditorAddButtonInstruction;
                } else {
                    // With neither view visible there is nothing to slide from, so the click is
                    // logged and ignored.
                    AppLog.log(LogServices.LogSeverity.Warning, "addCompositeButtonClicked when wrong view is shown");
                    return;
                }

                // swap views
                final Activity context = (Activity) this.editor.getContext();
                AppUtils3.animateSlideViews(context, this.editor, selfIfm, R.id.lstBuildersList, R.anim.composite_editor_move_up, new CompositeAnimationListener(this.editor, CompositeAnimationListener.MODE_CHECK_BUTTONS_PANEL));
            }
            break;

            case MODE_TOGGLE_ITEM_LIST: {
                this.editor.showBuilderPicker();
            }
            break;

            case MODE_ORGANIZE_ITEMS: {
                // change view mode
                CompositeEditorView.setDisplayMode(this.editor, CompositeEditorView.DisplayMode.Organize);
            }
            break;


            default: {
                // change view mode
                CompositeEditorView.setDisplayMode(this.editor, CompositeEditorView.DisplayMode.Edit);
            }
            break;
        }
    }
}
