/*
 * Shows a feature's title, message and image, plus an unlock button that asks the points system to
 * unlock the feature while it is locked. The message and image come from the row of
 * AppUtils3.triggerActionResources at the feature's ordinal. A locked feature also gets a diagonal
 * corner banner built in the constructor. onDraw paints that banner with the points value once
 * points has been set from outside and showPoints is true. onClick checks the lock state again
 * when pressed, so a feature unlocked in the meantime gets a toast instead of a new request.
 */
package app.ui;

import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AppHelpers;
import app.core.PointsManager;
import app.core.AppUtils3;
import app.core.UnlockListener;
import app.automation.ui.DispatchHandler;

/**
 * Displays a feature that may be locked.
 * If the feature is locked, shows an "Unlock" option and a points banner.
 */
public final class LockedFeatureView extends RelativeLayout implements View.OnClickListener {
	
	public final UnlockListener host;
	
	/**
	 * Stays null until assigned externally, and the banner is not drawn while it is null.
	 */
	public Integer points;
	public VersionConfig.LockedFeature feature = null;
	public boolean showPoints = true;
	
	public Paint bannerPaint;
	public Path bannerPath;
	public Paint textPaint;
	public Path textPath;
	public float textSize;

	public LockedFeatureView(Context context, VersionConfig.LockedFeature feature, DispatchHandler notify) {
		super(context);
		View.inflate(context, R.layout.view_locked_feature, this);
		
		((TextView)findViewById(R.id.txtLockedFeatureTitle)).setText(feature.getTitle());
		((TextView)findViewById(R.id.txtLockedFeatureMessage)).setText(AppHelpers.getStringResource(AppUtils3.triggerActionResources[feature.ordinal()][1]));
		((ImageView)findViewById(R.id.imgLockedFeature)).setImageResource(AppUtils3.triggerActionResources[feature.ordinal()][2]);
		Button btnUnlockFeature = (Button)findViewById(R.id.btnUnlockFeature); 
		// An unlocked feature gets a disabled button, no click handler and no banner objects, so
		// the banner paths and paints stay null.
		if (!AppUtils3.isFeatureLocked(feature)) {
			btnUnlockFeature.setEnabled(false);
			btnUnlockFeature.setText(R.string.unlocked_feature_button_text);
		} else {
			btnUnlockFeature.setOnClickListener(this);
			
			// RelativeLayout is a ViewGroup and skips onDraw by default, so this is needed for the
			// banner to be painted.
			this.setWillNotDraw(false);
			// Build the points banner shape
			float top = getResources().getDimension(R.dimen.unlock_feature_points_banner_margin);
			float left = getResources().getDimension(R.dimen.unlock_feature_points_banner_minimum);
			float right = getResources().getDimension(R.dimen.unlock_feature_points_banner_maximum);
						
			// The banner is a band across the top-left corner between the diagonals x+y=left+top
			// and x+y=right+top. For example, with top 4, left 20 and right 40 its corners are
			// (20,4), (40,4), (4,40) and (4,20). The fill style closes the shape.
			bannerPath = new Path();
			bannerPath.moveTo(left,  top);
			bannerPath.lineTo(right, top);
			bannerPath.lineTo(top, right);
			bannerPath.lineTo(top, left);

			bannerPaint = new Paint();

			bannerPaint.setColor(getResources().getColor(R.color.unlock_feature_points_banner_background));
			bannerPaint.setStrokeWidth(2);
            bannerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // Draw text
			textSize = getResources().getDimension(R.dimen.unlock_feature_points_banner_text);
			textPaint = new Paint();
		    textPaint.setColor(getResources().getColor(R.color.unlock_feature_points_banner_text));
		    textPaint.setTextAlign(Paint.Align.CENTER);
		    textPaint.setTextSize(textSize);
		    textPaint.setAntiAlias(true);
		    textPaint.setTypeface(AppUtils3.getRobotoTypeface(getContext()));
		    textPaint.setFakeBoldText(true);
		    // This is the midpoint of left and right. The text line runs from (top, angle) up to
		    // (angle, top), along the middle of the band; with the numbers above that is (4,30) to
		    // (30,4).
		    float angle = ((left + right) / 2);
			textPath = new Path();
		    textPath.moveTo(top, angle);
		    textPath.lineTo(angle, top);
		}
		
		this.feature = feature;
		this.host = notify;
	}
	
	/**
	 * Requests unlocking the feature, or tells the user it is already unlocked.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() ==  R.id.btnUnlockFeature) {
			VersionConfig.LockedFeature feature = this.feature;
			if (AppUtils3.isFeatureLocked(feature)) {
				// The host passed to the constructor is handed on so it can be called back about
				// the unlock request.
				PointsManager.requestFeatureUnlock(feature, getContext(), host);
			} else {
				String message = AppHelpers.getFormattedString(R.string.feature_is_already_unlocked, feature.getTitle());
				AppHelpers.showToastMessage(getContext(), message, false);
			}
		}
	}

    @Override
    public void onDraw(Canvas c) {
    	super.onDraw(c);
		if (points != null && showPoints) {
	    	// Draw banner
			c.drawPath(bannerPath, bannerPaint);
	
        	// Draw text
        	String pointsStr = AppHelpers.getFormattedString(R.string.market_header_points, points);
			// The vertical offset of half the text size pushes the text off the path line so it
			// sits in the band.
			c.drawTextOnPath(pointsStr, textPath, 0, textSize / 2, textPaint);
    	}
    }
}
