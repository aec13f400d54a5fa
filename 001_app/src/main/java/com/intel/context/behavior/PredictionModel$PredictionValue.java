/*
 * Holds the perform and activity strings from a prediction's value object, with matching Gson
 * names; PredictionModel$Prediction creates the instances.
 */
package com.intel.context.behavior;

import com.google.gson.annotations.SerializedName;

public class PredictionModel$PredictionValue {

    @SerializedName("perform")
    private String perform;
    
    @SerializedName("activity")
    private String activity;
    
    public PredictionModel$PredictionValue(PredictionModel model, String perform, String activity) {
        this.perform = perform;
        this.activity = activity;
    }

    public String getPerform() {
        return perform;
    }

    public String getActivity() {
        return activity;
    }
    
    
}
