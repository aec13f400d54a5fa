/*
 * Closes a popup from touches on the view it listens to: mode 0 reacts only to touches outside the
 * window, and any other mode also reacts to any finger lift.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import hint.HintPopup;

public final class DismissOnTouchListener implements View.OnTouchListener {
    public final int mode;
    public final PopupWindow popupWindow;

    public DismissOnTouchListener(PopupWindow popupWindow , int mode) {
        this.mode = mode;
        this.popupWindow = popupWindow;
    }
    
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
        switch (mode) {
            case 0 :
                /* dismiss the popup on outside click */
                boolean isHandled = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    isHandled = true;
                }
    
                return isHandled;
            default :
                /* dismiss the popup on outside or inside click */
                boolean dismissed = true;
                // Non-zero modes need the popup to be a HintPopup or the cast throws; returning
                // false for other actions, such as ACTION_DOWN, leaves the event to the view's own
                // handling.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    ((HintPopup) popupWindow).dismiss();
                } else {
                    dismissed = false;
                }
    
                return dismissed;
        }
	}
}
