package onboarding;

import DorneRio.BaseClasses.Rule;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * An onboarding slide that suggests rules. rules holds what the slide built last; OnboardingActivity
 * saves them on Done, and RulesSlide shows them.
 */
public abstract class OnboardingSlideBase extends Fragment {

    public ArrayList<Rule> rules = new ArrayList<>();

    /**
     * Builds the slide's suggested rules from what the user chose on it. Returns a new list, which
     * is empty when nothing was chosen.
     */
    public abstract ArrayList<Rule> buildRules();
}
