/*
 * Data consumer that ignores the visited data and tells its EditDataFieldsView to commit edits, so
 * any editor that notifies it causes a commit.
 */
package app.ui;

import app.data.DataConsumer;
import app.data.SerializableData;

public final class ChangeForwarder implements DataConsumer {
	public final EditDataFieldsView owner;

	@Override
	public void visit(SerializableData data) {
		EditDataFieldsView.commitEdits(owner);
	}

	public ChangeForwarder(EditDataFieldsView owner) {
		this.owner = owner;
	}
}
