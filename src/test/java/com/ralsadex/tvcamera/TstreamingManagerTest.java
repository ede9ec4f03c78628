/*
 * Checks TstreamingManager against a TStreamingService that is registered with Robolectric's
 * ShadowServiceManager under "tstreamingservice". The service is constructed with the AI bitmask
 * it reports as supported. Each test plugs an unknown device and a Tstreaming one, then either
 * starts the service or marks it unavailable. The event listener and the face callback record
 * every delivery in got as text, so the expected lists check both content and order.
 */
package com.ralsadex.tvcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.ServiceManager;

import com.ralsadex.tstreaming.ITStreaming;
import com.ralsadex.tstreaming.TStreamingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TstreamingManagerTest {
    /**
     * The service reports this mask from getSupportAItype, and isSupportAI is true because the
     * mask is nonzero.
     */
    private static final int ALGOS = TCameraManager.DETECT_HAND | TCameraManager.DETECT_FACE;
    private final TvCameraApi api = TvCameraApi.getInstance();
    private final List<String> got = new ArrayList<>();
    private final TstreamingEventCallback listener = new TstreamingEventCallback() {
        @Override
        public void onEvent(int device_id, int events) {
            got.add("event " + device_id + " " + events);
        }

        @Override
        public void onAiJson(String json) {
            got.add("json " + json);
        }

        @Override
        public void onAiProtoBuf(byte[] data) {
            got.add("protobuf " + Arrays.toString(data));
        }
    };
    private final TCameraManager.FaceDataCallback face = json -> got.add("face " + json);
    private int id;

    @Before
    public void plugIn() throws ReflectiveOperationException {
        TestCameras.reset();
        TestCameras.plugIn(TestCameras.UNKNOWN, TestCameras.TSTREAMING);
        api.init(0, RuntimeEnvironment.getApplication());
        id = TestCameras.idOf(TCameraManager.CAMERA_TYPE_TSTREAMING);
    }

    @After
    public void reset() throws ReflectiveOperationException {
        TestCameras.reset();
    }

    private static TStreamingService startService(int algos) {
        TStreamingService service = new TStreamingService(algos);
        ShadowServiceManager.addBinderService("tstreamingservice", ITStreaming.class, service);
        return service;
    }

    @Test
    public void aiResultsReachTheListeners() throws Exception {
        TStreamingService service = startService(ALGOS);
        api.addTstreamingEventCallback(id, listener);
        api.addFaceDataCallback(id, face);

        service.sendAiJson("{\"face\":1}");
        service.sendProtoBuf(new byte[] {1, 2});

        // The connect event comes first, at add time. For one AI JSON the face listener comes
        // before onAiJson, and protobuf data reaches only the event listener.
        assertEquals(Arrays.asList("event " + id + " " + TstreamingEventCallback.EVENT_CONNECT_SERVICE_SUCCESS,
                "face {\"face\":1}", "json {\"face\":1}", "protobuf [1, 2]"), got);
    }

    @Test
    public void theAiCallbackStaysRegisteredUntilNoListenerIsLeft() {
        TStreamingService service = startService(ALGOS);
        api.addFaceDataCallback(id, face);
        assertEquals(1, service.getCallbackCount());
        api.addTstreamingEventCallback(id, listener);

        api.removeFaceDataCallback(id, face);
        // The event listener still needs the callback, so it stays registered; removing that last
        // listener unregisters it and the count drops to 0.
        assertEquals(1, service.getCallbackCount());
        api.removeTstreamingEventCallback(id, listener);
        assertEquals(0, service.getCallbackCount());
    }

    @Test
    public void aiDetectionZoomAndSupportedTypesGoToTheService() {
        startService(ALGOS);

        assertEquals(ALGOS, api.getSupportAItype(id));
        assertTrue(api.isSupportAI(id));
        assertFalse(api.getAIdetectStatus(id));
        // DETECT_FACE turns detection on and DETECT_NONE turns it off, as getAIdetectStatus reads
        // back.
        assertTrue(api.setAIdetectStatus(id, TCameraManager.DETECT_FACE));
        assertTrue(api.getAIdetectStatus(id));
        assertTrue(api.setAIdetectStatus(id, TCameraManager.DETECT_NONE));
        assertFalse(api.getAIdetectStatus(id));
        assertTrue(api.setZoomStatus(id, true));
        assertTrue(api.getZoomStatus(id));
    }

    @Test
    public void withoutTheServiceListenersGetFailAndCallsTheDefaults() {
        // With the service unavailable, registration fails, so the listener hears
        // EVENT_CONNECT_SERVICE_FAIL and every query answers 0 or false.
        ShadowServiceManager.setServiceAvailability("tstreamingservice", false);
        api.addTstreamingEventCallback(id, listener);

        assertEquals(Arrays.asList("event " + id + " " + TstreamingEventCallback.EVENT_CONNECT_SERVICE_FAIL), got);
        assertEquals(0, api.getSupportAItype(id));
        assertFalse(api.isSupportAI(id));
        assertFalse(api.setAIdetectStatus(id, TCameraManager.DETECT_FACE));
        assertFalse(api.setZoomStatus(id, true));
    }

    @Test
    public void aDeadServiceDisconnectsThenTheClientRegistersAgain() throws Exception {
        startService(ALGOS);
        api.addTstreamingEventCallback(id, listener);
        // Keeps the binder the client registered with before a second service replaces it under
        // the same name.
        IBinder dying = ServiceManager.getService("tstreamingservice");
        TStreamingService second = startService(ALGOS);

        // Firing the old binder's death recipients makes the listener hear
        // EVENT_CONNECT_SERVICE_DISCONNECT with device id 0. The JSON from the second service then
        // shows that the client registered there again.
        for (IBinder.DeathRecipient recipient : ((ShadowBinder) Shadow.extract(dying)).getDeathRecipients()) {
            recipient.binderDied();
        }
        second.sendAiJson("{}");

        assertEquals(Arrays.asList("event " + id + " " + TstreamingEventCallback.EVENT_CONNECT_SERVICE_SUCCESS,
                "event 0 " + TstreamingEventCallback.EVENT_CONNECT_SERVICE_DISCONNECT, "json {}"), got);
    }
}
