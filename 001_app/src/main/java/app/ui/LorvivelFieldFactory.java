/*
 * Builds the event picker widget and stores the chosen event name as its value, which getLabel
 * also returns. createWidget inflates the layout into a new LorvivelEventView and wires its child
 * views. If the external package is installed, it hides the install prompt and forces
 * authentication. Otherwise it shows the prompt, wires the install button and registers a receiver
 * for newly added packages.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import app.core.AppUtils;
import app.data.ConfigurableItem;
import app.automation.ui.ActionClickListener;
import app.listeners.RadioCheckedListener;
import app.tasks.MultiActionReceiver;

/**
 * Holds the chosen event name as value. The widget it creates shows an install prompt until the
 * com.lorvivel.weave package is present.
 */
public final class LorvivelFieldFactory extends ConfigurableItem  {
    public String value;

    @Override
    public final CellLocationHolder createWidget(Context context) {
        // The new view's lorvivelField stays null until setLocation is called on it.
        LorvivelEventView lorvivelView = new LorvivelEventView(context);
        View.inflate(context, R.layout.view_custom_field_lorvivel, lorvivelView);
        lorvivelView.eventGroup = (RadioGroup) lorvivelView.findViewById(R.id.radioGroupEvents);
        lorvivelView.notInstalledLayout = (LinearLayout) lorvivelView.findViewById(R.id.layoutLorvivelNotInstalled);
        lorvivelView.installButton = (Button) lorvivelView.findViewById(R.id.btnInstallLorvivelApp);
        // -1 for both sizes is MATCH_PARENT, so the view fills its parent.
        lorvivelView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        if (AppUtils.isPackageInstalled(context, "com.lorvivel.weave")) {
            lorvivelView.notInstalledLayout.setVisibility(View.GONE);
            // Passing forceAuth true runs the flow even when a token is already saved.
            lorvivelView.startAuthentication(true);
        } else {
            lorvivelView.notInstalledLayout.setVisibility(View.VISIBLE);
            lorvivelView.installButton.setOnClickListener(new ActionClickListener(lorvivelView, 11));
            lorvivelView.installReceiver = new MultiActionReceiver(lorvivelView, 16);
            IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // would match nothing.
            intentFilter.addDataScheme("package");
            AppUtils.registerReceiverCompat(lorvivelView.getContext(), lorvivelView.installReceiver, intentFilter);
        }
        // The selection listener is attached in both branches.
        lorvivelView.eventGroup.setOnCheckedChangeListener(new RadioCheckedListener(lorvivelView, 4));
        return lorvivelView;
    }

    @Override
    public final String getLabel()
    {
        return this.value;
    }

    @Override
    public final void setValue(String value)
    {
        this.value = value;
    }

}
