// Stand-in for the AppIntro library (not served by any registry here): only what the app calls.
package com.github.appintro;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** How a slide moves in as the user pages: Zoom scales the slides beside the current one down. */
public abstract class AppIntroPageTransformerType implements ViewPager.PageTransformer {

    public static final class Zoom extends AppIntroPageTransformerType {
        public static final Zoom INSTANCE = new Zoom();

        private Zoom() {
        }

        @Override
        public void transformPage(View page, float position) {
            float scale = Math.max(0.85f, 1 - Math.abs(position) * 0.15f);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(Math.max(0f, 1 - Math.abs(position) * 0.5f));
        }
    }
}
