/*
 * TabLayout that, in both constructors, sets full-width, content-height layout params and
 * scrollable tab mode, so tabs that exceed the width scroll sideways instead of being squeezed.
 */
package DorneRio.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

public class AutoFitTabLayout extends TabLayout {

    public AutoFitTabLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    /**
     * Repeats the same setup because it calls the superclass constructor directly rather than the
     * two-argument one.
     */
    public AutoFitTabLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setTabMode(TabLayout.MODE_SCROLLABLE);
    }
}
