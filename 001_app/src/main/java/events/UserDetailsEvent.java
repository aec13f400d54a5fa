package events;

import app.market.UserJsonWrapper;

/**
 * Posted on the EventBus when the rules market user details were loaded; target is null when
 * there is no user.
 */
public class UserDetailsEvent {

    public final UserJsonWrapper target;

    public UserDetailsEvent(UserJsonWrapper target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return "UserDetailsEvent{target=" + target + "}";
    }
}
