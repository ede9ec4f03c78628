/*
 * Abstract AI back end that a TstreamingManager delegates to. It keeps the Context and the owning
 * manager for subclasses, and it declares callback registration, supported AI types, the detect
 * switch and zoom, each answering success or state for a device id.
 */
package com.ralsadex.tvcamera;

import android.content.Context;

/**
 * The AI side of a TstreamingManager: results, AI switches and zoom of the camera.
 */
public abstract class IAiImpl {
    protected Context context;
    protected TstreamingManager tstreamingManager;

    public IAiImpl(Context context, TstreamingManager manager) {
        this.context = context;
        this.tstreamingManager = manager;
    }

    public abstract boolean registerCallback(int devID);

    public abstract boolean unregisterCallback();

    public abstract int getSupportAItype(int deviceID);

    public abstract boolean setAIdetectStatus(int deviceID, int detect);

    public abstract boolean getAIdetectStatus(int deviceID);

    public abstract boolean setZoomStatus(int deviceID, boolean open);

    public abstract boolean getZoomStatus(int deviceID);
}
