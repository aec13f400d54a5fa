/*
 * Reads the conditions of one prediction entry: the hour of day, part of week, place and weather
 * condition under which the prediction holds. The constructor takes the whole entry object, pulls
 * its conditions member and reads all four keys with getString. Any missing key becomes a
 * ContextException tagged BEHAVIOR_API_ERROR. The model argument only supplies the log tag.
 */
package com.intel.context.behavior;

import com.google.gson.annotations.SerializedName;

import android.util.Log;

import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictionModel$Conditions {

    @SerializedName("hourOfDay")
    private String hourOfDay;
    
    @SerializedName("partOfWeek")
    private String partOfWeek;
    
    @SerializedName("place")
    private String place;
    
    @SerializedName("weatherCondition")
    private String weatherCondition;
    
    public PredictionModel$Conditions(PredictionModel model, JSONObject object) throws ContextException{
        
        JSONObject thisObject;
        
        try {
            
            // Expects the entry to look like {"conditions": {"hourOfDay": ..., "partOfWeek": ...,
            // "place": ..., "weatherCondition": ...}}; the keys sit in the nested object, not in
            // the entry itself.
            thisObject = object.getJSONObject("conditions");
            this.setConditions(thisObject.getString("hourOfDay"), thisObject.getString("partOfWeek"), 
                    thisObject.getString("place"), thisObject.getString("weatherCondition"));
                    
        } catch (JSONException e) {
            Log.e(model.className, "JSON exception occurred while analyzing JSON object.");
            // The message is the error code's string form followed by the text; the JSONException
            // cause is not attached.
            throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + ": JSON exception occurred while parsing Prediction model.");
        }
            
    }

    public void setConditions(String hourOfDay, String partOfWeek, String place, String weatherCondition) {
        this.hourOfDay = hourOfDay;
        this.partOfWeek = partOfWeek;
        this.place = place;
        this.weatherCondition = weatherCondition;
    }

    public String getHourOfDay() {
        return hourOfDay;
    }

    public String getPartOfWeek() {
        return partOfWeek;
    }

    public String getPlace() {
        return place;
    }

    public String getWeatherCondition() {
        return weatherCondition;
    }
    
    
    
}
