/*
 * Sets up the host side for tests. plugIn builds UsbDevice objects from vendor and product id
 * pairs and adds them to Robolectric's ShadowUsbManager. idOf finds a camera id by type in
 * TvCameraApi's list, and reset clears TCameraManager's static managers and maps through
 * reflection, since they would otherwise carry over between tests.
 */
package com.ralsadex.tvcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's part for the tests and the example: USB devices put into ShadowUsbManager, and
 * TCameraManager's static managers and listeners cleared, as a new process starts with none.
 */
final class TestCameras {
    /**
     * Each pair is vendor id, then product id, read by plugIn as id[0] and id[1].
     */
    static final int[] HISTREAMING = {0x0416, 0x5028};
    static final int[] HISTREAMING_EXTERNEL = {0x0416, 0x5029};
    static final int[] TSTREAMING = {0x0416, 0x5030};
    static final int[] SONIX = {0x0C45, 0x6366};
    static final int[] UNKNOWN = {0x1234, 0x5678};

    /**
     * Keeps growing across calls, so every device gets a new bus path and serial; the third device
     * gets /dev/bus/usb/001/3 and serial3.
     */
    private static int serial = 0;

    private TestCameras() {
    }

    /* Plugs in devices of these vendor and product ids. */
    static void plugIn(int[]... ids) {
        Application app = RuntimeEnvironment.getApplication();
        for (int[] id : ids) {
            String name = "/dev/bus/usb/001/" + (++serial);
            UsbDevice device = new UsbDevice.Builder(name, id[0], id[1], 0, 0, 0, "maker", "camera", "1.0",
                    new UsbConfiguration[0], "serial" + serial, false, false, false, false, false)
                    .build(new IUsbSerialReader.Default());
            // true grants permission for the device.
            shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        }
    }

    /* The first id of this camera type in the camera list. */
    static int idOf(int type) {
        for (Map.Entry<Integer, Integer> camera : TvCameraApi.getInstance().getCameraList().entrySet()) {
            if (camera.getValue() == type) {
                return camera.getKey();
            }
        }
        throw new AssertionError("no camera of type " + type);
    }

    /* Destroys the managers there are and forgets them and their listeners. */
    static void reset() throws ReflectiveOperationException {
        for (String name : new String[] {"histreamingManager", "externalManager", "sonixManager", "tstreamingManager"}) {
            Field field = TCameraManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // Existing managers are destroyed before their field is nulled, so their SDK
            // connections are closed first.
            if (field.get(null) != null) {
                ((TCameraManager) field.get(null)).destroy();
            }
            field.set(null, null);
        }
        TCameraManager.typeList.clear();
        TCameraManager.listenerList.clear();
        TCameraManager.eventCalls.clear();
    }
}
