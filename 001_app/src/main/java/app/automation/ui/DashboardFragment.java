/*
 * Shows a dashboard with three cards (rule counts, the rules-market account header and a history
 * chart), each given a DashboardCardClickListener tagged 0, 1 or 2. Values on display are cached
 * in fields that start at Integer.MIN_VALUE or null. These fields are written to and read back
 * from the saved-instance bundle under matching keys, and background tasks started in onResume
 * refresh them. The fragment is subscribed to the default EventBus only between onStart and
 * onStop. There, rule-history, score and rule-refresh events reload the chart, redraw the market
 * header or restart the stats task. onStop cancels the stats, market and chart tasks it still
 * references.
 */
package app.automation.ui;

import DorneRio.Services.LogServices;
import DorneRio.Views.HistoryChartView;
import DorneRio.mainPackage.R;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.core.AppUtils3;
import app.core.AppLog;
import app.dispatch.GenericHandler;
import app.market.UserJsonWrapper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.LocationEvent;
import events.RefreshRulesEvent;
import events.RuleHistoryEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class DashboardFragment extends CallbackFragment {

    public CardView myRulesCard;
    public CardView rulesMarketCard;
    public CardView chartCard;

    public View rulesCountLayout;
    public View marketInfoLayout;
    public View topPartLayout;
    public View myRulesCardContentLayout;
    public View marketCardContentLayout;
    public HistoryChartView historyChart;

    public TextView totalRulesText;
    public TextView activeRulesText;
    public TextView inactiveRulesText;
    public TextView disabledRulesText;
    public RulesStatsTask rulesTask;
    public ItemLoadTask marketTask;

    public TextView marketNicknameText;
    public TextView marketEmailText;
    public TextView marketPointsText;
    public ImageView debugModeImage;
    public TextView debugServerText;

    /**
     * Integer.MIN_VALUE marks a count or score that is not yet known, and these defaults are also
     * what goes into the bundle when nothing has filled them in.
     */
    public Integer totalRules = Integer.MIN_VALUE;
    public Integer activeRules = Integer.MIN_VALUE;
    public Integer inactiveRules = Integer.MIN_VALUE;
    public Integer disabledRules = Integer.MIN_VALUE;
    public String email = null;
    public String nickname = null;
    public Integer score = Integer.MIN_VALUE;
    public String chartData = null;

    /**
     * Set true both after restoring a bundle in onCreate and on every onStop, and never reset to
     * false in this class.
     */
    public boolean savedStateRestored = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys here must match those written in onSaveInstanceState; a missing int key falls
        // back to Integer.MIN_VALUE and a missing string to null.
        if (savedInstanceState != null) {
            totalRules = savedInstanceState.getInt("total_rules", Integer.MIN_VALUE);
            activeRules = savedInstanceState.getInt("active_rules", Integer.MIN_VALUE);
            inactiveRules = savedInstanceState.getInt("inactive_rules", Integer.MIN_VALUE);
            disabledRules = savedInstanceState.getInt("disabled_rules", Integer.MIN_VALUE);
            email = savedInstanceState.getString("email");
            nickname = savedInstanceState.getString("nickname");
            score = savedInstanceState.getInt("score", Integer.MIN_VALUE);
            chartData = savedInstanceState.getString("chart_data");
            savedStateRestored = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_dashboard, container, false);

        myRulesCard = (CardView) view.findViewById(R.id.cardMyRules);
        totalRulesText = (TextView) view.findViewById(R.id.txtTotalNumberOfRules);
        activeRulesText = (TextView) view.findViewById(R.id.txtNumberOfActiveRules);
        inactiveRulesText = (TextView) view.findViewById(R.id.txtNumberOfInactiveRules);
        disabledRulesText = (TextView) view.findViewById(R.id.txtNumberOfDisabledRules);

        rulesMarketCard = (CardView) view.findViewById(R.id.cardRulesMarket);
        marketNicknameText = (TextView) view.findViewById(R.id.txtRulesMarketUserNickname);
        marketEmailText = (TextView) view.findViewById(R.id.txtRulesMarketUserEmail);
        marketPointsText = (TextView) view.findViewById(R.id.txtRulesMarketUserPoints);

        chartCard = (CardView) view.findViewById(R.id.cardChart);

        rulesCountLayout = view.findViewById(R.id.layoutRulesCount);
        marketInfoLayout = view.findViewById(R.id.layoutRulesMarketInfo);
        topPartLayout = view.findViewById(R.id.layoutDashboardTopPart);
        myRulesCardContentLayout = view.findViewById(R.id.layoutMyRulesCardContent);
        marketCardContentLayout = view.findViewById(R.id.layoutRulesMarketCardContent);
        historyChart = (HistoryChartView) view.findViewById(R.id.historyChartView);
        debugModeImage = (ImageView) view.findViewById(R.id.imgDebugModeActive);
        debugServerText = (TextView) view.findViewById(R.id.txtDebugServerName);

        // Same condition as in onResume, so when the market card is hidden here no market task is
        // started there either.
        if (AppUtils3.isRestrictedBuild() ||
                !AppUtils3.isRulesMarketActive(getContext())) {
            rulesMarketCard.setVisibility(View.GONE);
        }
        else {
            rulesMarketCard.setOnClickListener(new DashboardCardClickListener(this, 0));
        }

        // Each card gets its own listener instance; the listeners are told apart by the index
        // passed along with the fragment.
        myRulesCard.setOnClickListener(new DashboardCardClickListener(this, 1));
        chartCard.setOnClickListener(new DashboardCardClickListener(this, 2));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written on every save, including the Integer.MIN_VALUE and null defaults, so onCreate
        // gets back exactly what the fields held.
        outState.putInt("total_rules", totalRules);
        outState.putInt("active_rules", activeRules);
        outState.putInt("inactive_rules", inactiveRules);
        outState.putInt("disabled_rules", disabledRules);
        outState.putString("email", email);
        outState.putString("nickname", nickname);
        outState.putInt("score", score);
        outState.putString("chart_data", chartData);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so events reach this fragment only while it
        // is started; EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh stats task is started on every resume; THREAD_POOL_EXECUTOR lets it run
        // alongside other AsyncTasks instead of queuing on the default serial executor.
        rulesTask = new RulesStatsTask(this);
        rulesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        if (!AppUtils3.isRestrictedBuild() &&
                AppUtils3.isRulesMarketActive(getContext())) {
            marketTask = new ItemLoadTask(this, 0);
            marketTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{getContext()});
        }

        // chartData is null unless it was restored from a bundle, and the same call with a
        // GenericHandler tagged 1 is repeated when a history event arrives.
        historyChart.loadData(chartData, null, new GenericHandler(this, 1));

        // Boolean.valueOf gives false for a missing property, so in debug mode the indicator shows
        // unless hide_debug_indication is set to true.
        if (AppUtils3.isDebugMode() && !Boolean.valueOf(AppUtils3.getDebugProperty("hide_debug_indication"))) {
            debugModeImage.setVisibility(View.VISIBLE);

            // Show the server host only when it differs from the default one
            String host = AppUtils3.getDebugProperty("host");
            // A missing host counts as the default one, which keeps the server label hidden.
            if (host == null) {
                host = "api.rules-backend.example";
            }

            if (!"api.rules-backend.example".equals(host)) {
                debugServerText.setText(host);
                debugServerText.setVisibility(View.VISIBLE);
            }
            else {
                debugServerText.setVisibility(View.GONE);
            }
        }
        else {
            debugModeImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();

        // cancel(true) may interrupt a running task; a failure is only logged, so the tasks after
        // it are still cancelled.
        if (rulesTask != null) {
            try {
                rulesTask.cancel(true);
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Warning, "Error stopping task", e);
            }
        }

        if (marketTask != null) {
            try {
                marketTask.cancel(true);
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Warning, "Error stopping task", e);
            }
        }

        // The chart keeps its own loader in loadTask, and when that field is null there is nothing
        // to cancel.
        AsyncTask chartLoadTask = historyChart.loadTask;
        if (chartLoadTask != null) {
            try {
                chartLoadTask.cancel(true);
            } catch (Exception ex) {
                AppLog.log(LogServices.LogSeverity.Warning, "Error stopping chart load data async", ex);
            }
        }

        savedStateRestored = true;
    }

    /**
     * Fades itemView over 800 ms per phase. A visible view fades out and then in, 1600 ms in all,
     * while a hidden view starts at alpha 0 and only fades in, 800 ms. newValues, as built by
     * showMarketInfo, maps TextViews to their new text.
     */
    public static void crossFade(final View itemView, final HashMap newValues) {
        long animationDuration = 800;

        final boolean wasViewAlreadyVisible = itemView.getVisibility() == View.VISIBLE;
        AnimatorSet animSet = new AnimatorSet();

        // Fade the view out before showing the new values
        ObjectAnimator animFadeOut = ObjectAnimator.ofFloat(itemView, "alpha", 1f, 0f);
        animFadeOut.setDuration(animationDuration);

        // Fade the view in; the listener applies the new values
        final ObjectAnimator animFadeIn = ObjectAnimator.ofFloat(itemView, "alpha", 0f, 1f);
        animFadeIn.setDuration(animationDuration);
        animFadeIn.addListener(new AnimationEndListener(newValues, 0));

        if (wasViewAlreadyVisible) {
            animSet.play(animFadeIn).after(animFadeOut);
        }
        else {
            // Set the view to 0% opacity but visible before fading it in
            itemView.setAlpha(0f);
            animSet.play(animFadeIn);
        }

        // Made visible before the animation starts so that the fade-in, which begins at alpha 0 in
        // both branches, is drawn.
        itemView.setVisibility(View.VISIBLE);
        animSet.start();
    }

    public final void showMarketInfo(final UserJsonWrapper user, final boolean animate) {
        // A null user clears the cached email, nickname and score so the next saved bundle no
        // longer carries them, and the whole header is hidden.
        if (user == null) {
            marketEmailText.setVisibility(View.GONE);
            marketNicknameText.setVisibility(View.GONE);
            marketPointsText.setVisibility(View.GONE);

            email = null;
            nickname = null;
            score = Integer.MIN_VALUE;

            marketInfoLayout.setVisibility(View.GONE);
            return;
        }

        // Only views put in this map get text and are made visible below; views hidden in the
        // branches here stay hidden.
        HashMap<TextView, String> map = new HashMap<>();
        map.put(marketEmailText, user.getEmail());
        email = user.getEmail();
        // Without a nickname the points line is hidden as well and the cached score is left
        // unchanged.
        if (user.getNickname() == null) {
            marketNicknameText.setVisibility(View.GONE);
            marketPointsText.setVisibility(View.GONE);
        }
        else {
            map.put(marketNicknameText, user.getNickname());
            nickname = user.getNickname();

            // The score is cached even when the points line is hidden (non-free version), so a
            // later save still keeps it.
            score = user.getScore();
            if (AppUtils3.isFreeVersion()) {
                map.put(marketPointsText, getString(R.string.market_header_points, user.getScore()));
            }
            else {
                marketPointsText.setVisibility(View.GONE);
            }
        }

        // In the animated path, crossFade's fade-in listener applies the map; otherwise text and
        // visibility are set at once.
        if (animate) {
            crossFade(marketInfoLayout, map);
        }
        else {
            for (Map.Entry<TextView, String> item : map.entrySet()) {
                item.getKey().setText(item.getValue());
                item.getKey().setVisibility(View.VISIBLE);
            }

            marketInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    // This method will be called when a RuleHistoryEvent is posted
    public void onEventAddRuleTriggeredHistoryRecord(RuleHistoryEvent event) {
        // Reloads the chart with the same arguments that onResume uses.
        AppLog.debug("DashboardFragment.onEventAddRuleTriggeredHistoryRecord() called with: "
                + "event = [" + event + "]");

        historyChart.loadData(chartData, null, new GenericHandler(this, 1));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    // This method will be called when a LocationEvent is posted
    public void onEventRefreshMarketScore(LocationEvent event) {
        AppLog.debug("DashboardFragment.onEventRefreshMarketScore() called with: "
                + "event = [" + event + "]");

        // Rebuilds a user from the cached email and nickname, taking only the score from the
        // event. Example: nickname cached, event.score 120, free version gives a header that
        // cross-fades to the points text for 120, and score becomes 120. If the cached nickname is
        // null, the points line stays hidden instead.
        UserJsonWrapper jsonUser = new UserJsonWrapper();
        jsonUser.setEmail(email);
        jsonUser.setNickname(nickname);
        jsonUser.setScore(event.score);

        showMarketInfo(jsonUser, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    // This method will be called when a RefreshRulesEvent is posted
    public void onEventRefreshRules(RefreshRulesEvent event) {
        AppLog.debug("DashboardFragment.onEventRefreshRules() called with: "
                + "event = [" + event + "]");

        // Cancels the earlier stats task before replacing the reference, so onStop only needs the
        // most recent one.
        if (rulesTask != null) {
            rulesTask.cancel(true);
        }
        rulesTask = new RulesStatsTask(this);
        rulesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

}
