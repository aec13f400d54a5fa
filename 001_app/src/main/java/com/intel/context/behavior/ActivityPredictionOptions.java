/*
 * Builds prediction options for one activity. The context type is the activity-recognition
 * identifier, and the parameter map holds the activity name under activity_type. The
 * SerializedName annotations give the type and the map the JSON names predictionModelType and
 * predictionModelParams.
 */
package com.intel.context.behavior;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.ContextType;
import com.intel.context.item.activityrecognition.ActivityName;

import java.util.HashMap;

public class ActivityPredictionOptions implements IPredictionOptions {
    
    private String activityTypeKey = "activity_type";
    
    @SerializedName("predictionModelType")
    private String predictionType = null;
    
    @SerializedName("predictionModelParams")
    private HashMap<String, Object> predictionParameters = null;

    public ActivityPredictionOptions(ActivityName activityType) {
        super();
        
        this.setPredictionParameterType(ContextType.ACTIVITY_RECOGNITION.getIdentifier());
        
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        // The enum is stored as its toString text, so getActivityType returns a String, not an
        // ActivityName.
        parameter.put(activityTypeKey, activityType.toString());
        
        this.setPredictionParameterValue(parameter);
    }

    public String getActivityType() {
        // Throws NullPointerException if the map was replaced by one without activity_type.
        return this.predictionParameters.get(activityTypeKey).toString();
    }
    
    @Override
    public void setPredictionParameterType(String type) {
        this.predictionType = type;
    }
    
    @Override
    public String getPredictionContextType() {
        return this.predictionType;
    }

    @Override
    public void setPredictionParameterValue(HashMap<String, Object> parameter) {
        this.predictionParameters = parameter;
    }

    @Override
    public HashMap<String, Object> getPredictionParameters() {
        return this.predictionParameters;
    }

}
