/*
 * Shows a dialog list of app names using the stock select-dialog row layout, then puts the
 * matching app's launcher icon to the left of each row's text. The row text comes from items. The
 * icon is found by reading packageNames at the same position and looking that entry up in
 * componentMap, so the two lists must share their order.
 */
package app.listeners;

import DorneRio.Services.LogServices;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.core.AppLog;

import ixriNor.mainPackage.BrowseApplicationActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AppListAdapter extends ArrayAdapter {
    public final BrowseApplicationActivity activity;
    public final Map componentMap;
    public final ArrayList packageNames;

    public AppListAdapter(BrowseApplicationActivity activity, Context context, List<String> items, Map map, ArrayList packageNames) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
        this.activity = activity;
        this.componentMap = map;
        this.packageNames = packageNames;
    }
    /**
     * Any failure while loading the icon is logged as a warning, and the plain text row is still
     * returned.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Context context = this.activity;
        View view = super.getView(position, convertView, parent);
        try {
            PackageManager packageManager = context.getPackageManager();

            // packageNames holds the keys of componentMap; a missing key gives a null component,
            // and the icon step then fails into the catch below.
            ComponentName componentName = (ComponentName) this.componentMap.get(this.packageNames.get(position));

            Drawable icon = packageManager.getPackageInfo(componentName.getPackageName(), 0).applicationInfo.loadIcon(packageManager);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            icon.setBounds(0, 0, 72, 72);
            textView.setCompoundDrawables(icon, null, null, null);
            // The padding is 5 dp converted to pixels and rounded: a density of 2.0 gives 10.5,
            // which the cast turns into 10.
            textView.setCompoundDrawablePadding((int) ((context.getResources().getDisplayMetrics().density * 5.0f) + 0.5f));
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Warning, "Error adding app icon in application selection dialog", e);
        }
        return view;
    }
}
