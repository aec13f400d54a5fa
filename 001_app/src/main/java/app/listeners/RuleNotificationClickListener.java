/*
 * Handles two buttons of RuleNotificationDialog. Kind 0 toggles the extended details, and any
 * other kind declines the rule.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import android.view.View;
import android.widget.ImageButton;

public final class RuleNotificationClickListener implements View.OnClickListener {
    public final RuleNotificationDialog dialog;
    public final int kind;

    public RuleNotificationClickListener(RuleNotificationDialog dialog, int kind) {
        this.kind = kind;

        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                View layoutRuleExtendedDetails = dialog.findViewById(R.id.layoutRuleExtendedDetails);
                ImageButton btnRuleDetails = (ImageButton) dialog.findViewById(R.id.btnRuleDetails);
                // Only GONE counts as hidden, so a panel in any other state is collapsed on the
                // next click. The button icon switches along with the panel.
                if (View.GONE == layoutRuleExtendedDetails.getVisibility()) {
                    layoutRuleExtendedDetails.setVisibility(View.VISIBLE);
                    btnRuleDetails.setImageResource(R.drawable.collapse_details_vertical);
                } else {
                    layoutRuleExtendedDetails.setVisibility(View.GONE);
                    btnRuleDetails.setImageResource(R.drawable.expand_details_vertical);
                }
                break;
            default:
                // Logs the refusal through the activity before dismissing, the same as pressing
                // back in the dialog.
                dialog.activity.logDownloadCanceled(Boolean.TRUE);
                dialog.dismiss();
                break;
        }
    }
}
