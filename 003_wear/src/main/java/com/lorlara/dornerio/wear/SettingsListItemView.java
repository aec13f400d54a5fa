/*
 * A WearableListView row that shows one on/off setting, backed by the private "Settings"
 * SharedPreferences. setup reads the stored value for a key, defaulting to true. applyEnabled
 * writes the value back and swaps the icon between ic_v and ic_x. The center-proximity callbacks
 * highlight or dim the row and record whether it is centered. A tap on the image or the label
 * toggles the setting only while the row is centered.
 */
package com.lorlara.dornerio.wear;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import text.TextBuilder;

public class SettingsListItemView extends FrameLayout implements WearableListView.OnCenterProximityListener, View.OnClickListener {
	final CircledImageView image;
	final TextView label;
	private String settingKey;
	private boolean enabled;
	private boolean selected = false;
	/**
	 * Static and filled by the first constructor that runs, then reused by every later instance.
	 */
	private static Float defaultRadius = null;
	private static Float selectedRadius = null;
	private final int inactiveColor;
	private final int activeColor;

	public SettingsListItemView(Context context) {
		super(context);
		View.inflate(context, R.layout.view_settings_list_item, this);
		enabled = true;
		image = (CircledImageView) findViewById(R.id.imgSettingImage);
		label = (TextView) findViewById(R.id.txtSettingName);
		label.setOnClickListener(this);
		image.setOnClickListener(this);

		inactiveColor = getResources().getColor(R.color.inactive_setting_button_fill);
		activeColor = getResources().getColor(R.color.active_setting_button_fill);
		if (defaultRadius == null) {
			defaultRadius = getResources().getDimension(R.dimen.default_settings_circle_radius);
		}
		if (selectedRadius == null) {
			selectedRadius = getResources().getDimension(R.dimen.selected_settings_circle_radius);
		}
	}

	/**
	 * setup sets settingKey, which applyEnabled writes under. A key with no stored value is saved
	 * as true, because the default that was read is written straight back.
	 */
	public void setup(String setting, String key) {
		SharedPreferences preferences = getContext().getSharedPreferences(
				"Settings", Context.MODE_PRIVATE);
		boolean b = preferences.getBoolean(key, true);
		settingKey = key;
		applyEnabled(b);
		label.setText(setting);
	}

	private void applyEnabled(boolean b) {
		enabled = b;
		Log.d("DorneRioWear",
				TextBuilder.create("Setting ").append(label.getText().toString()).append(" to ")
						.append(enabled).toString());
		SharedPreferences wearSettings = getContext().getSharedPreferences(
				"Settings", Context.MODE_PRIVATE);
		// apply() updates the in-memory preferences at once and writes them to disk in the
		// background.
		wearSettings.edit().putBoolean(settingKey, enabled).apply();

		if (enabled) {
			image.setImageDrawable(
					image.getContext().getDrawable(R.drawable.ic_v));
		} else {
			image.setImageDrawable(
					image.getContext().getDrawable(R.drawable.ic_x));
		}
	}

	@Override
	public void onCenterPosition(boolean accentHighlight) {
		image.setAlpha(1f);
		label.setAlpha(1f);
		image.setCircleColor(activeColor);
		image.setCircleRadius(selectedRadius);
		image.setCircleRadiusPressed(selectedRadius);
		selected = true;
	}

	@Override
	public void onNonCenterPosition(boolean b) {
		image.setAlpha(.5f);
		label.setAlpha(.5f);
		image.setCircleColor(inactiveColor);
		image.setCircleRadius(defaultRadius);
		image.setCircleRadiusPressed(defaultRadius);
		selected = false;
	}

	@Override
	public void onClick(View v) {
		// Taps on a row that is not centered are ignored; only the centered row toggles.
		if (selected) {
			applyEnabled(!enabled);
		}
	}
}
