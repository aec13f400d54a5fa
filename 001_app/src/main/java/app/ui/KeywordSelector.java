/*
 * View that, when clicked, lists every registered keyword in a dialog. Display names are copied in
 * registry order, so a clicked item's index matches the keyword's index in
 * KeywordRegistry.KEYWORDS. The choice is handled by a DialogClickHandler built from this view,
 * and selectionListener starts out null.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.automation.ui.DialogClickHandler;
import app.data.DataConsumer;
import app.keyword.Keyword;
import app.keyword.KeywordRegistry;

import java.util.ArrayList;

public final class KeywordSelector extends RelativeLayout implements View.OnClickListener {
	public DataConsumer selectionListener = null;

	public KeywordSelector(Context context) {
		super(context);
	}

	@Override
	public void onClick(View view) {
		ArrayList keywords = KeywordRegistry.KEYWORDS;
		// An empty registry produces an empty array and a dialog with no items.
		String[] keywordsArray = new String[keywords.size()];
		for (int i = 0; i < keywords.size(); i++) {
			Keyword keyword = (Keyword) keywords.get(i);
			keywordsArray[i] = keyword.getDisplayName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle(R.string.select_keyword_title);
		DialogClickHandler itemListener = new DialogClickHandler(this, 10);
		builder.setItems(keywordsArray, itemListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
