/*
 * Shows the user's points, an optional promo-code entry, and a list of LockedFeatureView rows,
 * with buttons to add points, upgrade, or leave. onCreate binds the views and posts
 * BackgroundTask2 (code 7) to fill featuresList. It then starts a DataLoaderTask, shows the cached
 * points returned by RulesMarketServices.fetchUserPoints, and wires UnlockFeaturesClickListener
 * codes 0 to 3. Later scores arrive as LocationEvent through EventBus while the activity is
 * started, and go through setPointsDisplay. updateBonusFeatures switches the bonus text and each
 * row's points display.
 */
package ixriNor.mainPackage;

import DorneRio.mainPackage.R;

import app.tasks.BackgroundTask2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.automation.ui.DispatchHandler;
import app.automation.ui.DataLoaderTask;

import app.listeners.UnlockFeaturesClickListener;

import app.version.Dispatcher;

import events.LocationEvent;

import java.util.Hashtable;

import app.core.AppHelpers;
import app.core.AppUtils3;
import app.core.AppLog;
import app.core.PointsManager;
import app.core.RulesMarketServices;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.LockedFeatureView;

public class UnlockFeaturesActivity extends BaseActivity {
	public static final int defaultFlag = 0;
	
	public RelativeLayout headerLayout;
	
	public LinearLayout pointsLayout;
	public ProgressBar pointsProgress;
	public TextView pointsText;
	public Button addPointsButton;
	
	public LinearLayout promoCodeLayout;
	public RelativeLayout enterPromoCodeLayout;
	public EditText promoCodeInput;
	public Button submitPromoCodeButton;
	public TextView bonusFeaturesText;
	
	public View separatorTop;
	public LinearLayout featuresList;
	public View separatorBottom;
	
	public LinearLayout actionButtonsLayout;
	public Button laterButton;
	public Button upgradeButton;

    /**
     * -2 shows error_getting_points and -1 shows getting_points_from_server, and both hide the
     * add-points button. Any other value, such as 0 or 150, is formatted into market_header_points
     * with the button visible.
     */
    public final void setPointsDisplay(int userPoints) {
    	if (-2 == userPoints) {
    		pointsText.setText(R.string.error_getting_points);
    		addPointsButton.setVisibility(View.GONE);
    	} else if (-1 == userPoints) {
    		pointsText.setText(R.string.getting_points_from_server);
    		addPointsButton.setVisibility(View.GONE);
    	} else {
    		pointsText.setText(AppHelpers.getFormattedString(R.string.market_header_points, userPoints));
    		addPointsButton.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Static, so the activity is passed in explicitly. -1 or lower hides the bonus text and keeps
     * points on the rows. 0 shows the text with a count of 0 and keeps points. 3 shows the text
     * and hides points on every row.
     */
    public static void updateBonusFeatures(UnlockFeaturesActivity unlockFeaturesActivity, int numOfBonusFeatures) {
    	
    	if (-1 < numOfBonusFeatures) {
    		String promoCode = null;
    		
    		// promoCode stays null when no promo codes are cached, and is still passed into the
    		// format string.
    		Hashtable cachedPromoCodes = PointsManager.loadPromoCodes();
    		if (null != cachedPromoCodes) {
    			promoCode = (String)cachedPromoCodes.get("code"); 
    		}
    		
    		unlockFeaturesActivity.bonusFeaturesText.setText(unlockFeaturesActivity.getString(R.string.redeem_promo_code_num_of_bonus_features, promoCode, numOfBonusFeatures));
        	unlockFeaturesActivity.bonusFeaturesText.setVisibility(View.VISIBLE);
    	} else {
    		unlockFeaturesActivity.bonusFeaturesText.setVisibility(View.GONE);
    	}

    	if (0 < numOfBonusFeatures) {
        	for (int idx = 0; idx < unlockFeaturesActivity.featuresList.getChildCount(); idx++) {
        		// The cast relies on every child of featuresList being a LockedFeatureView.
        		LockedFeatureView curFeatureView = (LockedFeatureView) unlockFeaturesActivity.featuresList.getChildAt(idx);
        		curFeatureView.showPoints = false;
        		// showPoints is a plain field, so the row is redrawn and re-measured explicitly to
        		// show the change.
        		curFeatureView.invalidate();
        		curFeatureView.requestLayout();
        	}
        } else {
        	for (int idx = 0; idx < unlockFeaturesActivity.featuresList.getChildCount(); idx++) {
        		LockedFeatureView curFeatureView = (LockedFeatureView) unlockFeaturesActivity.featuresList.getChildAt(idx);
        		curFeatureView.showPoints = true;
        		curFeatureView.invalidate();
        		curFeatureView.requestLayout();
        	}
        }
    	
	}

    public final void populateFeaturesList2() {
    	AppLog.debug("populateFeaturesList(A" + Thread.currentThread().getId() + ")");

    	// runOnUiThread runs the task at once when already on the UI thread, so from onCreate the
    	// list is filled before the lines after this call.
    	runOnUiThread(new BackgroundTask2(this, 7));
    }
    
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlock_features);
		
		headerLayout = (RelativeLayout)findViewById(R.id.layoutUnlockFeaturesHeader);
		
		ImageView headerImage = (ImageView)findViewById(R.id.imgHeader);
		TextView headerTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		TextView headerMessage = (TextView)findViewById(R.id.txtHeaderMessage);
		
		pointsLayout = (LinearLayout)findViewById(R.id.layoutUnlockFeaturesPoints);
		pointsProgress = (ProgressBar)findViewById(R.id.pgbGetPointsProgress);
		pointsText =  (TextView)findViewById(R.id.txtUnlockFeaturesPoints);
		addPointsButton = (Button)findViewById(R.id.btnUnlockFeaturesAddPoints);
		
		promoCodeLayout = (LinearLayout)findViewById(R.id.layoutPromoCodeUnlocKfeatures);
		enterPromoCodeLayout = (RelativeLayout)findViewById(R.id.layoutEnterPromoCodeUnlockFeatures);
		promoCodeInput = (EditText)findViewById(R.id.txtPromoCodeUnlockFeatures);
		submitPromoCodeButton = (Button)findViewById(R.id.btnSubmitPromoCodeUnlockFeatures);
		bonusFeaturesText = (TextView)findViewById(R.id.txtNumOfBonusFeatures);
		
		separatorTop = findViewById(R.id.separatorUnlockFeaturesDialog);
		featuresList = (LinearLayout)findViewById(R.id.layoutFeaturesToUnlockList);
		separatorBottom = findViewById(R.id.separatorUnlockFeaturesDialogBottom);
		
		actionButtonsLayout = (LinearLayout)findViewById(R.id.layoutUnlockFeaturesActionButtons);
		laterButton = (Button)findViewById(R.id.btnUnlockFeaturesLater);
		upgradeButton = (Button)findViewById(R.id.btnUpgradeToPro);
		
		//Dynamically populate the list of locked feature LockedFeatureView elements.
		populateFeaturesList2();

		(new DataLoaderTask(new DispatchHandler(this, 2))).execute();
		
		// The value returned now, which may be -1 or -2, is shown immediately; the Dispatcher with
		// code 5 is also handed to the fetch.
		int userCachedPoints = RulesMarketServices.fetchUserPoints(this, false, new Dispatcher(this, 5));
		setPointsDisplay(userCachedPoints);
		
		addPointsButton.setOnClickListener(new UnlockFeaturesClickListener(this, 0));
		upgradeButton.setOnClickListener(new UnlockFeaturesClickListener(this, 1));
		laterButton.setOnClickListener(new UnlockFeaturesClickListener(this, 2));
		
		//show the promo code UI only on the Play Store build, and only within a fixed time window
		if (AppUtils3.isPlayStoreBuild() && 
				(System.currentTimeMillis() > 1416218400000L) &&
				(System.currentTimeMillis() < 1416420000000L)) {
			
			// The bounds are epoch milliseconds compared with the device clock; outside them the
			// entry layout is hidden.
			enterPromoCodeLayout.setVisibility(View.VISIBLE);
			
			//make sure we have a place to attach the event handler to
			if (null != submitPromoCodeButton) {
				// Code 3 is attached only when the submit button exists in the layout.
				submitPromoCodeButton.setOnClickListener(new UnlockFeaturesClickListener(this, 3));
			}
		} else {
			enterPromoCodeLayout.setVisibility(View.GONE);
		}
	
		//if we already have a stored promo code, we don't want to let the user enter a new one
		Hashtable cachedPromoCodes = PointsManager.loadPromoCodes();
		// This check runs after the time-window check, so a stored promo code hides the entry even
		// inside the window.
		String promoCode = null;
		if (null != cachedPromoCodes) {
			promoCode = (String)cachedPromoCodes.get("code"); 
		}
		
		if (null != promoCode) {
			enterPromoCodeLayout.setVisibility(View.GONE);
		}

    }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public final void onStart() {
		super.onStart();

        // Paired with the unregister in onStop, so score events are received only while the
        // activity is started.
        EventBus.getDefault().register(this);

	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public final void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
	}

    /**
     * MAIN thread mode keeps the view updates on the UI thread. event.score follows
     * setPointsDisplay's rules, with -2 for error and -1 for loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshMarketScore(LocationEvent event) {
        AppLog.debug("UnlockFeaturesActivity.onEventRefreshMarketScore() called with: event = [" + event + "]");

        setPointsDisplay(event.score);
    }
}
