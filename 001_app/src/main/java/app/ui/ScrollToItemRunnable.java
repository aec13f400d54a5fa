/*
 * Scrolls the RecyclerView holding a rule card when the card's position is past the last fully
 * visible item.
 */
package app.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollToItemRunnable implements Runnable {

    public final RuleCardView card;

    public ScrollToItemRunnable(RuleCardView card) {
        this.card = card;
    }

    @Override
    public final void run() {
        // scroll to the card if it is not completely visible
        try {
            RecyclerView parent = (RecyclerView) this.card.getParent();
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            int last = layoutManager.findLastCompletelyVisibleItemPosition();
            int index = layoutManager.getPosition(this.card);
            // If the card is not a RecyclerView child or the layout manager is not linear, a cast
            // throws, the exception is ignored, and nothing scrolls.
            if (last < index) {
                if (-1 != index) {
                    parent.scrollToPosition(index);
                }
            }
        } catch (Exception e) {
        }
    }
}
