/*
 * Runs on the UI thread for AppMarketLinkTask's install flow and reaches the row through
 * runner.owner. Kind 0 shows the row's progress bar, hides its install button and loads
 * rci.summary in a new JavaScript-enabled WebView handled by ActionWebViewClient. Any other kind
 * hands rci.summary to AppUtils2.openUrl with a DispatchHandler callback.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import app.automation.ui.DispatchHandler;
import app.core.AppUtils2;
import app.core.RuleInfo;
import app.listeners.ActionClickListener;
import app.listeners.ActionWebViewClient;

public final class InstallUrlRunnable implements Runnable
{
	public final int kind;
	public final AppMarketLinkTask runner;
	public final RuleInfo rci;

	public InstallUrlRunnable(AppMarketLinkTask task, RuleInfo rci, int kind)
	{
		this.kind = kind;
		this.runner = task;
		this.rci = rci;
	}

	@Override
	public final void run()
	{
		switch (kind)
		{
			case 0:
			{
				AppMarketLinkTask task = runner;
				RequiredAppRow row = (RequiredAppRow) ((ActionClickListener) task.owner).primary;
				Context context = row.getContext();

				// Webview to parse JavaScript
				WebView wv = new WebView(context);
				wv.getSettings().setJavaScriptEnabled(true);
				wv.setWebViewClient(new ActionWebViewClient(this, 3));

				// Open the referrer URL
				row.findViewById(R.id.pgbInstallApp).setVisibility(View.VISIBLE);
				row.findViewById(R.id.btnInstallApp).setVisibility(View.INVISIBLE);
				// The WebView is never added to a layout here; it only loads the URL.
				wv.loadUrl(rci.summary);
				return;
			}
			default:
			{
				RequiredAppRow row = (RequiredAppRow) ((ActionClickListener) runner.owner).primary;
				AppUtils2.openUrl(row.getContext(), rci.summary, false, new DispatchHandler(this, 19));
				return;
			}
		}

	}
}
