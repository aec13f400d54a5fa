/*
 * Rule part editor that picks either an action (kind 0) or a trigger (any other kind). Every
 * getter switches on kind() to return the matching registry's builders, button and guideline
 * texts, and the edited object's data, title, icon and internal name. When nothing is being
 * edited, the object getters return null, or 0 for the icon.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.content.Context;

import java.util.ArrayList;

import app.registry.ActionRegistry;
import app.core.PermissionListCallback;
import app.data.Action;
import app.data.BaseTrigger;
import app.data.DataConsumer;
import app.data.SerializableData;
import app.data.Trigger;
import app.registry.TriggerRegistry;

public final class SelectorItem extends EditRulePartView {


	public final int kind;

	/**
	 * EditRulePartView's constructor already calls the getters below, before this.kind is
	 * assigned, so they read the kind through kind(): the kind passed to the constructor until it
	 * returns.
	 */
	private static int constructingKind;
	/**
	 * Stays at its default false until the last line of the constructor, so kind() reads
	 * constructingKind for the whole of the superclass constructor.
	 */
	private boolean constructed;

	private int kind() {
		return constructed ? kind : constructingKind;
	}

	/**
	 * Runs as an argument to super(...), and Java evaluates that argument before the superclass
	 * constructor body runs. The static is therefore set before any overridden getter is called,
	 * while cb passes through unchanged. The static is shared by all instances and matters only
	 * while a constructor is running.
	 */
	private static PermissionListCallback withKind(PermissionListCallback cb, int kind) {
		constructingKind = kind;
		return cb;
	}

	@Override
	public ArrayList getItems() {
		return switch (kind()) {
			case 0 -> ActionRegistry.instance.getBuilders(false);
			default -> TriggerRegistry.instance.getBuilders(false);
		};
	}

	@Override
	public int getButtonTextResId() {
		return switch (kind()) {
			case 0 -> R.string.change_action;
			default -> R.string.change_trigger;
		};
	}

	@Override
	public SerializableData getEditorData() {
		return switch (kind()) {
			// editedObject is cast according to kind, so an object of the other type throws
			// ClassCastException.
			case 0 -> (null != this.editedObject) ? ((Action) this.editedObject).data : null;
			default -> (null != this.editedObject) ? ((Trigger) this.editedObject).data : null;
		};
	}

	@Override
	public String getObjectTitle() {
		return switch (kind()) {
			case 0 -> (null != this.editedObject) ? ((Action) this.editedObject).getObjectTitle() : null;
			default -> (null != this.editedObject) ? ((Trigger) this.editedObject).getObjectTitle() : null;
		};
	}

	@Override
	public int getIconResId() {
		return switch (kind()) {
			case 0 -> (null != this.editedObject) ? ((Action) this.editedObject).getSmallIconResource() : 0;
			default -> (null != this.editedObject) ? ((Trigger) this.editedObject).getSmallIconResId() : 0;
		};
	}

	@Override
	public String getInternalName() {
		return switch (kind()) {
			case 0 -> (null != this.editedObject) ? ((Action) this.editedObject).getInternalName() : null;
			default -> (null != this.editedObject) ? ((Trigger) this.editedObject).getInternalName() : null;
		};
	}

	@Override
	public int getGuidelineResId() {
		return switch (kind()) {
			case 0 -> R.string.select_action_title;
			default -> R.string.select_trigger_title;
		};
	}

	public SelectorItem(Context context, BaseTrigger baseTrigger, DataConsumer dataConsumer, PermissionListCallback cb, int kind) {
		super(context, baseTrigger, dataConsumer, withKind(cb, kind));
		this.kind = kind;
		this.constructed = true;
	}

}
