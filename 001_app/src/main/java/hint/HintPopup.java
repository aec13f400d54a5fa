/*
 * Shows a hint as a focusable popup window whose content is a HintView. The constructor sizes the
 * window from the view's own measurement and picks which edge carries the arrow from the anchor's
 * screen position; it does not show the window. dismiss plays a shrink animation instead of
 * closing the window at once. callSuperDismiss is the route to PopupWindow's own dismiss.
 */
package hint;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

import app.automation.ui.DispatchHandler;
import app.core.DismissListener;
import app.core.DismissOnTouchListener;
import app.ui.LorvivelInstallListener;

import java.util.ArrayList;

public final class HintPopup extends PopupWindow {
	public boolean dismissed = false;

	public HintPopup(View anchor, String title, String message,
			DispatchHandler dismissListener, ArrayList<HintAction> actions) {
		super(anchor.getContext());

		HintView contentView = new HintView(anchor, title, message, actions);
		setContentView(contentView);
		setBackgroundDrawable(anchor.getContext().getResources()
				.getDrawable(R.drawable.hint_window_background));
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(false);
		Display display = ((WindowManager) anchor.getContext()
				.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		int scrHeight = point.y;
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setWidth(contentView.getMeasuredWidth());
		setHeight(contentView.getMeasuredHeight());
		int[] anchorLocation = new int[2];
		anchor.getLocationOnScreen(anchorLocation);
		int anchorBottomMargin = anchorLocation[1] + anchor.getHeight();
		int actionIconMargin = contentView.getMeasuredHeight()
				+ anchorBottomMargin;
		// Example: an anchor with top 1600 px and height 100 px has its bottom at 1700. With 300
		// px of content that reaches 2000 px, past a 1920 px screen, so placeBelow is cleared.
		if (actionIconMargin > scrHeight) {
			contentView.placeBelow = false;
		}
		setTouchInterceptor(new DismissOnTouchListener(
			this, 1));
		setOnDismissListener(new DismissListener(
			dismissListener, 1));
	}

	@Override
	public final synchronized void dismiss() {
		// The flag turns later calls into no-ops and is never reset, so each popup plays its
		// animation only once.
		if (!dismissed) {
			dismissed = true;
			HintView dest = (HintView) getContentView();
			LorvivelInstallListener l = new LorvivelInstallListener(this, 1);
			int[] location = new int[2];
			dest.anchor.getLocationOnScreen(location);
			Animation a = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
					location[0], 0f);
			a.setDuration(100);
			a.setAnimationListener(l);
			dest.startAnimation(a);
		}
	}

	private void superDismiss() {
		super.dismiss();
	}

	/**
	 * Goes straight to PopupWindow.dismiss, skipping the animated override.
	 */
	public static void callSuperDismiss(HintPopup popup) {
		popup.superDismiss();
	}
}
