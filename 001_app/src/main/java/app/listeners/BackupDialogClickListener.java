package app.listeners;

import DorneRio.mainPackage.R;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.format.Time;

import ixriNor.mainPackage.MainActivity;

import app.core.AppHelpers;
import app.core.DropboxServices;

import java.io.File;

/**
 Click listener on backup and restore type selections.
 */
public final class BackupDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Menu id: 0 is the backup menu and any other value is restore. In onClick the parameter of
     * the same name is the chosen item, so this.which is the menu.
     */
    public final int which;
    public final MainActivity activity;

    public BackupDialogClickListener(MainActivity activity, int menu) {
        super();
        which = menu;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final MainActivity _this = activity;
        switch (this.which) {

            case 0:
                // Items: 0 is a local file, 1 is Dropbox after login, 2 is a document the user
                // picks.
                if (which == 0) {
                    _this.backupRulesLocally();
                } else if (1 == which) {
                    // Register for onLogin()
                    _this.pendingAuthAction = new MainActivityTask(_this, 3);
                    // Attempt login - will call onLogin() if already logged in
                    if (DropboxServices.login(_this)) {
                        // Login succeeded at once, so the pending task is dropped and the backup
                        // runs here directly.
                        _this.pendingAuthAction = null;
                        _this.backupRulesToDropbox();
                    }
                } else if (2 == which) {
                    // Build intent for invoking saf activity
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    // Specifics
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Any MIME type, so the picker does not filter by the backup extension.
                    intent.setType("*/*");
                    // Set default name
                    Time today = new Time();
                    today.setToNow();
                    // The pattern gives year-month-day-hour_minute_second. The name uses only
                    // digits, hyphens and underscores, with no colons.
                    intent.putExtra(Intent.EXTRA_TITLE, "DorneRio_Rules_" + today.format("%Y-%m-%d-%H_%M_%S") + ".AiR");
                    // Ensure that there is an activity that can handle the intent
                    if (intent.resolveActivity(_this.getPackageManager()) != null) {
                        // Run activity
                        _this.startActivityForResult(intent, 25);
                    } else {
                        // Shown when no activity handles ACTION_CREATE_DOCUMENT. Otherwise the
                        // result comes back with request code 25.
                        AppHelpers.showToastMessage(_this, _this.getString(R.string.cant_browse_backup_location), false);
                    }
                }
                break;

            // Any menu other than 0 is treated as restore.
            default:
                // Local backup file
                if (which == 0) {
                    // which is 0 here, so this is the same as startRestoreActivity(0).
                    _this.startRestoreActivity(which);
                }
                // Dropbox
                else if (which == 1) {
                    // Register for onLogin()
                    _this.pendingAuthAction = new MainActivityTask(_this, 2);
                    // Attempt login - will call onLogin() if already logged in
                    if (DropboxServices.login(_this)) {
                        _this.pendingAuthAction = null;
                        // The pending restore task is dropped because login already succeeded.
                        _this.startRestoreActivity(1);
                    }
                }
                // Pick a backup file
                else if (which == 2) {
                    // Build intent for invoking saf activity
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    // Specifics
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    // Start from default location
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // EXTRA_INITIAL_URI exists only from API 26. The picker may ignore it.
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DorneRio/Backups")));
                    }
                    // Ensure that there is an activity that can handle the intent
                    if (intent.resolveActivity(_this.getPackageManager()) != null) {
                        // Run activity
                        _this.startActivityForResult(intent, 24);
                    } else {
                        // Request code 24 marks an opened document, as opposed to 25 for a created
                        // one.
                        AppHelpers.showToastMessage(_this, _this.getString(R.string.cant_browse_backup_location), false);
                    }
                }
        }
    }

}
