/*
 * Three-tab header for the rule editor (trigger, action, rule) that shows the selected tab's
 * description and required-apps table and validates the chosen trigger or action. showTrigger and
 * showAction each rebuild their table and set an icon. They then write an error or validation
 * message through showError or showValidation, or, when every check passes, the display name in
 * the normal colour. showTab restyles the three labels and toggles which description and table are
 * visible. When a listener is attached, showTab also moves the editor activity's pager to the
 * matching page; onTabSelected maps pager positions 0, 1 and 2 onto it.
 */
package DorneRio.Views;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.TextUtilsCompat;

import ixriNor.mainPackage.EditRuleActivity;

import app.listeners.EditRuleCallback;

import app.data.Action;
import app.data.Trigger;
import app.data.TriggerInfo;

import app.core.AppHelpers;
import app.core.AppUtils;

import app.ui.EditRuleSliderTask;
import app.ui.RequiredAppRow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EditRuleSlider extends LinearLayout {

    public final TextView triggerView;
    public final TextView actionView;
    public final TextView ruleView;
    public final TextView triggerDescView;
    public final TextView actionDescView;
    public final TableLayout triggerAppsList;
    public final TableLayout actionAppsList;
    /**
     * showTab casts this to EditRuleCallback, so any other object here throws ClassCastException
     * on the next tab change.
     */
    public EditorMarker listener = null;
    // Keeps the shared required-app listeners reachable, since the rows hold them only weakly.
    private EditRuleSliderTask actionRequiredAppListener = null;
    private EditRuleSliderTask triggerRequiredAppListener = null;

    public EditRuleSlider(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.setOrientation(HORIZONTAL);

        inflate(context, R.layout.view_edit_rule_slider, this);

        this.triggerView = (TextView) findViewById(R.id.txtTrigger);
        this.actionView = (TextView) findViewById(R.id.txtAction);
        this.ruleView = (TextView) findViewById(R.id.txtRule);

        this.triggerDescView = (TextView) findViewById(R.id.txtTriggerDesc);
        this.actionDescView = (TextView) findViewById(R.id.txtActionDesc);

        this.triggerAppsList = (TableLayout) findViewById(R.id.listTriggerRequiredApps);
        this.actionAppsList = (TableLayout) findViewById(R.id.listActionRequiredApps);

        // Each click listener receives this view so that it can switch tabs on it.
        this.triggerView.setOnClickListener(new TriggerTabClickListener(this));
        this.actionView.setOnClickListener(new ActionTabClickListener(this));
        this.ruleView.setOnClickListener(new RuleTabClickListener(this));

        // The listener is still null here, so this only styles the tabs and does not move any
        // pager.
        showTab(EditRuleTab.Trigger);
    }

    public static void setLeadingDrawable(final TextView textView,
                                          final Drawable drawable) {

        // The side is chosen from the app's selected locale rather than the view's own layout
        // direction: left for left-to-right, right otherwise.
        if (View.LAYOUT_DIRECTION_LTR == TextUtilsCompat.getLayoutDirectionFromLocale(AppUtils.getSelectedLocale())) {
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            // setCompoundDrawablesWithIntrinsicBounds takes absolute left and right slots, which
            // is why the side is picked by hand.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    public static void applySelectionStyle(final TextView textView,
                                           final boolean selected,
                                           final int aSelectedStyleBackground,
                                           final int aNotSelectedStyleBackground) {
        if (selected) {
            textView.setBackgroundResource(aSelectedStyleBackground);
            // Replaces all paint flags with fake bold alone; the unselected branch sets them to
            // zero.
            textView.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            textView.setAlpha(1f);
        } else {
            textView.setBackgroundResource(aNotSelectedStyleBackground);
            textView.setPaintFlags(0);
            textView.setAlpha(0.5f);
        }
    }

    public final void showAction(final Action action) {

        boolean isActionValid = true;
        // Clears old rows so that repeated calls do not stack duplicates.
        this.actionAppsList.removeAllViews();

        if (action != null) {
            setLeadingDrawable(this.actionView, action.getSmallIcon(this.getContext()));

            // Disabled actions and actions without data skip the descriptor check entirely.
            if (action.isEnabled() && (null != action.data)) {
                TriggerInfo descriptor = action.data.getDescriptor();
                if (descriptor == null) {
                    isActionValid = false;
                    showError(this.actionDescView, this.actionView, R.string.internal_validation_error, false);
                } else if (!descriptor.supported || descriptor.required) {
                    isActionValid = false;
                    showValidation(this.actionDescView, this.actionView, descriptor);
                }
            }

            final ArrayList<String> permissions = action.getRequiredApps();
            if ((permissions != null) && (permissions.size() > 0)) {
                // One listener is shared by every row; the action passes 1 here, while showTrigger
                // passes 0.
                final EditRuleSliderTask requiredAppListener = new EditRuleSliderTask(EditRuleSlider.this, action, 1);
                this.actionRequiredAppListener = requiredAppListener;
                for (final String permission : permissions) {
                    final RequiredAppRow requiredApp = new RequiredAppRow(getContext(), permission, "RequiredApp");
                    // Rows hold the listener only weakly; a field of this view keeps it.
                    requiredApp.receiverRef = new WeakReference<>(requiredAppListener);
                    this.actionAppsList.addView(requiredApp);

                    // Runs after the descriptor check, so a missing package replaces any earlier
                    // message with this error and the error icon.
                    if (!AppUtils.isPackageInstalled(getContext(), permission)) {
                        showError(this.actionDescView, this.actionView, R.string.not_all_required_apps_are_installed, false);
                        isActionValid = false;
                    }
                }
            }
        } else {
            // With no action, the placeholder icon stays because showError is told to hide its
            // error icon.
            final Drawable errorIcon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_action_none_small, null);
            setLeadingDrawable(this.actionView, errorIcon);

            isActionValid = false;
            showError(this.actionDescView, this.actionView, R.string.must_select_action, true);
        }

        // True only when action is non-null, the descriptor check passed or was skipped, and every
        // listed package is installed.
        if (isActionValid) {
            // Sensitive fields are cleared only on the valid path.
            if (null != action.data) {
                action.data.clearSensitiveFields();
            }

            this.actionDescView.setText(action.getDisplayName());
            this.actionDescView.setTextColor(this.getContext().getColor(R.color.trigger_action_validation_normal));
        }
    }

    /**
     * Positions other than 0, 1 and 2 are ignored.
     */
    public final void onTabSelected(final int position) {
        if (0 == position) this.showTab(EditRuleTab.Trigger);
        else if (1 == position) this.showTab(EditRuleTab.Action);
        else if (2 == position) this.showTab(EditRuleTab.Rule);
    }

    public final void showTab(final EditRuleTab tab) {
        if (EditRuleTab.Trigger == tab) {
            applySelectionStyle(this.triggerView, true, R.drawable.ic_slider_trigger_selected, R.drawable.ic_slider_trigger_not_selected);
            applySelectionStyle(this.actionView, false, R.drawable.ic_slider_action_selected, R.drawable.ic_slider_action_not_selected);
            applySelectionStyle(this.ruleView, false, R.drawable.ic_slider_rule_selected, R.drawable.ic_slider_rule_not_selected);

            this.triggerDescView.setVisibility(VISIBLE);
            this.actionDescView.setVisibility(GONE);

            this.triggerAppsList.setVisibility(VISIBLE);
            this.actionAppsList.setVisibility(GONE);
        } else if (EditRuleTab.Action == tab) {
            applySelectionStyle(this.triggerView, false, R.drawable.ic_slider_trigger_selected, R.drawable.ic_slider_trigger_not_selected);
            applySelectionStyle(this.actionView, true, R.drawable.ic_slider_action_selected, R.drawable.ic_slider_action_not_selected);
            applySelectionStyle(this.ruleView, false, R.drawable.ic_slider_rule_selected, R.drawable.ic_slider_rule_not_selected);

            this.triggerDescView.setVisibility(GONE);
            this.actionDescView.setVisibility(VISIBLE);

            this.triggerAppsList.setVisibility(GONE);
            this.actionAppsList.setVisibility(VISIBLE);
        } else if (EditRuleTab.Rule == tab) {
            applySelectionStyle(this.triggerView, false, R.drawable.ic_slider_trigger_selected, R.drawable.ic_slider_trigger_not_selected);
            applySelectionStyle(this.actionView, false, R.drawable.ic_slider_action_selected, R.drawable.ic_slider_action_not_selected);
            applySelectionStyle(this.ruleView, true, R.drawable.ic_slider_rule_selected, R.drawable.ic_slider_rule_not_selected);

            // The Rule tab hides both descriptions and both tables.
            this.triggerDescView.setVisibility(GONE);
            this.actionDescView.setVisibility(GONE);

            this.triggerAppsList.setVisibility(GONE);
            this.actionAppsList.setVisibility(GONE);
        }

        // Pager page numbers match onTabSelected: Trigger 0, Action 1, Rule 2.
        if (listener != null) {
            EditRuleActivity activity = ((EditRuleCallback) listener).activity;
            if (EditRuleTab.Trigger == tab) activity.m_pager.setCurrentItem(0);
            else if (EditRuleTab.Action == tab) activity.m_pager.setCurrentItem(1);
            else if (EditRuleTab.Rule == tab) activity.m_pager.setCurrentItem(2);
        }
    }

    /**
     * Mirrors showAction for the trigger, but reads getExtraPermissions, tags the listener with 0,
     * and uses the trigger strings and icons.
     */
    public final void showTrigger(final Trigger trigger) {
        boolean isTriggerValid = true;
        this.triggerAppsList.removeAllViews();

        if (trigger != null) {
            setLeadingDrawable(this.triggerView, trigger.getSmallIcon(this.getContext()));

            if (trigger.isEnabled() && (null != trigger.data)) {
                final TriggerInfo descriptor = trigger.data.getDescriptor();
                if (descriptor == null) {
                    isTriggerValid = false;
                    showError(this.triggerDescView, this.triggerView, R.string.internal_validation_error, false);
                } else if (!descriptor.supported || descriptor.required) {
                    isTriggerValid = false;
                    showValidation(this.triggerDescView, this.triggerView, descriptor);
                }
            }

            final ArrayList<String> permissions = trigger.getExtraPermissions();
            if ((permissions != null) && (permissions.size() > 0)) {
                final EditRuleSliderTask requiredAppListener = new EditRuleSliderTask(EditRuleSlider.this, trigger, 0);
                // The field keeps the shared listener alive, because each row below refers to it
                // only weakly.
                this.triggerRequiredAppListener = requiredAppListener;
                for (final String permission : permissions) {
                    final RequiredAppRow requiredApp = new RequiredAppRow(getContext(), permission, "RequiredApp");
                    requiredApp.receiverRef = new WeakReference<>(requiredAppListener);
                    this.triggerAppsList.addView(requiredApp);

                    // Each missing package re-applies the same error, so the result does not
                    // depend on how many are missing.
                    if (!AppUtils.isPackageInstalled(getContext(), permission)) {
                        showError(this.triggerDescView, this.triggerView, R.string.not_all_required_apps_are_installed, false);
                        isTriggerValid = false;
                    }
                }
            }
        } else {
            final Drawable errorIcon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_trigger_none_small, null);
            setLeadingDrawable(this.triggerView, errorIcon);

            isTriggerValid = false;
            showError(this.triggerDescView, this.triggerView, R.string.must_select_trigger, true);
        }

        // trigger is non-null here, since the null branch always sets isTriggerValid to false.
        if (isTriggerValid) {
            if (null != trigger.data) {
                trigger.data.clearSensitiveFields();
            }

            this.triggerDescView.setText(trigger.getDisplayName());
            this.triggerDescView.setTextColor(this.getContext().getColor(R.color.trigger_action_validation_normal));
        }
    }

    /**
     * Writes the message in the error colour; unless hideIcon is set, it also swaps the tab's icon
     * for the error icon and adds padding.
     */
    public final void showError(final TextView descView,
                                final TextView tabView,
                                final int messageStringID,
                                final boolean hideIcon) {
        descView.setText(AppHelpers.getStringResource(messageStringID));
        descView.setTextColor(this.getContext().getColor(R.color.trigger_action_validation_error));
        if (!hideIcon) {
            setLeadingDrawable(
                    tabView, this.getContext().getDrawable(R.drawable.ic_validation_error_small));
            tabView.setCompoundDrawablePadding(
                    (int) this.getResources().getDimension(R.dimen.trigger_action_desc_icon_padding));
        }
    }

    public final void showValidation(final TextView descView,
                                     final TextView tabView,
                                     final TriggerInfo descriptor) {
        // These -1 values survive only when the descriptor is both supported and not required, and
        // the callers in this class call this method only when one of those fails.
        int color = -1;
        int iconID = -1;

        descView.setText(descriptor.label);

        // An unsupported descriptor takes the error style even when it is also required.
        if (!descriptor.supported) {
            color = R.color.trigger_action_validation_error;
            iconID = R.drawable.ic_validation_error_small;
        } else if (descriptor.required) {
            color = R.color.trigger_action_validation_warning;
            iconID = R.drawable.ic_validation_warning_small;
        }

        descView.setTextColor(this.getContext().getColor(color));
        setLeadingDrawable(tabView, this.getContext().getDrawable(iconID));
        tabView.setCompoundDrawablePadding((int) this.getResources().getDimension(R.dimen.trigger_action_desc_icon_padding));
    }

    public enum EditRuleTab {
        Trigger, Action, Rule
    }
}
