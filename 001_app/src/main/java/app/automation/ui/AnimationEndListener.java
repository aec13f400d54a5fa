package app.automation.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Listener of the dashboard's fade-in animation: when the fade-in starts (the view is fully
 * transparent then) it puts the new texts of newValues, a map of TextView to text, in place and
 * makes those views visible.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final HashMap newValues;
    public final int kind;

    public AnimationEndListener(HashMap newValues, int kind) {
        this.newValues = newValues;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // A null map means the texts were already set; only the fade runs.
        if (newValues == null) {
            return;
        }
        for (Object entry : newValues.entrySet()) {
            Map.Entry<TextView, String> item = (Map.Entry<TextView, String>) entry;
            item.getKey().setText(item.getValue());
            item.getKey().setVisibility(View.VISIBLE);
        }
    }
}
