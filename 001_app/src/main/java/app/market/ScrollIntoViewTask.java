/*
 * Walks up from a MarketRuleView to its nearest ScrollView or RecyclerView ancestor and scrolls
 * that container when the view lies below what is visible. A ScrollView is animated over 300 ms
 * from its scrollY to the view's top through AnimationUpdater mode 4; a RecyclerView is
 * smooth-scrolled to the view's position. The walk stops at the first such ancestor, and with none
 * nothing happens.
 */
package app.market;

import android.animation.ValueAnimator;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppLog;

public final class ScrollIntoViewTask implements Runnable
{
    public final MarketRuleView target;

    public ScrollIntoViewTask(MarketRuleView view)
    {
        this.target = view;
    }

    @Override
    public final void run()
    {
        MarketRuleView v = target;
        ViewParent parent = v.getParent();
        while (null != parent)
        {
            if (parent instanceof ScrollView)
            {
                ScrollView parentScrollView = (ScrollView)parent;

                AppLog.verbose("parentScrollView.getScrollY()=" + parentScrollView.getScrollY() + ", parentScrollView.getHeight()=" + parentScrollView.getHeight() + ", parentScrollView.getMeasuredHeight()=" + parentScrollView.getMeasuredHeight() + ", getTop()=" + v.getTop() + ", getBottom()=" + v.getBottom());

                // getTop and getBottom are in the direct parent's coordinates. Example: scrollY
                // 400, height 800, bottom 1300 exceeds 1200, so the scroll runs; a view already
                // fully visible is left alone.
                if (v.getBottom() > (parentScrollView.getScrollY() + parentScrollView.getHeight()))
                {
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(new int[]{parentScrollView.getScrollY(), v.getTop()});
                    valueAnimator.setDuration(300);
                    valueAnimator.addUpdateListener(new AnimationUpdater(parentScrollView, 4));
                    valueAnimator.start();
                }

                break;
            }
            else if (parent instanceof RecyclerView)
            {
                RecyclerView parentRecyclerView = (RecyclerView)parent;

                // Assumes a LinearLayoutManager; any other manager type throws ClassCastException
                // here.
                LinearLayoutManager layoutManager = (LinearLayoutManager)parentRecyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                int itemPosition = layoutManager.getPosition(v);

                // Example: last fully visible 3 and item 5 scrolls; item 2 does not.
                if (lastVisibleItemPosition < itemPosition && -1 != itemPosition)
                {
                    try
                    {
                        parentRecyclerView.smoothScrollToPosition(itemPosition);
                    }
                    catch (Exception e)
                    {
                        // Ignore
                    }
                }

                break;
            }

            parent = parent.getParent();
        }
    }
}
