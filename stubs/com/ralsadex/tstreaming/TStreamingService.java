/*
 * Stand-in for "tstreamingservice", the TV's system service that a Tstreaming camera's AI results,
 * AI switches and zoom go through. It keeps what the calls set and sends the AI data that the
 * example and the tests give it to every registered callback. Register it with
 * ShadowServiceManager.addBinderService("tstreamingservice", ITStreaming.class, service).
 */
package com.ralsadex.tstreaming;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class TStreamingService extends ITStreaming.Stub {
    private final int aiAlgoList;
    private final List<ITStreamingCallback> callbacks = new ArrayList<>();
    private int subscribeType = 0;
    private boolean zoom = false;

    /**
     * @param aiAlgoList the AI algorithms it offers, TCameraManager.DETECT_* bits
     */
    public TStreamingService(int aiAlgoList) {
        this.aiAlgoList = aiAlgoList;
    }

    @Override
    public synchronized void setCallback(ITStreamingCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public synchronized void removeCallback(ITStreamingCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public int getAiAlgoList() {
        return aiAlgoList;
    }

    @Override
    public synchronized void setAiSubscribeType(int type) {
        subscribeType = type;
    }

    /**
     * 0 while a type is subscribed, -1 while none is.
     */
    @Override
    public synchronized int getAiSubscribeStatus() {
        return subscribeType != 0 ? 0 : -1;
    }

    @Override
    public synchronized void setZoomSwitch(boolean open) {
        zoom = open;
    }

    @Override
    public synchronized boolean getZoomSwitch() {
        return zoom;
    }

    public synchronized int getCallbackCount() {
        return callbacks.size();
    }

    public void sendAiJson(String json) throws RemoteException {
        for (ITStreamingCallback callback : registered()) {
            callback.onAiData(json);
        }
    }

    public void sendProtoBuf(byte[] data) throws RemoteException {
        for (ITStreamingCallback callback : registered()) {
            callback.onProtoBuf(data);
        }
    }

    private synchronized List<ITStreamingCallback> registered() {
        return new ArrayList<>(callbacks);
    }
}
