/*
 * Applies each ValueAnimator frame to a WeatherConditionGroupView, in a mode fixed at
 * construction. Modes 0 and 2 set the items container's bottom margin from an Integer value, and
 * any other mode rotates the expand icon by a Float value in degrees.
 */
package app.ui;

import DorneRio.Views.WeatherConditionGroupView;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public final class WeatherAnimationListener implements ValueAnimator.AnimatorUpdateListener {

	public final int mode;
	public final WeatherConditionGroupView view;

	public WeatherAnimationListener(final WeatherConditionGroupView _view, final int _mode) {
		this.mode = _mode;
		this.view = _view;
	}

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
		ViewGroup.MarginLayoutParams lp = null;
    	// The animator's value type must match the mode, an Integer for modes 0 and 2 and a Float
    	// otherwise, or the cast throws ClassCastException.
    	switch(mode) {
			case 0:
				lp = (ViewGroup.MarginLayoutParams) view.itemsContainer.getLayoutParams();
				lp.bottomMargin = (Integer) animation.getAnimatedValue();
				// Setting the params again is what makes the container lay out with the new
				// margin.
				view.itemsContainer.setLayoutParams(lp);
				break;
			case 1:
				float value = (Float) animation.getAnimatedValue();
				view.expandIcon.setRotation(value);
				break;
			case 2:
				lp = (ViewGroup.MarginLayoutParams) view.itemsContainer.getLayoutParams();
				lp.bottomMargin = (Integer) animation.getAnimatedValue();
				view.itemsContainer.setLayoutParams(lp);
				break;
			default:
				value = (Float) animation.getAnimatedValue();
				view.expandIcon.setRotation(value);
    	}
    }
}
