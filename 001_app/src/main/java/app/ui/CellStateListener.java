package app.ui;

import app.data.SerializableData;

/**
 * Parent of composite item views: told when a child item's data changed.
 */
public interface CellStateListener {
    void visit(SerializableData item);
}
