/*
 * Lets the user choose a Google account and one of its Gmail labels as radio buttons. Below
 * Android O, the constructor lists device accounts once GET_ACCOUNTS is held. From O on, it shows
 * the account stored in the initial value and registers an activity-result handler and a button
 * listener for choosing an account elsewhere. loadLabels takes the account from the tagged text
 * view or the checked account button, queries the Gmail labels content provider and fills the
 * label group. A missing permission is handed to permissionRequester along with a callback object,
 * and the result handler is removed on detach.
 */
package app.ui;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.automation.ui.ActionClickListener;
import app.automation.ui.ActivityResultHandler;
import app.automation.ui.DispatchHandler;
import app.collections.AccountsLov;
import app.core.AppHelpers;
import app.core.AppLog;
import app.core.PermissionListCallback;
import app.core.PermissionsHelper;
import app.data.DataConsumer;
import app.data.GmailLabelValue;
import app.data.ListOfValues;
import app.requests.ActivityResultHelper;
import app.version.Dispatcher;

import java.util.ArrayList;
import java.util.Map;

public final class GmailLabelEditor extends LinearLayout {
    public DataConsumer listener = null;
    /**
     * Holds the initial value. Account and label buttons whose key or label equals its fields are
     * pre-checked.
     */
    public GmailLabelValue selectedAccount = null;
    /**
     * Id returned by ActivityResultHelper.addHandler, used to remove the handler on detach. It
     * stays null below O or when the layout has no select button.
     */
    public Integer accountListenerId = null;
    /**
     * May be null. loadAccounts then lists accounts without the permission check stopping it, and
     * loadLabels goes on to install its group listener.
     */
    public final PermissionListCallback permissionRequester;

    public GmailLabelEditor(Context context, GmailLabelValue initialValue, ChangeForwarder listener, PermissionListCallback permissionRequester) {
        super (context);

        inflate (getContext(), R.layout.view_gmail_label_editor, this);
        this.permissionRequester = permissionRequester;

        setOrientation (VERTICAL);
        this.listener = listener;
        selectedAccount = initialValue;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            loadAccounts();
        } else {
            // On Android O and later the account is chosen by the user through a separate activity.
            if (initialValue != null) {
                final TextView textView = (TextView) findViewById(R.id.txtSelectedGoogleAccount);
                // selectedAccount is the same object as initialValue, so it is non-null here. The
                // non-null tag marks the text as a chosen account, which is the only case where
                // loadLabels reads the text.
                if (textView != null && selectedAccount.account != null) {
                    textView.setText(selectedAccount.account);
                    textView.setTag(new Object());
                    loadLabels();
                }
            }
            final Button btnSelectAccount = (Button) findViewById(R.id.btnSelectGoogleAccount);
            if (btnSelectAccount != null) {
                // Handler and click listener are wired only when the button exists, and the
                // handler id is kept for removal.
                accountListenerId = ActivityResultHelper.addHandler(new ActivityResultHandler(this, REQUEST_SELECT_GOOGLE_ACCOUNT));
                btnSelectAccount.setOnClickListener(new ActionClickListener(this, SELECT_GOOGLE_ACCOUNT_METHOD_CODE));
            }
        }
    }

    /**
     * Codes given to the listener and handler objects: 8 to ActionClickListener, 11 to
     * ActivityResultHandler, 18 to DispatchHandler and 21 to Dispatcher.
     */
    private static final int SELECT_GOOGLE_ACCOUNT_METHOD_CODE = 8;
    private static final int REQUEST_SELECT_GOOGLE_ACCOUNT = 11;
    private static final int PROMPT_GOOGLE_ACCOUNT_METHOD_CODE = 18;
    private static final int PROMPT_GMAIL_ACCESS_METHOD_CODE = 21;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (accountListenerId != null) {
            ActivityResultHelper.removeHandler(accountListenerId);
        }
    }

    public final void loadAccounts()
    {
        ArrayList<String> permissions = new ArrayList<> ();
        if (!PermissionsHelper.hasPermission(getContext(), Manifest.permission.GET_ACCOUNTS)) {
            permissions.add (Manifest.permission.GET_ACCOUNTS);
        }
        // With the permission missing and a requester present, the request is delegated and the
        // method returns before building any buttons.
        if (permissionRequester != null && permissions.size () > 0) {
            permissionRequester.onPermissionsResult(permissions, new DispatchHandler (this, PROMPT_GOOGLE_ACCOUNT_METHOD_CODE));
            return;
        }


        final ListOfValues accountsLov = new AccountsLov();
        if (accountsLov.size () > 0) {
            RadioGroup grp = (RadioGroup) findViewById(R.id.radioGroupAccounts);
            // Keys are account names, stored as button tags and matched against
            // selectedAccount.account. Values are the shown text.
            for (Map.Entry<String, String> kvp : ((Map<String, String>) accountsLov.getLOV()).entrySet()) {
                RadioButton radioButton = new RadioButton(getContext());
                radioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                radioButton.setTag(kvp.getKey());
                radioButton.setText(kvp.getValue());
                // Each button takes the next value of the shared static counter as its id, because
                // RadioGroup tracks the checked button by id.
                radioButton.setId(++AppHelpers.maxFileSize);
                grp.addView(radioButton);

                // Exact string match. loadLabels runs right after setChecked, so it finds this
                // button as the checked one.
                if (selectedAccount != null && selectedAccount.account != null && kvp.getKey().compareTo(selectedAccount.account) == 0) {
                    radioButton.setChecked(true);
                    loadLabels();
                }
            }

            // Installed after the loop, so the pre-checking above does not reach
            // RadioCheckListener.
            grp.setOnCheckedChangeListener(new RadioCheckListener(this, 0));
        }
    }

    public final void loadLabels()
    {
        // The tagged text view supplies the account first, and a checked account button overrides
        // it. On O and later, with no checked button, the text view's value is used.
        String account = null;
        final TextView textView = (TextView) findViewById(R.id.txtSelectedGoogleAccount);
        if (null != textView && null != textView.getTag ()) {
            account = textView.getText ().toString ();
        }

        RadioGroup accountsRadioGroup = (RadioGroup) findViewById(R.id.radioGroupAccounts);
        if (accountsRadioGroup != null) {
            // With nothing checked, the id is -1 and findViewById returns null, so the text view's
            // account stands.
            RadioButton radioButton = (RadioButton) accountsRadioGroup.findViewById(accountsRadioGroup.getCheckedRadioButtonId());
            if (radioButton != null && radioButton.getTag() != null) {
                account = radioButton.getTag().toString();
            }
        }


        final LinearLayout layout = (LinearLayout) findViewById(R.id.layoutLabels);
        // The label section is shown and emptied even when no account was found, leaving an empty
        // group.
        layout.setVisibility(View.VISIBLE);
        final RadioGroup grp = (RadioGroup) findViewById(R.id.radioGroupLabels);
        grp.removeAllViews ();

        if (account != null) {


            if (PermissionsHelper.hasPermission(getContext(), "com.google.android.gm.permission.READ_CONTENT_PROVIDER")) {
                final ArrayList<GmailLabelValue> labels = new ArrayList<> ();

                // The account name is placed directly as the URI's path segment.
                final String uri = "content://com.google.android.gm/" + account + "/labels";
                final Cursor cursor = getContext().getContentResolver().query(Uri.parse(uri), null, null, null, null);
                if (cursor != null) {

                    final int canonicalNameIdx = cursor.getColumnIndex("canonicalName");
                    // One GmailLabelValue is built per row from the canonicalName column, all tied
                    // to this account.
                    while (cursor.moveToNext()) {
                        labels.add(new GmailLabelValue(account, cursor.getString(canonicalNameIdx)));
                    }
                    cursor.close();
                }

                for (final GmailLabelValue label : labels) {
                    RadioButton radioButton = new RadioButton(getContext());
                    radioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    radioButton.setTag(label);
                    // The display name comes from the label's name attribute. It falls back to the
                    // not-selected string when that attribute is null.
                    String labelName = label.getLabelAttribute(getContext(), "name");
                    if (labelName == null)
                        labelName = AppHelpers.getStringResource(R.string.new_gmail_trigger_label_not_selected);
                    radioButton.setText(labelName);
                    radioButton.setId(++AppHelpers.maxFileSize);
                    grp.addView(radioButton);

                    // The label that equals the stored selection is pre-checked.
                    if (selectedAccount != null && selectedAccount.label != null && label.label.compareTo(selectedAccount.label) == 0) {
                        radioButton.setChecked(true);
                    }
                }
            } else {
                AppLog.log(LogServices.LogSeverity.Warning, "Reading gmail labels requires com.google.android.gm.permission.READ_CONTENT_PROVIDER permission");
                ArrayList<String> permissions = new ArrayList<> ();
                permissions.add("com.google.android.gm.permission.READ_CONTENT_PROVIDER");
                if (permissionRequester != null) {
                    // Returns before the label group gets its listener. The Dispatcher with code
                    // 21 is the callback for the permission outcome.
                    permissionRequester.onPermissionsResult(permissions, new Dispatcher(this, PROMPT_GMAIL_ACCESS_METHOD_CODE));
                    return;
                }
            }
        }
        // The label group gets RadioCheckListener code 1, while the account group gets code 0.
        grp.setOnCheckedChangeListener(new RadioCheckListener(this, 1));
    }
}
