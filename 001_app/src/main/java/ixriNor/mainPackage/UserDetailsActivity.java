/*
 * Collects the details needed to register a user: account email, nickname, country, an optional
 * promo code, gender and date of birth. onCreate wires the views to listeners and calls
 * loadAccounts. loadAccounts fills the account spinner with the stored email preselected, or asks
 * for GET_ACCOUNTS with request code 18 and runs again from onRequestPermissionsResult once it is
 * granted. submitRegistration checks the inputs in a fixed order, stops at the first missing one
 * with an error, and otherwise sends the built user JSON through a DispatchTask on a new thread.
 * Between onStart and onStop the activity is registered on the EventBus, so a NoNetworkEvent can
 * reach it.
 */
package ixriNor.mainPackage;

import DorneRio.Services.GoogleAccountServices;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.automation.ui.CheckedChangeListener;

import app.listeners.UserDetailsClickListener;
import app.listeners.MultiTextWatcher;

import events.NoNetworkEvent;

import java.sql.Date;
import java.util.ArrayList;

import app.market.UserJsonWrapper;

import app.core.AnalyticsReporter;
import app.core.PermissionsHelper;
import app.core.GisServices;
import app.core.AppHelpers;
import app.core.RulesMarketServices;
import app.core.AppLog;
import app.core.AppUtils3;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import app.tasks2.DispatchTask;
import app.tasks.BackgroundTask2;
import app.listeners.ItemSelectionListener;

public class UserDetailsActivity extends BaseActivity {
  /**
   * Holds the permissions last requested by loadAccounts, for the all-granted check in
   * onRequestPermissionsResult; it stays null until a request is made.
   */
  public ArrayList<String> pendingPermissions = null;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (AppContextHolder.appContext == null) {
      AppContextHolder.appContext = getApplicationContext();
    }
    setContentView(R.layout.frm_user_details);

    // The current activity is set here as well as in onResume.
    AppContextHolder.setCurrentActivity(this);

    final CheckBox chkUseBirthDate = ((CheckBox) findViewById(R.id.chkUseDateOfBirth));
    chkUseBirthDate.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));

    ImageButton btnSelectDateOfBirth = (ImageButton) findViewById(R.id.btnSelectDateOfBirth);
    // One listener class serves four buttons; only the integer argument, 0 to 3 here, tells them
    // apart.
    btnSelectDateOfBirth.setOnClickListener(new UserDetailsClickListener(this, 0));

    final Button btnSubmitRegistration = (Button) findViewById(R.id.btnUserRegistrationSubmit);
    btnSubmitRegistration.setOnClickListener(new UserDetailsClickListener(this, 1));

    final Button btnReloadMainScreen = (Button) findViewById(R.id.btnReloadMainScreen);
    btnReloadMainScreen.setOnClickListener(new UserDetailsClickListener(this, 2));

    loadAccounts();
    Spinner spinSelectAccount = (Spinner) findViewById(R.id.spinSelectAccount);
    // The layout may lack the spinner. In that case the account is shown in
    // txtSelectedGoogleAccount instead, and submitRegistration reads it from there.
    if (spinSelectAccount != null) {
      spinSelectAccount.setOnItemSelectedListener(new ItemSelectionListener(this, 0));
    }

    final EditText txtNickname = (EditText) findViewById(R.id.txtNickname);
    txtNickname.addTextChangedListener(new MultiTextWatcher(this, 1));

    Button btnSelectAccount = (Button) findViewById(R.id.btnSelectGoogleAccount);
    if (btnSelectAccount != null) {
      btnSelectAccount.setOnClickListener(new UserDetailsClickListener(this, 3));
    }
    this.setTitle(R.string.user_registration_activity_title);
    AppUtils3.applyTypefaceRecursive((ViewGroup) this.findViewById(android.R.id.content));
    AppUtils3.isLorrivia();
  }

  /**
   * Each call first restores the form and hides the no-network layout. It runs from onCreate and
   * again after GET_ACCOUNTS is granted.
   */
  public final void loadAccounts() {
    ((ViewGroup) findViewById(R.id.layoutNoNetworkConnection)).setVisibility(View.GONE);
    ((ViewGroup) findViewById(R.id.layoutUserDetails)).setVisibility(View.VISIBLE);
    // The stored email is used both to preselect an account and to choose the branch at the end of
    // this method.
    String emailOverride = RulesMarketServices.getUserEmail(this);

    try {
      ArrayList<Account> accounts = AppUtils3.getGoogleAccounts(this);
      // The preselection is the index of the account equal to the stored email. For example, with
      // accounts [a, b] and stored b, it is 1; with no match it stays 0, the first account.
      if (accounts.size() > 0) {
        CharSequence[] emailAddresses = new CharSequence[accounts.size()];
        int initialSelection = 0;
        for (int i = 0; i < accounts.size(); i++) {
          emailAddresses[i] = accounts.get(i).name;
          if (emailOverride != null && emailAddresses[i].equals(emailOverride)) {
            initialSelection = i;
          }
        }

        Spinner spinSelectAccount = (Spinner) findViewById(R.id.spinSelectAccount);
        if (spinSelectAccount != null) {
          spinSelectAccount.setTag(new Object());
          ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, emailAddresses);
          adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          spinSelectAccount.setAdapter(adapter);
          spinSelectAccount.setPromptId(R.string.select_google_account);
          spinSelectAccount.setSelection(initialSelection);
        }
      } else {
        // With no accounts the spinner gets no adapter, so it reports INVALID_POSITION and
        // submitRegistration rejects it.
        AppHelpers.showErrorFromResource(this, R.string.no_google_accounts_found_on_device);
      }
    } catch (PermissionsServices.NoPermissionsException e) {
      try {
        pendingPermissions = new ArrayList<String>();
        pendingPermissions.add(Manifest.permission.GET_ACCOUNTS);
        PermissionsHelper.requestPermissions(this, pendingPermissions, 18);
      } catch (PermissionsServices.NoPermissionsException e1) {
        AppHelpers.showToastMessage(UserDetailsActivity.this, getString(R.string.required_permission_not_granted), false);
        AppLog.log(LogServices.LogSeverity.Warning, "Can't get accounts list for user details activity");
      }
    } catch (GoogleAccountServices.NoAccessToGoogleAccountsList e) {
      AppLog.log(LogServices.LogSeverity.Info, "Can't get accounts list for user details activity - Initialize registered account");
      TextView txtSelectedGoogleAccount = (TextView) findViewById(R.id.txtSelectedGoogleAccount);
      if (txtSelectedGoogleAccount != null) {
        if (emailOverride != null) {
          txtSelectedGoogleAccount.setText(emailOverride);
          txtSelectedGoogleAccount.setTag(new Object()); // Tag marks the account as selected
        } else {
          txtSelectedGoogleAccount.setText(R.string.select_google_account_hint);
        }
      }
    }

    // This runs whichever way the block above ended, even while the permission request is still
    // pending.
    if (emailOverride != null) {
      // With a stored email, a DispatchTask starts on a new thread, and the country and birth-date
      // defaults below are skipped.
      new Thread(new DispatchTask(this, emailOverride, 14, false)).start();
    } else {
      int initialSelection = 0;
      String userPhoneCountry = GisServices.getCountryCode(UserDetailsActivity.this);
      // The country index comes from the phone's country code; a null or empty code leaves index
      // 0.
      if (userPhoneCountry != null && userPhoneCountry.length() > 0) {
        initialSelection = GisServices.getCountryIndex(UserDetailsActivity.this, userPhoneCountry);
      }
      ((Spinner) findViewById(R.id.spinUserCountry)).setSelection(initialSelection);
      setDateOfBirth(null);
    }
  }

  /**
   * The view's tag holds the chosen Date. A null tag means no date, which submitRegistration
   * rejects when the birth-date checkbox is on.
   */
  public final void setDateOfBirth(Date dateOfBirth) {
    final TextView txtDateOfBirth = (TextView) findViewById(R.id.txtDateOfBirth);
    if (dateOfBirth == null) {
      txtDateOfBirth.setText(R.string.date_of_birth_not_selected);
      txtDateOfBirth.setTag(null);
    } else {
      txtDateOfBirth.setText(DateFormat.getDateFormat(this).format(dateOfBirth));
      txtDateOfBirth.setTag(dateOfBirth);
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 23:
        // Receiving a result from the AccountPicker
        AppLog.debug(data != null ? data.toUri(Intent.URI_INTENT_SCHEME) : "No account selected?");
        // Null data leaves the label and nickname unchanged.
        if (data != null) {
          String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
          TextView txtSelectedGoogleAccount = (TextView) findViewById(R.id.txtSelectedGoogleAccount);
          if (txtSelectedGoogleAccount != null) {
            txtSelectedGoogleAccount.setText(email);
            txtSelectedGoogleAccount.setTag(new Object()); // Tag marks the account as selected
            autoFillNickname(email);
          }
        }
        break;
    }
  }

  /**
   * While true, autoFillNickname(String) overwrites the nickname; that method also sets it back to
   * true whenever the nickname box is empty.
   */
  public boolean autoFillNickname = true;

  /**
   * Fills the nickname with the part of the email before the first '@', for example name from
   * name@domain. An '@' at index 0, or none at all, changes nothing.
   */
  public final void autoFillNickname(String email) {
    final EditText txtNickname = (EditText) findViewById(R.id.txtNickname);
    if (txtNickname.getText().toString().trim().length() == 0) {
      autoFillNickname = true;
    }
    if (autoFillNickname) {
      int atSignIndex = email.indexOf('@');
      if (atSignIndex > 0) {
        String nickname = email.substring(0, atSignIndex);
        // Tag is set while the nickname is filled in programmatically
        txtNickname.setTag(new Object());
        txtNickname.setText(nickname);
        txtNickname.setTag(null);
      }
    }
  }

  /**
   * The checks run in this order: account, nickname, country, then the birth date if its box is
   * checked. Promo code and gender are added only when given. A failed JSON put is only logged,
   * and the submission goes on.
   */
  public final void submitRegistration() {
    LogServices.LogSeverity errorLevel = LogServices.LogSeverity.Error;
    UserJsonWrapper user = new UserJsonWrapper();
    Spinner spinSelectAccount = (Spinner) findViewById(R.id.spinSelectAccount);
    TextView txtSelectedAccount = (TextView) findViewById(R.id.txtSelectedGoogleAccount);
    // The spinner is preferred. When neither account view exists, no email is set.
    if (spinSelectAccount != null) {
      if (Spinner.INVALID_POSITION == spinSelectAccount.getSelectedItemPosition()) {
        AppHelpers.showErrorFromResource(this, R.string.must_select_account_to_register);
        return;
      }
      user.setEmail(spinSelectAccount.getSelectedItem().toString());
    } else if (txtSelectedAccount != null) {
      if (txtSelectedAccount.getTag() == null) {
        AppHelpers.showErrorFromResource(this, R.string.must_select_account_to_register);
        return;
      }
      user.setEmail(txtSelectedAccount.getText().toString());
    }

    final EditText txtNickname = ((EditText) findViewById(R.id.txtNickname));
    String nickname = txtNickname.getText().toString().trim();
    if (nickname.length() == 0) {
      AppHelpers.showErrorFromResource(this, R.string.must_enter_nickname_to_register);
      return;
    }
    user.setNickname(nickname);

    Spinner spinUserCountry = (Spinner) findViewById(R.id.spinUserCountry);
    if (Spinner.INVALID_POSITION == spinUserCountry.getSelectedItemPosition()) {
      AppHelpers.showErrorFromResource(this, R.string.must_select_country_to_register);
      return;
    }
    // The code is taken from countries_code_2 at the spinner's position, so that array and the
    // spinner entries must be in the same order.
    String userCountry = getResources().getStringArray(R.array.countries_code_2)[spinUserCountry.getSelectedItemPosition()];
    try {
      user.json.put("CountryCode", userCountry);
    } catch (JSONException e) {
      AppLog.log(errorLevel, "Error setting user country in JSON", e);
    }

    final EditText txtPromoCode = (EditText) findViewById(R.id.txtPromoCode);
    String promoCode = txtPromoCode.getText().toString().trim();
    // A disabled promo box is ignored even if it holds text.
    if (promoCode.length() != 0 && txtPromoCode.isEnabled()) {
      try {
        user.json.put("PromoCode", promoCode);
      } catch (JSONException e) {
        AppLog.log(errorLevel, "Error setting promo code in JSON", e);
      }
    }

    final RadioButton optGenderMale = (RadioButton) findViewById(R.id.optGenderMale);
    final RadioButton optGenderFemale = (RadioButton) findViewById(R.id.optGenderFemale);
    // Gender is sent as 0 for male or 1 for female, and left out when neither option is checked.
    if (optGenderMale.isChecked()) {
      try {
        user.json.put("Gender", 0);
      } catch (JSONException e) {
        AppLog.log(errorLevel, "Error setting user gender in JSON", e);
      }
    } else if (optGenderFemale.isChecked()) {
      try {
        user.json.put("Gender", 1);
      } catch (JSONException e) {
        AppLog.log(errorLevel, "Error setting user gender in JSON", e);
      }
    }

    final CheckBox chkUseDateOfBirth = (CheckBox) findViewById(R.id.chkUseDateOfBirth);
    if (chkUseDateOfBirth.isChecked()) {
      TextView txtDateOfBirth = (TextView) findViewById(R.id.txtDateOfBirth);

      if (txtDateOfBirth.getTag() == null) {
        AppHelpers.showErrorFromResource(this, R.string.date_of_birth_not_set);
        return;
      }

      Date dateOfBirth = (Date) txtDateOfBirth.getTag();
      try {
        user.json.put("DateOfBirth", dateOfBirth);
      } catch (JSONException e) {
        AppLog.log(errorLevel, "Error setting user date of birth in JSON", e);
      }
    }
    // The DispatchTask runs on its own thread, so the click handler returns at once.
    new Thread(new DispatchTask(this, user, 12, false)).start();
  }

  @Override
  public final void onResume() {
    super.onResume();
    AppContextHolder.setCurrentActivity(this);
  }

  @Override
  public final void onStart() {
    super.onStart();
    AnalyticsReporter.reportActivityStart(this);

    // Registering here and unregistering in onStop keeps the calls balanced; EventBus throws if
    // the same subscriber is registered twice.
    EventBus.getDefault().register(this);
  }

  @Override
  public final void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
    AnalyticsReporter.reportActivityStop(this);
    AppContextHolder.clearCurrentActivity(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventNoNetwork(NoNetworkEvent event) {
    AppLog.debug("UserDetailsActivity.onEventNoNetwork() called with: event = [" + event + "]");
    // ThreadMode.MAIN already delivers the event on the main thread, so runOnUiThread runs
    // BackgroundTask2 right away.
    this.runOnUiThread(new BackgroundTask2(this, 9));
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Respond to the action bar's Up/Home button
      case android.R.id.home:
        onBackPressed();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only request code 18, the one used in loadAccounts, is handled. Accounts are reloaded once
    // every pending permission is granted; otherwise a toast is shown.
    ArrayList<String> pendingPermissionsCopy = pendingPermissions;
    if (requestCode == 18) {
      if (PermissionsHelper.hasAllPermissions(this, pendingPermissionsCopy)) {
        loadAccounts();
      } else {
        AppHelpers.showToast(this, R.string.required_permission_not_granted);
      }
    }
  }
}
