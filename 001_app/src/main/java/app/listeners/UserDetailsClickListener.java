/*
 * Handles four buttons of the user details screen by action code. Action 0 opens a date picker
 * whose choice comes back through UserDetailsDateListener. Action 1 confirms a promo code before
 * registration, and action 2 reloads accounts. Any other action opens the system account chooser.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.automation.ui.DialogClickHandler;
import app.automation.ui.DialogDismissListener;

import ixriNor.mainPackage.UserDetailsActivity;

import java.sql.Date;
import java.util.Calendar;

public final class UserDetailsClickListener implements View.OnClickListener {
    public final UserDetailsActivity activity;
    public final int action;

    public UserDetailsClickListener(UserDetailsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                UserDetailsActivity activity = this.activity;
                // The date of birth is kept as a java.sql.Date in the text view's tag, not in its
                // text.
                Date date = (Date) ((TextView) activity.findViewById(R.id.txtDateOfBirth)).getTag();
                // With no stored date of birth, the picker opens on today. MONTH is 0-based.
                Calendar calendar = Calendar.getInstance();
                if (date != null) {
                    calendar.setTime(date);
                }
                new DatePickerDialog(activity, new UserDetailsDateListener(activity), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                return;
            case 1:
                UserDetailsActivity userDetailsActivity = this.activity;
                EditText editText = (EditText) userDetailsActivity.findViewById(R.id.txtPromoCode);
                // A hidden or disabled promo field skips confirmation and submits at once.
                if (editText.getVisibility() != View.VISIBLE || !editText.isEnabled()) {
                    userDetailsActivity.submitRegistration();
                    return;
                }
                // Leading and trailing spaces are trimmed before display, so "  AB12 " is shown as
                // "AB12".
                String promoCode = editText.getText().toString().trim();
                // Yes hands this listener to a DialogClickHandler with code 3, and No goes to a
                // DialogDismissListener with code 4. Nothing is submitted here directly.
                new AlertDialog.Builder(userDetailsActivity).setTitle("Promo Code").setMessage("Promo code is \"" + promoCode + "\".\nAre you sure?").setPositiveButton(android.R.string.yes, new DialogClickHandler(this, 3)).setNegativeButton(android.R.string.no, new DialogDismissListener(4)).create().show();
                return;
            case 2:
                this.activity.loadAccounts();
                return;
            default:
                // The chooser lists only the two account types given, and its result returns to
                // the activity's onActivityResult with request code 23.
                this.activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google", "com.amazon.pim.account.google"}, null, null, null, null), 23);
                return;
        }
    }
}
