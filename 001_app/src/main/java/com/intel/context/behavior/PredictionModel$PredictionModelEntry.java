/*
 * Pairs one entry's parsed conditions with its prediction. The model and owner arguments are
 * accepted but not kept, so an entry exposes only these two parts.
 */
package com.intel.context.behavior;

public class PredictionModel$PredictionModelEntry {

    private PredictionModel$Conditions conditions;
    private PredictionModel$Prediction prediction;
    
    public PredictionModel$PredictionModelEntry(PredictionModel model, PredictionModel$Owner owner,
            PredictionModel$Conditions conditions, PredictionModel$Prediction prediction) { 
        this.conditions = conditions;
        this.prediction = prediction;
    }

    public PredictionModel$Conditions getModelEntryConditions() {
        return conditions;
    }
    
    public PredictionModel$Prediction getModelEntryPrediction() {
        return prediction;
    }
    
}
