package DorneRio.Views;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.automation.ui.ActionClickListener;

import app.listeners.AttributeIds;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import app.queuefile.ConditionRef;

import app.trigger.WeatherCondition;

import app.ui.ConditionEditable;
import app.ui.WeatherDataFieldView;
import app.ui.WeatherDataEditorView;

/**
 * One weather condition group: a group checkbox with one checkbox per condition, kept in sync both
 * ways.
 */
public class WeatherConditionGroupView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	public ConditionRef group;
	
	/**
	 * A group multi-value checkbox (if a group has one such control)
	 */
	public final CheckBox groupCheckBox;

	/**
	 * View that represents title of current weather condition group
	 */
	public final TextView titleView;

	/**
	 * Group items container (may not be visible)
	 */
	public final LinearLayout itemsContainer;

	/**
	 * Expand icon for current group
	 */
	public final ImageView expandIcon;

	/**
	 * We'll suppress checked-listener events delivery to our dataSource
	 * whenever the checkbox state of this group is set
	 * programmatically.
	 */
	public boolean suppressListener = false;
	
	/**
	 * A listener for changes in the selected conditions
	 */
	public ConditionEditable dataSource;
	
	/**
	 * Create a new weather conditions checkboxes group.
	 */
	public WeatherConditionGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(context, R.layout.view_weather_condition_group, this);
		
		groupCheckBox = (CheckBox)findViewById(R.id.chkWeatherCondition);
		titleView = (TextView)findViewById(R.id.txtWeatherCondition);
		itemsContainer = (LinearLayout)findViewById(R.id.layoutGroupItems);
		expandIcon = (ImageView)findViewById(R.id.imgExpandWeatherConditionGroup);
		
		// layout customization:
		//   * set orientation to vertical
		setOrientation(VERTICAL);
		// * set a margin between group items
		int margin_h = getResources().getDimensionPixelSize(R.dimen.padding_medium);
		int margin_v = getResources().getDimensionPixelSize(R.dimen.padding_small);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin_h, margin_v, margin_h, margin_v);
		this.setLayoutParams(params);
		
        // read the weather condition group type from the view's attributes
        TypedArray attributes = context.obtainStyledAttributes(attrs, AttributeIds.extraAttributeIds);
        // -1 means the attribute is absent. group then stays null and no listeners are set, so
        // getCheckedValues and setAllChecked must not be called.
        int weatherConditionGroupType = attributes.getInt(0, -1);

        // set up the group only if a group type was given
        if (-1 != weatherConditionGroupType) {
            // The group box is tagged with the group type and the items with condition ids.
            // onCheckedChanged and findViewWithTag tell them apart by tag, so no condition id may
            // equal the group type.
            groupCheckBox.setTag(weatherConditionGroupType);
    		groupCheckBox.setOnCheckedChangeListener(this);

			// initialize control with provided data
			group = new ConditionRef(weatherConditionGroupType);

			for (WeatherCondition condition: group.conditions) {
				final CheckBox checkBox = (CheckBox)inflate(getContext(), R.layout.view_checkbox, null);
				checkBox.setText(condition.stringResId);
				checkBox.setTag(condition.conditionId);
				// Set before the listener is attached, so it triggers no callback.
				checkBox.setChecked(false);
				checkBox.setOnCheckedChangeListener(this);
				itemsContainer.addView(checkBox);
			}

			// only groups of types 0 to 4 show the group multi-value CheckBox,
			// other groups keep it hidden
			int groupType = group.type;
			if (groupType != 0 && groupType != 1 && groupType != 2 && groupType != 3 && groupType != 4) {
				groupCheckBox.setVisibility(INVISIBLE); // use INVISIBLE instead of GONE to preserve horizontal alignment with other options
			} else {
				groupCheckBox.setVisibility(VISIBLE);
			}

			// show group item title
			titleView.setText(ConditionRef.getTitle(group.type));

			// -1 means the group has no icon.
			if (!isInEditMode() && -1 != group.getIconResId()) {
				titleView.setCompoundDrawablesWithIntrinsicBounds(group.getIconResId(), 0, 0, 0);
			}

			setClickable(true);
			setOnClickListener(new ActionClickListener(this, 13));

			if (!isInEditMode()) {
				// calculate margin size for item indentation
				// we use a checkbox inflated from scratch simply
				// to measure the width of a single checkbox, which
				// we use for indentation
				View view = inflate(context, R.layout.view_checkbox, null);
				// Measuring with 0, 0 (UNSPECIFIED) yields the checkbox's natural width, used as
				// the item indent.
				view.measure(0, 0);
				int checkboxMeasuredWidth = view.getMeasuredWidth();

				// itemsContainer's parent must supply MarginLayoutParams, or this cast throws.
				ViewGroup.MarginLayoutParams innerParams = (ViewGroup.MarginLayoutParams)itemsContainer.getLayoutParams();
				innerParams.setMargins(checkboxMeasuredWidth, 0, 0, 0);
				itemsContainer.setLayoutParams(innerParams);
			}
        }
	}
	
	public final ArrayList<Integer> getCheckedValues() {
		ArrayList<Integer> results = new ArrayList<Integer>();
		// A checked group box reports only the group type. For a group T with items A and B, the
		// result is [T], not [A, B].
		if (groupCheckBox.isChecked()) {
			// short-cut:
			// if an entire group was selected (by means of its multi-value
			// checkbox) then we include it as single condition
			results.add(group.type);
		} else {
			// if the group checkbox is not selected, we have to add all conditions
			// from the group UI which are selected (if any)
			for (WeatherCondition condition: group.conditions) {
				CheckBox currCheckBox = (CheckBox)findViewWithTag(condition.conditionId);
				if (null != currCheckBox && currCheckBox.isChecked()) {
					results.add(condition.conditionId);
				}
			}
		}
		return results;
	}

	/**
	 * Set individual conditions as checked/unchecked as part of the group.
	 * @param isChecked  boolean which sets the checked status of all conditions in this group
	 */
	public final void setAllChecked(boolean isChecked) {
		// Stops the per-item callbacks from recomputing and reporting once per item.
		suppressListener = true;
		for (WeatherCondition condition : group.conditions) {
			CheckBox currCheckBox = (CheckBox)findViewWithTag(condition.conditionId);
			if (null != currCheckBox) {
				currCheckBox.setChecked(isChecked);
			}
		}
		suppressListener = false;
	}

	/**
	 * Called when any checkbox in the weather conditions group changes:
	 *   * when a weather group is selected, all checkboxes for the items in that group are selected as well
	 *   * when all weather items are selected, the checkbox of the parent group is selected as well
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// no listener or null tag? short circuit..
		if (suppressListener
			|| null == dataSource
			|| null == buttonView.getTag()) {
			// Programmatic changes made under suppressListener end here without reaching
			// dataSource.
			return;
		}

		// for a CheckBox associated with the main group, add all
		// subordinate conditionIds
		boolean allChecked;
		if (isChecked) {
			// Tags are boxed Integers, so they are compared with equals.
			if (Integer.valueOf(group.type).equals(buttonView.getTag())) {
				// selecting a group: mark all subordinate item checkboxes as checked as well..
				setAllChecked(true);
			} else {
				// checking a group item: update the group checkbox checked-state as well
				suppressListener = true;
				CompoundButton groupView = this.groupCheckBox;
				
				// check if all conditions in current group are selected
				// (and if so, update the parent multi-check)
				allChecked = true;
				// Items whose checkbox isn't found are skipped, which counts them as checked.
				for (WeatherCondition condition: group.conditions) {
					CheckBox currCheckBox = (CheckBox)findViewWithTag(condition.conditionId);
					if (null != currCheckBox) {
						if (!currCheckBox.isChecked()) {
							allChecked = false;
							break;
						}
					}
				}
				groupView.setChecked(allChecked);

				suppressListener = false;
			}
		} else {
			// a weather conditions checkbox has been unselected:
			// make sure the parent group checkbox is also
			// unchecked

			// if it is a group checkbox, unselect all items as well
			if (Integer.valueOf(group.type).equals(buttonView.getTag())) {
				setAllChecked(false);
			} else {
				// if the multi-checkbox is checked (visible or not),
				// uncheck the multi-value checkbox as well
				if (groupCheckBox.isChecked()) {
					suppressListener = true;
					groupCheckBox.setChecked(false);
					suppressListener = false;
				}
			}
		}

		// pass selected conditionIds to listener
		int groupType = group.type;
		ArrayList<Integer> checkedValues = getCheckedValues();
		// dataSource must be a WeatherDataEditorView, or this cast throws.
		WeatherDataEditorView editor = (WeatherDataEditorView) dataSource;
		Hashtable conditionsByGroup = editor.conditionStates;
		// Replaces only this group's entry, then rebuilds the full list from every group.
		// Hashtable order is unspecified, so the result is not grouped in any fixed order.
		conditionsByGroup.put(groupType, checkedValues);
		WeatherDataFieldView fieldView = editor.data;

		// collect the selected conditions of all groups
		ArrayList<Integer> allConditions = new ArrayList<>();
		Iterator iterator = conditionsByGroup.values().iterator();
		while (iterator.hasNext()) {
			for (Integer conditionId : (ArrayList<Integer>) iterator.next()) {
				allConditions.add(conditionId);
			}
		}
		fieldView.weatherConditions = allConditions;
		editor.data.notifyChanged();
	}
}
