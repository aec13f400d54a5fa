package app.trigger;

/**
 * Entry of CellIdTrigger's shared registry of started cell-id triggers; it ties the entry to its
 * trigger so the trigger can remove exactly its own entry when it stops.
 */
public final class CellStateListener {
    public final CellIdTrigger owner;

    public CellStateListener(CellIdTrigger trigger) {
        this.owner = trigger;
    }
}
