package callbacks;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;

import app.core.AppHelpers;
import app.core.AppLog;
import app.core.ItemsListener;
import app.data.ActionDescriptor;
import app.dispatch.GenericHandler;
import app.ui.EditRulePartView;
import app.ui.RuleItemViewHolder;

import billing.ResponseKey;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * A listener bound to a GenericHandler and two values, kind picking the role. kind 8: the result
 * of the permission request for an EditRulePartView part (first the RuleItemViewHolder, second
 * the ActionDescriptor): once every permission is granted the part is selected again, otherwise
 * the user is told. kind 4: the consume result of one purchase (first the purchase, second the
 * CountDownLatch that consumePendingPurchases waits on).
 */
public final class BoundCallback implements ItemsListener {
    public final GenericHandler owner;
    public final Object first;
    public final Object second;
    public final int kind;

    public BoundCallback(GenericHandler owner, Object first, Object second, int kind, boolean unused) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    /** Some permissions are still missing. */
    @Override
    public void onItemsAdded(ArrayList items) {
        Context context = ((EditRulePartView) owner.target).getContext();
        AppHelpers.showToast(context, R.string.required_permission_not_granted);
    }

    /** Every permission is now granted. */
    @Override
    public void onItemsRemoved(ArrayList items) {
        owner.handlePermissions((RuleItemViewHolder) first, (ActionDescriptor) second);
    }

    /** kind 4: the purchase was consumed, or failed to be. */
    public void onConsumed(ResponseKey result, String token) {
        if (result == null || result.responseCode != 0) {
            AppLog.log(LogServices.LogSeverity.Error, "Failed consuming purchase [" + (result == null ? null : result.responseCode) + ", " + first + "]");
        } else {
            AppLog.info("Purchase consumed [" + token + "]");
        }
        ((CountDownLatch) second).countDown();
    }
}
