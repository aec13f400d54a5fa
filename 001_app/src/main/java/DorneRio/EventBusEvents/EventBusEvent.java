package DorneRio.EventBusEvents;

/**
 * Base of the app's EventBus events; kind tells which event it is.
 */
public abstract class EventBusEvent {

    public final int kind;

    public EventBusEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{kind=" + kind + "}";
    }
}
