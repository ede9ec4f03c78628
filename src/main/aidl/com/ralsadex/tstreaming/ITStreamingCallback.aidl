package com.ralsadex.tstreaming;

/* AI results of "tstreamingservice", as JSON or as protobuf bytes. */
interface ITStreamingCallback {
    void onAiData(String json);
    void onProtoBuf(in byte[] buf);
}
