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

/**
 * One click handler shared by the user details buttons. The action code picks the behaviour.
 */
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
                Date date = (Date) ((TextView) activity.findViewById(R.id.txtDateOfBirth)).getTag();
                // With no stored date of birth, the picker opens on today. Fields 1, 2 and 5 are
                // YEAR, the 0-based MONTH and DAY_OF_MONTH.
                Calendar instance = Calendar.getInstance();
                if (date != null) {
                    instance.setTime(date);
                }
                new DatePickerDialog(activity, new UserDetailsDateListener(activity), instance.get(1), instance.get(2), instance.get(5)).show();
                return;
            case 1:
                UserDetailsActivity activity2 = this.activity;
                EditText editText = (EditText) activity2.findViewById(R.id.txtPromoCode);
                // Visibility 0 is View.VISIBLE. A hidden or disabled promo field skips
                // confirmation and submits at once.
                if (editText.getVisibility() != 0 || !editText.isEnabled()) {
                    activity2.submitRegistration();
                    return;
                }
                String trim = editText.getText().toString().trim();
                // The confirmation shows the trimmed code. The positive button calls back into
                // this listener through DialogClickHandler action 3.
                new AlertDialog.Builder(activity2).setTitle("Promo Code").setMessage("Promo code is \"" + trim + "\".\nAre you sure?").setPositiveButton(android.R.string.yes, new DialogClickHandler(this, 3)).setNegativeButton(android.R.string.no, new DialogDismissListener(4)).create().show();
                return;
            case 2:
                this.activity.loadAccounts();
                return;
            default:
                // Request code 23 identifies the account chooser result. Only the two listed
                // account types are offered.
                this.activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google", "com.amazon.pim.account.google"}, null, null, null, null), 23);
                return;
        }
    }
}
