/*
 * Animation listener that swaps the composite editor's button panels around a slide animation. The
 * mode passed at construction picks the behavior. In MODE_CHECK_BUTTONS_PANEL the builders list
 * goes back to its first position when the animation starts, and the item-selection buttons
 * replace the default buttons when it ends. Any other mode does nothing at start and shows the
 * default buttons at the end.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;

public final class CompositeAnimationListener implements Animation.AnimationListener {
    static final int MODE_CHECK_BUTTONS_PANEL = 0;
    public final CompositeEditorView editor;
    public final int mode;

    public CompositeAnimationListener(CompositeEditorView editor, int mode) {
        this.mode = mode;
        this.editor = editor;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        switch (mode) {
            case MODE_CHECK_BUTTONS_PANEL: {
                this.editor.buildersList.scrollToPosition(0);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (mode) {
            case MODE_CHECK_BUTTONS_PANEL: {
                // Both layouts are set on each end, so exactly one of the two panels is left
                // visible.
                this.editor.selectItemButtonsLayout.setVisibility(View.VISIBLE);
                this.editor.defaultButtonsLayout.setVisibility(View.GONE);
            }
            break;
            default: {
                this.editor.selectItemButtonsLayout.setVisibility(View.GONE);
                this.editor.defaultButtonsLayout.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    private void skipAnimationA(Animation animation) {
    }

    private void skipAnimationB(Animation animation) {
    }

    private void skipAnimationC(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
