/*
 * Wraps a view as a RecyclerView holder with no extra fields or binding logic.
 */
package app.automation.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlainViewHolder extends RecyclerView.ViewHolder {
    public PlainViewHolder(View view) {
        super(view);
    }
}
