/*
 * A RelativeLayout base for one step of rule editing. It first lists ActionDescriptors from
 * getItems in a RecyclerView and, once one is chosen, swaps the list for an editor of that
 * choice's data. Subclasses supply the texts, icon, items, current internal name and editor data.
 * The constructor preselects the descriptor whose name matches getInternalName. selectBuilder
 * replaces editedObject, runs plugin setup and embeds a CompositeEditorView or an
 * EditDataFieldsView, while isActive steps back from the editor to the list. After each change of
 * state the DataConsumer listener gets visit(null).
 */
package app.ui;

import DorneRio.Services.PluginsServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import actiondata.CompositeActionData;
import app.core.AppLog;
import app.core.PermissionListCallback;
import app.data.ActionDescriptor;
import app.data.BaseTrigger;
import app.data.DataConsumer;
import app.data.IntentListener;
import app.data.PluginData;
import app.data.SerializableData;
import app.dispatch.GenericHandler;
import app.tasks.PluginAction;
import app.trigger.PluginTrigger;
import app.trigger2.CompositeTriggerData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class EditRulePartView extends RelativeLayout implements OnClickListener, IntentListener, DataConsumer
{
	/**
	 * String resource ids for the guideline text and the change-item button, read once in the
	 * constructor.
	 */
	public abstract int getGuidelineResId();

	public abstract int getButtonTextResId();

	/**
	 * Descriptors shown in the list, read once when the adapter is built.
	 */
	public abstract ArrayList<ActionDescriptor> getItems();

	/**
	 * Name of the descriptor being edited. It is compared with ActionDescriptor.getName to
	 * preselect, to scroll and to detect a new selection, and may be null.
	 */
	public abstract String getInternalName();

	/**
	 * Data for the editor; null makes selectBuilder return false and leave the list shown.
	 * selectBuilder calls it twice, and only the second result decides between an editor and
	 * hiding everything.
	 */
	public abstract SerializableData getEditorData();

	public abstract int getIconResId();

	public abstract String getObjectTitle();

	public static final int NO_VALUE = 0;
	/**
	 * The object being edited. It starts as the constructor's trigger, is replaced by the chosen
	 * descriptor's value in selectBuilder, and is set to null when isActive returns to the list.
	 */
	public Object editedObject;
	public DataConsumer listener = null;
	/**
	 * When set, this receives change-item clicks in place of the default return to the list; the
	 * constructor leaves it null.
	 */
	public OnClickListener clickListener = null;
	/**
	 * Passed to each EditDataFieldsView as its dataManager.
	 */
	public PermissionListCallback callback = null;

	public EditRulePartView(Context context, BaseTrigger trig, DataConsumer listener, PermissionListCallback callback)
	{
		super(context);

		// Inflating must come first because every findViewById below looks up views from this
		// layout.
		View.inflate(context, R.layout.view_edit_rule_part, this);

		editedObject = trig;
		this.clickListener = null;
		this.listener = listener;
		this.callback = callback;

		TextView txtGuideline = (TextView) findViewById(R.id.txtGuideline);
		txtGuideline.setText(getGuidelineResId());
		txtGuideline.setVisibility(View.VISIBLE);

		((Button) findViewById(R.id.btnEditDataNext)).setOnClickListener(this);
		Button btnChangeItem = (Button) findViewById(R.id.btnChangeItem);
		btnChangeItem.setOnClickListener(this);
		btnChangeItem.setText(getButtonTextResId());

		AppLog.verbose("New EditRulePartView (" + trig + ")");

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));

		RuleListAdapter adapter = new RuleListAdapter(getItems());
		recyclerView.setAdapter(adapter);
		adapter.selectionListener = new GenericHandler(this, 0x0015);

		// Select the editing builder (auto-select it)
		String objInternalName = getInternalName();
		ActionDescriptor builderToSelect = null;
		// Preselection needs a non-null name. With a null name or no items nothing is selected and
		// the full list stays visible.
		if ((adapter.items != null) && (objInternalName != null))
		{
			for (ActionDescriptor builder : adapter.rules)
			{
				if (objInternalName.equals(builder.getName()))
				{
					builderToSelect = builder;
					break;
				}
			}
		}

		if (builderToSelect != null)
		{
			String objSelectedName = getInternalName();
			// Syncs the adapter's selected id with the current name before selectBuilder runs; a
			// null name also clears the highlighted holder.
			if ((objSelectedName == null) || !objSelectedName.equals(adapter.selectedRuleId))
			{
				if (objSelectedName == null)
				{
					// Make sure there's nothing selected
					RuleItemViewHolder currentHolder = adapter.currentHolder;
					if (currentHolder != null)
					{
						currentHolder.setSelectedState(false);
					}
				}

				adapter.selectedRuleId = objSelectedName;
			}

			// selectBuilder returns false when there is no editor data or a plugin's data has no
			// subitems. The list then stays shown and scrolls to the matching item: position 3
			// when the fourth item has the name, or position 0 when none matches.
			if (!selectBuilder(builderToSelect))
			{
				String nameToScrollTo = getInternalName();
				int itemToScroll = 0;
				if (adapter.items != null)
				{
					for (int i = 0; i < adapter.items.size(); i++)
					{
						if (nameToScrollTo.equals(((ActionDescriptor) adapter.items.get(i)).getName()))
						{
							itemToScroll = i;
							break;
						}
					}
				}

				recyclerView.scrollToPosition(itemToScroll);
			}
		}
	}

	/**
	 * Acts as a back step and returns whether it took one. It returns false while the list is
	 * visible. It returns true after calling showBuilderPicker when a composite editor's
	 * buildersList is visible, or after returning from the editor to the list.
	 */
	@Override
	public final boolean isActive()
	{
		ViewGroup list = (ViewGroup) findViewById(R.id.list);
		// A hidden list means an editor occupies the placeholder.
		if (View.GONE == list.getVisibility())
		{
			// Check if items pickers is active
			ViewGroup layoutEditData = (ViewGroup) findViewById(R.id.layoutEditDataPlaceHolder);

			View chld = layoutEditData.getChildAt(0);
			if (CompositeEditorView.class.isInstance(chld))
			{
				if (((CompositeEditorView) chld).buildersList.getVisibility() == View.VISIBLE)
				{
					// Backoff from editor to items picker
					((CompositeEditorView) chld).showBuilderPicker();
					return true;
				}
			}

			// Hide edit part
			layoutEditData.setVisibility(View.GONE);

			// Show list
			list.setVisibility(View.VISIBLE);
			TextView txtGuideline = (TextView) findViewById(R.id.txtGuideline);
			txtGuideline.setVisibility(View.VISIBLE);

			Button btnEditDataNext = (Button) findViewById(R.id.btnEditDataNext);
			btnEditDataNext.setVisibility(View.GONE);

			Button btnChangeItem = (Button) findViewById(R.id.btnChangeItem);
			btnChangeItem.setVisibility(View.GONE);

			RuleListAdapter adapter = (RuleListAdapter) ((RecyclerView) list).getAdapter();
			RuleItemViewHolder currentHolder = adapter.currentHolder;

			if (currentHolder != null)
			{
				currentHolder.setSelectedState(false);
			}
			// With the selected id and editedObject cleared, the next selectBuilder treats any
			// choice as new.
			adapter.selectedRuleId = null;

			this.editedObject = null;

			if (listener != null)
			{
				listener.visit(null);
			}

			return true;
		}

		return false;
	}

	@Override
	public final boolean accepts(Intent intent)
	{
		return false;
	}

	/**
	 * Ignores the data and forwards visit(null), so a change reported by an embedded editor
	 * reaches the outer listener.
	 */
	@Override
	public final void visit(SerializableData data)
	{
		if (listener != null)
		{
			listener.visit(null);
		}
	}

	@Override
	public final void reset()
	{
	}

	@Override
	public final void release()
	{
	}

	/**
	 * Before editedObject is returned, a field editor in the placeholder writes its views back
	 * into the data; a composite editor needs no such step here.
	 */
	public final Object getEditedObject()
	{
		ViewGroup layoutEditData = (ViewGroup) findViewById(R.id.layoutEditDataPlaceHolder);
		if ((null != layoutEditData) && (0 < layoutEditData.getChildCount()))
		{
			View chld = layoutEditData.getChildAt(0);
			if (EditDataFieldsView.class.isInstance(chld))
			{
				// Ensure data is up to date
				((EditDataFieldsView) chld).updateDataFromViews();
			}
			else if (CompositeEditorView.class.isInstance(chld))
			{
			}
		}

		return editedObject;
	}

	public final Boolean selectBuilder(ActionDescriptor newSelection)
	{
		// A null editedObject, or a name different from getInternalName, counts as a new choice.
		// Choosing the descriptor already being edited keeps editedObject and its data.
		if ((null == this.editedObject) || (0 != newSelection.getName().compareTo(getInternalName())))
		{
			// New selection (or initial)
			this.editedObject = newSelection.getValue();

			// If this is a plugin setup, update it
			if (PluginAction.class.isInstance(editedObject))
			{
				// Plugin actions and triggers get PluginsServices setup as soon as they become the
				// edited object.
				PluginsServices.performSetup(getContext(), (PluginAction) editedObject);
			}
			else if (PluginTrigger.class.isInstance(editedObject))
			{
				PluginsServices.performSetup(getContext(), (PluginTrigger) editedObject);
			}

			AppLog.verbose("New selection: Selected builder {" + newSelection.getName() + "}");
		}

		// Get data to edit
		SerializableData dataToEdit = getEditorData();

		if (dataToEdit != null)
		{
			if (PluginData.class.isInstance(dataToEdit))
			{
				// Plugin data. Change only if there are subitems
				ArrayList<?> subitems = ((PluginData) dataToEdit).getSubItems();
				// A plugin with no subitems has nothing to edit, so the view is left as it is and
				// false is returned.
				if ((subitems == null) || (subitems.size() == 0))
				{
					return false;
				}
			}

			// Fetched again after the plugin check. If this call returns null, the list, guideline
			// and placeholder are all hidden instead.
			dataToEdit = getEditorData();
			if (dataToEdit != null)
			{
				// Hide the selection list
				TextView txtGuideline = (TextView) findViewById(R.id.txtGuideline);
				txtGuideline.setVisibility(View.GONE);

				View list = (ViewGroup) findViewById(R.id.list);
				list.setVisibility(View.GONE);

				// Open the editor
				ViewGroup layoutEditData = (ViewGroup) findViewById(R.id.layoutEditDataPlaceHolder);
				layoutEditData.setVisibility(View.VISIBLE);
				// Any previous editor is removed so the placeholder holds one child, the one that
				// isActive and getEditedObject read at index 0.
				layoutEditData.removeAllViews();

				// Create and embed dataEditor
				if (CompositeActionData.class.isInstance(dataToEdit) || CompositeTriggerData.class.isInstance(dataToEdit))
				{
					// Composite action or trigger data gets a grid editor with the subclass title
					// and icon; any other data gets a field form.
					CompositeEditorView compBuilderGrid = new CompositeEditorView(getContext(), getObjectTitle(), dataToEdit,
							getResources().getDrawable(getIconResId()), this);
					layoutEditData.addView(compBuilderGrid);
					AppLog.verbose("editData(1)");
				}
				else
				{
					Context context = getContext();
					EditDataFieldsView editDataView = new EditDataFieldsView(context);
					editDataView.dataManager = callback;
					// The field editor holds this view only weakly and reports back through visit.
					editDataView.listenerRef = new WeakReference<>(this);
					editDataView.setOrientation(LinearLayout.VERTICAL);
					View.inflate(context, R.layout.view_edit_data, editDataView);
					layoutEditData.addView(editDataView);

					editDataView.populateFieldsView(context, dataToEdit);
					AppLog.verbose("editData(2)");
				}

				Button btnEditDataNext = (Button) findViewById(R.id.btnEditDataNext);
				btnEditDataNext.setVisibility(View.VISIBLE);

				Button btnChangeItem = (Button) findViewById(R.id.btnChangeItem);
				btnChangeItem.setVisibility(View.VISIBLE);

				layoutEditData.setVisibility(View.VISIBLE);

				AppLog.verbose("Edit data {editedObjectInternalName=" + getInternalName() + ", editedData="
						+ dataToEdit.serialize() + "}");
			}
			else
			{
				// No data to edit, hide everything
				View guidelineView = findViewById(R.id.txtGuideline);
				guidelineView.setVisibility(View.GONE);

				View list = findViewById(R.id.list);
				list.setVisibility(View.GONE);

				findViewById(R.id.layoutEditDataPlaceHolder).setVisibility(View.GONE);

				AppLog.verbose("editData(3)");
			}

			// Runs for both the editor case and the hide-everything case, and true is returned in
			// both.
			if (listener != null)
			{
				listener.visit(null);
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public final void onClick(View v)
	{
		// Next broadcasts an EditRulePartDone intent with no extras; the part's data is not passed
		// along.
		if (R.id.btnEditDataNext == v.getId())
		{
			// Send finish for current part
			Context context = getContext();
			Intent intent = new Intent("EditRulePartDone");
			context.sendBroadcast(intent);
		}
		else if (R.id.btnChangeItem == v.getId())
		{
			// Without an external listener, change-item returns to the list through isActive.
			if (null != clickListener)
			{
				// Pass the click to the external listener
				clickListener.onClick(v);
			}
			else
			{
				// Show selector
				isActive();
			}
		}
	}
}
