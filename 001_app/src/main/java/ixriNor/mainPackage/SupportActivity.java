/*
 * Support screen. It loads an FAQ page into a WebView with JavaScript on and an
 * ActionWebViewClient (code 1), and wires three buttons to HelpClickListener instances with codes
 * 0, 1 and 2. Permission results are passed, with their request code, to
 * AppUtils2.prepareBugReport, the only place this screen reacts to them.
 */
package ixriNor.mainPackage;

import DorneRio.mainPackage.R;

import android.os.Bundle;
import android.webkit.WebView;

import app.listeners.ActionWebViewClient;
import app.listeners.HelpClickListener;

import app.core.AnalyticsReporter;
import app.core.AppUtils2;
import app.core.AppUtils3;


public class SupportActivity extends BaseActivity {

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (null == AppContextHolder.appContext) {
            AppContextHolder.appContext = this.getApplicationContext();
        }
        AppContextHolder.setCurrentActivity(this);

		setContentView(R.layout.frm_support);

        WebView webView = (WebView) findViewById(R.id.webViewHelp);

        // Enabled before loadUrl, so scripts already run on the first page load.
        webView.getSettings().setJavaScriptEnabled(true);

        // Set before loading, so the client handles the first navigation as well.
        webView.setWebViewClient(new ActionWebViewClient(this, 1));

        webView.loadUrl("https://support.example/faq");

        // All three buttons share one listener type; only the integer code tells them apart.
        findViewById(R.id.btnHelpFAQ).setOnClickListener(new HelpClickListener(this, 0));

        findViewById(R.id.btnHelpSendBugReport).setOnClickListener(new HelpClickListener(this, 1));

        findViewById(R.id.btnShowHelpInBrowser).setOnClickListener(new HelpClickListener(this, 2));

	}

	@Override
	public final void onResume() {
		// The current-activity reference is set before super.onResume, and onStop clears it again.
		AppContextHolder.setCurrentActivity(this);
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public final void onStart() {
		super.onStart();
		AnalyticsReporter.reportActivityStart(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public final void onStop() {
		super.onStop();
		AnalyticsReporter.reportActivityStop(this);
        AppContextHolder.clearCurrentActivity(this);
	}

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Called for every request code after super; prepareBugReport gets the code and decides
        // what to do with it.
        AppUtils2.prepareBugReport(this, requestCode);
    }
}
