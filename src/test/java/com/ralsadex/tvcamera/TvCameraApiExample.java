/*
 * Runs TvCameraApi end to end as a TV app would, printing what each call answers rather than
 * asserting it. It plugs one USB device of each camera type plus an unknown one, registers a
 * TStreamingService and attaches a HiSilicon camera. It then walks the Tstreaming, built-in
 * HiStreaming, external HiSilicon and Sonix cameras in turn, using the ids found in getCameraList.
 */
package com.ralsadex.tvcamera;

import com.hisilicon.histreaming.HiStreaming;
import com.ralsadex.tstreaming.ITStreaming;
import com.ralsadex.tstreaming.TStreamingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Map;

/**
 * The example: mvn -q test -Dtest=TvCameraApiExample. The host's part first (USB devices, the
 * "tstreamingservice" and HiStreaming stand-ins), then TvCameraApi as a TV app uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class TvCameraApiExample {

    @Test
    public void run() throws Exception {
        // The host: a camera of each type and an unknown USB device, the TV's services, a HiSilicon camera.
        TestCameras.plugIn(TestCameras.HISTREAMING, TestCameras.HISTREAMING_EXTERNEL, TestCameras.TSTREAMING,
                TestCameras.SONIX, TestCameras.UNKNOWN);
        TStreamingService service = new TStreamingService(TCameraManager.DETECT_FACE | TCameraManager.DETECT_BODY);
        ShadowServiceManager.addBinderService("tstreamingservice", ITStreaming.class, service);
        HiStreaming.attachCamera("hi-camera", MsgType.HI_STM_FACE_DETECT, MsgType.HI_STM_SKELETON);

        // The app.
        TvCameraApi api = TvCameraApi.getInstance();
        api.init(0, RuntimeEnvironment.getApplication());
        System.out.println("camera list (id=type): " + api.getCameraList());
        // -1 marks a type not found; the default branch takes every other type as Sonix.
        int histreaming = -1, external = -1, tstreaming = -1, sonix = -1;
        for (Map.Entry<Integer, Integer> camera : api.getCameraList().entrySet()) {
            switch (camera.getValue()) {
                case TCameraManager.CAMERA_TYPE_HISTREAMING: histreaming = camera.getKey(); break;
                case TCameraManager.CAMERA_TYPE_HISTREAMING_EXTERNEL: external = camera.getKey(); break;
                case TCameraManager.CAMERA_TYPE_TSTREAMING: tstreaming = camera.getKey(); break;
                default: sonix = camera.getKey();
            }
        }

        // A Tstreaming camera: listeners, AI results, AI detection and zoom.
        api.addTstreamingEventCallback(tstreaming, new TstreamingEventCallback() {
            @Override
            public void onEvent(int device_id, int events) {
                System.out.println("tstreaming event: camera " + device_id + " event " + events);
            }

            @Override
            public void onAiJson(String json) {
                System.out.println("tstreaming AI JSON: " + json);
            }
        });
        // Face listeners of this camera also get the AI JSON, so the result sent below prints
        // twice, first as face data and then as tstreaming AI JSON.
        api.addFaceDataCallback(tstreaming, json -> System.out.println("face data: " + json));
        System.out.println("supported AI 0x" + Integer.toHexString(api.getSupportAItype(tstreaming))
                + ", AI " + api.isSupportAI(tstreaming));
        api.setAIdetectStatus(tstreaming, TCameraManager.DETECT_FACE);
        api.setZoomStatus(tstreaming, true);
        System.out.println("AI detection " + api.getAIdetectStatus(tstreaming) + ", zoom " + api.getZoomStatus(tstreaming));
        service.sendAiJson("{\"faces\":[{\"x\":10,\"y\":20}]}");

        // A HiStreaming camera: events, settings, commands and face detect.
        TCameraManager.getCameraInstance(histreaming).addCameraEventCallback((event, deviceID, msg) ->
                System.out.println("camera event " + event + " for camera " + deviceID));
        System.out.println("HiStreaming version " + TCameraManager.getCameraInstance(histreaming).getVersion(histreaming));
        api.setFrameRate(histreaming, 30);
        api.setBitrate(histreaming, 4000);
        System.out.println("frame rate " + api.getFrameRate(histreaming) + ", bitrate " + api.getBitrate(histreaming));
        // print, not println, because the command's answer ends with its own newline, as the
        // tests' "hello\n" shows.
        System.out.print("linux command: " + api.sendLinuxCommand(histreaming, "uname -s"));
        api.setCameraIp(histreaming, 1, 2, 3, 4, 5);
        System.out.println("camera code " + api.getCameraCode(histreaming));
        System.out.println("frame of " + api.grabFrame(histreaming).length + " bytes");
        System.out.println("face detect on " + api.setAIdetectStatus(histreaming, 1) + ", AI " + api.isSupportAI(histreaming));
        HiStreaming.sendAiResult("hi-camera", "{\"faces\":1}");
        // Detaching first sends the remove event to the camera event callback above; destroy then
        // closes the SDK connection.
        HiStreaming.detachCamera("hi-camera");
        api.destroy(histreaming);

        // An external HiSilicon camera, its version and the switch, seen through a TvCameraCallback.
        HiStreaming.attachCamera("external-camera");
        api.registerCallback(external, new TvCameraApi.TvCameraCallback() {
            @Override
            public void callback(int cameraId, int cmd, int extra) {
                System.out.println("camera " + cameraId + " message " + cmd);
            }
        });
        System.out.println("external version " + api.getExternalVersion(external));
        // On success the TvCameraCallback above prints the EN_CAMERA_MESSAGE_SWITCH_OFF message
        // before this line prints true.
        System.out.println("switch to HiStreaming " + TCameraManager.changeExternalToHistreaming(external));

        // A Sonix camera answers the defaults.
        System.out.println("Sonix upgrade " + api.startUpgrade(sonix, "/data/camera.img")
                + ", status " + api.getCameraStatus(sonix));
    }
}
