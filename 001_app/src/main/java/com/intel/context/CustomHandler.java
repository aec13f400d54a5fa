package com.intel.context;

import android.os.Handler;
import android.os.Message;

import com.intel.aware.awareservice.client.ClientLogUtils;
import com.intel.context.item.Item;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.context.watch.Callback;
import com.intel.internal.communication.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The Class CustomHandler.
 */
class CustomHandler extends Handler {

    /** The callback. */
    private Callback callback;

    /**
     * Sets the callback.
     *
     * @param callback
     *            the new callback
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        // Any failure is only logged, never rethrown, so the handler keeps running. That includes
        // a reply missing "data" or "items", an entry that fails to convert, and a callback that
        // was never set.
        try {
            // Always attach a callback to a watch as this will be invoked when
            // watch pull operation is completed.
            ServiceResponse response = (ServiceResponse) msg.obj;
            if (response.getResponseCode() == 200) {
                // Non-200 replies and empty item lists produce no notification.
                if (response.getJson().getJSONObject("data").getJSONArray("items").length() > 0) {
                    List<Item> items = new ArrayList<Item> ();

                    JSONArray array = response.getJson().getJSONObject("data").getJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        // Each entry is handed to ItemHelper.fromHistorical as its JSON text.
                        items.add(ItemHelper.fromHistorical(array.getJSONObject(i).toString()));
                    }
                    this.callback.onNotification(items);
                }
            }
        } catch (Exception e) {
            ClientLogUtils.logError(e.getClass().getSimpleName());
        }
    }

}
