/*
 * Holds one hint's title, message, delay, dismiss handler and actions, and schedules showing the
 * hint on an anchor view.
 */
package hint;

import android.view.View;

import app.automation.ui.DispatchHandler;
import app.trigger.RuleTask;

import java.util.ArrayList;

public final class HintInfo {
	public String title;
	public String message;
	public int delay;
	public DispatchHandler dismissListener;
	public ArrayList<HintAction> actions;

	public HintInfo() {
		this.title = null;
		this.message = null;
		this.delay = 0;
		this.dismissListener = null;
		this.actions = null;
	}

	public void addAction(HintAction info) {
		// The list is created when the first action is added.
		if (this.actions == null)
			this.actions = new ArrayList();
		actions.add(info);
	}

	/**
	 * Shallow copy: both objects share one actions list.
	 */
	public HintInfo copy() {
		HintInfo dst = new HintInfo(0);
		dst.title = this.title;
		dst.message = this.message;
		dst.delay = this.delay;
		dst.dismissListener = this.dismissListener;
		dst.actions = this.actions;
		return dst;
	}

	public void show(View anchor) {
		// delay is in milliseconds; a delay of zero still defers the task to the anchor's message
		// queue.
		anchor.postDelayed(new RuleTask(7,this,anchor), delay);
	}

	// Leaves all fields at their defaults.
	public HintInfo(int i) {
	}
}
