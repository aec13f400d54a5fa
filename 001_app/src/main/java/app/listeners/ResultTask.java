package app.listeners;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Callback whose kind picks the role. kind 0 is BaseActivity's edge-to-edge fix: the root view
 * takes the system bars' and the cutout's insets as its padding, so the toolbar and the content
 * stay clear of them.
 */
public final class ResultTask implements OnApplyWindowInsetsListener {
    public final int kind;
    public final Object owner;

    public ResultTask(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        switch (kind) {
            case 0:
            default:
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return WindowInsetsCompat.CONSUMED;
        }
    }
}
