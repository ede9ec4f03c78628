package com.ralsadex.tstreaming;

import com.ralsadex.tstreaming.ITStreamingCallback;

/* The TV's "tstreamingservice": AI results, AI switches and zoom. */
interface ITStreaming {
    void setCallback(ITStreamingCallback callback);
    void removeCallback(ITStreamingCallback callback);
    int getAiAlgoList();
    void setAiSubscribeType(int type);
    int getAiSubscribeStatus();
    void setZoomSwitch(boolean open);
    boolean getZoomSwitch();
}
