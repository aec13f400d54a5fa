/*
 * Click listener bound to one position: on click it passes that position to the callback's
 * onItemClick, and it does nothing when the callback is null.
 */
package hint;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final HintCallback callback;
    public final int position;

    public ActionClickListener(HintCallback callback, int itemPosition) {
        this.callback = callback;
        this.position = itemPosition;
    }

    @Override
    public final void onClick(View view) {
        if (this.callback != null) {
            this.callback.onItemClick(this.position);
        }
    }
}
