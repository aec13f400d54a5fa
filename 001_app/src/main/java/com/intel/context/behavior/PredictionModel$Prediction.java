/*
 * Parses the prediction member of one entry: its type string, and a value object whose perform and
 * activity keys become a PredictionValue. Both fields are set only after every key has been read,
 * and any missing key becomes a ContextException.
 */
package com.intel.context.behavior;

import com.google.gson.annotations.SerializedName;

import android.util.Log;

import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictionModel$Prediction {
    
    @SerializedName("type")
    private String predictionType;
    
    @SerializedName("value")
    private PredictionModel$PredictionValue predictionValue;
    
    public PredictionModel$Prediction(PredictionModel model, JSONObject object) throws ContextException {
        
        JSONObject thisObject;
        
        try {
            
            // Expected shape: {"prediction": {"type": ..., "value": {"perform": ..., "activity":
            // ...}}}.
            thisObject = object.getJSONObject("prediction").getJSONObject("value");

            PredictionModel$PredictionValue value = new PredictionModel$PredictionValue(model, thisObject.getString("perform"), 
                    thisObject.getString("activity"));
            
            // The prediction object is looked up a second time here for its type.
            this.predictionType = object.getJSONObject("prediction").getString("type");
            this.predictionValue = value;
            
        } catch (JSONException e ) {
            
            Log.e(model.className, "JSON exception occurred while analyzing JSON object.");
            throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + ": JSON exception occurred while parsing Prediction model.");

        }
        
    }

    public String getPredictionType() {
        return predictionType;
    }

    public PredictionModel$PredictionValue getPredictionValue() {
        return predictionValue;
    }
    
}
