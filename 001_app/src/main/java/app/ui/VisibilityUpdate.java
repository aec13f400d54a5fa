/*
 * Applies a visibility to one status notice of a WearGestureView and sets the confidence layout to
 * the opposite state. Kind 0 handles the follow-instructions notice and hides progress in both
 * cases, while any other kind handles the no-wear-device notice. It is posted with runOnUiThread,
 * as in WearGestureField.createWidget.
 */
package app.ui;

import android.view.View;

public final class VisibilityUpdate implements Runnable {
    public final int kind;
    public final WearGestureView view;
    public final int visibility;

    public VisibilityUpdate(WearGestureView view, int visibility, int kind) {
        this.kind = kind;

        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            {
                WearGestureView view = this.view;
                View titleText = view.instructionLayout;
                titleText.setVisibility(visibility);
                // Showing the instructions hides confidence and hiding them brings it back; the
                // GONE posted by createWidget, for example, shows the confidence layout.
                if (visibility == View.VISIBLE) {
                    // Hide all other elements
                    view.confidenceLayout.setVisibility(View.GONE);
                    view.setProgressVisibility(View.GONE);
                } else {
                    // Instructions are gone, show confidence elements
                    view.confidenceLayout.setVisibility(View.VISIBLE);
                    view.setProgressVisibility(View.GONE);
                }
                return;
            }
            default:
            {
                WearGestureView view = this.view;
                View textView = view.noWearDeviceConnectedLayout;
                textView.setVisibility(visibility);

                // When the no-device notice appears, the gesture choice is cleared through
                // setGestureName, which also calls notifyChanged. Hiding the notice only restores
                // the confidence layout.
                if (View.VISIBLE == visibility) {
                    view.confidenceLayout.setVisibility(View.GONE);

                    // No device connected, clear the selected gesture
                    WearGestureField field = view.model;
                    if (null != field) {
                        field.setGestureName(null);
                    }
                } else {
                    // Not waiting for device, show confidence elements
                    view.confidenceLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
    }
}
