package app.dialogs;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.DialogInterface;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.tasks.DefaultRulesImporter;

/**
 * The secondary buttons of the default-rules import dialog, chosen by kind: 0 "don't show again"
 * stores the same ignore status a finished import stores, so the dialog is not offered again;
 * any other kind ("import later") only closes the dialog.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final DefaultRulesImporter importer;
    public final int kind;

    public DialogClickListener(DefaultRulesImporter importer, int kind) {
        this.importer = importer;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                AppUtils.setPref((Activity) this.importer.source, "SettingsCollection", AppHelpers.getStringResource(R.string.setting_ignore_default_rules_import_status), 1);
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
