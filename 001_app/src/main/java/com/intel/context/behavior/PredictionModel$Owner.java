/*
 * Reads the owning user id from the owner object of one prediction entry; Gson names the field
 * user_id. A missing owner object or user_id key is logged under the model's class name and
 * rethrown as a ContextException.
 */
package com.intel.context.behavior;

import com.google.gson.annotations.SerializedName;

import android.util.Log;

import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictionModel$Owner {

    @SerializedName("user_id")
    private String userId;
    
    public PredictionModel$Owner(PredictionModel model, JSONObject object) throws ContextException{
        
        JSONObject thisObject;
        
        try {
            
            // Expects {"owner": {"user_id": ...}} inside the entry.
            thisObject = object.getJSONObject("owner");
            this.setUser_id(thisObject.getString("user_id"));
            
        } catch (JSONException e) {
        
            Log.e(model.className, "JSON exception occurred while analyzing JSON object.");
            throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + ": JSON exception occurred while parsing Prediction model.");
        
        }
        
    }

    public void setUser_id(String user_id) {
        this.userId = user_id;
    }

    public String getUser_id() {
        return userId;
    }
    
}
