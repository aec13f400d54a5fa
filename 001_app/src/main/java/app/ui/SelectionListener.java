/*
 * Callback for a list item gaining or losing selection, given the view holder and the descriptor
 * it shows.
 */
package app.ui;

import app.data.ActionDescriptor;

public interface SelectionListener {
    void onSelected(RuleItemViewHolder holder, ActionDescriptor builder);

    void onDeselected(RuleItemViewHolder holder, ActionDescriptor builder);
}
