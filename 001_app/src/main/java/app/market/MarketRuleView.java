/*
 * Shows one rules-market entry as a card. `bind` fills the compact header from a `RuleWrapper`:
 * name, author, trigger and action icons, ratings, download count and a featured tint. It also
 * forces the card into the collapsed state. Tapping the header or the details button calls
 * `toggleExtendedDetails`, which on the first expansion after a bind builds the hidden rows
 * through `populateDetails` and `populateComments`, then animates them in. The view is its own
 * click listener, so `onClick` routes header, toolbar and per-comment spam buttons by view id.
 * `initViews` must run before `bind`, since `bind` writes to the views it looks up.
 */
package app.market;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.Views.ScrollToolbarView;
import DorneRio.mainPackage.R;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.automation.ui.DialogDismissListener;
import app.automation.ui.DispatchHandler;
import app.listeners.BackgroundTask2;
import app.tasks2.DispatchTask;
import app.ui.RequiredAppRow;
import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.FacebookService;
import app.core.AppLog;
import app.core.RulesMarketServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public view field stays null until `initViews` runs; both constructors call it before
 * doing anything else.
 */
public final class MarketRuleView extends FrameLayout implements View.OnClickListener {
    public CardView cardView;
    public RelativeLayout headerLayout;
    public LinearLayout iconsLayout;
    public ImageView triggerIcon;
    public ImageView actionIcon;
    public ImageButton detailsButton;
    public LinearLayout generalDetailsLayout;
    public TextView ruleNameText;
    public LinearLayout ratingsAuthorLayout;
    public RatingBar ratingBar;
    public TextView numOfRatingsText;
    public TextView authorNicknameText;
    public TextView numOfDownloadsText;
    public LinearLayout extendedDetailsLayout;
    public LinearLayout storyLayout;
    public LinearLayout triggerLayout;
    public LinearLayout actionLayout;
    public LinearLayout delayedExecutionLayout;
    public LinearLayout cancelDelayedExecutionLayout;
    public LinearLayout activePeriodLayout;
    public LinearLayout commentsSectionLayout;
    public LinearLayout commentsLayout;
    public TableLayout requiredAppsTable;
    public ScrollToolbarView toolbarScroll;
    public LinearLayout toolbarLayout;
    public LinearLayout rateRuleButton;
    public LinearLayout downloadRuleButton;
    public LinearLayout postToFacebookButton;
    public LinearLayout tweetRuleButton;
    public LinearLayout shareRuleButton;
    public LinearLayout removeFromMarketButton;
    public View removeFromMarketSeparator;

    /**
     * Shared zero for ratings, margins, rotation degrees and measure specs; passed to `measure` it
     * acts as an UNSPECIFIED spec, so the view reports its natural size.
     */
    public static final int ZERO = 0;

    /**
     * Set only by `bind`; the populate, toggle, share and toolbar paths all read it, so `bind`
     * must come before them.
     */
    public RuleWrapper ruleItem;

    /**
     * True once details were built for the current rule; `bind` clears it so the next expansion
     * rebuilds them for the newly bound rule.
     */
    public Boolean expanding = false;

    /**
     * Leaves `ruleItem` null, so `bind` must be called before details are toggled or the toolbar
     * is used.
     */
    public MarketRuleView(Context context) {
        super(context);

        initViews(context);
    }

    public MarketRuleView(Context context, RuleWrapper ruleWrapper) {
        super(context);

        initViews(context);

        bind(ruleWrapper);
    }

    /**
     * Can be called again on an existing view: it overwrites the texts, icons, card color, chevron
     * rotation, elevation and expanded flag, so no tint or expansion from a previous rule carries
     * over.
     */
    public final void bind(RuleWrapper ruleWrapper) {
        ruleItem = ruleWrapper;

        // A rule that could not be parsed leaves the name empty instead of failing.
        ruleNameText.setText((ruleItem.rule != null) ? ruleItem.rule.description : null);
        authorNicknameText.setText(AppUtils3.getJsonString(ruleItem.ruleJson, "Nickname"));

        // Falls back to the built-in no-trigger icon when the rule or its trigger is null; the
        // action icon below falls back the same way.
        triggerIcon.setImageDrawable(
                (ruleItem.rule != null && ruleItem.rule.trigger != null) ?
                        ruleItem.rule.trigger.getSmallIcon(getContext()) :
                        getContext().getResources().getDrawable(R.drawable.ic_trigger_none_small));

        actionIcon.setImageDrawable(
                (ruleItem.rule != null && ruleItem.rule.action != null) ?
                        ruleItem.rule.action.getSmallIcon(getContext()) :
                        getContext().getResources().getDrawable(R.drawable.ic_action_none_small));

        // Show ratings
        updateRatings();

        // The download count comes straight from the raw JSON and is formatted into the localized
        // count string.
        numOfDownloadsText.setText(
                AppHelpers.getFormattedString(R.string.market_rule_num_of_downloads, AppUtils3.getJsonInt(ruleItem.ruleJson, "NumOfDownloads")));

        if (ruleWrapper.featured) {
            int mainColor = getResources().getColor(R.color.brand_light_color);
            // Tints featured rules with the brand color at alpha 32 of 255, about 12.5% opacity.
            int resultColor = Color.argb(32, Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor));
            cardView.setCardBackgroundColor(resultColor);
        }
        else {
            AppLog.verbose("cardMarketRuleListItem.getCardBackgroundColor() = [" + cardView.getCardBackgroundColor() + "]");
            // The reset is needed because a featured tint set by an earlier bind would otherwise
            // stay on this view.
            cardView.setCardBackgroundColor(getResources().getColor(androidx.cardview.R.color.cardview_light_background));
        }

        // ensure we always start collapsed
        expanding = false;
        // The ratings row is hidden too; only the expand animation reveals it.
        ratingsAuthorLayout.setVisibility(View.GONE);
        extendedDetailsLayout.setVisibility(View.GONE);
        // Returns the chevron to 0 degrees, the angle the expand animation starts from before
        // turning it to 180.
        detailsButton.setRotation(0);

        // Normal elevation marks the collapsed state; expanding switches to the selected
        // elevation.
        cardView.setCardElevation(getResources().getDimensionPixelSize(R.dimen.rule_list_view_item_elevation_normal));
    }

    public final void initViews(Context context) {
        // Inflating with this view as the root attaches the card to it, so every `findViewById`
        // below searches the inflated card.
        inflate(context, R.layout.view_market_rule, this);

        // Get a reference for the ListView item child controls
        cardView = findViewById(R.id.cardMarketRuleListItem);
        headerLayout = findViewById(R.id.layoutRuleHeader);
        iconsLayout = findViewById(R.id.layoutRuleIcons);
        triggerIcon = findViewById(R.id.imgTriggerIcon);
        actionIcon = findViewById(R.id.imgActionIcon);
        detailsButton = findViewById(R.id.btnRuleDetails);
        generalDetailsLayout = findViewById(R.id.layoutRuleGeneralDetails);
        ruleNameText = findViewById(R.id.txtMarketRuleName);
        ratingsAuthorLayout = findViewById(R.id.layoutRuleRatingsAuthorAndDownloads);
        ratingBar = findViewById(R.id.ruleRatingBar);
        numOfRatingsText = findViewById(R.id.txtNumOfRatings);
        authorNicknameText = findViewById(R.id.txtMarketRuleAuthorNickname);
        numOfDownloadsText = findViewById(R.id.txtMarketRuleNumOfDownloads);

        extendedDetailsLayout = findViewById(R.id.layoutRuleExtendedDetails);
        storyLayout = findViewById(R.id.layoutRuleStory);
        TextView ruleStoryText = findViewById(R.id.txtMarketRuleStory);
        triggerLayout = findViewById(R.id.layoutRuleTrigger);
        TextView triggerDescriptionText = findViewById(R.id.txtMarketRuleTrigger);
        actionLayout = findViewById(R.id.layoutRuleAction);
        TextView actionDescriptionText = findViewById(R.id.txtMarketRuleAction);
        delayedExecutionLayout = findViewById(R.id.layoutRuleDelayedExecution);
        TextView delayedExecutionText = findViewById(R.id.txtMarketRuleDelayedExecution);
        cancelDelayedExecutionLayout = findViewById(R.id.layoutRuleCancelDelayedExecutionByTrigger);
        TextView cancelDelayedExecutionText = findViewById(R.id.txtMarketRuleCancelDelayedExecutionByTrigger);
        activePeriodLayout = findViewById(R.id.layoutRuleActivePeriod);
        TextView activePeriodText = findViewById(R.id.txtMarketRuleActivePeriod);
        commentsSectionLayout = findViewById(R.id.layoutRuleCommentsSection);
        commentsLayout = findViewById(R.id.layoutRuleComments);
        requiredAppsTable = findViewById(R.id.layoutRuleRequiredAppsList);

        toolbarScroll = findViewById(R.id.layoutMarketRuleListItemToolbarScroll);
        toolbarLayout = findViewById(R.id.layoutMarketRuleListItemToolbar);

        // Toolbar
        rateRuleButton = findViewById(R.id.toolbarBtnRateRule);
        downloadRuleButton = findViewById(R.id.toolbarBtnDownloadRule);
        postToFacebookButton = findViewById(R.id.toolbarBtnPostRuleToFacebook);
        tweetRuleButton = findViewById(R.id.toolbarBtnTweetRule);
        shareRuleButton = findViewById(R.id.toolbarBtnShareMarketRule);
        removeFromMarketButton = findViewById(R.id.toolbarBtnRemoveRuleFromMarket);
        removeFromMarketSeparator = findViewById(R.id.toolbarBtnRemoveRuleFromMarketSeparator);

        // First - hide all collapsable views
        extendedDetailsLayout.setVisibility(View.GONE);

        // Set listeners
        detailsButton.setOnClickListener(this);
        // Header and chevron share this listener, so tapping either one toggles the details.
        headerLayout.setOnClickListener(this);

        // Register toolbar buttons
        toolbarScroll.registerClickListener(downloadRuleButton, this);
        // Toolbar buttons are registered through the scroll container, which gets this view as the
        // callback for each of them.
        toolbarScroll.registerClickListener(rateRuleButton, this);
        toolbarScroll.registerClickListener(tweetRuleButton, this);
        toolbarScroll.registerClickListener(postToFacebookButton, this);
        toolbarScroll.registerClickListener(shareRuleButton, this);
        toolbarScroll.registerClickListener(removeFromMarketButton, this);

        // Half of a toolbar button's width
        int btnWidth = (int) getResources().getDimension(R.dimen.rule_list_item_toolbar_button_width);
        // Integer division drops the remainder: a 96 px button gives 48, and a 97 px button also
        // gives 48.
        toolbarScroll.pendingScrollX = btnWidth / 2;

        // Runs last so the typeface reaches every view inflated above.
        AppUtils3.applyTypefaceRecursive(this);
    }

    /**
     * Builds the rule's market URL from its global id, or -1 when no rule is bound, and starts the
     * Facebook login and share flow with this view wrapped in `FacebookShareCallback`.
     */
    public final void shareOnFacebook() {
        // The cast requires this view to be created with an Activity context; any other context
        // throws `ClassCastException` here.
        Activity activity = ((Activity) getContext());
        String shareUrl = AppHelpers.getFormattedString(
                R.string.market_rule_url,
                (ruleItem != null ? ruleItem.getGlobalRuleId() : -1L));

        FacebookService.loginToFacebook(
                ruleItem != null ? ruleItem.getGlobalRuleId() : -1L,
                activity,
                new FacebookShareCallback(this),
                shareUrl);
    }

    /**
     * Composes the tweet text from the rule description and the market URL, then passes it with
     * the global id to `BackgroundTask2`, with a `DispatchHandler` bound to this view as its
     * callback.
     */
    public final void shareOnTwitter() {
        Activity activity = ((Activity) getContext());
        Long globalId = 0L;

        // Compose tweet message
        String msg = AppHelpers.getFormattedString(
                R.string.rule_tweet_template,
                (ruleItem != null ? (ruleItem.rule != null ? ruleItem.rule.description : null) : ""),
                AppHelpers.getFormattedString(R.string.market_rule_url, (ruleItem != null ? ruleItem.getGlobalRuleId() : -1L)));

        // Get global rule id
        if (ruleItem != null) {
            globalId = ruleItem.getGlobalRuleId();
        }

        // Run task (will be run in background)
        DispatchHandler callback =
                new DispatchHandler(this, 9);
        // Started on its own thread so the caller, normally the click handler on the UI thread,
        // does not wait for it.
        Thread task = new Thread(new BackgroundTask2(activity, msg, globalId, callback));
        task.start();
    }

    /**
     * Fills the expanded section from the bound rule. Optional rows are shown or hidden, the
     * required apps and comments are rebuilt, and the remove button follows the JSON flag.
     * `toggleExtendedDetails` calls this once per bind, guarded by `expanding`.
     */
    public final void populateDetails() {
        // Get ruleItem
        JSONObject ruleJson = ruleItem.ruleJson;
        Rule rule = ruleItem.rule;

        // Get rule story
        setOrHideText(R.id.layoutRuleStory, R.id.txtMarketRuleStory, AppUtils3.getJsonString(ruleJson, "RuleStory"));

        // Trigger description; an unknown trigger marks the rule as unsupported
        String triggerDescription;
        if (rule != null && rule.trigger != null) {
            triggerDescription = rule.trigger.getDisplayName();
        }
        else {
            // `supported` is only ever lowered here, never raised, so a missing trigger or a
            // missing action alone is enough to mark the rule unsupported.
            ruleItem.supported = Boolean.FALSE;
            triggerDescription = AppHelpers.getStringResource(R.string.unsupported_trigger_description);
        }
        setOrHideText(R.id.layoutRuleTrigger, R.id.txtMarketRuleTrigger, triggerDescription);

        // Action description; an unknown action marks the rule as unsupported
        String actionDescription;
        if (rule != null && rule.action != null) {
            actionDescription = rule.action.getDisplayName();
        }
        else {
            ruleItem.supported = Boolean.FALSE;
            actionDescription = AppHelpers.getStringResource(R.string.unsupported_action_description);
        }
        setOrHideText(R.id.layoutRuleAction, R.id.txtMarketRuleAction, actionDescription);

        // Delayed execution
        setOrHideText(R.id.layoutRuleDelayedExecution, R.id.txtMarketRuleDelayedExecution,
                (rule != null && rule.delayExecution != null) ? rule.delayExecution.getDisplayString() : null);

        // Cancel delayed execution
        setOrHideText(R.id.layoutRuleCancelDelayedExecutionByTrigger, R.id.txtMarketRuleCancelDelayedExecutionByTrigger,
                (rule != null && rule.cancelTrigger != null) ? rule.cancelTrigger.getDisplayName() : null);

        // Active period
        setOrHideText(R.id.layoutRuleActivePeriod, R.id.txtMarketRuleActivePeriod,
                (rule != null && rule.activePeriod != null) ? rule.activePeriod.getDescription() : null);

        // Populate required apps list
        ArrayList<String> requiredApps = ruleItem.collectItems();
        // An empty list hides the table. Otherwise the table is cleared first so that populating
        // again does not duplicate rows; two package names give exactly two `RequiredAppRow`
        // children.
        if (requiredApps.size() == 0) {
            requiredAppsTable.setVisibility(View.GONE);
        }
        else {
            requiredAppsTable.removeAllViews();

            for (String package_name : requiredApps) {
                RequiredAppRow row = new RequiredAppRow(getContext(), package_name);
                requiredAppsTable.addView(row);
            }

            requiredAppsTable.setVisibility(View.VISIBLE);
        }

        // Show 'Remove rule from Market' button and separator if removal is allowed
        Boolean canDelete = AppUtils3.getJsonBoolean(ruleItem.ruleJson, "AllowRemoveRule");

        // A null result, as with a missing flag, is treated like false, so the button and its
        // separator stay hidden.
        if (canDelete != null &&
                canDelete) {
            removeFromMarketButton.setVisibility(View.VISIBLE);
            removeFromMarketSeparator.setVisibility(View.VISIBLE);
        }
        else {
            removeFromMarketButton.setVisibility(View.GONE);
            removeFromMarketSeparator.setVisibility(View.GONE);
        }

        // Comments are rebuilt every time the details are populated.
        populateComments();
    }

    /**
     * Null or empty text hides the whole row. Non-empty text is set and the row is made
     * VISIBLE.
     */
    public final void setOrHideText(int layoutId, int textViewId, String text) {
        // Show/hide
        ViewGroup layout;

        // The text view is looked up and written only when there is text to show; a hidden row
        // keeps whatever text it had before.
        if (text == null ||
                text.length() == 0) {
            layout = findViewById(layoutId);
            layout.setVisibility(View.GONE);
        }
        else {
            TextView textView = findViewById(textViewId);
            textView.setText(text);
            layout = findViewById(layoutId);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the comment list from the rule's Comments array. A missing array, or a parse error
     * anywhere in it, hides the whole section, while an empty array shows the section with no
     * rows. Entries without comment text are skipped.
     */
    public final void populateComments() {
        // Parse comments from the rule JSON
        JSONObject ruleJson = ruleItem.ruleJson;
        ArrayList<UserRating> userRatings;

        try {
            if (ruleJson.has("Comments")) {
                JSONArray comments = ruleJson.getJSONArray("Comments");
                userRatings = new ArrayList<>();
                for (int i = 0; i < comments.length(); i++) {
                    // An exception on any element throws away the entries parsed so far, because
                    // the catch sets the list to null.
                    userRatings.add(new UserRating(comments.getJSONObject(i)));
                }
            }
            else {
                userRatings = null;
            }
        }
        catch (JSONException exc) {
            AppLog.log(LogSeverity.Warning, "Error getting comments for rule", exc);
            userRatings = null;
        }

        if (userRatings == null) {
            commentsSectionLayout.setVisibility(View.GONE);
        }
        else {
            // Cleared first so a second population does not stack duplicate comment views.
            commentsLayout.removeAllViews();
            for (UserRating userRating : userRatings) {
                if (userRating.comment != null) {
                    // Add new comment.

                    // Inflate comment item layout
                    ViewGroup layout = (ViewGroup) View.inflate(getContext(), R.layout.view_rule_comment, null);

                    // Fill in comment fields
                    ((TextView) layout.findViewById(R.id.txtComment)).setText(userRating.comment);
                    ((TextView) layout.findViewById(R.id.txtUserNickname)).setText(userRating.nickname);
                    ((RatingBar) layout.findViewById(R.id.commentRatingBar)).setRating(userRating.rating);

                    // Spam button - set user Id in tag, and OnClick listener
                    View spamButton = layout.findViewById(R.id.btnSpamComment);
                    // The commenter's id travels in the tag; `onClick` casts it back to Integer
                    // for the spam confirmation.
                    spamButton.setTag(userRating.userId);
                    spamButton.setOnClickListener(this);

                    // Add comment layout
                    commentsLayout.addView(layout);
                }
            }

            commentsSectionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the average rating and the number of ratings. An AverageRating of 3.7 gives 3.7 stars,
     * while a missing key, JSON null, an unreadable value or any value at or below zero gives 0
     * stars.
     */
    public final void updateRatings() {
        // Get data objects
        JSONObject ruleJson = ruleItem.ruleJson;

        // Get average rating
        double averageRating = Double.NaN;

        // NaN stands for "no rating found", so absent, null and unreadable values all land in the
        // same zero-star branch below.
        try {
            if (ruleJson.has("AverageRating") &&
                    !ruleJson.isNull("AverageRating")) {
                averageRating = ruleJson.getDouble("AverageRating");
            }
        }
        catch (JSONException exc) {
            AppLog.log(LogSeverity.Error, "Error getting {AverageRating} from JSON", exc);
        }

        if (Double.isNaN(averageRating) || averageRating <= ZERO) {
            ratingBar.setRating(ZERO);
        }
        else {
            ratingBar.setRating((float) averageRating);
        }

        // The count is wrapped in parentheses, so 12 ratings show as (12).
        numOfRatingsText.setText("(" + AppUtils3.getJsonInt(ruleItem.ruleJson, "NumOfRatings") + ")");
    }

    public final void toggleExtendedDetails() {
        // Expands when the details layout is GONE and collapses otherwise. Each direction plays
        // three animators together for 300 ms: the details layout's bottom margin, the chevron
        // rotation and the ratings row's height and fade.
        if (View.GONE == extendedDetailsLayout.getVisibility()) {

            // Load details once
            synchronized (expanding) {
                if (!expanding) {
                    populateDetails();
                    // Measuring with ZERO specs, which are UNSPECIFIED, gives the natural height
                    // of the freshly filled content; the negative margin below depends on it.
                    extendedDetailsLayout.measure(ZERO, ZERO);

                    expanding = true;
                }
            }


            AnimatorSet showExtendedDetailsAnimatorSet = new AnimatorSet();

            showExtendedDetailsAnimatorSet
                    .setDuration(300);

            // Initial state
            int extendedDetailsStartPos = ZERO,
                    extendedDetailsEndPos = ZERO,
                    ratingsAuthorStartHeight;

            // Place extendedDetailsLayout with its full height below the bottom edge, and make it visible
            ViewGroup.MarginLayoutParams extendedDetailsParams = (ViewGroup.MarginLayoutParams)
                    extendedDetailsLayout.getLayoutParams();
            // A bottom margin of minus the height pushes the layout fully out of view. A 240 px
            // tall layout starts at -240 and animates to 0, sliding into place.
            extendedDetailsParams.bottomMargin = extendedDetailsLayout.getMeasuredHeight() * -1;
            extendedDetailsLayout.setLayoutParams(extendedDetailsParams);
            extendedDetailsLayout.setVisibility(View.VISIBLE);

            // Set animator for extendedDetailsLayout
            extendedDetailsStartPos = extendedDetailsParams.bottomMargin;
            ValueAnimator detailsAnimator = ValueAnimator.ofInt(extendedDetailsStartPos, extendedDetailsEndPos);
            // The `AnimationUpdater` codes are distinct: 0 and 1 when expanding, 2 and 3 when
            // collapsing. `HeightAnimator` and `AnimationStateListener` get 0 for expand and 1 for
            // collapse.
            detailsAnimator.addUpdateListener(new AnimationUpdater(this, 0));

            // Chevron animator
            float chevronStartDegrees = ZERO;
            float chevronEndDegrees = 180F;
            ValueAnimator chevronAnimator = ValueAnimator.ofFloat(chevronStartDegrees, chevronEndDegrees);
            chevronAnimator.addUpdateListener(new AnimationUpdater(this, 1));

            // Get current size of ratingsAuthorLayout
            ratingsAuthorLayout.measure(ZERO, ZERO);
            // Captured before the params below set the height to zero, so `HeightAnimator`
            // receives the row's natural height.
            ratingsAuthorStartHeight = ratingsAuthorLayout.getMeasuredHeight();
            ValueAnimator ratingsAuthorAnimator = ValueAnimator.ofFloat(ZERO, 1F);
            ratingsAuthorAnimator.addUpdateListener(new HeightAnimator(this, ratingsAuthorStartHeight, 0));

            // Listener for the animation set's state changes
            showExtendedDetailsAnimatorSet.addListener(
                    new AnimationStateListener(this, 0));

            // Set ratingsAuthorLayout params
            LinearLayout.LayoutParams ratingsAuthorParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    ZERO);
            // A height of 0 here and an alpha of 0 below keep the row collapsed and invisible at
            // the start, even though it is set VISIBLE.
            ratingsAuthorLayout.setLayoutParams(ratingsAuthorParams);

            // Set initial alpha value for ratingsAuthorLayout
            ratingsAuthorLayout.setAlpha(ZERO);

            ratingsAuthorLayout.setVisibility(View.VISIBLE);


            // Run
            showExtendedDetailsAnimatorSet.playTogether(
                    detailsAnimator,
                    chevronAnimator,
                    ratingsAuthorAnimator);

            showExtendedDetailsAnimatorSet.start();

            // Elevation rises as soon as the animation starts, marking the card as expanded.
            cardView.setCardElevation(getResources().getDimensionPixelSize(R.dimen.rule_list_view_item_elevation_selected));
        }
        else {
            AnimatorSet hideExtendedDetailsAnimatorSet = new AnimatorSet();

            hideExtendedDetailsAnimatorSet
                    .setDuration(300);

            // Initial state
            int extendedDetailsStartPos = ZERO,
                    extendedDetailsEndPos = ZERO,
                    ratingsAuthorStartHeight;

            // Set animator for extendedDetailsLayout
            extendedDetailsEndPos = extendedDetailsLayout.getMeasuredHeight() * -1;
            // Collapsing reuses the last measured height without measuring again: the margin runs
            // from 0 to minus that height, for example from 0 to -240.
            ValueAnimator detailsAnimator = ValueAnimator.ofInt(extendedDetailsStartPos, extendedDetailsEndPos);
            detailsAnimator.addUpdateListener(new AnimationUpdater(this, 2));

            // Chevron animator
            float chevronStartDegrees = 180F;
            float chevronEndDegrees = ZERO;
            ValueAnimator chevronAnimator = ValueAnimator.ofFloat(chevronStartDegrees, chevronEndDegrees);
            chevronAnimator.addUpdateListener(new AnimationUpdater(this, 3));

            // Get current size of ratingsAuthorLayout
            ValueAnimator ratingsAuthorAnimator = ValueAnimator.ofFloat(1F, ZERO);
            // Uses the row's most recent measurement rather than measuring it again.
            ratingsAuthorStartHeight = ratingsAuthorLayout.getMeasuredHeight();
            ratingsAuthorAnimator.addUpdateListener(new HeightAnimator(this, ratingsAuthorStartHeight, 1));

            // Listener for the animation set's state changes
            hideExtendedDetailsAnimatorSet.addListener(
                    new AnimationStateListener(this, 1));

            // Run
            hideExtendedDetailsAnimatorSet.playTogether(
                    detailsAnimator,
                    chevronAnimator,
                    ratingsAuthorAnimator);

            hideExtendedDetailsAnimatorSet.start();

            // Elevation drops when the collapse starts, not when it ends.
            cardView.setCardElevation(getResources().getDimensionPixelSize(R.dimen.rule_list_view_item_elevation_normal));
        }
    }

    public final void trackToolbarButton(String button_name) {
        /* Report analytics event */
        AnalyticsReporter.reportEvent(
                getContext(), "Toolbar Button Pressed", "Button Name", button_name);
    }

    @Override
    public final void onClick(View v) {
        // Routes by view id. Header and chevron toggle the details, each toolbar button ends by
        // reporting an analytics event, and the last branch handles the spam buttons created per
        // comment.
        if (v.getId() == R.id.btnRuleDetails ||
                v.getId() == R.id.layoutRuleHeader) {
            toggleExtendedDetails();
        }

        /* Toolbar buttons */
        else if (v.getId() == R.id.toolbarBtnDownloadRule) {
            // Before downloading a rule, verify that all dependencies are already installed
            ArrayList<String> requiredApps = ruleItem.collectItems();

            // The labeled block lets the loop cancel the download. If the required apps are a and
            // b and b is not installed, an error appears and no `RuleTask` thread starts. With an
            // empty list the task starts at once. The analytics event is sent in every case.
            checkInstalled:
            {
                if (requiredApps.size() > 0) {
                    for (String required_app : requiredApps) {
                        if (!AppUtils.isPackageInstalled(getContext(), required_app)) {
                            AppHelpers.showErrorFromResource(getContext(), R.string.not_all_required_apps_are_installed);
                            break checkInstalled;
                        }
                    }
                }

                Thread task = new Thread(new RuleTask(this, 0));
                task.start();
            }

            trackToolbarButton("toolbarBtnDownloadRule");
        }
        else if (v.getId() == R.id.toolbarBtnRateRule) {
            Activity activity = (Activity) getContext();
            // Rating work goes to `DispatchTask`, which gets the Activity and runs on a new
            // thread.
            Thread task = new Thread(new DispatchTask(this, activity, 19, false));
            task.start();

            trackToolbarButton("toolbarBtnRateRule");
        }
        else if (v.getId() == R.id.toolbarBtnTweetRule) {
            // Check that user is registered
            if (RulesMarketServices.getUserEmail(getContext()) == null) {
                // Not logged in, show notification
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Users with no stored email see a prompt first. Each button has its own
                // `DialogClickHandler` code: 0 and 1 here, 2 and 3 in the Facebook branch.
                builder.setMessage(R.string.registered_users_gain_points_for_sharing_rules);
                builder.setTitle(R.string.menu_add_points_share_twitter);
                builder.setPositiveButton(R.string.dialog_response_positive, new DialogClickHandler(this, 0));
                builder.setNegativeButton(R.string.dialog_response_negative, new DialogClickHandler(this, 1));
                AlertDialog dialog = builder.create();

                // Show dialog
                dialog.show();
            }
            else {
                // Registered users skip the prompt and share at once.
                shareOnTwitter();
            }

            // Tracked whether the prompt or the share ran.
            trackToolbarButton("toolbarBtnTweetRule");
        }
        else if (v.getId() == R.id.toolbarBtnPostRuleToFacebook) {
            // Check that user is registered
            if (RulesMarketServices.getUserEmail(getContext()) == null) {
                // Not logged in, show notification
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.registered_users_gain_points_for_sharing_rules);
                builder.setTitle(R.string.menu_add_points_share_facebook);
                builder.setPositiveButton(R.string.dialog_response_positive, new DialogClickHandler(this, 2));
                builder.setNegativeButton(R.string.dialog_response_negative, new DialogClickHandler(this, 3));
                AlertDialog dialog = builder.create();

                // Show dialog
                dialog.show();
            }
            else {
                shareOnFacebook();
            }

            trackToolbarButton("toolbarBtnPostRuleToFacebook");
        }
        else if (v.getId() == R.id.toolbarBtnShareMarketRule) {
            try {
                // A plain-text ACTION_SEND lets the user pick any app that accepts text. A
                // description of "Mute at night" gives that subject and the text "Mute at night |
                // " followed by the formatted market URL.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, (ruleItem != null ? (ruleItem.rule != null ? ruleItem.rule.description : null) : ""));
                sendIntent.putExtra(Intent.EXTRA_TEXT, (ruleItem != null ? (ruleItem.rule != null ? ruleItem.rule.description : null) : "") + " | " + AppHelpers.getFormattedString(R.string.market_rule_url, (ruleItem != null ? ruleItem.getGlobalRuleId() : -1L)));
                // Throws `ActivityNotFoundException` when no app handles the intent; the catch
                // turns that, or any other failure, into an error message and a log entry.
                getContext().startActivity(sendIntent);
            }
            catch (Exception exc) {
                // Show error message
                AppHelpers.showErrorFromResource(getContext(), R.string.error_sharing_market_rule);

                // Log error
                AppLog.log(LogSeverity.Error, "Error sharing market rule", exc);
            }

            trackToolbarButton("toolbarBtnShareMarketRule");
        }
        else if (v.getId() == R.id.toolbarBtnRemoveRuleFromMarket) {
            // Removal runs in `RuleTask` with code 1, while download uses code 0.
            Thread task = new Thread(new RuleTask(this, 1));
            task.start();

            trackToolbarButton("toolbarBtnRemoveRuleFromMarket");
        }
        /* Spam button for spam comment */
        else if (v.getId() == R.id.btnSpamComment) {
            /* Get user ID for spam button */
            int userId = (Integer) v.getTag();

            // The confirmation cannot be cancelled by tapping outside it. Only the positive button
            // passes the commenter's id on, to `ThreadedClickListener`; the negative button goes
            // to `DialogDismissListener`.
            try {
                // User must confirm before reporting
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.are_you_sure_report_spam_comment_message);
                builder.setCancelable(false);
                builder.setTitle(R.string.are_you_sure_report_spam_comment_header);
                builder.setPositiveButton(R.string.dialog_response_positive, new ThreadedClickListener(this, userId));
                builder.setNegativeButton(R.string.dialog_response_negative, new DialogDismissListener(5));
                AlertDialog alert = builder.create();
                alert.show();
            }
            catch (Exception exc) {
                AppLog.log(LogSeverity.Error, "Error setting comment as spam", exc);
                AppHelpers.showToast(getContext(), R.string.error_reporting_spam_comment);
            }
        }
    }

}
