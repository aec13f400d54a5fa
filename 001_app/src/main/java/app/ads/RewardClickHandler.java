/*
 * Click listener extending a reward SDK class; the value it is built with goes both to the
 * superclass constructor and to a field.
 */
package app.ads;

import android.view.View;

import net.talveren.reward.sdk.b_2;
import net.talveren.reward.sdk.c_2;

public final class RewardClickHandler extends c_2 {
    public final b_2 reward;

    public RewardClickHandler(b_2 reward) {
        super(reward);
        this.reward = reward;
    }

    @Override // net.talveren.reward.sdk.c_2, android.view.View.OnClickListener
    public final void onClick(View view) {
        throw null;
    }
}
