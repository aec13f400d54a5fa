package app.wear;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Sends messages from the watch to the connected phone, the payload Java-serialized as the phone's
 * WearServices.deserialize reads it (a null payload is sent as no data).
 */
public abstract class WearMessenger {

	public static void sendMessage(final Context context, final String path, Object payload) {
		byte[] data = null;
		if (payload != null) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bos);
				out.writeObject(payload);
				out.close();
				data = bos.toByteArray();
			} catch (Exception e) {
				Log.e("DorneRioWear", "Error serializing message data (" + path + ")", e);
			}
		}
		final byte[] messageData = data;
		Wearable.getNodeClient(context).getConnectedNodes().addOnSuccessListener(new OnSuccessListener<List<Node>>() {
			@Override
			public void onSuccess(List<Node> nodes) {
				for (Node node : nodes) {
					Log.d("DorneRioWear", "Sending message to node " + node.getId() + " (" + path + ")");
					Wearable.getMessageClient(context).sendMessage(node.getId(), path, messageData);
				}
			}
		});
	}
}
