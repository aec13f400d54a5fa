package com.intel.context.item.audioclassification;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 *  Class for holding Audio item for audio recognition
 */
public class Audio {

    @SerializedName("name")
    private AudioType mName;

    @SerializedName("probability")
    private Integer mProbability;

    /**
     *  AudioClassification Constructor
     * @param name AudioType object representing the name of the audio
     * @param probability an Integer representing the probability of the audio recognized
     */
    public Audio(AudioType name, int probability) {
        // The constructor goes through the setters, so a null name is rejected at construction.
        setName(name);
        setProbability(probability);
    }

    /**
     * Set the audio name.
     * If name is null, a runtime exception will be thrown
     * @param name     :    representing the name of the audio recognized
     */
    public final void setName(AudioType name) {
        if (name==null) {
            throw new IllegalArgumentException(
                    "AudioClassification parameter 'name' can not be null");
        }
        mName = name;
    }

    /**
     * Set the probability level
     * @param intProbability : an Integer representing the probability of the audio recognized
     */
    public final void setProbability(int intProbability) {
        mProbability = intProbability;
    }

    /**
     * Retrieve the audio classification name
     * @return non-null audio classification name
     */
    public final AudioType getName() {
        // Unlike PhysicalActivity, these getters guard against a field left null. They report it
        // as NoSuchElementException instead of returning null.
        if (mName == null){
            throw new NoSuchElementException("Audio Name Unavailable");
        }
        return mName;
    }

    /**
     * Retrieve the probability level.
     * @return Integer
     */
    public final int getProbability() {
        // The field is boxed so an unset value can be told apart from 0. The setter accepts any
        // int with no range check.
        if (mProbability == null){
            throw new NoSuchElementException("Probability Unavailable");
        }
        return mProbability.intValue();
    }

}
