// Stand-in for the AppIntro library (not served by any registry here): only what the app calls.
// A pager of the added slides with Skip, a page indicator, and Next (Done on the last slide).
package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private Button skipButton;
    private Button nextButton;
    private TextView indicator;
    private boolean backButtonLocked;
    private int selectedIndicatorColor = Color.DKGRAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(v -> onSkipPressed(currentSlide()));
        indicator = new TextView(this);
        indicator.setGravity(Gravity.CENTER);
        nextButton = new Button(this);
        nextButton.setOnClickListener(v -> {
            if (pager.getCurrentItem() < slides.size() - 1) pager.setCurrentItem(pager.getCurrentItem() + 1);
            else onDonePressed(currentSlide());
        });
        bar.addView(skipButton);
        bar.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(nextButton);
        root.addView(bar);
        setContentView(root);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        pager.getAdapter().notifyDataSetChanged();
        updateButtons();
    }

    private void updateButtons() {
        boolean last = pager.getCurrentItem() >= slides.size() - 1;
        nextButton.setText(last ? "Done" : "Next");
        indicator.setText((pager.getCurrentItem() + 1) + " / " + slides.size());
        indicator.setTextColor(selectedIndicatorColor);
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    public void addSlide(@NonNull Fragment fragment) {
        slides.add(fragment);
        if (pager != null && pager.getAdapter() != null) pager.getAdapter().notifyDataSetChanged();
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    @Override
    public void onBackPressed() {
        if (!backButtonLocked) super.onBackPressed();
    }

    public void setSystemBackButtonLocked(boolean locked) { backButtonLocked = locked; }

    public void showStatusBar(boolean show) { }

    public void setStatusBarColor(int color) { getWindow().setStatusBarColor(color); }

    public void setNavBarColor(int color) { getWindow().setNavigationBarColor(color); }

    public void setTransformer(AppIntroPageTransformerType transformer) { pager.setPageTransformer(false, transformer); }

    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
    }

    public void setSeparatorColor(int color) { }

    public void setNextArrowColor(int color) { nextButton.setTextColor(color); }

    public void setBackArrowColor(int color) { }

    public void setColorSkipButton(int color) { skipButton.setTextColor(color); }

    public void setColorDoneText(int color) { nextButton.setTextColor(color); }
}
