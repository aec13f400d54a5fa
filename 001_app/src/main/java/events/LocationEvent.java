package events;

/**
 * Posted on the EventBus when the rules market score (points) of the user changed.
 */
public class LocationEvent {

    public final int score;

    public LocationEvent(int score) {
        this.score = score;
    }

    @Override
    public String toString() {
        return "LocationEvent{score=" + score + "}";
    }
}
