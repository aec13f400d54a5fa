package app.listeners;

import androidx.transition.ChangeBounds;
import androidx.transition.ChangeImageTransform;
import androidx.transition.ChangeTransform;
import androidx.transition.TransitionSet;

/**
 * The shared-element transition of MainActivity's fragment changes: the shared view moves,
 * resizes and rescales from its place on the old screen to its place on the new one.
 */
public class SharedElementTransition extends TransitionSet {

    public SharedElementTransition() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds());
        addTransition(new ChangeTransform());
        addTransition(new ChangeImageTransform());
    }
}
