/*
 * Sends a prediction model request to the predictions service on a background thread and hands the
 * response's data object to Behavior on the UI thread. The constructor takes the method code and
 * the shared AuthInternal. setBodyParams fills the request body from prediction options; the body
 * is used only on the POST path. performRequest adds an Authorization header from the stored
 * token, accepts only status 200 and keeps the data object in responseData, which onPostExecute
 * reads after doInBackground returns.
 */
package com.intel.context.behavior;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.common.Settings;
import com.intel.context.Behavior;
import com.intel.context.auth.AuthInternal;
import com.intel.context.auth.rest.AuthorizationException;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.internal.communication.IRestService;
import com.intel.internal.communication.IRestServiceFactory;
import com.intel.internal.communication.ServiceResponse;
import com.intel.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class PredictionModelRestAdapter extends AsyncTask<Object, Object, String> {

    private String className = PredictionModelRestAdapter.class.getName();

    private IRestServiceFactory serviceFactory;
    private AuthInternal auth;
    private HashMap<String, Object> body;
    private Behavior behavior;
    /**
     * Written on the worker thread by performRequest and read in onPostExecute; it stays null when
     * the request fails.
     */
    private JSONObject responseData;
    // 1 = GET, 2 = POST
    private int method = 1;
    
    public PredictionModelRestAdapter(int method, IRestServiceFactory restService, Context context, Behavior behavior) {
        this.serviceFactory = restService;
        // Uses the process-wide auth instance; whether it is authorized is checked only when the
        // request runs.
        this.auth = AuthInternal.getInstance(context);
        this.body = new HashMap<String, Object>();
        this.behavior = behavior;
        this.method = method;
    }
    
    public void setBodyParams(IPredictionOptions options) {
        // The body gets two keys: type, from the options' context type, and value, from its
        // parameter map. For ActivityPredictionOptions that is the activity-recognition identifier
        // and {activity_type: name}.
        this.body.put("type", options.getPredictionContextType());
        this.body.put("value",  options.getPredictionParameters());
    }

    @Override
    protected String doInBackground(Object... params) {
       return performRequest();
    }

    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);
        // On success Behavior receives the data object stored by performRequest.
        if(error == null) {
            this.behavior.onPredictionModelReceived(responseData);
        } else {
            ContextError errorObj = new ContextError(error, ErrorCode.CLOUD_SERVICE_ERROR);
        }
    }

    private String performRequest() {

        String error = null;

        try {

            HashMap<String, Object> body = this.body;
            String serviceUrl = Settings.getPredictionsUrl();

            IRestService service = this.serviceFactory.create(serviceUrl);

            // Checked after the service is created but before any header is added; the
            // ContextException thrown here is caught below as a generic REST error.
            if (!auth.isAuthorized()) {
                Log.e(className, "Auth error");
                throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + ": NOt authorized");
            }

            // The value is the token type, a space, then the token: type Bearer with token abc
            // gives "Bearer abc".
            service.addHeader("Authorization", this.auth.getAccessToken().getTokenType() + " " + this.auth.getAccessToken().getToken());

            ServiceResponse response;
            JSONObject jsonRespone;
            
            switch(method) {
            
                case 1 :
                    
                    // The method code is passed through as is: 1 on this path and 2 on the POST
                    // path.
                    response = service.executeResponse(1);
                    
                    // Only status 200 counts as success, and its JSON must hold a data object,
                    // otherwise getJSONObject throws and the catch below turns that into an error
                    // string.
                    if (response.getResponseCode() == 200) {
                        jsonRespone = response.getJson().getJSONObject("data");
                    } else {
                        Utils.errorMessage(response);
                        throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + "REST Error");
                    }
                    
                    break;
                    
                case 2 :
                    
                    Gson gson = new Gson();
                    
                    // Gson serializes the body map, so the nested parameter map becomes a JSON
                    // object.
                    service.setObject(gson.toJson(body));

                    service.addHeader("Content-Type", "application/json");

                    response = service.executeResponse(2);

                    if (response.getResponseCode() == 200) {
                        jsonRespone = response.getJson().getJSONObject("data");
                    } else {
                        Utils.errorMessage(response);
                        Log.e(className, "REST error");
                        throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + "REST Error");
                    }
                    
                    break;
                    
                // Any method code other than 1 or 2 fails before a request is sent.
                default :
                    
                    Log.e(className, "REST error");
                    throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + "Unsupported REST method.");
                    
            }
            
            this.responseData = jsonRespone;
            
        } catch (AuthorizationException e) {
            Log.e(className, "Invalid response from Context Service");
            error = "Invalid response from Context Service";
        } catch (Exception e) {
            Log.e(className, "REST error");
            error = "Rest error occurred when calling prediction cloud api: " + e.getMessage();
        }

        return error;
    }
}
