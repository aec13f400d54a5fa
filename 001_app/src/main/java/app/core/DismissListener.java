/*
 * Runs one of two actions when a popup window is dismissed, chosen by kind. Kind 0 restores an
 * activity's requested orientation from a shared static value. Any other kind shows a follow-up
 * hint, with no title or actions, on a rules-market card.
 */
package app.core;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.widget.PopupWindow;

import app.automation.ui.ActivityResultHandler;
import app.automation.ui.DispatchHandler;
import app.automation.ui.RulesStatsTask;
import hint.HintInfo;

public final class DismissListener implements PopupWindow.OnDismissListener
{
	public final int kind;
    public final Object target;

    public DismissListener(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }
	
	@Override
	public final void onDismiss() 
	{
		switch(kind) {
			case 0: {
				// For kind 0, target must be an Activity, and the orientation is read from
				// AppUtils2.sequence at dismiss time.
				Activity activity = (Activity)target;
				 int orientation = AppUtils2.sequence; 
				activity.setRequestedOrientation(orientation);
			}
			break;
			default : {
				// Any other kind expects target to be a DispatchHandler whose target chain leads
				// to a RulesStatsTask. A null target skips the hint entirely.
				if(target != null)
				{
		            String coachmarkText = ((RulesStatsTask)((ActivityResultHandler)((DispatchHandler) target).target).target).fragment.getString(R.string.tour_guide_tap_rules_market_guideline);
		            HintInfo hintInfo = new HintInfo(0);
		    		hintInfo.title = null;
		    		hintInfo.message = coachmarkText;
		    		hintInfo.delay = 0;
		    		hintInfo.dismissListener = null;
		    		hintInfo.actions = null;
		    		hintInfo.show(((RulesStatsTask)((ActivityResultHandler)((DispatchHandler) target).target).target).fragment.rulesMarketCard);
				}	
			}
			break;	
		}		
	}
}
