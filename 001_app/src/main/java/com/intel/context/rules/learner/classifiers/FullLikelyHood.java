package com.intel.context.rules.learner.classifiers;

import com.intel.context.rules.learner.Action;
import com.intel.context.rules.learner.ClassifierHelper;
import com.intel.context.rules.learner.IClassifier;
import com.intel.context.rules.learner.SuggestedRule;
import com.intel.context.rules.learner.classifiers.internal.FullLikelyHoodHelper;

import java.util.List;

/**
 * Likelihood classifier.
 * - getSuggestedRules: permits to take the suggested rules.
 */
public final class FullLikelyHood implements IClassifier {
    /**
     * Every IClassifier call is forwarded to this helper. The classifier keeps no other state.
     */
    private ClassifierHelper mHelper = null;

    /**
     * @param inThresold
     *            Likelihood threshold
     * @param inMinExemplSize
     *            Minimum example size
     * @param inAction
     *            The action from which we want to extract rules
     * @param inAppIds
     *            Condition identifiers
     */
    public FullLikelyHood(final Float inThresold, final Integer inMinExemplSize,
            final Action inAction, final List<String> inAppIds) {
        // The arguments go unchanged to FullLikelyHoodHelper. None is checked here, so nulls reach
        // the helper.
        mHelper = new FullLikelyHoodHelper(inThresold, inMinExemplSize, inAction, inAppIds);
    }

    @Override
    public void setIdentifier(final String inIdentifier) {
        mHelper.setIdentifier(inIdentifier);
    }

    @Override
    public String getIdentifier() {
        return mHelper.getIdentifier();
    }

    /**
     * Returns whatever list the helper produces, with no filtering or copying here.
     */
    @Override
    public List<SuggestedRule> getSuggestedRules() {
        return mHelper.getSuggestedRules();
    }

}
