/*
 * Runs the first-launch intro as a four-page AppIntro flow and, once the user finishes it, writes
 * the rules the slides produce into RulesManagerNew. onCreate adds the pages in order and styles
 * every control with one brand color. The permissions and features slides are also kept in the
 * slides list, and that same list is handed to the rules slide. Skipping only reports an analytics
 * event and closes, so no rules are saved on that path, while finishing saves each tracked slide's
 * rules before closing.
 */
package ixriNor.mainPackage;

import DorneRio.BaseClasses.Rule;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroPageTransformerType;

import java.util.ArrayList;
import java.util.Arrays;

import app.core.AnalyticsReporter;
import app.core.AppLog;

import onboarding.FeaturesSlide;
import onboarding.IntroSlide;
import onboarding.OnboardingSlideBase;
import onboarding.PermissionsSlide;
import onboarding.RulesSlide;

public final class OnboardingActivity extends AppIntro {

    /**
     * Slides whose rules are saved on done. The intro and rules slides are never added here, so
     * they contribute no rules, and the rules slide receives a reference to this same list rather
     * than a copy made here.
     */
    public final ArrayList<OnboardingSlideBase> slides = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Build slides.
        int brandDarkColor = ContextCompat.getColor(this, DorneRio.mainPackage.R.color.brand_dark_color);
        addSlide(new IntroSlide());
        PermissionsSlide permissionsSlide = new PermissionsSlide();
        slides.add(permissionsSlide);
        addSlide(permissionsSlide);
        FeaturesSlide featuresSlide = new FeaturesSlide();
        slides.add(featuresSlide);
        addSlide(featuresSlide);
        addSlide(new RulesSlide(slides));
        // Set colors.
        setSystemBackButtonLocked(true);
        showStatusBar(true);
        setStatusBarColor(brandDarkColor);
        setNavBarColor(brandDarkColor);
        setTransformer(AppIntroPageTransformerType.Zoom.INSTANCE);
        // The inactive indicator color is the brand color at alpha 128 of 255, which is roughly
        // half opacity.
        setIndicatorColor(brandDarkColor, ColorUtils.setAlphaComponent(brandDarkColor, 128));
        setSeparatorColor(brandDarkColor);
        setNextArrowColor(brandDarkColor);
        setBackArrowColor(brandDarkColor);
        setColorSkipButton(brandDarkColor);
        setColorDoneText(brandDarkColor);
    }

    @Override
    public final void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Log analytics.
        AnalyticsReporter.reportEvent(this, "Onboarding skipped");
        finish();
    }

    @Override
    public final void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Log analytics.
        AnalyticsReporter.setUserProperty(this, "Onboarding Flow Complete", "Yes");
        AnalyticsReporter.reportEvent(this, "Onboarding completed");
        // Save rules.
        for (OnboardingSlideBase slide : slides) {
            // A slide whose rules list is still empty builds its rules here, so rules already set
            // on the slide are saved as they are.
            if (slide.rules.size() == 0)
                slide.rules = slide.buildRules();
            for (Rule rule : slide.rules) {
                AppLog.verbose("Onboarding rule to save: " + rule.toJson());
                // Rules are matched by ruleId: an unknown id is added, and a known one is updated
                // at the index getIndexOfRule returns for it.
                if (RulesManagerNew.getRule(rule.ruleId) == null)
                    RulesManagerNew.addRule(rule);
                else
                    RulesManagerNew.updateRule(
                            RulesManagerNew.getIndexOfRule(rule.ruleId), rule);
            }
        }
        finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results are only logged; nothing here acts on a denied permission.
        AppLog.verbose(Arrays.toString(permissions) + ": " + Arrays.toString(grantResults));
    }
}
