/*
 * Shows an account label and a point count and opens a points menu when either the score text or
 * its info icon is tapped. setAccountInfo fills the label, calls setPoints and registers the click
 * handler, and while a stored preference flag is still false it also posts a BackgroundTask2 onto
 * the score view.
 */
package DorneRio.Market;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import app.tasks.BackgroundTask2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dispatch.GenericHandler;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;
import app.core.PointsManager;

import app.ui.CountBadgeDrawable;

import hint.HintAction;
import hint.HintInfo;

public class MarketHeaderView extends LinearLayout implements View.OnClickListener {
   public static final int DEFAULT_POINTS = 0;

   public final TextView accountNameView;
   public final TextView scoreView;
   public final ImageView scoreInfoView;

   public int points;
   public String accountId, accountName;

   public MarketHeaderView(Context context, AttributeSet attr) {
      super(context, attr);
      inflate(context, R.layout.view_market_header, this);
      setOrientation(LinearLayout.VERTICAL);

      accountNameView = (TextView)findViewById(R.id.txtAccountName);
      scoreView = (TextView)findViewById(R.id.txtMarketScore);
      scoreInfoView = (ImageView)findViewById(R.id.imgMarketScoreInfo);
   }

   public final void setAccountInfo(int points, String accountId, String accountName) {
      // Three cases: a null id blanks the label and leaves the stored fields unchanged; an id with
      // a name shows both, e.g. "Ann (u7)"; an id with a null name shows the id alone and keeps
      // the previous accountName.
      if ( accountId == null || accountName != null) {
         if ( accountId != null) {
            this.accountId = accountId;
            this.accountName = accountName;
            accountNameView.setText(accountName + " (" + accountId + ")");            
         } else
            accountNameView.setText("");
      } else {
         // Ignore accountName
         this.accountId = accountId;
         accountNameView.setText(accountId);
      }

      setPoints(points);

      scoreInfoView.setOnClickListener(this);
      scoreView.setOnClickListener(this);

      // Update fonts
      AppUtils3.applyTypefaceRecursive(MarketHeaderView.this);

      // The flag is read from the "SettingsCollection" preferences with false as default, so the
      // post happens whenever the value is missing or false.
      if ( !((Boolean)AppUtils.getPref(getContext(), "SettingsCollection", getContext().getString(R.string.setting_market_points_menu_shown), Boolean.FALSE)))
         scoreView.post(new BackgroundTask2(this, 13));
   }

   public final void showPointsMenu() {
      try {
         GenericHandler h = new GenericHandler(this, 12);     
         HintInfo hi = PointsManager.buildMenuItems(getContext(), h);
         // The theme's colorPrimaryDark is resolved into t.data and used as the badge color of the
         // extra menu action; the menu is then shown as a copy anchored to the info icon.
         final int colorPrimaryDark = com.google.android.material.R.attr.colorPrimaryDark;
         TypedValue t = new TypedValue();
         getContext().getTheme().resolveAttribute(colorPrimaryDark, t, true);
         hi.addAction(new HintAction( new CountBadgeDrawable(-5, t.data, !AppUtils3.isFreeVersion()), getContext().getString(R.string.market_rule_toolbar_item_download_rule), 99, h));
         hi.copy().show(scoreInfoView);
      } catch (Exception e) {
         AppLog.log(LogServices.LogSeverity.Warning, "Failed showing points menu on "
               + "Rules Market Activity", e);
      }   
   }

   public final void setPoints(int points) {
      // A negative count blanks the text but keeps the previous points value; e.g. setPoints(40)
      // then setPoints(-1) leaves points at 40.
      if ( points >= 0) {
         scoreView.setText( AppHelpers.getFormattedString(R.string.market_header_points, Integer.valueOf(points)));
         this.points = points;
      } else {
         scoreView.setText("");
      }
   }

   @Override
   public final void onClick(View v) {
      if ( v.getId() == R.id.imgMarketScoreInfo || v.getId() == R.id.txtMarketScore) {
         showPointsMenu();
      }
   }
}
