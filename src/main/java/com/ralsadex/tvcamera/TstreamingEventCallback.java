/*
 * Defines connection event codes and three empty hooks, so a subclass overrides only the ones it
 * needs; NativeAiImpl sends disconnect events, JSON and protobuf through them.
 */
package com.ralsadex.tvcamera;

public abstract class TstreamingEventCallback {
    public static final int EVENT_CONNECT_SERVICE_SUCCESS = 0x0;
    public static final int EVENT_CONNECT_SERVICE_FAIL = 9001;
    public static final int EVENT_CONNECT_SERVICE_DISCONNECT = 9002;
    public void onEvent(int device_id, int events) {}
    public void onAiJson(String json) {}
    public void onAiProtoBuf(byte[] data) {}
}
