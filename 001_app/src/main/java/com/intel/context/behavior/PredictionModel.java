/*
 * Turns a JSON array of prediction entries into a list of condition-and-prediction pairs, kept as
 * an Item of the prediction context type. Each array element goes to the Owner, Conditions and
 * Prediction readers in turn, and each reader pulls its own member. One malformed element aborts
 * the whole build with a ContextException, so no model is built from part of the array.
 */
package com.intel.context.behavior;

import android.util.Log;

import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictionModel extends Item {

    /**
     * Package-visible so the nested readers can use the runtime class name as their log tag.
     */
    String className = this.getClass().getName();
    private ArrayList<PredictionModel$PredictionModelEntry> entries;
    
    public PredictionModel(JSONArray modelData) throws ContextException {
        
        super();
        this.entries = new ArrayList<PredictionModel$PredictionModelEntry>();
        
        JSONObject object;
        
        try {
            
            // An empty array gives a model with no entries rather than an error.
            for(int i = 0; i < modelData.length(); i++) {
                object = modelData.getJSONObject(i);
                
                PredictionModel$Owner owner = new PredictionModel$Owner(this, object);
                PredictionModel$Conditions conditions = new PredictionModel$Conditions(this, object);
                PredictionModel$Prediction prediction = new PredictionModel$Prediction(this, object);
                PredictionModel$PredictionModelEntry entry = new PredictionModel$PredictionModelEntry(this, owner, conditions, prediction);
                
                this.entries.add(entry);
                
            }
            
        } catch (JSONException e) {
            Log.e(className, "JSON exception occurred while analyzing JSON object.");
            throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + ": JSON exception occurred while parsing Prediction model.");
        }
        
        
    }
    
    public ArrayList<PredictionModel$PredictionModelEntry> getPredictionModelArray() {
        return entries;
    }
    
    @Override
    public String getContextType() {
        // Tags the item so local store queries for ContextType.PREDICTION match it.
        return ContextType.PREDICTION.getIdentifier();
    }

}
