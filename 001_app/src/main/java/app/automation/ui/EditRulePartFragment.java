/*
 * Wraps an EditRulePartView that a subclass builds from ruleArgs, and passes any data it is handed
 * on to listener. The view exists only after onCreateView, so until then isActive is false and
 * getValue returns ruleArgs unchanged; afterwards both are answered by the view.
 */
package app.automation.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.core.AppLog;
import app.data.BaseTrigger;
import app.data.DataConsumer;
import app.data.IntentListener;
import app.data.SerializableData;
import app.ui.EditRulePartView;

abstract public class EditRulePartFragment extends Fragment implements Titled, IntentListener, DataConsumer
{
	public EditRulePartView part;
	public DataConsumer listener;
	/**
	 * Input for createPart; onCreateView casts it to BaseTrigger, so it must be a BaseTrigger or
	 * null or view creation throws ClassCastException.
	 */
	public Object ruleArgs;

	@Override
	public final boolean accepts(Intent intent) {
		return false;
	}

	@Override
	public final void visit(SerializableData data) {
		AppLog.verbose("handle onDataChanged in EditRulePartFragment");
		// With no listener set, the data is logged and dropped.
		if(listener != null) listener.visit(data);
	}

	@Override
	public final boolean isActive() {
		return part != null && part.isActive();
	}

	@Override
	public final void reset() {
	}

	public final Object getValue() {
		return part != null ? part.getEditedObject() : ruleArgs;
	}

	@Override
	public final void release() {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		part = createPart(inflater.getContext(), (BaseTrigger)ruleArgs);
		return part;
	}

	public abstract EditRulePartView createPart(Context context, BaseTrigger object);
}
