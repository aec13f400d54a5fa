package app.core;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import app.listeners.RulesProgressSubscriber;

/**
 * Draws a rule widget once the rules are loaded (AppUtils.updateWidgetDisplay).
 */
public final class WidgetRulesLoadedCallback extends RulesProgressSubscriber {
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;
    public final String widgetConfig;
    public final String[] widgetRuleParams;

    public WidgetRulesLoadedCallback(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String widgetConfig, String[] widgetRuleParams) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.widgetConfig = widgetConfig;
        this.widgetRuleParams = widgetRuleParams;
    }

    @Override
    public final void onRulesLoadedMainThread() {
        AppUtils.updateWidgetViews(this.context, this.appWidgetManager, this.appWidgetId, this.widgetConfig, this.widgetRuleParams);
    }

    @Override
    public final void onRulesLoadedBackgroundThread() {
    }
}
