package app.support;

import DorneRio.Services.LogServices;
import android.app.Activity;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.RulesMarketServices;
import org.json.JSONObject;

/**
 * Tells the rules market that the user shared a rule on a social network (1 Twitter, else
 * Facebook), which earns the user points.
 */
public final class RuleShareTask implements Runnable {
    public final Activity activity;
    public final long ruleId;
    public final int socialNetwork;

    public RuleShareTask(Activity activity, long ruleId, int socialNetwork) {
        this.activity = activity;
        this.ruleId = ruleId;
        this.socialNetwork = socialNetwork;
    }

    @Override
    public final void run() {
        try {
            String email = RulesMarketServices.getUserEmail(this.activity);
            if (email == null) {
                AppLog.warning("Can't report shared rule: user is not registered");
                return;
            }
            JSONObject json = new JSONObject();
            json.put("UserEmail", email);
            json.put("GlobalRuleId", this.ruleId);
            json.put("SocialNetwork", this.socialNetwork);
            AppUtils.webPostJsonSafe("DorneRioRulesMarket", "shareRule", 0, 0, json);
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error reporting shared rule to rules market server", e);
        }
    }
}
