/*
 * Handles four buttons of the unlock features screen by action code. The actions show a points
 * menu anchored at the add-points button, open the pro store link, close the screen, or run a
 * BackgroundTask with code 2.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import android.view.View;

import app.core.AppHelpers;
import app.core.AppUtils2;
import app.core.PointsManager;
import app.dispatch.GenericHandler;
import app.tasks.BackgroundTask;

import ixriNor.mainPackage.UnlockFeaturesActivity;

public final class UnlockFeaturesClickListener implements View.OnClickListener {
    public final UnlockFeaturesActivity activity;
    public final int action;

    public UnlockFeaturesClickListener(UnlockFeaturesActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String url;
        switch (this.action) {
            case 0:
                UnlockFeaturesActivity activity = this.activity;
                // The menu is built with a GenericHandler of code 4, and the menu returned by
                // copy() is the one shown.
                PointsManager.buildMenuItems(activity, new GenericHandler(activity, 4)).copy().show(activity.addPointsButton);
                return;
            case 1:
                url = AppHelpers.getStringResource(R.string.dornerio_pro_market_link);
                AppUtils2.openUrl(this.activity, url);
                return;
            case 2:
                this.activity.finish();
                return;
            default:
                new BackgroundTask(this.activity, 2).execute(new Void[0]);
                return;
        }
    }
}
