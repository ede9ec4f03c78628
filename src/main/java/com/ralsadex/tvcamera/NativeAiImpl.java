/*
 * Bridges the camera AI calls to a system binder service looked up by name, keeping one client
 * proxy and one callback stub per instance. The constructor connects once, and every public method
 * reconnects lazily if the proxy is null, returning false or 0 when the service still can't be
 * found. AI results arrive on the stub and fan out: JSON goes to face listeners and then to event
 * callbacks, while protobuf goes to event callbacks only. When the service dies, a death recipient
 * notifies the event callbacks, clears the proxy and the registered flag, and reconnects, setting
 * the stub again if the service is back.
 */
package com.ralsadex.tvcamera;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.ralsadex.tstreaming.ITStreaming;
import com.ralsadex.tstreaming.ITStreamingCallback;

public class NativeAiImpl extends IAiImpl {
    private static final String TAG = NativeAiImpl.class.getSimpleName();
    /**
     * Null until connect finds the service, and reset to null when the service dies.
     */
    private ITStreaming tstreamingClient = null;
    /**
     * Whether iaiCallback is set on the current proxy. It is cleared on service death so that
     * registerCallback does not skip the call after a reconnect.
     */
    private boolean registered = false;

    private ITStreamingCallback.Stub iaiCallback = new ITStreamingCallback.Stub() {
        @Override
        public void onAiData(String json) throws RemoteException {
            // Face listeners get the JSON before the Tstreaming callbacks. Both maps are concurrent,
            // so listeners may be added or removed while this runs on a binder thread.
            for (TCameraManager.FaceDataCallback callback : TCameraManager.listenerList.keySet()) {
                callback.callback(json);
            }
            for (TstreamingEventCallback callback : tstreamingManager.callbackList.keySet()) {
                callback.onAiJson(json);
            }
        }

        @Override
        public void onProtoBuf(byte[] buf) throws RemoteException {
            Log.d(TAG, "onProtoBuf " + buf.length);
            for (TstreamingEventCallback callback : tstreamingManager.callbackList.keySet()) {
                callback.onAiProtoBuf(buf);
            }
        }
    };

    public NativeAiImpl(Context context, TstreamingManager manager) {
        super(context, manager);
        connect();
    }

    /**
     * Gets the binder, links a death recipient to it and only then wraps it as the proxy.
     * linkToDeath throws when the remote process is already dead; in that case binder is set to
     * null and the proxy field is left as it was.
     */
    private void connect() {
        IBinder binder = ServiceManager.getService("tstreamingservice");
        if (binder != null) {
            try {
                // Each successful connect links a new recipient, so after a reconnect the new
                // binder also triggers this recovery.
                binder.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        Log.w(TAG, "tstreamingservice died; reconnecting");
                        for (TstreamingEventCallback callback : tstreamingManager.callbackList.keySet()) {
                            callback.onEvent(0, TstreamingEventCallback.EVENT_CONNECT_SERVICE_DISCONNECT);
                        }
                        // Clearing both fields before reconnecting makes every public method retry
                        // connect if the service is not back yet.
                        tstreamingClient = null;
                        registered = false;
                        reconnect();
                    };
                }, 0);
            } catch (RemoteException e) {
                binder = null;
            }
        } else {
            Log.d(TAG, "tstreamingservice no find");
        }
        if(binder != null) {
            this.tstreamingClient = ITStreaming.Stub.asInterface(binder);
        }
    }

    // Rebinds to the service and restores the AI callback after the binder died
    private void reconnect() {
        // If the service is not back yet, the client stays null and registered stays false. The next
        // registerCallback then sets the callback.
        connect();
        try {
            if(tstreamingClient != null){
                tstreamingClient.setCallback(iaiCallback);
                registered = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean registerCallback(int devID){
        // devID is not passed on, because the service call takes only the callback stub.
        if(tstreamingClient == null)
            connect();
        if(tstreamingClient == null){
            Log.e(TAG, "registerCallback tstreamingClient is null");
            return false;
        }
        // Once set, the stub is not set again until a service death or unregisterCallback clears
        // the flag.
        if(registered){
            Log.d(TAG, "already registerCallback");
            return true;
        }
        try {
            // The result is true even if this throws. In that case registered stays false, so a
            // later call retries.
            tstreamingClient.setCallback(iaiCallback);
            registered = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean unregisterCallback(){
        if(tstreamingClient == null)
            connect();
        if(tstreamingClient == null){
            Log.e(TAG, "unregisterCallback tstreamingClient is null");
            return false;
        }
        try {
            // If removeCallback throws, registered keeps its value and true is still returned.
            tstreamingClient.removeCallback(iaiCallback);
            registered = false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public int getSupportAItype(int deviceID){
        if(tstreamingClient == null)
            connect();
        if(tstreamingClient == null){
            Log.e(TAG, "getSupportAItype tstreamingClient is null");
            return 0;
        }
        try {
            // The service's int is passed through unchanged, and 0 is returned both for that value
            // and for every failure path.
            return tstreamingClient.getAiAlgoList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }
    @Override
    public boolean setAIdetectStatus(int deviceID, int detect){
        if(tstreamingClient == null)
            connect();
        if(tstreamingClient == null){
            Log.e(TAG, "setAIdetectStatus tstreamingClient is null");
            return false;
        }
        try {
            // Returns false only when the lookup fails or a RemoteException is thrown; no result
            // is read from the service call itself.
            tstreamingClient.setAiSubscribeType(detect);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    @Override
    public boolean getAIdetectStatus(int deviceID){
        if(tstreamingClient == null)
            connect();
        if(tstreamingClient == null){
            Log.e(TAG, "getAIdetectStatus tstreamingClient is null");
            return false;
        }
        try {
            // A service status of 0 maps to true; any other value, a missing service or a
            // RemoteException maps to false.
            return 0 == tstreamingClient.getAiSubscribeStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean setZoomStatus(int deviceID, boolean open){
        if(tstreamingClient == null)
            connect();
        if(tstreamingClient == null){
            Log.e(TAG, "setZoomStatus tstreamingClient is null");
            return false;
        }
        try {
            tstreamingClient.setZoomSwitch(open);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    @Override
    public boolean getZoomStatus(int deviceID){
        if(tstreamingClient == null)
            connect();
        if(tstreamingClient == null){
            Log.e(TAG, "getZoomStatus tstreamingClient is null");
            return false;
        }
        try {
            return tstreamingClient.getZoomSwitch();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
}
