package app.ui;

import DorneRio.mainPackage.R;

import android.content.Context;

import java.util.ArrayList;

import app.actions.ActionRegistry;
import app.core.PermissionListCallback;
import app.data.Action;
import app.data.BaseTrigger;
import app.data.DataConsumer;
import app.data.SerializableData;
import app.data.Trigger;
import app.triggers.TriggerRegistry;

/**
 * Kind 0 edits an action and any other kind a trigger. editedObject is cast to match, so it must
 * be of that type.
 */
public final class SelectorItem extends EditRulePartView {


	public final int kind;

	@Override
	public ArrayList getItems() {
		return switch (kind) {
			// Both registries are queried with the same false flag.
			case 0 -> ActionRegistry.SupportedActions.getList(false);
			default -> TriggerRegistry.SupportedTriggers.getList(false);
		};
	}

	@Override
	public int getButtonTextResId() {
		return switch (kind) {
			case 0 -> R.string.change_action;
			default -> R.string.change_trigger;
		};
	}

	@Override
	public SerializableData getEditorData() {
		return switch (kind) {
			// With no edited object, the data, title and internal name are null and the icon is 0.
			case 0 -> (null != this.editedObject) ? ((Action) this.editedObject).data : null;
			default -> (null != this.editedObject) ? ((Trigger) this.editedObject).data : null;
		};
	}

	@Override
	public String getObjectTitle() {
		return switch (kind) {
			case 0 -> (null != this.editedObject) ? ((Action) this.editedObject).getObjectTitle() : null;
			default -> (null != this.editedObject) ? ((Trigger) this.editedObject).getObjectTitle() : null;
		};
	}

	@Override
	public int getIconResId() {
		return switch (kind) {
			case 0 -> (null != this.editedObject) ? ((Action) this.editedObject).getSmallIconResId() : 0;
			default -> (null != this.editedObject) ? ((Trigger) this.editedObject).getSmallIconResId() : 0;
		};
	}

	@Override
	public String getInternalName() {
		return switch (kind) {
			case 0 -> (null != this.editedObject) ? ((Action) this.editedObject).getInternalName() : null;
			default -> (null != this.editedObject) ? ((Trigger) this.editedObject).getInternalName() : null;
		};
	}

	@Override
	public int getGuidelineResId() {
		return switch (kind) {
			case 0 -> R.string.select_action_title;
			default -> R.string.select_trigger_title;
		};
	}

	public SelectorItem(Context context, BaseTrigger baseTrigger, DataConsumer dataConsumer, PermissionListCallback cb, int kind) {
		super(context, baseTrigger, dataConsumer, cb);
		this.kind = kind;
	}

}
