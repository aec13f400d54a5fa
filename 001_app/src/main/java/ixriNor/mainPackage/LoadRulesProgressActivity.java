/*
 * Overlay that shows rule-loading progress and cannot be left with the back key. It registers with
 * the default EventBus in onStart and unregisters in onStop. Load-progress events update the
 * current rule name and the progress bar, and the finishing event closes the overlay. onStart also
 * closes it at once if RulesManagerNew already reports its rules as loaded.
 */
package ixriNor.mainPackage;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppLog;

import DorneRio.EventBusEvents.EventBusEventLoadRulesProgress;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoadRulesProgressActivity extends AppCompatActivity {
    public FrameLayout backgroundLayout;
    public TextView loadedRuleNameText;
    public ProgressBar progressBar;

    @Override
    public final void onBackPressed() {
        // Do nothing, no leaving during a progress.
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppLog.debug("LoadRulesProgressActivity.onCreate() called with: savedInstanceState = ["
                + savedInstanceState + "]");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_rules_progress);

        backgroundLayout = (FrameLayout) findViewById(R.id.layoutLoadRulesBackground);
        loadedRuleNameText = (TextView) findViewById(R.id.txtLoadedRuleName);
        progressBar = (ProgressBar) findViewById(R.id.pgbLoadRules);
        final TypedValue typedBackgroundColor = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.colorBackground, typedBackgroundColor, true);
        final int backgroundColor = typedBackgroundColor.data;
        // The theme's background color is kept, but its alpha is set to 225 of 255. A white
        // background 0xFFFFFFFF becomes 0xE1FFFFFF, so the content behind shows faintly.
        final int semiTransparentColor = Color.argb(225,
                Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
        backgroundLayout.setBackgroundColor(semiTransparentColor);
    }

    @Subscribe
    public void onEventLoadRulesProgress(final EventBusEventLoadRulesProgress eventLoadRulesProgress) {
        AppLog.debug("LoadRulesProgressActivity.onEventLoadRulesProgress() called with: eventLoadRulesProgress = ["
                + eventLoadRulesProgress + "]");
        // Ordinal 2 updates the progress, ordinal 5 ends it.
        switch (eventLoadRulesProgress.getProgressType().ordinal()) {

            case 2:
                final Rule rule = eventLoadRulesProgress.getRule();
                // A null rule leaves the previous name on screen while the bar still advances.
                if (rule != null) {
                    loadedRuleNameText.setText(rule.description);
                }
                // Max is the total rule count and progress is the current index, so index 10 of 40
                // fills a quarter of the bar.
                progressBar.setMax(eventLoadRulesProgress.getTotalRules());
                progressBar.setProgress(eventLoadRulesProgress.getRuleIndex());
                break;

            case 5:
                finish();
                break;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        AppLog.debug("LoadRulesProgressActivity.onStart [RulesManagerNew.getCurrentState()="
                + RulesManagerNew.getCurrentState() + "]");
        // Registering before the state check means a completion after the check still arrives as
        // an event. The check covers a completion that happened while the activity was stopped and
        // unregistered.
        EventBus.getDefault().register(this);

        if (RulesManagerNew.getCurrentState() == RulesManagerNew.RulesManagerState.RulesLoaded) {
            finish();
        }
    }

    @Override
    public final void onStop() {
        AppLog.debug("LoadRulesProgressActivity.onStop [RulesManagerNew.getCurrentState()="
                + RulesManagerNew.getCurrentState() + "]");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
