/*
 * Completes a gesture deletion that had to wait for the recognition service to bind: it stores the
 * service interface on the binder's owner, deletes the named gesture, then unbinds itself.
 */
package com.lorlara.dornerio.wear;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorlara.gesturerecognition.gestures.IGestureRecognitionService;

import components.GestureServiceBinder;

class BindDeleteGestureConnection implements ServiceConnection {
    final GestureServiceBinder listener;
    final String gestureName;

    BindDeleteGestureConnection(GestureServiceBinder listener, String gestureName) {
        this.listener = listener;
        this.gestureName = gestureName;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Keeping the interface on the owner lets later deletions in DeleteGestureConnection run
        // at once instead of binding again.
        listener.owner.recognitionService = IGestureRecognitionService.Stub.asInterface(service);
        GestureDatabaseHelper.deleteGesture(listener.owner, gestureName, listener.owner.recognitionService);
        listener.owner.unbindService(this);
    }

    public void onServiceDisconnected(ComponentName arg0) {
        // nop
    }

}
