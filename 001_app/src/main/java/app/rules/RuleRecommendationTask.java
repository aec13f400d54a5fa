package app.rules;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import app.core.AnalyticsReporter;
import app.core.AppLog;
import app.core.BackgroundTask;
import app.core.RulesMarketServices;
import app.data.Action;
import app.rule.RuleDefinition;

import ixriNor.mainPackage.RulesManagerNew;

import org.json.JSONObject;

/**
 * Handles a button of the rule recommendation notification (AppHelpers.buildRecommendationIntent):
 * task 0 the notification was shown, 1 run the recommended action once, 2 create the recommended
 * rule, 3 to-do list, 4 the notification was dismissed. Every task is reported to the server as
 * the recommendation's feedback.
 */
public final class RuleRecommendationTask extends BackgroundTask {
    public final Context context;
    public final Bundle extras;

    public RuleRecommendationTask(Context context, Bundle extras) {
        super(context);
        this.context = context;
        this.extras = extras;
    }

    @Override
    public final Object compute(Object... params) {
        if (extras == null) {
            AppLog.warning("RuleRecommendationTask: no recommendation extras");
            return 0;
        }
        int task = extras.getInt("task", -1);
        int recommendationId = extras.getInt("recommendation_id", Integer.MIN_VALUE);
        String triggerConfig = extras.getString("trigger_config");
        String actionConfig = extras.getString("action_config");
        AppLog.debug("RuleRecommendationTask: task=" + task + ", recommendationId=" + recommendationId);

        int result = 1;
        try {
            switch (task) {
                case 1: {
                    // Run the recommended action now, once
                    NotificationManagerCompat.from(context).cancel("recommendation", recommendationId);
                    Action action = Action.deserialize(actionConfig);
                    if (action != null) {
                        action.performAction(context, null);
                    } else {
                        result = 0;
                    }
                    AnalyticsReporter.reportRuleRecommendation(context, "Run Once", "Recommendation Id", String.valueOf(recommendationId));
                    break;
                }
                case 2: {
                    // Add the recommended rule to the user's rules
                    NotificationManagerCompat.from(context).cancel("recommendation", recommendationId);
                    JSONObject definition = new JSONObject();
                    definition.put("trigger", triggerConfig);
                    definition.put("action", actionConfig);
                    definition.put("ruleId", recommendationId);
                    Rule rule = new RuleDefinition(definition).toRule();
                    if (rule != null) {
                        RulesManagerNew.addRule(rule);
                    } else {
                        result = 0;
                    }
                    AnalyticsReporter.reportRuleRecommendation(context, "Create Rule", "Recommendation Id", String.valueOf(recommendationId));
                    break;
                }
                case 0:
                    AnalyticsReporter.reportRuleRecommendation(context, "Shown", "Recommendation Id", String.valueOf(recommendationId));
                    break;
                case 4:
                    AnalyticsReporter.reportRuleRecommendation(context, "Dismissed", "Recommendation Id", String.valueOf(recommendationId));
                    break;
                default:
                    AnalyticsReporter.reportRuleRecommendation(context, "Task " + task, "Recommendation Id", String.valueOf(recommendationId));
                    break;
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error handling rule recommendation task " + task, e);
            result = 0;
        }

        RulesMarketServices.sendRuleFeedback(context, recommendationId, task);
        return result;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final void handleResult(Object result) {
    }

    @Override
    public final void onPreExecute() {
    }
}
