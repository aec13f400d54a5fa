/*
 * Applies the choices made in a multi-choice dialog when OK is pressed. It rebuilds the caller's
 * selection list from the checked flags, using the parallel value array. It also writes the
 * matching labels, one per line, into a text view found inside the owning view.
 */
package app.market;

import DorneRio.mainPackage.R;

import android.content.DialogInterface;
import android.widget.TextView;

import java.util.ArrayList;

public final class SelectedItemsClickListener implements DialogInterface.OnClickListener {
	public final MarketSearchView dialogOwner;
	public final ArrayList<String> selectedValues;
	public final boolean[] checked;
	public final String[] labels;
	public final String[] values;
	public final int textViewId;

	public SelectedItemsClickListener(MarketSearchView dialogOwner, ArrayList<String> selectedValues, boolean[] checked, String[] labels, String[] values, int textViewId) {
		this.dialogOwner = dialogOwner;
		this.selectedValues = selectedValues;
		this.checked = checked;
		this.labels = labels;
		this.values = values;
		this.textViewId = textViewId;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		StringBuilder sb = new StringBuilder();
		// Cleared first so the list ends up holding exactly the checked values, even when some
		// were unticked.
		selectedValues.clear();
		
		for (int i=0; i<checked.length; i++) {
			if (checked[i]) {
				if (sb.length() > 0)
					sb.append("\n");
				sb.append(labels[i]);
				selectedValues.add(values[i]);
			}
		}
		
		TextView txt = ((TextView) dialogOwner.findViewById(textViewId));
		// When no item is ticked, the generic any-item text is shown.
		if (sb.length() == 0)
			txt.setText(R.string.market_search_any_item);
		else
			txt.setText(sb);
	}
}
