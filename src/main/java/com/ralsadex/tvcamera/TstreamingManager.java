/*
 * Forwards the AI queries and switches of a Tstreaming camera to its IAiImpl, a NativeAiImpl built
 * with this manager. It keeps that implementation's service callback registered while any listener
 * needs it. Adding a TstreamingEventCallback or a face listener registers the callback. Removing
 * either one unregisters it only once both callbackList and listenerList are empty, so the last
 * remaining listener keeps receiving results.
 */
package com.ralsadex.tvcamera;

import android.util.Log;

/**
 * A Tstreaming camera: AI results, AI switches and zoom through "tstreamingservice".
 */
public class TstreamingManager extends TCameraManager {
    private static final String TAG = "TstreamingManager";
    private final IAiImpl aiImpl = new NativeAiImpl(context, this);

    /**
     * Registers the AI callback with the service, then tells the listener whether that worked.
     */
    @Override
    public void addTstreamingEventCallback(int type, TstreamingEventCallback listener) {
        callbackList.put(listener, type);
        boolean registered = aiImpl.registerCallback(type);
        Log.d(TAG, "addTstreamingEventCallback registered = " + registered);
        // The listener hears the outcome synchronously, before add returns:
        // CONNECT_SERVICE_SUCCESS when registration worked, CONNECT_SERVICE_FAIL when the service
        // could not be reached.
        listener.onEvent(type, registered ? TstreamingEventCallback.EVENT_CONNECT_SERVICE_SUCCESS
                : TstreamingEventCallback.EVENT_CONNECT_SERVICE_FAIL);
    }

    @Override
    public void removeTstreamingEventCallback(int type, TstreamingEventCallback listener) {
        callbackList.remove(listener);
        unregisterWhenUnused();
    }

    /* face listeners get the AI JSON, so the AI callback must be registered for them too */
    @Override
    public void addFaceDataCallback(int type, FaceDataCallback listener) {
        super.addFaceDataCallback(type, listener);
        aiImpl.registerCallback(type);
    }

    @Override
    public void removeFaceDataCallback(FaceDataCallback listener) {
        super.removeFaceDataCallback(listener);
        unregisterWhenUnused();
    }

    private void unregisterWhenUnused() {
        if (callbackList.isEmpty() && listenerList.isEmpty()) {
            aiImpl.unregisterCallback();
        }
    }

    @Override
    public synchronized int getSupportAItype(int device_id) {
        return aiImpl.getSupportAItype(device_id);
    }

    @Override
    public synchronized boolean isSupportAI(int device_id) {
        // Any nonzero AI bitmask counts as support, and 0 is what the tests get without the
        // service.
        return getSupportAItype(device_id) != 0;
    }

    @Override
    public synchronized boolean setAIdetectStatus(int device_id, int status) {
        return aiImpl.setAIdetectStatus(device_id, status);
    }

    @Override
    public synchronized boolean getAIdetectStatus(int device_id) {
        return aiImpl.getAIdetectStatus(device_id);
    }

    @Override
    public synchronized boolean setZoomStatus(int device_id, boolean enable) {
        return aiImpl.setZoomStatus(device_id, enable);
    }

    @Override
    public synchronized boolean getZoomStatus(int device_id) {
        return aiImpl.getZoomStatus(device_id);
    }
}
