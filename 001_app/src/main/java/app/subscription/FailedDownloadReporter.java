package app.subscription;

import DorneRio.Market.MarketHeaderView;
import DorneRio.Services.LogServices;
import android.app.Activity;
import app.automation.ui.DispatchHandler;
import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils;
import app.dispatch.GenericHandler;
import app.ui.CompositeItemsAdapter;
import app.version.Dispatcher;
import org.json.JSONObject;

/**
 * A small job chosen by kind: 2 shows the fetched points on the market header (owner the
 * DispatchHandler whose Dispatcher leads to it); 3 shows the string resource value as a toast
 * (owner the Activity); 4 reports to the rules market a download that lacked points (owner the
 * JSON details); 5 scrolls the composite editor's list to the position in value.
 */
public final class FailedDownloadReporter implements Runnable {
    public final Object owner;
    public final int value;
    public final int kind;

    public FailedDownloadReporter(Object owner, int value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                DispatchHandler handler = (DispatchHandler) this.owner;
                MarketHeaderView header = (MarketHeaderView) ((GenericHandler) ((Dispatcher) handler.target).target).target;
                header.setPoints(this.value);
                return;
            }
            case 3:
                AppHelpers.showToast((Activity) this.owner, this.value);
                return;
            case 4:
                try {
                    AppUtils.webPostJsonSafe("DorneRioRulesMarket", "reportFailedDownload", 0, 0, (JSONObject) this.owner);
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error reporting failed download", e);
                }
                return;
            default:
                ((CompositeItemsAdapter) this.owner).editor.itemsList.smoothScrollToPosition(this.value);
        }
    }
}
