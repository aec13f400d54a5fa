/*
 * Runs the main screen: a navigation drawer plus one content container whose fragment is swapped
 * by drawer choices or by a start extra in the launching intent. onCreate hides drawer items
 * according to build checks, starts background loaders, and either requests the notification
 * permission (API 33 and up) or starts the service at once. Backup and restore each go from a
 * permission request, through onRequestPermissionsResult, to a target chooser dialog; the local
 * and Dropbox backup paths are public methods here, and picked file locations return through
 * onActivityResult. The shared missingPermissions list is rewritten by
 * updateMissingPermissionsBanner, which runs on resume, on RefreshRulesEvent, after settings or
 * restore results and after every permission result. Event bus subscriptions are live only between
 * onStart and onStop.
 */
package ixriNor.mainPackage;

import DorneRio.Services.PluginsServices;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.Services.PermissionsServices;
import DorneRio.Views.MissingPermissionsBanner;
import DorneRio.mainPackage.R;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;

import ixriNor.fragments.MyRulesFragment;
import ixriNor.fragments.RulesMarketFragment;

import app.automation.ui.ActivityCallbacks;
import app.automation.ui.CallbackFragment;
import app.automation.ui.DashboardFragment;
import app.automation.ui.DialogClickHandler;
import app.automation.ui.DispatchHandler;
import app.automation.ui.ItemLoadTask;
import app.automation.ui.TriggeredRulesHistoryFragment;

import app.listeners.BackStackListener;
import app.listeners.BackupDialogClickListener;
import app.listeners.MainActivityTask;
import app.listeners.SharedElementTransition;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.navigation.NavigationView;

import events.RefreshRulesEvent;
import events.UserDetailsEvent;

import java.util.ArrayList;
import java.util.List;

import app.requests.ActivityResultHelper;

import app.core.ActivityLauncher;
import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppUtils3;
import app.core.DismissListener;
import app.core.DismissOnTouchListener;
import app.core.DropboxServices;
import app.core.PackageIdentity;
import app.core.AppLog;
import app.core.PermissionsHelper;
import app.core.RateAppDialog;
import app.core.RulesMarketServices;

import app.market.UserJsonWrapper;

import app.tasks.FeatureListener;
import app.tasks.ActionUtils;
import app.tasks.BackgroundTask;

import app.ui.RequiredAppRow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, ActivityCallbacks {
    public static final int DEFAULT_VALUE =
            0;
    /*
     * Request codes
     */
    private static final int REQUEST_CODE_SETTINGS = 3;
    private static final int REQUEST_CODE_RESTORE_RULES = 4;
    private static final int REQUEST_CODE_RESTORE_RULES_PERMISSION = 4;
    private static final int REQUEST_CODE_GRANT_POST_NOTIF_PERMISSION = 6;
    private static final int REQUEST_CODE_BACKUP_RULES_PERMISSION = 19;
    private static final int REQUEST_CODE_VERIFY_MISSING_PERMISSIONS = 22;
    private static final int REQUEST_CODE_RESTORE_RULES_BROWSE = 24;
    private static final int REQUEST_CODE_BACKUP_RULES_BROWSE = 25;
    /**
     * Int extra holding a drawer menu item id. onCreate reads it with nav_dashboard as the default
     * and maps the history, my rules and market ids to fragments; any other id only gets its menu
     * item checked over the dashboard.
     */
    private static final String EXTRA_START_FRAGMENT = "start_fragment";
    /*
     * Members
     */
    public TextView nicknameText;
    public TextView emailText;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    /**
     * Action to run once Dropbox sign-in returns to this activity. onResume runs it only when a
     * credential with an access token is present, and clears it either way, so each assignment
     * fires at most once.
     */
    public Runnable pendingAuthAction =
            null;
    /**
     * Replaced as a whole by updateMissingPermissionsBanner and handed to the banner as its
     * pending items; the verify branch of onRequestPermissionsResult reads it after that method
     * has refreshed it.
     */
    public ArrayList missingPermissions =
            new ArrayList();
    /**
     * Created once per activity instance and passed to AppHelpers.bindAlmlLicenseService in
     * onCreate.
     */
    public final DispatchHandler permissionsCallback =
            new DispatchHandler(this, 1);

    /**
     * Closes the main drawer if open, or goes back like normal if closed
     */
    @Override
    public final void onBackPressed() {
        // An open drawer takes the back press, so back never pops a fragment hidden behind the
        // drawer.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onStart, and cleared in onStop, so the holder points at this
        // activity while it is created or visible.
        AppContextHolder.setCurrentActivity(this);
        // The locale is applied before setContentView so the layout and strings inflate in it.
        AppUtils.applyLocale(this);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, this.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawerLayout.addDrawerListener(toggle);
        // syncState makes the toggle icon match the drawer's present open or closed state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        this.navigationView.setNavigationItemSelectedListener(this);
        // These checks run in turn and only ever hide items, so an item stays hidden if any check
        // hides it; nav_rules_market, for example, is hidden when the market is inactive or when
        // isKddi returns true.
        if (!AppUtils3.isRulesMarketActive(this)) {
            this.navigationView.getMenu().findItem(R.id.nav_rules_market).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.nav_unlock_features).setVisible(false);
        }
        if (AppUtils3.isKddi()) {
            this.navigationView.getMenu().findItem(R.id.nav_rules_market).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.nav_support).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.nav_facebook).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.nav_twitter).setVisible(false);
            this.navigationView.getMenu().findItem(R.id.nav_rate).setVisible(false);
        }
        if (!AppUtils3.isPlayStoreBuild()) {
            this.navigationView.getMenu().findItem(R.id.nav_plugins).setVisible(false);
        }
        if (AppUtils3.isLorrivia() || AppUtils3.isKddi()) {
            this.navigationView.getMenu().findItem(R.id.nav_invite).setVisible(false);
        }
        if (!AppUtils3.isFreeVersion()) {
            this.navigationView.getMenu().findItem(R.id.nav_unlock_features).setVisible(false);
        }
        // The header text views are kept in fields so updateUserDetails can fill them later from
        // event callbacks.
        View header = this.navigationView.getHeaderView(0);
        ImageView imgNavigationDrawerHeaderUserImage = (ImageView) header.findViewById(R.id.imgNavigationDrawerHeaderUserImage);
        this.nicknameText = (TextView) header.findViewById(R.id.txtNavigationDrawerHeaderUserNickname);
        this.emailText = (TextView) header.findViewById(R.id.txtNavigationDrawerHeaderUserEmail);
        // Executing on the thread pool executor keeps this loader from queuing behind other
        // AsyncTasks on the default serial executor.
        new ItemLoadTask(this, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // Back stack changes are reported to this listener, including the pops done by
        // setCurrentFragment.
        getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener(this));
        // Without a start extra, only a fresh launch installs the dashboard; on recreation the
        // fragment manager restores the earlier fragments itself.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_START_FRAGMENT)) {
            if (savedInstanceState == null) {
                setCurrentFragment(R.id.nav_dashboard, null, null, new DashboardFragment());
            }
        } else {
            int fragment = getIntent().getIntExtra(EXTRA_START_FRAGMENT, R.id.nav_dashboard);
            if (savedInstanceState == null) {
                // The dashboard goes in first with no back stack entry and the requested fragment
                // is pushed on top, so back returns to the dashboard. Example: extra nav_history
                // on a fresh launch gives the dashboard, then TriggeredRulesHistoryFragment with
                // one back stack entry.
                showFragment(new DashboardFragment(), DashboardFragment.class.getName());
            }
            CallbackFragment callbackFragment = null;
            if (fragment == R.id.nav_history) {
                callbackFragment = new TriggeredRulesHistoryFragment();
            } else if (fragment == R.id.nav_my_rules) {
                callbackFragment = new MyRulesFragment();
            } else if (fragment == R.id.nav_rules_market) {
                callbackFragment = new RulesMarketFragment();
            }
            if (callbackFragment != null && savedInstanceState == null) {
                showFragmentWithSharedElement(null, null, callbackFragment, callbackFragment.getClass().getName());
            }
            // Runs even on recreation, so the drawer highlight matches the start extra every time
            // the activity is built.
            checkNavigationItem(fragment);
        }
        setTitle(R.string.app_name);

        AppUtils3.hasRootAccess();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Ask for the notification permission; the service is started from the permission callback
            try {
                final String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
                // When the app targets below Marshmallow, the request path is skipped; the
                // exception thrown below is caught at once and only logged.
                if (PermissionsHelper.targetsMarshmallowOrLater(this)) {
                    // Request only the permissions we don't have yet
                    String[] permissionsToRequest = PermissionsHelper.filterPermissionsToRequest(this, permissions);
                    // No request is made when every listed permission is already held.
                    if (permissionsToRequest.length > 0) {
                        ActivityCompat.requestPermissions(this, permissionsToRequest, REQUEST_CODE_GRANT_POST_NOTIF_PERMISSION);
                    }
                } else {
                    throw new PermissionsServices.NoPermissionsException("Request permissions called on pre-marshmallow device", permissions);
                }
            } catch (PermissionsServices.NoPermissionsException e) {
                AppLog.error("Failed requesting permission to post notifications", e);
            }
        } else {
            // Below API 33 there is no runtime notification permission to ask for, so the service
            // starts here without waiting on a callback.
            DorneRioServiceStartup.startDorneRioService(getApplicationContext(), false, false);
        }
        // This first background task runs only for builds that are both free and store builds; the
        // second one below runs on every launch.
        if (AppUtils3.isFreeVersion() && AppUtils3.isPlayStoreBuild()) {
            new Thread(new MainActivityTask(this, 0)).start();
        }
        AppUtils3.isLorrivia();
        AppHelpers.bindAlmlLicenseService(this, this.permissionsCallback);
        AnalyticsReporter.setUserProperty(this, "Market Name", AppUtils3.getStoreName());
        new Thread(new MainActivityTask(this, 1)).start();
    }

    /**
     * Listener for RefreshRulesEvent
     *
     * @param event The event itself
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshRules(RefreshRulesEvent event) {
        AppLog.debug("MainActivity.onEventRefreshRules() called with: event = [" + event + "]");
        // A rules refresh can change which permissions the rules need, so the banner is
        // recomputed.
        updateMissingPermissionsBanner();
    }

    /**
     * Listener for RefreshUserDetailsEvent
     *
     * @param event The event itself
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshUserDetails(UserDetailsEvent event) {
        AppLog.debug("MainActivity.onEventRefreshUserDetails() called with: event = [" + event + "]");
        // The event's target may be null; updateUserDetails then leaves both header fields hidden.
        updateUserDetails(event.target);
    }

    /**
     * Every level is null-checked, so an id not present in the menu, or a call made before
     * navigationView is set, does nothing.
     */
    public final void checkNavigationItem(int item) {
        NavigationView navigationView = this.navigationView;
        if (navigationView != null) {
            Menu navigationMenu = navigationView.getMenu();
            if (navigationMenu != null) {
                MenuItem menuItem = navigationMenu.findItem(item);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch falls through to closing the drawer, and true is returned so the chosen item
        // is shown as selected.
        if (id == R.id.nav_dashboard) {
            setCurrentFragment(id, null, null, new DashboardFragment());
        } else if (id == R.id.nav_my_rules) {
            setCurrentFragment(R.id.nav_my_rules, null, null, new MyRulesFragment());
        } else if (id == R.id.nav_rules_market) {
            setCurrentFragment(R.id.nav_rules_market, null, null, new RulesMarketFragment());
        } else if (id == R.id.nav_history) {
            TriggeredRulesHistoryFragment historyFragment = new TriggeredRulesHistoryFragment();
            // The history fragment starts with no chart data when opened from the drawer.
            historyFragment.chartData = null;
            setCurrentFragment(R.id.nav_history, null, null, historyFragment);
        } else if (id == R.id.nav_backup_rules) {
            // Ask first for the storage permissions and have the actual backup implemented as a callback
            if (RulesManagerNew.numOfRules() > 0) {
                ArrayList permissions = new ArrayList();
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                try {
                    // When the request goes out, the chooser is shown later from
                    // onRequestPermissionsResult under REQUEST_CODE_BACKUP_RULES_PERMISSION.
                    PermissionsHelper.requestPermissions(this, permissions, REQUEST_CODE_BACKUP_RULES_PERMISSION);
                } catch (PermissionsServices.NoPermissionsException e) {
                    // Below a target of 23 the permissions come with the install: go on at once
                    e.printStackTrace();
                    showBackupTargetChooser();
                }
            } else {
                AppHelpers.showErrorFromResource(this, R.string.no_rules_to_backup);
            }
        } else if (id == R.id.nav_restore_rules) {
            ArrayList requiredPermissions = ActionUtils.singletonList(Manifest.permission.READ_EXTERNAL_STORAGE);
            try {
                // As with backup, the chooser opens from the permission callback, or at once when
                // the exception path is taken.
                PermissionsHelper.requestPermissions(this, requiredPermissions, REQUEST_CODE_RESTORE_RULES_PERMISSION);
            } catch (PermissionsServices.NoPermissionsException e) {
                e.printStackTrace();
                showRestoreTargetChooser();
            }
        } else if (id == R.id.nav_settings) {
            // Started for a result so onActivityResult can react to a language change or a default
            // rules import.
            startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_CODE_SETTINGS);
        } else if (id == R.id.nav_support) {
            startActivity(new Intent(this, SupportActivity.class));
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.nav_facebook) {
            // When the redirect dialog is not shown, the page opens right away; otherwise nothing
            // more happens in this branch.
            if (!AppUtils2.showCarrierRedirectDialog(MainActivity.this, new DialogClickHandler(MainActivity.this, 6))) {
                AppUtils2.openFacebookPage(this);
            }
        } else if (id == R.id.nav_twitter) {
            AppUtils2.openUrl(this, getString(R.string.url_twitter));
        } else if (id == R.id.nav_plugins) {
            // Non-store builds open a web page; store builds list the plugin packages in a popup
            // instead.
            if (!AppUtils3.isPlayStoreBuild()) {
                AppUtils2.openUrl(MainActivity.this, getString(R.string.plugins_url));
            } else {
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                final View popupView = inflater.inflate(R.layout.window_plugins_list, null);

                TableLayout tblPlugins = (TableLayout) popupView.findViewById(R.id.tblPlugins);
                String[] plugins = PluginsServices.getPluginPackages(MainActivity.this);
                // Each plugin package string becomes one RequiredAppRow in the table.
                for (String plugin : plugins) {
                    RequiredAppRow appRow = new RequiredAppRow(this, plugin, "PluginsDialog");
                    tblPlugins.addView(appRow);
                }

                // The 300 by 600 size is only a starting value; both are replaced below from the
                // screen and the measured children.
                PopupWindow popupWindow = new PopupWindow(popupView, 300, 600);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);
                // Outside touches do not dismiss the popup; dismissal goes through the touch
                // interceptor set below.
                popupWindow.setOutsideTouchable(false);

                // Get popup layout details
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                // Example: a 1080 by 1920 screen gives a popup at most 972 wide and 1632 high.
                int popupWidth = (int) (width * 0.9);
                int popupHeight = (int) (height * 0.85);
                AppLog.verbose("screen(w=" + popupWidth + ", h=" + popupHeight + ")");

                // Measuring popup size
                View txtPluginsURL = popupView.findViewById(R.id.txtPluginsURL);
                txtPluginsURL.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(popupHeight, View.MeasureSpec.AT_MOST));
                AppLog.verbose("txtPluginsURL(w=" + txtPluginsURL.getMeasuredWidth() + ", h=" + txtPluginsURL.getMeasuredHeight() + ")");
                // The table may use only the height left after the URL text. With the 1632 limit
                // and a 100 pixel URL line, the table is measured within 1532.
                tblPlugins.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(popupHeight - txtPluginsURL.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
                AppLog.verbose("tblPlugins(w=" + tblPlugins.getMeasuredWidth() + ", h=" + tblPlugins.getMeasuredHeight() + ")");

                popupWindow.setWidth(popupWidth);
                // The popup is exactly as tall as its two measured children, for example a 900
                // pixel table plus 100 gives 1000, never more than the 85 percent limit.
                popupWindow.setHeight(tblPlugins.getMeasuredHeight() + txtPluginsURL.getMeasuredHeight());

                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_background));
                popupWindow.setTouchInterceptor(new DismissOnTouchListener(popupWindow, 0));
                popupWindow.setAnimationStyle(R.style.popup_animation);
                View parentView = MainActivity.this.findViewById(android.R.id.content);
                // The popup and its parent go to a runnable posted on the content view, so that
                // work runs on a later pass of the main thread's queue rather than inside this
                // click handler.
                parentView.post(new FeatureListener(popupWindow, parentView, MainActivity.this, 10));
                popupWindow.setOnDismissListener(new DismissListener(MainActivity.this, 0));
                new BackgroundTask(MainActivity.this, tblPlugins).execute();
            }
        } else if (id == R.id.nav_invite) {
            AppUtils2.showInviteDialog(MainActivity.this);
        } else if (id == R.id.nav_rate) {
            RateAppDialog.showRateDialog(MainActivity.this, true);
        } else if (id == R.id.nav_unlock_features) {
            startActivity(new Intent(this, UnlockFeaturesActivity.class));
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes for every item, including ones that open another activity or a dialog.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Request permissions callback
     *
     * @param requestCode requestCode
     * @param permissions permissions
     * @param grantResult result
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // The banner is refreshed first, so missingPermissions below holds the list as re-read
        // after the user's answer.
        updateMissingPermissionsBanner();
        if (REQUEST_CODE_BACKUP_RULES_PERMISSION == requestCode) {
            // From API 33 the chooser opens without looking at the grant result.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                showBackupTargetChooser();
            } else {
                ArrayList permissionsList = ActionUtils.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                switch (requestCode) {
                    case REQUEST_CODE_BACKUP_RULES_PERMISSION:
                        // Below API 33 only the write permission is checked, even though read and
                        // write were both requested.
                        if (PermissionsHelper.hasAllPermissions(this, permissionsList)) {
                            // Permissions granted - continue with backup dialog
                            showBackupTargetChooser();
                        } else {
                            AppHelpers.showSnackbar(getCurrentContentView(), R.string.required_permission_not_granted);
                        }
                        break;
                }
            }
        }
        if (REQUEST_CODE_RESTORE_RULES_PERMISSION == requestCode) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                showRestoreTargetChooser();
            } else {
                ArrayList permissionsList = ActionUtils.singletonList(Manifest.permission.READ_EXTERNAL_STORAGE);
                switch (requestCode) {
                    case REQUEST_CODE_RESTORE_RULES_PERMISSION:
                        if (PermissionsHelper.hasAllPermissions(this, permissionsList)) {
                            showRestoreTargetChooser();
                        } else {
                            AppHelpers.showSnackbar(getCurrentContentView(), R.string.required_permission_not_granted);
                        }
                        break;
                }
            }
        }
        // Local alias of the field as just refreshed by updateMissingPermissionsBanner.
        ArrayList rulePermissions = missingPermissions;
        switch (requestCode) {
            case REQUEST_CODE_VERIFY_MISSING_PERMISSIONS:
                if (PermissionsHelper.hasAllPermissions(this, rulePermissions)) {
                    AppLog.info("All missing permissions were granted: " + rulePermissions);
                } else {
                    AppLog.info("NOT all missing permissions were granted: " + rulePermissions);
                }
                break;
        }

        // The notification request only exists on API 33 and up, so this check is skipped on older
        // systems.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ArrayList notificationPermissions = ActionUtils.singletonList(Manifest.permission.POST_NOTIFICATIONS);
            switch (requestCode) {
                case REQUEST_CODE_GRANT_POST_NOTIF_PERMISSION:
                    if (PermissionsHelper.hasAllPermissions(this, notificationPermissions)) {
                        AppLog.log(LogSeverity.Info, "Notification permission granted. starting DorneRio service with notification");
                    } else {
                        AppLog.log(LogSeverity.Warning, "Notification permission denied. starting DorneRio service without notification");
                    }
                    // The service starts whether the permission was granted or denied; the log
                    // lines only record which case happened.
                    DorneRioServiceStartup.startDorneRioService(getApplicationContext(), false, false);
                    break;
            }
        }
    }

    /**
     * Activity result callback
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        result data
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug("MainActivity.onActivityResult() called with: requestCode = [" + requestCode + "]" +
                ", resultCode = [" + resultCode + "], data = [" + data + "]");
        super.onActivityResult(requestCode, resultCode, data);
        // Give our handler a try
        if (!ActivityResultHelper.handleActivityResult(requestCode, resultCode, data)) {
            if (requestCode == REQUEST_CODE_SETTINGS && RESULT_OK == resultCode) {
                // After a language change the locale is refreshed and the activity is finished and
                // started again so every view inflates in the new language.
                if (data.hasExtra(getString(R.string.extra_language_setting_changed))) {
                    AppUtils.refreshLocale(true);
                    // Refresh MainActivity
                    finish();
                    startActivity(new Intent(this, MainActivity.class));
                }
                // Importing default rules can add rules that need new permissions, so the banner
                // is recomputed.
                if (data.hasExtra("import_default_rules")) {
                    updateMissingPermissionsBanner();
                }
            } else if (requestCode == REQUEST_CODE_RESTORE_RULES && RESULT_OK == resultCode) {
                // -1 means no message was passed back, so no snackbar is shown.
                int resultMessage = data.getIntExtra("result_message", -1);
                if (resultMessage != -1) {
                    AppHelpers.showSnackbar(getCurrentContentView(), resultMessage);
                }
                updateMissingPermissionsBanner();
            } else if (requestCode == REQUEST_CODE_RESTORE_RULES_BROWSE) {
                // A cancelled picker, or a result with no data, does nothing.
                if (RESULT_OK == resultCode && data != null) {
                    AppLog.verbose("Restore from browse: " + data.toUri(0));
                    // data should be the intent with an .dorneRio file data
                    Intent intent = new Intent(this, RestoreRulesFromBackupActivity.class);
                    // Source 2 together with the picked Uri; the restore activity's own result
                    // comes back under REQUEST_CODE_RESTORE_RULES and is handled by the branch
                    // above.
                    intent.putExtra("restore_source", 2);
                    intent.putExtra("restore_source_file_uri", data.getData());
                    startActivityForResult(intent, REQUEST_CODE_RESTORE_RULES);
                }
            } else if (requestCode == REQUEST_CODE_BACKUP_RULES_BROWSE) {
                // Backup needs a concrete target Uri, so a result without one is ignored.
                if (RESULT_OK == resultCode && data != null && data.getData() != null) {
                    AppLog.verbose("Backup to file: " + data.getData());
                    // data should be the intent with the selected backup file location
                    Uri selectedFileUri = data.getData();
                    try {
                        // A null return means the backup failed; a thrown exception is shown as an
                        // error dialog with its message instead of a snackbar.
                        Object backupLocation = RulesManagerNew.backupRules(this, selectedFileUri);
                        if (backupLocation != null) {
                            AppLog.info("Backup completed to " + backupLocation);
                            AppHelpers.showSnackbar(getCurrentContentView(), R.string.backup_completed_successfully);
                        } else {
                            AppLog.log(LogSeverity.Info, "Backup failed");
                            AppHelpers.showSnackbar(getCurrentContentView(), R.string.backup_failed);
                        }
                    } catch (Exception e) {
                        AppHelpers.showErrorDialog(this, e.getMessage());
                    }
                }
            } else {
                // Every other request code lands here, including non-OK results for settings and
                // restore.
                RulesMarketServices.handleMarketActivityResult(this, requestCode, data, resultCode);
            }
        }
    }

    /**
     * Resume callback
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Non-null only after some code has started Dropbox sign-in and set the action to run on
        // return.
        if (pendingAuthAction != null) {
            // Finish the Dropbox authentication and run the pending action once we have an access token
            AppLog.debug("DropboxServices.finishAuthentication() called with: context = [" + this + "]");
            // Reads the credential stored by the Dropbox sign-in flow; with no credential the
            // access token stays null and the pending action is dropped.
            DbxCredential credential = Auth.getDbxCredential();
            String accessToken;
            if (credential != null) {
                accessToken = credential.getAccessToken();
            } else {
                accessToken = null;
            }
            if (accessToken != null) {
                // The client is built only once and kept in the static
                // PackageIdentity.dropboxClient, so later resumes reuse it.
                if (PackageIdentity.dropboxClient == null) {
                    DbxRequestConfig config = DropboxServices.getRequestConfig(this);
                    // This SDK version takes a refreshable credential only with its default hosts; a
                    // replacement host (debug "dropbox_host") gets the access token alone.
                    DbxHost host = DropboxServices.getHost();
                    PackageIdentity.dropboxClient = host == DbxHost.DEFAULT
                            ? new DbxClientV2(config, credential)
                            : new DbxClientV2(config, accessToken, host);
                }
                pendingAuthAction.run();
            }
            // Cleared even when no token came back, so a cancelled sign-in never runs the action
            // on a later resume.
            pendingAuthAction = null;
        }
        AppLog.debug("MainActivity:onResume " +
                "[RulesManagerNew.getCurrentState()=" + RulesManagerNew.getCurrentState() +
                ", mVerifiedLoadedRulesPermissions=" + false + "]");
        // Recomputed on every resume so permissions granted elsewhere, such as in system settings,
        // are reflected when the user returns.
        updateMissingPermissionsBanner();
    }

    @Override
    public final void onStart() {
        super.onStart();
        AppContextHolder.setCurrentActivity(this);
        // Subscribers receive events only between this register call and the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        AppContextHolder.clearCurrentActivity(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the view that is currently displayed, so we can pass it to the user snack
     */
    public final View getCurrentContentView() {
        // Null when no fragment is visible; the visible one is cast to CallbackFragment to read
        // its content view.
        CallbackFragment fragment = (CallbackFragment) getVisibleFragment();
        View view = null;
        if (fragment != null) {
            view = fragment.getContentView();
        }
        if (view != null) {
            return view;
        }
        // Falls back to the navigation view so snackbar callers always get a non-null anchor view.
        return navigationView;
    }

    /**
     * Returns the visible fragment
     */
    public final Fragment getVisibleFragment() {
        // Returns the first visible fragment in the manager's list order, or null when none is
        // visible.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    /**
     * Shows a dialog of restore source selection
     */
    public final void showRestoreTargetChooser() {
        // For isKddi the dialog is skipped and restore starts straight away with source 0.
        if (AppUtils3.isKddi()) {
            startRestoreActivity(0);
        } else {
            // Listener variant 1 marks the restore chooser; showBackupTargetChooser uses the same
            // title and items with variant 0.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.backup_target_selection_title)
                    .setItems(R.array.backup_targets, new BackupDialogClickListener(this, 1))
                    .show();
        }
    }

    /**
     * Sets the current fragment
     *
     * @param id       Resource ID of the menu item
     * @param fragment New fragment
     */
    public final void setCurrentFragment(int id, View sharedView, String sharedViewTransitionName, CallbackFragment fragment) {
        AppLog.debug("setCurrentFragment() called with: navigationDrawerItemId = [" + id + "], viewSharedView = [" + sharedView + "], sharedViewTransitionName = [" + sharedViewTransitionName + "], fragment = [" + fragment + "]");
        // The class name is the tag, so fragments are told apart by class and reselecting the
        // current screen changes nothing.
        String fragmentTag = fragment.getClass().getName();
        Fragment currentFragment = getVisibleFragment();
        String currentFragmentTag = (currentFragment != null ? currentFragment.getTag() : null);
        if (!fragmentTag.equals(currentFragmentTag)) {
            // With no visible fragment the new one is placed with no back stack entry, making it
            // the base screen.
            if (currentFragmentTag == null) {
                showFragment(fragment, fragmentTag);
            } else {
                // Through this method the back stack holds at most one entry. Example: dashboard
                // visible, choose My Rules, no pop, My Rules is pushed; choose History, My Rules
                // is popped, History is pushed; choose Dashboard, History is popped and nothing is
                // pushed.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                }
                // The dashboard is never pushed; popping the entry above it brings it back.
                if (!fragmentTag.equals(DashboardFragment.class.getName())) {
                    showFragmentWithSharedElement(sharedView, sharedViewTransitionName, fragment, fragmentTag);
                }
            }
            // The drawer item is checked only when the screen actually changes.
            checkNavigationItem(id);
        }
    }

    /**
     * Shows the new fragment, with transition, into the fragment container
     */
    public final void showFragmentWithSharedElement(View fromView, String sharedElementTransitionName, CallbackFragment fragment, String fragmentTag) {
        // The tag also names the back stack entry, so each pushed fragment has a named entry for
        // BackStackListener to see.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                // replace
                .replace(R.id.layoutMainActivityContent, fragment, fragmentTag)
                // and add to stack
                .addToBackStack(fragmentTag);
        // Custom transitions apply only when both the source view and its transition name are
        // given; otherwise the replace runs with the fragment's default transitions.
        if (fromView != null && sharedElementTransitionName != null) {
            // customiseTransition
            fragment.setSharedElementEnterTransition(new SharedElementTransition());
            fragment.setSharedElementReturnTransition(new SharedElementTransition());

            fragment.setEnterTransition(new Fade());
            fragment.setReturnTransition(new Fade());

            transaction.addSharedElement(fromView, sharedElementTransitionName);
        }
        // commit is asynchronous, so the new fragment becomes visible only after the main thread
        // runs the transaction.
        transaction.commit();
    }

    /**
     * Shows a simple fragment
     *
     * @param fragment     Fragment object
     * @param fragmentName Name of the fragment class
     */
    public final void showFragment(CallbackFragment fragment, String fragmentName) {
        // No back stack entry is added, so back from this fragment leaves the activity instead of
        // returning to an earlier screen.
        fragment.setExitTransition(new Fade());
        fragment.setReturnTransition(new Fade());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutMainActivityContent, fragment, fragmentName)
                .commit();
    }


    public final void showBackupTargetChooser() {
        // For isKddi the chooser is skipped and the backup is written locally at once.
        if (AppUtils3.isKddi()) {
            backupRulesLocally(); // local backup
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.backup_target_selection_title)
                    .setItems(R.array.backup_targets, new BackupDialogClickListener(this, 0))
                    .show();
        }
    }


    public final void backupRulesLocally() {
        try {
            // Returns the backup file name, or null when the backup failed.
            String backupFilename = RulesManagerNew.backupRules(this);
            if (backupFilename != null) {
                AppLog.info("Backup completed to " + backupFilename);
                AppHelpers.showSnackbar(getCurrentContentView(), R.string.backup_completed_successfully);
            } else {
                AppLog.log(LogSeverity.Info, "Backup failed");
                AppHelpers.showSnackbar(getCurrentContentView(), R.string.backup_failed);
            }
        } catch (Exception e) {
            AppHelpers.showErrorDialog(this, e.getMessage());
        }
    }

    public final void backupRulesToDropbox() {
        try {
            AppLog.log(LogSeverity.Info, "Creating local backup to upload to Dropbox");
            // The rules are first written to a local file, which is then uploaded; when the local
            // backup returns null, nothing is uploaded and no message is shown.
            String backupFilename = RulesManagerNew.backupRules(this);
            if (backupFilename != null) {
                AppLog.log(LogSeverity.Info, "Preparing to upload file to Dropbox");
                DropboxServices.uploadFile(
                        this,
                        backupFilename,
                        getString(R.string.backup_to_dropbox_progress_title),
                        getString(R.string.backup_to_dropbox_progress_message),
                        new ActivityLauncher(3, this, backupFilename));
            }
        } catch (Exception e) {
            AppHelpers.showErrorDialog(this, e.getMessage());
        }
    }

    public final void startRestoreActivity(int restoreSource) {
        Intent intent = new Intent(this, RestoreRulesFromBackupActivity.class);
        // The source value tells the restore activity where to read from; 0 is used on the isKddi
        // path and 2 for a picked file Uri.
        intent.putExtra("restore_source", restoreSource);
        startActivityForResult(intent, REQUEST_CODE_RESTORE_RULES);
    }

    /**
     * Updates the user details in the navigation drawer
     */
    public final void updateUserDetails(UserJsonWrapper userDetails) {
        // Both fields are hidden first, so stale values never stay on screen when the new details
        // are null or lack a field.
        nicknameText.setVisibility(View.INVISIBLE);
        emailText.setVisibility(View.INVISIBLE);

        // Details are shown only while the rules market is active; each field becomes visible only
        // when its value is non-null.
        if (userDetails != null && AppUtils3.isRulesMarketActive(this)) {
            if (userDetails.getNickname() != null) {
                nicknameText.setText(userDetails.getNickname());
                nicknameText.setVisibility(View.VISIBLE);
            }

            if (userDetails.getEmail() != null) {
                emailText.setText(userDetails.getEmail());
                emailText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Updates the visibility state of the missing permissions banner,
     * based on the required permissions, and what we already have
     */
    public final void updateMissingPermissionsBanner() {
        MissingPermissionsBanner bannerView = (MissingPermissionsBanner) findViewById(R.id.viewMissingPermissionsBanner);
        // When the app targets below Marshmallow, permissions come with the install, so the banner
        // is always hidden.
        if (!PermissionsHelper.targetsMarshmallowOrLater(this)) {
            AppLog.info("No need to handle missing permissions on this device " +
                    "(API LEVEL=" + android.os.Build.VERSION.SDK_INT + ")");
            bannerView.setVisibility(View.GONE);
        } else {
            AppLog.log(LogSeverity.Info, "Checking for missing permissions in loaded rules...");
            // The field is replaced, not merged, so it always holds the latest result; the verify
            // branch of onRequestPermissionsResult reads it.
            missingPermissions = PermissionsHelper.getRulePermissions(this);
            if (missingPermissions.size() > 0) {
                AppLog.warning("Missing permissions for existing rules: " + missingPermissions);
                // The banner gets this same list instance as its pending items before it is shown.
                bannerView.pendingItems = missingPermissions;
                bannerView.setVisibility(View.VISIBLE);
            } else {
                AppLog.log(LogSeverity.Info, "No missing permissions for loaded rules");
                bannerView.setVisibility(View.GONE);
            }
        }
    }
}
