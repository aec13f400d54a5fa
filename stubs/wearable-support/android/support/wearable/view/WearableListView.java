package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in (stubs/wearable-support) for the Wearable support library's list, which no registry here serves:
 * a vertical RecyclerView whose items can each sit in the middle of the (round) screen; scrollToPosition
 * centres that item, and the item views hear whether they are the one nearest the centre.
 */
public class WearableListView extends RecyclerView {

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Lays the requested item out at the top of the padded area, which padding puts in the middle. */
    private static final class CenteringLayoutManager extends LinearLayoutManager {
        int centerPosition;

        CenteringLayoutManager(Context context) {
            super(context, LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public void scrollToPosition(int position) {
            centerPosition = position;
            scrollToPositionWithOffset(position, 0);
        }
    }

    private final CenteringLayoutManager layoutManager;
    private boolean centered;
    private View centralView;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new CenteringLayoutManager(context);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!centered && getChildCount() > 0) {
            // once the item height is known: padding of half the rest of the height on both ends
            centered = true;
            final int pad = Math.max(0, (getHeight() - getChildAt(0).getHeight()) / 2);
            post(new Runnable() {
                @Override
                public void run() {
                    setClipToPadding(false);
                    setPadding(getPaddingLeft(), pad, getPaddingRight(), pad);
                    layoutManager.scrollToPositionWithOffset(layoutManager.centerPosition, 0);
                }
            });
        }
        notifyCenter();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        notifyCenter();
    }

    private void notifyCenter() {
        int center = getHeight() / 2;
        View nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - center);
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof OnCenterProximityListener) {
                if (child == nearest) {
                    if (centralView != child) {
                        ((OnCenterProximityListener) child).onCenterPosition(false);
                    }
                } else {
                    ((OnCenterProximityListener) child).onNonCenterPosition(false);
                }
            }
        }
        centralView = nearest;
    }
}
