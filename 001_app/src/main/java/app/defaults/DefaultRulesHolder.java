package app.defaults;

import DorneRio.BaseClasses.Rule;

import android.app.Activity;
import android.app.ProgressDialog;

import java.io.InputStream;
import java.util.ArrayList;

import app.core.AppHelpers;
import app.core.AppLog;
import rules.RuleListUtils;

/**
 * State of the default-rules import: the progress dialog shown while rules are imported, and the
 * default rule set offered for import.
 */
public final class DefaultRulesHolder {
    /**
     * The import progress dialog; DialogRunnable creates it, the import updates its message and
     * dismisses it. Null when no import is running.
     */
    public static ProgressDialog loadingDialog;

    private DefaultRulesHolder() {
    }

    /**
     * The default rules bundled with the app, as the rule list "assets/default_rules.xml" holds
     * (<Rule>..</Rule> items, read with RuleListUtils.parseRules). Null when the app bundles none.
     */
    public static ArrayList<Rule> getDefaultRules(Activity activity) {
        try {
            InputStream stream = activity.getAssets().open("default_rules.xml");
            try {
                return RuleListUtils.parseRules(AppHelpers.readStream(stream));
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            AppLog.warning("No default rules available", e);
            return null;
        }
    }
}
