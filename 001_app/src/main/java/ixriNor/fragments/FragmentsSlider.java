/*
 * Horizontal slider header that inflates its own layout and tracks page movement from two sources:
 * a ViewPager through the page-change callbacks, and the user's finger on the slider itself. Both
 * paths write currentPage and pageOffset and then request a redraw. onSizeChanged sets pageWidth
 * to the full view width, and the touch path divides by that value. Two text paints, one for the
 * selected title and one for the unselected titles, are built once in the constructor.
 */
package ixriNor.fragments;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.core.AppLog;
import app.core.AppUtils3;

public class FragmentsSlider extends LinearLayout implements ViewPager.OnPageChangeListener
{
	public final Paint selectedTextPaint;
	public final Paint unselectedTextPaint;
	public int  pageWidth;
	public int  width;
	public int  currentPage = 0;
	public float pageOffset = 0;

	public FragmentsSlider(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		View.inflate(context, R.layout.view_fragments_slider, this);

		// A LinearLayout is a ViewGroup and skips drawing by default; clearing this flag lets
		// invalidate() lead to onDraw calls.
		setWillNotDraw(false);

		Paint watermark = new Paint();
		watermark.setColor(getResources().getColor(R.color.slider_background));

		selectedTextPaint = new Paint();
		selectedTextPaint.setColor(getResources().getColor(R.color.slider_selected_item_text));
		selectedTextPaint.setTextAlign(Paint.Align.CENTER);
		selectedTextPaint.setTextSize(getResources().getDimension(R.dimen.slider_title_text_size));
		selectedTextPaint.setAntiAlias(true);
		selectedTextPaint.setTypeface(AppUtils3.getRobotoTypeface(context));
		selectedTextPaint.setFakeBoldText(true);

		unselectedTextPaint = new Paint();
		unselectedTextPaint.setColor(getResources().getColor(R.color.slider_not_selected_item_text));
		unselectedTextPaint.setTextAlign(Paint.Align.CENTER);
		unselectedTextPaint.setTextSize(getResources().getDimension(R.dimen.slider_title_text_size));
		unselectedTextPaint.setAntiAlias(true);
		unselectedTextPaint.setTypeface(AppUtils3.getRobotoTypeface(context));

		BitmapFactory.decodeResource(getResources(), R.drawable.slider);
	}

	public final void updatePageFromX(float x)
	{
		// The page index is the whole number of page widths in x; with pageWidth 100 and x 280
		// this gives page 2.
		int xPage = (int)(x / pageWidth);

		if(xPage != currentPage)
			currentPage = xPage;

		// This is the distance of x from the middle of its page, as a fraction of the page width,
		// roughly -0.5 to 0.5. With pageWidth 100 and x 280 it gives (80 - 50) / 100 = 0.3.
		// pageWidth/2 uses integer division.
		pageOffset = (x % pageWidth - pageWidth/2) / (float)pageWidth;

		invalidate();
	}

	@Override
	public final void onConfigurationChanged(Configuration configuration)
	{
		// pageWidth stays -1 until onSizeChanged assigns the view width to it again.
		pageWidth = -1;

		super.onConfigurationChanged(configuration);
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// The view redraws only when the reported position or offset differs from the stored one,
		// so repeated identical scroll callbacks trigger no redraw.
		if(pageOffset != positionOffset || currentPage != position)
		{
			pageOffset = positionOffset;
			currentPage = position;

			invalidate();
		}
	}

	@Override
	public final void onPageSelected(int position)
	{
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldW, int oldH)
	{
		super.onSizeChanged(w, h, oldW, oldH);

		width = w;

		getResources().getDimension(R.dimen.slider_title_height);
		getResources().getDimension(R.dimen.slider_height);
		getResources().getDimension(R.dimen.slider_title_height);

		pageWidth = this.width;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; both move the selection to the finger's x
		// and consume the event.
		if(0 == event.getAction())
		{
			float x = event.getX();

			updatePageFromX(x);

			return true;
		}
		else if(2 == event.getAction())
		{
			updatePageFromX(event.getX());

			return true;
		}
		else if(1 == event.getAction())
			return true;

		// ACTION_UP (1) is consumed with no change. Any other action goes to the LinearLayout
		// handler; an exception from it is logged and the event is still reported as handled.
		try
		{
			return super.onTouchEvent(event);
		}
		catch(Exception exc)
		{
			AppLog.log(LogServices.LogSeverity.Error, "Error on slider touch event", exc);
			return true;
		}
	}

}
