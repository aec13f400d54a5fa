package com.intel.context.item.activityrecognition;

import com.google.gson.annotations.SerializedName;

/**
 * Class for holding Activity item
 */
public final class PhysicalActivity {

    @SerializedName("name")
    private ActivityName mName;

    @SerializedName("probability")
    private Integer mProbability;

    /**
     * PhysicalActivity Constructor.
     *
     * @param name        A non null ActivityName representing the physical activity recognized
     * @param probability An Integer representing the probability of the physical activity
     */
    public PhysicalActivity(ActivityName name, int probability) {
        // The constructor goes through the setters, so the null check on name applies here too. A
        // null name throws before the probability is stored.
        setActivity(name);
        setProbability(probability);
    }

    /**
     * Retrieve the physical activity name.
     *
     * @return physical activity name
     */
    public final ActivityName getActivity() {
        return mName;
    }

    /**
     * Set the physical activity name. If name is null, it will throw a runtime exception.
     *
     * @param name A non null ActivityName representing the physical activity
     */
    public final void setActivity(ActivityName name) {
        // Rejecting null means getActivity never returns null for an instance built through this
        // class.
        if (name == null) {
            throw new IllegalArgumentException(
                    "Activity parameter 'name' can not be null");
        }

        mName = name;
    }

    /**
     * Retrieve the physical activity probability level.
     *
     * @return An Integer representing the probability of the physical activity
     */
    public final int getProbability() {
        // Every shown path stores an int, so the unboxing here always has a value to read. No
        // range is enforced, so any int can come back.
        return mProbability;
    }

    /**
     * Set the physical activity probability level.
     *
     * @param intProbability An Integer representing the probability of the physical activity
     */
    public final void setProbability(int intProbability) {
        mProbability = intProbability;
    }
}
