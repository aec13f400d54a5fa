package events;

/**
 * Posted on the EventBus when a web request finds no network, so the market screens show their
 * no-network panel.
 */
public class NoNetworkEvent {

    public final int kind;

    public NoNetworkEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "NoNetworkEvent{kind=" + kind + "}";
    }
}
