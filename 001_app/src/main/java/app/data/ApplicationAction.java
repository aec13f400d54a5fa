/*
 * Holds a single browse field whose value is an app the user picks, stored as a flattened
 * component name. As the IntentDataProvider, it supplies the picker bundle with a launcher intent
 * and turns the picked Intent back into a component string. transform maps that string to an app
 * name for display, and getDescriptor reports a missing selection or an uninstalled package.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import actiondata.BrowseIconField;
import app.core.AppHelpers;
import app.core.AppUtils;

public abstract class ApplicationAction extends SerializableData implements IntentDataProvider {
    public BrowseField applicationsBrowseIntent = null;

    public abstract int getTitleResource();

    /**
     * AppContextHolder.appContext must be set before construction, because its package name
     * becomes the field's hint.
     */
    public ApplicationAction() {
        BrowseIconField browseIconField = new BrowseIconField("DorneRio.BROWSE_APPLICATION_ACTION", this, 2);
        browseIconField.hint = AppContextHolder.appContext.getPackageName();
        this.applicationsBrowseIntent = browseIconField;
    }

    @Override
    public ArrayList getSubItems() {
        ArrayList subItems = new ArrayList();
        subItems.add(new DataFieldDescriptor("applicationsBrowseIntent", getTitleResource(), R.string.data_field_display_name_application_action_data_application_browse_intent));
        return subItems;
    }

    @Override
    public ArrayList getItems() {
        return null;
    }

    @Override
    public final String transform(String componentText) {
        ComponentName componentName;
        String packageName;
        if (componentText != null) {
            if (componentText != null && (componentName = ComponentName.unflattenFromString(componentText)) != null) {
                packageName = componentName.getPackageName();
            } else {
                packageName = componentText;
            }
            return AppUtils.getAppName(AppContextHolder.appContext, packageName);
        }
        return AppHelpers.getStringResource(R.string.application_name_not_found);
    }

    @Override
    public TriggerInfo getDescriptor() {
        BrowseField applicationsBrowseIntent = this.applicationsBrowseIntent;
        if (applicationsBrowseIntent == null) {
            return new TriggerInfo(R.string.must_select_application, false, false);
        }
        String value = applicationsBrowseIntent.value;
        if (value == null) {
            return new TriggerInfo(R.string.must_select_application, false, false);
        }
        if (AppContextHolder.appContext != null) {
            ComponentName unflattenFromString = ComponentName.unflattenFromString(value);
            if (unflattenFromString != null) {
                String packageName = unflattenFromString.getPackageName();
                if (!AppUtils.isPackageInstalled(AppContextHolder.appContext, packageName)) {
                    return new TriggerInfo(AppHelpers.getFormattedString(R.string.application_not_installed, AppUtils.getAppName(AppContextHolder.appContext, packageName)), false, false);
                }
            }
        }
        return TriggerInfo.EMPTY;
    }

    @Override
    public final Bundle createBundle(String str) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("android.intent.extra.INTENT", new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER"));
        return bundle;
    }

    @Override
    public final String getStringFromIntent(Intent intent) {
        // The picked Intent must carry a component, or getComponent returns null and this call
        // throws.
        return intent.getComponent().flattenToString();
    }
}
