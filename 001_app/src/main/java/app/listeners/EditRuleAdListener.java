/*
 * Finishes the rule editor once the user closes the ad, so the ad is the last thing shown before
 * leaving.
 */
package app.listeners;

import ixriNor.mainPackage.EditRuleActivity;

import com.google.android.gms.ads.AdListener;

public final class EditRuleAdListener extends AdListener {

    public final EditRuleActivity activity;

    public EditRuleAdListener(EditRuleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed()
    {
        activity.finish();
    }
}
