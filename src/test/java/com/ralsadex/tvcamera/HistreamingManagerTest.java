/*
 * Checks HistreamingManager against the HiStreaming class, whose static attachCamera,
 * detachCamera, sendAiResult and serviceDead decide what the SDK reports to the manager. Each test
 * starts from one plugged-in HiStreaming USB device, with TvCameraApi initialised and no camera
 * attached, so a connect can succeed only after a test attaches one. Calls go either through
 * TvCameraApi by camera id or straight to the manager from TCameraManager.getCameraInstance, and
 * deliveries are collected as text into got.
 */
package com.ralsadex.tvcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hisilicon.histreaming.HiStreaming;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistreamingManagerTest {
    private static final String CAMERA = "camera";
    private final TvCameraApi api = TvCameraApi.getInstance();
    private final List<String> got = new ArrayList<>();
    /**
     * The camera list id of the HiStreaming device, looked up by type after init builds the list.
     */
    private int id;

    @Before
    public void plugIn() throws ReflectiveOperationException {
        TestCameras.reset();
        TestCameras.plugIn(TestCameras.HISTREAMING);
        api.init(0, RuntimeEnvironment.getApplication());
        id = TestCameras.idOf(TCameraManager.CAMERA_TYPE_HISTREAMING);
    }

    @After
    public void unplug() throws ReflectiveOperationException {
        // Managers are reset first; then the camera is detached and the TvCameraCallback is
        // dropped, so the next test starts with none.
        TestCameras.reset();
        HiStreaming.detachCamera(CAMERA);
        api.unregisterCallback(id);
    }

    @Test
    public void initFailsWithoutACameraThenConnects() {
        TCameraManager manager = TCameraManager.getCameraInstance(id);
        // With no camera attached, the device list call fails, so init stops at that step. The
        // retry succeeds because connected stayed false.
        assertEquals(TCameraManager.GET_DEVICE_LIST_FAIL, manager.init());

        HiStreaming.attachCamera(CAMERA, MsgType.HI_STM_FACE_DETECT);
        assertEquals(TCameraManager.SUCCESS, manager.init());
    }

    @Test
    public void callsGoToTheCamera() {
        HiStreaming.attachCamera(CAMERA, MsgType.HI_STM_FACE_DETECT);

        assertTrue(api.setRequestFormat(id, TCameraManager.REQUEST_FORMAT_RGB | TCameraManager.REQUEST_FORMAT_IR));
        // The OR of the two format flags is stored as one int, and getRequstFormat reads back the
        // same value.
        assertEquals(0x5, api.getRequstFormat(id));
        assertEquals("hello\n", api.sendLinuxCommand(id, "echo hello"));
        assertTrue(api.setCameraIp(id, 1, 2, 3, 4, 5));
        assertEquals("6CB9A50", api.getCameraCode(id));
        assertEquals(HiStreaming.FRAME_WIDTH * HiStreaming.FRAME_HEIGHT, api.grabFrame(id).length);
        long cameraTime = Long.parseLong(api.syncTime(id, "1700000000000"));
        // The camera's time must fall within 60000 ms of the client time sent: from 1700000000000
        // up to, but not including, 1700000060000.
        assertTrue(cameraTime >= 1700000000000L && cameraTime < 1700000060000L);
    }

    @Test
    public void callsWithoutACameraAnswerTheDefaults() {
        // With no camera, each call's init fails, so the defaults false, 0 and null come back.
        assertFalse(api.setFrameRate(id, 30));
        assertEquals(0, api.getFrameRate(id));
        assertNull(api.sendLinuxCommand(id, "echo hello"));
    }

    @Test
    public void faceDetectSendsAiResultsToFaceListeners() {
        HiStreaming.attachCamera(CAMERA, MsgType.HI_STM_FACE_DETECT, MsgType.HI_STM_SKELETON);
        api.addFaceDataCallback(id, json -> got.add(json));

        assertTrue(api.isSupportAI(id));
        assertTrue(api.setAIdetectStatus(id, 1));
        assertTrue(api.getAIdetectStatus(id));
        HiStreaming.sendAiResult(CAMERA, "{\"faces\":1}");
        // Only the first result is expected in got, so once detect is unsubscribed the SDK sends
        // no further result to the manager.
        assertTrue(api.setAIdetectStatus(id, 0));
        assertFalse(api.getAIdetectStatus(id));
        HiStreaming.sendAiResult(CAMERA, "{\"faces\":2}");

        assertEquals(Collections.singletonList("{\"faces\":1}"), got);
    }

    @Test
    public void faceDetectIsRefusedByACameraWithoutIt() {
        HiStreaming.attachCamera(CAMERA, MsgType.HI_STM_SKELETON);

        assertFalse(api.isSupportAI(id));
        // setAIdetectStatus does not consult isSupportAI; the SDK itself refuses the subscribe for
        // a camera without face detect.
        assertFalse(api.setAIdetectStatus(id, 1));
        assertFalse(api.getAIdetectStatus(id));
    }

    @Test
    public void cameraEventsReachCameraEventCallbacksAndTheNextCallConnectsAgain() {
        HiStreaming.attachCamera(CAMERA, MsgType.HI_STM_FACE_DETECT);
        TCameraManager manager = TCameraManager.getCameraInstance(id);
        TCameraManager.CameraEventCallback callback = (event, deviceID, msg) -> got.add(event + " " + deviceID + " " + msg);
        manager.addCameraEventCallback(callback);
        // Added twice, yet each event appears once in the expected list, so a repeated add
        // registers a single callback.
        manager.addCameraEventCallback(callback);
        assertTrue(api.setAIdetectStatus(id, 1));

        // Detaching the connected camera sends EVENT_REMOVE_DEVICE and disconnects, so the
        // following getAIdetectStatus fails its init and answers false.
        HiStreaming.detachCamera(CAMERA);
        assertFalse(api.getAIdetectStatus(id));
        HiStreaming.attachCamera(CAMERA, MsgType.HI_STM_FACE_DETECT);
        // serviceDead disconnects again; the next call reconnects with faceDetect reset, hence
        // false, and the subscribe then succeeds anew.
        HiStreaming.serviceDead();
        assertFalse(api.getAIdetectStatus(id));
        assertTrue(api.setAIdetectStatus(id, 1));
        // After one remove, the last detach adds nothing to got.
        manager.removeCameraEventCallback(callback);
        HiStreaming.detachCamera(CAMERA);

        assertEquals(Arrays.asList(
                TCameraManager.EVENT_REMOVE_DEVICE + " " + id + " " + MsgType.HI_STM_EVENT_REMOVE_DEVICE,
                TCameraManager.EVENT_ADD_DEVICE + " " + id + " " + MsgType.HI_STM_EVENT_ADD_DEVICE,
                TCameraManager.EVENT_SERVICE_DEAD + " " + id + " " + MsgType.HI_STM_EVENT_SERVICE_DEAD), got);
    }

    @Test
    public void destroyDisconnectsTheCamera() {
        HiStreaming.attachCamera(CAMERA, MsgType.HI_STM_FACE_DETECT);
        api.addFaceDataCallback(id, json -> got.add(json));
        assertTrue(api.setAIdetectStatus(id, 1));

        api.destroy(id);
        HiStreaming.sendAiResult(CAMERA, "{}");

        // After destroy, no AI result arrives, and detect reads false because the flag was cleared
        // and the reconnect does not subscribe.
        assertEquals(Collections.emptyList(), got);
        assertFalse(api.getAIdetectStatus(id));
    }

    @Test
    public void anExternalCameraGivesItsVersionAndSwitchesToHistreaming() throws ReflectiveOperationException {
        // Replaces the setup's device with an external HiStreaming one and initialises the API
        // again for it.
        TestCameras.reset();
        TestCameras.plugIn(TestCameras.HISTREAMING_EXTERNEL);
        api.init(0, RuntimeEnvironment.getApplication());
        int external = TestCameras.idOf(TCameraManager.CAMERA_TYPE_HISTREAMING_EXTERNEL);
        HiStreaming.attachCamera(CAMERA);
        api.registerCallback(external, new TvCameraApi.TvCameraCallback() {
            @Override
            public void callback(int cameraId, int cmd, int extra) {
                got.add(cameraId + " " + cmd + " " + extra);
            }
        });

        assertEquals(HiStreaming.VERSION, api.getExternalVersion(external));
        assertTrue(TCameraManager.changeExternalToHistreaming(external));
        assertEquals(Collections.singletonList(external + " " + TvCameraApi.EN_CAMERA_MESSAGE_SWITCH_OFF + " 0"), got);
        api.unregisterCallback(external);
    }

    @Test
    public void aCameraOfAnotherTypeIsNotExternal() {
        HiStreaming.attachCamera(CAMERA);

        // The built-in manager fails both instanceof checks, while its own getVersion still
        // answers.
        assertNull(api.getExternalVersion(id));
        assertFalse(TCameraManager.changeExternalToHistreaming(id));
        assertEquals(HiStreaming.VERSION, TCameraManager.getCameraInstance(id).getVersion(id));
    }
}
