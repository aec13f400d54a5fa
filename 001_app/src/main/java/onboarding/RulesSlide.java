package onboarding;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Last onboarding slide: each time it is shown, the rule-producing slides build their rules again
 * from the current choices, and the rules are listed. Done then saves exactly those rules.
 */
public final class RulesSlide extends Fragment {

    public final ArrayList<OnboardingSlideBase> slides;

    public RulesSlide() {
        this(new ArrayList<OnboardingSlideBase>());
    }

    public RulesSlide(ArrayList<OnboardingSlideBase> slides) {
        this.slides = slides;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.slide_onboarding_rules, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        showRules();
    }

    public void showRules() {
        View view = getView();
        if (view == null) {
            return;
        }
        LinearLayout list = (LinearLayout) view.findViewById(R.id.layoutOnboardingRules);
        list.removeAllViews();
        int count = 0;
        for (OnboardingSlideBase slide : slides) {
            slide.rules = slide.buildRules();
            for (Rule rule : slide.rules) {
                TextView item = new TextView(requireContext());
                item.setText("• " + rule.description);
                list.addView(item);
                count++;
            }
        }
        ((TextView) view.findViewById(R.id.txtOnboardingRules)).setText(count == 0 ? R.string.onboarding_rules_none : R.string.onboarding_rules_text);
    }
}
