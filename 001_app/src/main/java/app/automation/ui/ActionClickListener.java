/*
 * Routes a click to one of fifteen behaviours chosen by the actionType given at construction,
 * casting target to the type that behaviour expects. Each case reads or updates state held on that
 * target (a fragment, view holder, dialog or custom view) and usually ends by launching an
 * activity or dismissing a dialog. Cases that need a result register a handler with
 * ActivityResultHelper first and pass the code it returns to startActivityForResult, so the result
 * can be routed back to that handler. Any value outside 0 to 13 falls to the location-picker
 * branch, so each actionType must be paired with the matching target type.
 */
package app.automation.ui;

import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.Views.MissingPermissionsBanner;
import DorneRio.Views.WeatherConditionGroupView;
import DorneRio.mainPackage.R;

import android.accounts.AccountManager;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.core.AppHelpers;
import app.core.GisServices;
import app.core.AppLog;
import app.core.PermissionsHelper;
import app.core.PointsManager;
import app.data.BrowseField;
import app.data.IntentDataProvider;
import app.data.LocationValue;
import app.listeners.PopupDialog;
import app.requests.ActivityResultHelper;
import app.tasks.ActionUtils;
import app.ui.ChangeForwarder;
import app.ui.EditDataFieldsView;
import app.ui.GmailLabelEditor;
import app.ui.LaunchIntentEditorView;
import app.ui.ExtraRowView;
import app.ui.LaunchIntentField;
import app.ui.ListItemView;
import app.ui.LorvivelEventView;
import app.ui.RuleItemViewHolder;
import app.ui.ShortcutFieldView;
import app.ui.WeatherAnimationListener;
import app.ui.WeatherDataEditorView;

import ixriNor.fragments.MyRulesFragment;
import ixriNor.fragments.RulesMarketFragment;
import ixriNor.mainPackage.EditRuleActivity;
import ixriNor.mainPackage.RuleHistoryActivity;

import com.lorlara.automateitplugin.ui.MainActivity;

import hint.HintAction;
import hint.HintInfo;

import java.util.ArrayList;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 13 pick the numbered cases, and every other value takes
     * the default branch.
     */
    public final int actionType;
    /**
     * Object that the chosen branch casts and acts on; if its runtime type does not match what
     * that branch expects, onClick throws ClassCastException.
     */
    public final Object target;

    public ActionClickListener(Object target, int actionType) {
        this.actionType = actionType;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (actionType) {
            case 0: {
                Fragment fragment = (MyRulesFragment) target;
                Context context = fragment.getContext();
                // Fragment.startActivityForResult is used with request code 2, so the editor's
                // result comes back to this fragment and not only to its activity.
                fragment.startActivityForResult(new Intent(context, EditRuleActivity.class), 2);
                return;
            }
            case 1: {
                RulesMarketFragment fragment = (RulesMarketFragment) target;
                // Hides the no-network layout and shows the pager before reloading, so a retry
                // shows the market view while DataLoaderTask runs.
                fragment.noNetworkLayout.setVisibility(View.GONE);
                fragment.marketViewPager.setVisibility(View.VISIBLE);
                new DataLoaderTask(fragment, 0).execute();
                fragment.refreshPageItems();
                return;
            }
            case 2: {
                RuleHistoryViewHolder holder = (RuleHistoryViewHolder) target;
                // With no rule id there is no history to open, so the click is ignored.
                if (holder.ruleId != null) {
                    Context context = holder.fragment.getContext();
                    holder.fragment.startActivity(new Intent(context, RuleHistoryActivity.class).putExtra("rule_id", holder.ruleId));
                }
                return;
            }
            case 3: {
                AppLog.verbose("popup OK pressed");
                ((PopupDialog) target).dismiss();
                return;
            }
            case 4: {
                MainActivity context = (MainActivity) target;
                try {
                    // The referrer resource is filled with this app's package name, then passed
                    // with the target package into the market URL template.
                    Uri uri = Uri.parse(context.getString(R.string.install_app_market_url, "DorneRio.mainPackage", context.getString(R.string.install_app_referrer, context.getPackageName())));
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                } catch (Exception e) {
                    Log.e("DorneRioPlugin", "Error launching Play Store to install DorneRio", e);
                    Toast.makeText(context, R.string.play_store_app_not_found, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            case 5: {
                ((Dialog) target).dismiss();
                return;
            }
            case 6: {
                RuleItemViewHolder holder = (RuleItemViewHolder) target;
                // A locked item shows an unlock hint instead of being selected; an unlocked item
                // goes to the adapter's selection listener only if one is set.
                if (holder.item.isLocked()) {
                    String message = AppHelpers.getFormattedString(R.string.feature_is_locked_click_to_unlock, holder.item.getLockedFeature().getTitle());
                    ListItemView itemView = (ListItemView) holder.itemView;
                    Context context = itemView.getContext();
                    Integer cost = PointsManager.getFeatureCost(context, holder.item.getLockedFeature());
                    // A null cost leaves the message without a price; otherwise the formatted
                    // points are appended in parentheses after the message.
                    if (cost != null) {
                        message = ActionUtils.newBuilderPair(message, " (").append(AppHelpers.getFormattedString(R.string.market_header_points, cost)).append(")").toString();
                    }
                    Drawable lockIcon = ((ListItemView) holder.itemView).getContext().getResources().getDrawable(android.R.drawable.ic_lock_lock);
                    // The hint carries this single action, whose click goes to a listener built
                    // with kind 3, this listener and the context.
                    HintAction unlockAction = new HintAction(lockIcon, message, new app.listeners.ActionClickListener(3, this, context));
                    ArrayList<HintAction> actions = new ArrayList<>();
                    actions.add(unlockAction);
                    // Title, message, delay and dismiss listener are cleared so the hint shows
                    // only the unlock action, anchored on the item view.
                    HintInfo hint = new HintInfo(0);
                    hint.title = null;
                    hint.message = null;
                    hint.delay = 0;
                    hint.dismissListener = null;
                    hint.actions = actions;
                    hint.show(holder.itemView);
                } else if (holder.adapter.selectionListener != null) {
                    holder.adapter.selectionListener.onSelected(holder, holder.item);
                }
                return;
            }
            case 7: {
                // The clicked view's tag must hold the BrowseField being edited: its key becomes
                // the intent action, hint the MIME type and summary the target package.
                final BrowseField field = (BrowseField) view.getTag();
                final EditDataFieldsView parent = (EditDataFieldsView) target;
                final Activity context = (Activity) parent.getContext();
                final ChangeForwarder forwarder = new ChangeForwarder(parent);
                Intent intent = new Intent(field.key);
                if (field.hint != null) {
                    intent.setType(field.hint);
                }
                if (field.summary != null) {
                    intent.setPackage(field.summary);
                }
                // The field itself handles the activity result
                int requestCode = field.requestCode = ActivityResultHelper.addHandler(field);
                // When the field later handles its result, changes reach the parent view through
                // this ChangeForwarder.
                field.listener = forwarder;
                // Extras come from the field's converter, built from the current value, and are
                // added only when it returns a non-null bundle.
                if (context != null) {
                    IntentDataProvider dataProvider = field.converter;
                    if (dataProvider != null) {
                        Bundle extras = dataProvider.createBundle(field.value);
                        if (extras != null) {
                            intent.putExtras(extras);
                        }
                    }
                    if (field.summary != null) {
                        intent.setPackage(field.summary);
                    }
                    context.startActivityForResult(intent, requestCode);
                }
                return;
            }
            case 8: {
                // Account chooser limited to the two listed account types; the request code is the
                // editor's accountListenerId.
                Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google", "com.amazon.pim.account.google"}, null, null, null, null);
                GmailLabelEditor editor = (GmailLabelEditor) target;
                ((Activity) editor.getContext()).startActivityForResult(intent, editor.accountListenerId.intValue());
                return;
            }
            case 9: {
                ExtraRowView extraView = (ExtraRowView) target;
                // The row is removed only when it has a listener, which is cast to the owning
                // LaunchIntentEditorView.
                if (extraView.listener != null) {
                    LaunchIntentEditorView parent = (LaunchIntentEditorView) extraView.listener;
                    ((LinearLayout) parent.findViewById(R.id.layoutLaunchIntentExtras)).removeView(extraView);
                    if (parent.rule != null) {
                        String name = extraView.getExtraName();
                        LaunchIntentField rule = parent.rule;
                        // Removing the last extra sets the map to null, so after this step an
                        // empty extras map is stored as null.
                        if (rule.extras != null) {
                            rule.extras.remove(name);
                            if (rule.extras.size() == 0) {
                                rule.extras = null;
                            }
                        }
                        // Re-checks the remaining rows so the rule's extras-allowed flag matches
                        // what is left.
                        parent.rule.setExtrasAllowed(parent.allExtrasValid());
                    }
                }
                return;
            }
            case 10: {
                MissingPermissionsBanner banner = (MissingPermissionsBanner) target;

                // Asks only when pending permissions exist and the banner sits in an activity; 22
                // is passed as the request code.
                if (null != banner.pendingItems && banner.pendingItems.size() > 0 && banner.getContext() instanceof Activity) {
                    try {
                        PermissionsHelper.requestPermissions((Activity) banner.getContext(), banner.pendingItems, 22);
                    } catch (PermissionsServices.NoPermissionsException e) {
                        AppLog.log(LogServices.LogSeverity.Warning, "Missing permission request failed", e);
                    }
                }
                return;
            }
            case 11: {
                // The store link is built from a template with the package name and two identical
                // referrer arguments.
                Uri uri = Uri.parse(AppHelpers.getFormattedString(R.string.app_market_link_with_referrer, "com.lorvivel.weave", "LorvivelTrigger", "LorvivelTrigger"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    ((LorvivelEventView) target).getContext().startActivity(intent);
                    return;
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error showing Lorvivel install activity", e);
                    return;
                }
            }
            case 12: {
                Intent pickShortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                // Registers a handler built with this listener and 14 before launching, and uses
                // the returned code so the chosen shortcut is routed to that handler.
                int requestCode = ActivityResultHelper.addHandler(new ActivityResultHandler(this, 14));
                // Wraps ACTION_CREATE_SHORTCUT in a chooser whose title comes from a string
                // resource.
                Intent chooserIntent = Intent.createChooser(pickShortcutIntent, AppHelpers.getStringResource(R.string.select_shortcut_dialog_header));
                ((Activity) ((ShortcutFieldView) target).getContext()).startActivityForResult(chooserIntent, requestCode);
                return;
            }
            case 13: {
                WeatherConditionGroupView groupView = (WeatherConditionGroupView) target;
                // Container visibility decides the direction: visible collapses, any other state
                // expands.
                if (groupView.itemsContainer.getVisibility() == View.VISIBLE) {
                    // Hide the container
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(300);
                    // Collapse animates from 0 to minus the measured height, e.g. 200 px gives 0
                    // to -200, while the arrow rotates from 180 back to 0 over the same 300 ms.
                    ValueAnimator heightAnimator = ValueAnimator.ofInt(0, -1 * groupView.itemsContainer.getMeasuredHeight());
                    heightAnimator.addUpdateListener(new WeatherAnimationListener(groupView, 2));
                    ValueAnimator imageAnimator = ValueAnimator.ofFloat(180, 0);
                    imageAnimator.addUpdateListener(new WeatherAnimationListener(groupView, 3));
                    // Only the collapse adds a listener to the whole set, built with the group
                    // view and 3.
                    animatorSet.addListener(new ViewAnimationListener(groupView, 3));
                    animatorSet.playTogether(heightAnimator, imageAnimator);
                    animatorSet.start();
                } else {
                    // Show the container
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(300);
                    // measure(0, 0) passes UNSPECIFIED specs, so the container reports its full
                    // natural height even while hidden.
                    groupView.itemsContainer.measure(0, 0);
                    int[] intArray = new int[2];
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) groupView.itemsContainer.getLayoutParams();
                    // The bottom margin starts at minus the height, so the container is pulled
                    // fully up before it is made visible; it then animates to 0, e.g. -200 to 0.
                    params.bottomMargin = -1 * groupView.itemsContainer.getMeasuredHeight();
                    groupView.itemsContainer.setLayoutParams(params);
                    groupView.itemsContainer.setVisibility(View.VISIBLE);
                    intArray[0] = params.bottomMargin;
                    intArray[1] = 0;
                    ValueAnimator heightAnimator = ValueAnimator.ofInt(intArray);
                    heightAnimator.addUpdateListener(new WeatherAnimationListener(groupView, 0));
                    ValueAnimator arrowAnimator = ValueAnimator.ofFloat(0, 180);
                    arrowAnimator.addUpdateListener(new WeatherAnimationListener(groupView, 1));
                    animatorSet.playTogether(heightAnimator, arrowAnimator);
                    animatorSet.start();
                }
                return;
            }
            default: {
                // Opens a location picker only when GisServices returns a picker class; with null
                // the click does nothing.
                WeatherDataEditorView parent = (WeatherDataEditorView) target;
                Class<?> clazz = GisServices.getLocationPickerClass(parent.getContext());
                if (clazz != null) {
                    Intent intent = new Intent(parent.getContext(), clazz);
                    LocationValue location = (LocationValue) parent.fixedLocationText.getTag();
                    // Coordinates are sent as integer microdegrees, e.g. 37.422 becomes 37422000,
                    // with the cast truncating toward zero; a missing or undefined location sends
                    // no extras.
                    if (location != null && !location.isUndefined()) {
                        intent.putExtra("GeoPoint.Latitude", (int) (1E6 * location.latitude));
                        intent.putExtra("GeoPoint.Longitude", (int) (1E6 * location.longitude));
                    }
                    // The picker's result is routed through a handler built with this listener and
                    // 16.
                    int requestCode = ActivityResultHelper.addHandler(new ActivityResultHandler(this, 16));
                    ((Activity) parent.getContext()).startActivityForResult(intent, requestCode);
                    return;
                }
                return;
            }
        }
    }
}
