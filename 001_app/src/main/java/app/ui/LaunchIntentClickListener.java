/*
 * Handles two kinds of clicks in the launch intent editor, chosen by mode. Mode 0 appends a new
 * extra row and recomputes whether every extra is valid. Any other mode toggles the advanced
 * properties section and swaps the arrow icon beside its heading.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

// Launch Intent click events listener
public final class LaunchIntentClickListener implements View.OnClickListener {
    public final LaunchIntentEditorView editorView;
    public final int mode;

    public LaunchIntentClickListener(LaunchIntentEditorView editorView, int mode) {
        this.mode = mode;
        this.editorView = editorView;
    }

    @Override
    public final void onClick(View view) {
        int drawableId;
        switch (this.mode) {
            case 0: {
                LaunchIntentEditorView editorView = this.editorView;

                // The editor is passed twice, and ExtraRowView takes it in two roles.
                ExtraRowView extrasView = new ExtraRowView(editorView.getContext(), editorView, editorView);
                LinearLayout extrasContainer = (LinearLayout) editorView.findViewById(R.id.layoutLaunchIntentExtras);
                extrasContainer.addView(extrasView);

                // The new row is added before the check, so allExtrasValid includes it. The result
                // is stored on the editor's rule.
                editorView.rule.setExtrasAllowed(editorView.allExtrasValid());
            } break;
            default: {
                View owner = this.editorView;
                View advancedContainer = owner.findViewById(R.id.layoutIntentAdvancedProperties);
                TextView txtExpandAdvanced = (TextView) owner.findViewById(R.id.txtExpandAdvancedIntentProperties);

                // Only VISIBLE counts as open. A section that is GONE or INVISIBLE is treated as
                // closed and gets expanded.
                if (advancedContainer.getVisibility() == View.VISIBLE) {
                    drawableId = R.drawable.expand_details_horizontal;
                    // The icon goes in the right-hand slot. The left, top and bottom drawables are
                    // cleared by passing 0.
                    txtExpandAdvanced.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
                    advancedContainer.setVisibility(View.GONE);
                }
                else {
                    drawableId = R.drawable.collapse_details_vertical;
                    txtExpandAdvanced.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
                    advancedContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
