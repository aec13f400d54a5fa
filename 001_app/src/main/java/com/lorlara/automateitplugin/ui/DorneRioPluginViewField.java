package com.lorlara.automateitplugin.ui;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlara.automateitplugin.sdk.DorneRioPluginItem;

/**
 * One row of the plugin's template screen: the title and default description of one of the
 * plugin's actions or triggers.
 */
public final class DorneRioPluginViewField extends LinearLayout {

	private final DorneRioPluginItem item;
	private final TextView titleView;
	private final TextView descriptionView;

	public DorneRioPluginViewField(Context context, DorneRioPluginItem item) {
		super(context);
		this.item = item;
		setOrientation(VERTICAL);
		titleView = new TextView(context);
		descriptionView = new TextView(context);
		addView(titleView);
		addView(descriptionView);
		refresh();
	}

	/** Reads the item's title and description again. */
	public void refresh() {
		try {
			titleView.setText(item.getTitle(getContext()));
			descriptionView.setText(item.getDefaultDescription(getContext()));
		} catch (Exception e) {
			Log.e("DorneRioPlugin", "Error showing plugin item " + item.getClass().getName(), e);
		}
	}
}
