package DorneRio.Views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;

import app.ui.AppMarketLinkTask;

/**
 * Horizontal scroll container that handles all touch events itself,
 * including clicks and pressed state of its registered sub-views.
 */
public class ScrollToolbarView extends HorizontalScrollView {
	// keep references to click listeners assigned to sub-views
	public SparseArray<WeakReference<View.OnClickListener>> clickListeners = null;

	// set a pending horizontal scroll offset after layout is complete
	public Integer pendingScrollX = null;

	// for pressed state
	public View pressedView = null;
	/**
	 * Touch-down position. findViewAt rejects any later point 15 px or more away from it.
	 */
	public float touchDownX, touchDownY;


	public ScrollToolbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (null != pendingScrollX) {
			// Applied only after layout, when the children's widths are known. It is cleared at
			// once so later layouts don't scroll again.
			this.smoothScrollTo(pendingScrollX, 0);
			pendingScrollX = null;
			(new Handler()).postDelayed(new AppMarketLinkTask(this, 2), 200);
		}
	}

	/**
	 * Register a click listener for a sub-view, so that we can
	 * later find and call clicked view (see findViewAt).
	 * This view intercepts all touch events, so in order to
	 * process the click events of its sub-views, we have to track
	 * their click listeners on our own.
	 */
	public final void registerClickListener(View view, View.OnClickListener listener) {
		// Created lazily. It stays null until the first registration.
		if (null == clickListeners) {
			clickListeners = new SparseArray<>();
		}
		// Keyed by view id, so registering the same id again replaces the earlier listener. Weak
		// references mean a listener that nothing else holds can be collected, and its clicks are
		// then dropped.
		clickListeners.append(view.getId(), new WeakReference<>(listener));
	}

	/**
	 * Children never receive touches directly. Their clicks only happen through
	 * registerClickListener.
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		// this view is responsible for handling all touch-events,
		// including clicks and scroll
		return true;
	}


	/**
	 * Override touch event handling to provide capabilities in excess of
	 * HorizontalScrollView's. We process touch-events for registered sub-views:
	 * clicks and pressed state.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		// when are we moving?
		if (ev.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Keeps an enclosing scroller from taking over the gesture once the finger moves.
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		else // when touch started
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// Recorded before findViewAt, which measures distance from this point (zero on the
				// down event itself).
				touchDownX = ev.getX();
				touchDownY = ev.getY();
				pressedView = this.findViewAt(ev);
				if (null != pressedView) {
					pressedView.setPressed(true);
					pressedView.setAlpha(0.5f);
				}
			}

		// when touch ended
		else if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (null != pressedView) {
					pressedView.setPressed(false);
					pressedView.setAlpha(1f);
					View clickedView = findViewAt(ev);
					if (null != clickedView && pressedView.getId() == clickedView.getId()) {
						// clickListeners cannot be null here: pressedView is only set when
						// findViewAt found a registered view.
						WeakReference<OnClickListener> clickListenerRef = clickListeners.get(pressedView.getId());
						if (null != clickListenerRef && null != clickListenerRef.get()) {
							// The listener may already have been collected, in which case the
							// click is dropped.
							clickListenerRef.get().onClick(pressedView);
						}
					}
				}
			}

		// when touch is cancelled or happened outside this view
		else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == 4) {
				if (null != pressedView) {
					pressedView.setPressed(false);
					pressedView.setAlpha(1f);
					pressedView = null;
				}
			}
			// Every event still reaches HorizontalScrollView so scrolling and flinging keep
			// working.
			return super.onTouchEvent(ev);
	}

	/**
	 * Find a sub-view at the specified touch event coordinates.
	 * If there is such a view, return it, otherwise return null.
	 */
	public final View findViewAt(MotionEvent ev) {
		final int slop = 15;
		// A drag from (10,10) to (19,22) gives sqrt(81+144) = 15, which is at the slop and is not
		// treated as a tap.
		final double distance = Math.sqrt(Math.pow(ev.getX() - touchDownX, 2) + Math.pow(ev.getY() - touchDownY, 2));
		if (distance >= slop) {
			return null;
		}
		if (null != clickListeners) {
			Rect currBounds = new Rect();
			for (int i = 0; i < clickListeners.size(); i++) {
				// Every registered id must resolve to a descendant, because getHitRect on a null
				// view throws.
				final View currView = this.findViewById(clickListeners.keyAt(i));
				currView.getHitRect(currBounds);

				// touchEventXOffset is added since currBounds are relative to whole view which is potentially larger
				// than the visible display, so they have to be compensated by the view's scroll offset.
				final int touchEventXOffset = ((Integer) this.getScrollX()).intValue();
				// With scrollX = 300, a touch at x = 50 is tested at content x = 350.
				if (currBounds.contains(((int) ev.getX()) + touchEventXOffset, (int) ev.getY())) {
					return currView;
				}
			}
		}
		return null;
	}

}
