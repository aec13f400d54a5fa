package license;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.core.AdsServices;
import app.listeners.EditRuleAdListener;

import ixriNor.mainPackage.EditRuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Ads: on the free build leaving the rule editor reaches the interstitial ad call; the
 * ads stand-in serves no ad, so no interstitial is held and the editor finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorExitAdTest {

    @Test
    public void leavingEditorReachesAdCallAndGoesOn() {
        EditRuleActivity activity = Robolectric.buildActivity(EditRuleActivity.class).get();
        AdsServices.interstitialAd = null;
        assertTrue(AdsServices.shouldShowAds(activity));
        AdsServices.loadInterstitialAd(activity, new EditRuleAdListener(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AdsServices.interstitialAd);

        activity.exitEditor();

        assertTrue(activity.isFinishing());
    }
}
