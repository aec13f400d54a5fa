/*
 * Sends one message with a Java-serialized payload to every connected Wearable node, then closes
 * the LaunchOnPhoneActivity it was given. Each await can block for up to 10 seconds, for the node
 * list and again for every send. If every send succeeds, the activity is closed from a new thread
 * by FinishActivityTask after its minimum display time. A failed send, no connected nodes, a
 * failed node query or any exception finishes it through finishOnMainThread instead.
 */
package com.lorlara.dornerio.wear;

import android.util.Log;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.concurrent.TimeUnit;

public class SendMessageTask implements Runnable {
    final LaunchOnPhoneActivity activity;
    final String message;
    final Object payload;

    public SendMessageTask(LaunchOnPhoneActivity activity, String message, Object payload) {
        this.activity = activity;
        this.message = message;
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            final Object serializeObj = payload;
            Log.d("DorneRioWear", "Sending message to handheld (" + message + ", " + serializeObj + ")");

            // Uses the shared static client of LaunchOnPhoneActivity and waits at most 5 * 2 = 10
            // seconds for the node list.
            NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(
                    LaunchOnPhoneActivity.googleApiClient).await(5 * 2, TimeUnit.SECONDS);

            if (result.getStatus().isSuccess()) {
                if (result.getNodes() != null && (result.getNodes().size() > 0)) {
                    boolean allSucceeded = true;
                    for (Node node : result.getNodes()) {
                        Log.d("DorneRioWear", "Sending message to node " + node.getId());
                        byte[] serializeByte;
                        // The payload is serialized again for each node with ObjectOutputStream. A
                        // payload that is not Serializable lands in the catch, and the node still
                        // gets the message.
                        try {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            ObjectOutput out = new ObjectOutputStream(bos);
                            out.writeObject(serializeObj);
                            serializeByte = bos.toByteArray();
                        } catch (Exception e) {
                            Log.e("DorneRioWear", "Error seriaizling data to byte[]", e);
                            // continue so as to send a null data in the
                            // message
                            serializeByte = null;
                        }
                        final MessageApi.SendMessageResult sendMessageResult = Wearable.MessageApi.sendMessage(
                                LaunchOnPhoneActivity.googleApiClient, node.getId(), message, serializeByte).await(5 * 2, TimeUnit.SECONDS);
                        if (sendMessageResult.getStatus().isSuccess()) {
                            // allSucceeded starts true and can only turn false. If one of three
                            // nodes fails, the other two are still sent the message, and then the
                            // finishOnMainThread path is taken.
                            allSucceeded &= true;
                        } else {
                            allSucceeded &= false;
                            Log.w("DorneRioWear", "Failed launching activity on device ("
                                    + node.getId() + ":" + node.getDisplayName()
                                    + "," + sendMessageResult.getStatus() + ")");
                        }
                    }

                    if (allSucceeded) {
                        // A separate thread is needed because FinishActivityTask sleeps until the
                        // minimum display time has passed.
                        new Thread(new FinishActivityTask(activity)).start();
                    } else {
                        LaunchOnPhoneActivity.finishOnMainThread(activity);
                    }
                } else {
                    Log.w("DorneRioWear",
                            "No nodes connected when sending message to wearable (" + result.getNodes() + ")");
                    LaunchOnPhoneActivity.finishOnMainThread(activity);
                }
            } else {
                Log.w("DorneRioWear", "Failed sending message to wearable (" + result.getStatus() + ")");
                LaunchOnPhoneActivity.finishOnMainThread(activity);
            }
        } catch (Exception e) {
            Log.e("DorneRioWear", "Error sending message to wearable", e);
            // Every failure path ends by finishing the activity, so none of them leaves it open.
            LaunchOnPhoneActivity.finishOnMainThread(activity);
        }
    }

}
