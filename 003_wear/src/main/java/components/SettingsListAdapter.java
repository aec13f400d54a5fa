package components;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;

import com.lorlara.dornerio.wear.SettingsListItemView;

/** The watch settings: which kinds of "rule launched" feedback the watch gives (keys of the "Settings" prefs). */
public class SettingsListAdapter extends WearableListView.Adapter {
	private static final int[] LABELS = { R.string.setting_feedback_popup, R.string.setting_feedback_vibrate,
			R.string.setting_feedback_card };
	private static final String[] KEYS = { "RuleLaunchedFeedbackPopup", "RuleLaunchedFeedbackVibrate",
			"RuleLaunchedFeedbackCard" };

	private final Context context;
	private final Activity activity;

	public SettingsListAdapter(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		SettingsListItemView view = new SettingsListItemView(activity);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return new WearableListView.ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
		((SettingsListItemView) holder.itemView).setup(context.getString(LABELS[position]), KEYS[position]);
	}

	@Override
	public int getItemCount() {
		return KEYS.length;
	}
}
