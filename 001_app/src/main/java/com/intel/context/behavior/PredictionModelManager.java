/*
 * Keeps the current prediction model for one set of prediction options. The model comes either
 * from a service response or from the local item store. setPredictionModel builds it from the
 * response's predictions array and saves it locally. existsLocally rebuilds it from the first
 * prediction item a store query returns. getPredictionModel returns null until one of these has
 * succeeded.
 */
package com.intel.context.behavior;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.context.storage.local.database.ItemQuery;
import com.intel.context.storage.local.database.LocalItemStore;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictionModelManager {

    private String className = this.getClass().getName();
    
    private IPredictionOptions options;
    private LocalItemStore localStore;
    private PredictionModel predictionModel;
    
    public PredictionModelManager(Context context, IPredictionOptions options) {
        this.options = options;
        // One store per manager; both saving and lookup go through it.
        localStore = new LocalItemStore(context);
    }

    public IPredictionOptions getPredictionModelOptions() {
        return this.options;
    }
    
    public PredictionModel getPredictionModel() {
        return predictionModel;
    }
    
    public void setPredictionModel(JSONObject modelData) throws ContextException {
        
        // Elements are copied one by one into a new array, and a non-object element throws
        // JSONException during the copy.
        org.json.JSONArray data = new JSONArray();
        
        try {
            
            // A missing predictions key or a non-array value jumps to the outer catch, leaving the
            // current model unchanged.
            org.json.JSONArray input = modelData.getJSONArray("predictions");
            for (int i = 0; i < input.length(); i++) {
                data.put(input.getJSONObject(i));
            }
            
            try {
                
                // The field is set before saving, so a save failure leaves the new model in place
                // while the caller still gets a ContextException; a ContextException from the
                // constructor is also caught and replaced by the generic save message.
                this.predictionModel = new PredictionModel(data);
                
                List<Item> items = new ArrayList<Item>();
                items.add(predictionModel);
                
                localStore.saveItems(items, true);
                
            } catch(Exception e) {
                
                Log.e(className, "Unknown exception occurred.");
                throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + ": Unknown exception occurred while saving Prediction model.");
                
            }
            
        } catch (JSONException e) {
            Log.e(className, "JSON exception occurred while coping JSON onject.");
            throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + ": JSON exception occurred building Prediction model.");
        }
        
    }
    
    public boolean existsLocally() throws ContextException {
        
        boolean itemExists = false;
        
        ItemQuery query = new ItemQuery();
        
        ArrayList<ContextType> contextTypes = new ArrayList<ContextType>();
        contextTypes.add(ContextType.PREDICTION);
        query.setContextTypes(contextTypes);
        
        // Only one prediction item is requested; an empty result leaves the model unset and
        // returns false.
        query.setLimit(1);
        
        try {
            
            List<Item> items = localStore.query(query);
            
            if(!items.isEmpty()) {
                
                // Assumes the store returns PredictionModel instances for this type; any other
                // class throws ClassCastException, which is reported below.
                PredictionModel model = (PredictionModel) items.get(0);
                
                ArrayList<PredictionModel$PredictionModelEntry> entries = model.getPredictionModelArray();
                
                if(entries != null && !entries.isEmpty()) {
                    
                    Gson gson = new Gson();
                    // Rebuilds the model by serializing the stored entries with Gson and parsing
                    // that JSON back through the PredictionModel constructor, so the serialized
                    // entries must have the element shape that constructor reads.
                    String jsonData = gson.toJson(entries);
                    JSONArray data = new JSONArray(jsonData) ;
                    
                    this.predictionModel = new PredictionModel(data);
                    // Set only after the rebuild succeeds.
                    itemExists = true;
                    
                }
                
            } 
        } catch (Exception e) {
            
            Log.e(className, "Unknown exception occurred while querying local DB.");
            throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + ": Unknown exception occurred while querying local DB");
            
        }
        
        return itemExists;
        
    }
    
}
