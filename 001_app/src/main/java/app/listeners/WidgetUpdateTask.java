/*
 * Carries out a widget's rule action once rules have loaded, using the widget id and value fixed
 * at construction.
 */
package app.listeners;

import ixriNor.mainPackage.DorneRioWidgetService;

public final class WidgetUpdateTask extends RulesProgressSubscriber {
    public final DorneRioWidgetService service;
    public final String value;
    public final int widgetId;

    public WidgetUpdateTask(DorneRioWidgetService service, int widgetId, String value) {
        this.service = service;
        this.widgetId = widgetId;
        this.value = value;
    }

    @Override
    public final void onRulesLoadedBackgroundThread() {
    }

    /**
     * The background-thread callback does nothing. The action runs only here on the main thread,
     * with the stored widget id and value.
     */
    @Override
    public final void onRulesLoadedMainThread() {
        int i = DorneRioWidgetService.unsetValue;
        this.service.performRuleAction(this.widgetId, this.value);
    }
}
