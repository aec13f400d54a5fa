/*
 * Holds a sensor-hub continuous flag and a processing unit, which subclasses set through chainable
 * setters and merge into their JSON option string by calling processOption from toBundle.
 */
package com.intel.context.option;

import android.os.Bundle;

import org.json.JSONObject;

public abstract class OptionBuilder {
    protected ContinuousFlag mCont = ContinuousFlag.PAUSE_ON_SLEEP;
    protected ProcessingUnit mProcUnit = ProcessingUnit.DEFAULT;
    
    /**
     * Parses the given JSON, adds "shCont" (1 only for NOPAUSE_ON_SLEEP, otherwise 0) and
     * "procUnit", and returns the result; it returns null when parsing or putting throws, for
     * example on malformed JSON.
     */
    protected String processOption(String option) {
        String ret = null;
        try {
            JSONObject optionJson = new JSONObject(option);

            int shCont = 0;

            switch (mCont) {
            case NOPAUSE_ON_SLEEP:
                shCont = 1;
                break;
            case PAUSE_ON_SLEEP:
            default:
                break;
            }
            optionJson.put("shCont", shCont);

            switch (mProcUnit) {
            case DEFAULT:
                optionJson.put("procUnit", "default");
                break;
            case HOST:
                optionJson.put("procUnit", "host");
                break;
            // Units other than DEFAULT and HOST add no "procUnit" key.
            default:
                break;
            }

            ret = optionJson.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    public abstract Bundle toBundle();
    
    public OptionBuilder setSensorHubContinuousFlag(ContinuousFlag cont) {
        this.mCont = cont;
        
        return this;
    }

    public OptionBuilder setProcessingUnit(ProcessingUnit procUnit) {
        this.mProcUnit = procUnit;
        
        return this;
    }
}
