/*
 * Runs Robolectric tests against the process-wide TvCameraApi singleton. Each test plugs fake
 * cameras in through TestCameras, then calls init, then checks one of four things: how cameras are
 * sorted into types under ids, how events are routed to each id's callback, which defaults a Sonix
 * camera answers, and what calls for an id with no camera answer.
 */
package com.ralsadex.tvcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TvCameraApiTest {
    /**
     * This is one shared instance for every test, so state left by one test would reach the next
     * unless it is reset.
     */
    private final TvCameraApi api = TvCameraApi.getInstance();

    /**
     * Resetting both before and after each test clears the cameras TestCameras plugged in, even
     * when a test fails partway.
     */
    @Before
    @After
    public void reset() throws ReflectiveOperationException {
        TestCameras.reset();
    }

    @Test
    public void initGivesEachRecognisedCameraAContiguousId() {
        // Fifteen vendor/product pairs go in, but only 12 are expected back (2 + 1 + 5 + 4 across
        // the four types), so init must skip the other three.
        TestCameras.plugIn(
                new int[] {0x0416, 0x5028}, new int[] {0x0525, 0xA4A2},
                new int[] {0x0416, 0x5029},
                new int[] {0x1D6B, 0x0102}, new int[] {0x1B20, 0x0300}, new int[] {0x0416, 0x5030},
                new int[] {0x0416, 0x5050}, new int[] {0x2bc5, 0x0604},
                new int[] {0x0416, 0x5026}, new int[] {0x0416, 0x5025}, new int[] {0x0C45, 0x6366},
                new int[] {0x0C45, 0x6362},
                new int[] {0x0416, 0x5027}, new int[] {0x0416, 0x5051}, new int[] {0x0C45, 0x5028});
        api.init(0, RuntimeEnvironment.getApplication());

        HashMap<Integer, Integer> cameras = api.getCameraList();
        assertEquals(12, cameras.size());
        Map<Integer, Integer> perType = new HashMap<>();
        // Reading ids 0 to size-1 checks that the ids are contiguous: a missing id gives get a
        // null key, which is counted apart and leaves some per-type count short.
        for (int id = 0; id < cameras.size(); id++) {
            perType.merge(cameras.get(id), 1, Integer::sum);
        }
        assertEquals(Integer.valueOf(2), perType.get(TCameraManager.CAMERA_TYPE_HISTREAMING));
        assertEquals(Integer.valueOf(1), perType.get(TCameraManager.CAMERA_TYPE_HISTREAMING_EXTERNEL));
        assertEquals(Integer.valueOf(5), perType.get(TCameraManager.CAMERA_TYPE_TSTREAMING));
        assertEquals(Integer.valueOf(4), perType.get(TCameraManager.CAMERA_TYPE_SONIX));
    }

    @Test
    public void onEventReachesOnlyTheCallbackOfThatId() {
        List<String> events = new ArrayList<>();
        TvCameraApi.TvCameraCallback first = new TvCameraApi.TvCameraCallback() {
            @Override
            public void callback(int cameraId, int cmd, int extra) {
                events.add("first " + cameraId + " " + cmd + " " + extra);
            }
        };
        api.registerCallback(0, first);
        api.registerCallback(1, new TvCameraApi.TvCameraCallback() {
            @Override
            public void callback(int cameraId, int cmd, int extra) {
                events.add("second " + cameraId + " " + cmd + " " + extra);
            }
        });

        // Only the id 1 callback sees this event, which records "second 1 1 7". The two later
        // events arrive after their ids are unregistered and are dropped, so the first callback
        // never fires.
        api.onEvent(1, TvCameraApi.EN_CAMERA_EVENT_UPGRADE_FAIL, 7);
        api.unregisterCallback(1);
        api.onEvent(1, TvCameraApi.EN_CAMERA_EVENT_UPGRADE_SUCCESS, 0);
        api.unregisterCallback(0);
        api.onEvent(0, TvCameraApi.EN_CAMERA_EVENT_UPGRADE_SUCCESS, 0);

        assertEquals(Arrays.asList("second 1 1 7"), events);
    }

    @Test
    public void aSonixCameraAnswersTheBaseDefaults() {
        TestCameras.plugIn(TestCameras.SONIX);
        api.init(0, RuntimeEnvironment.getApplication());
        // The id is looked up by type rather than assumed to be 0.
        int id = TestCameras.idOf(TCameraManager.CAMERA_TYPE_SONIX);

        assertTrue(TCameraManager.getCameraInstance(id) instanceof SonixManager);
        assertEquals(TCameraManager.UPGRADE_NO_IMPLEMENT, api.startUpgrade(id, "/data/camera.img"));
        assertNull(api.sendLinuxCommand(id, "ls"));
        assertFalse(api.setFrameRate(id, 30));
        assertEquals(0, api.getBitrate(id));
        assertNull(api.getCameraStatus(id));
    }

    @Test
    public void callsForAnUnknownIdAnswerNoDevice() {
        // An unrecognised camera leaves the list empty, so id 0 has no manager, and each call
        // answers its no-device value.
        TestCameras.plugIn(TestCameras.UNKNOWN);
        api.init(0, RuntimeEnvironment.getApplication());

        assertTrue(api.getCameraList().isEmpty());
        assertEquals(TvCameraApi.EN_CAMERA_UPGRADE_ERROR_NO_FIND_DEVICE, api.startUpgrade(0, "/data/camera.img"));
        assertNull(api.getVerionFromImage(0, "/data/camera.img"));
        assertFalse(api.getZoomStatus(0));
    }
}
