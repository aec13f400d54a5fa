/*
 * Watch settings screen. It shows a WearableListView filled by SettingsListAdapter and opens it
 * scrolled to the second item, position 1.
 */
package com.lorlara.dornerio.wear;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;

import components.SettingsListAdapter;

public class MainActivity extends Activity
{
	public WearableListView settingsList;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		settingsList = (WearableListView)findViewById(R.id.listSettings);
		settingsList.setAdapter(new SettingsListAdapter(this, this));
		settingsList.getLayoutManager().scrollToPosition(1);
	}
}
