/*
 * ViewPager subclass that adds nothing of its own: it only passes the context and XML attributes
 * to the base constructor.
 */
package ixriNor.fragments;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class DorneRioViewPager extends ViewPager {

    public DorneRioViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
