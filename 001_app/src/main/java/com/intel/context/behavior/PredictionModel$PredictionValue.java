package com.intel.context.behavior;

import serialization.JsonKey;

/**
 * Both values are kept as the strings read from JSON; perform is not converted to a boolean.
 */
public class PredictionModel$PredictionValue {

    @JsonKey(name="perform")
    private String perform;
    
    @JsonKey(name="activity")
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
