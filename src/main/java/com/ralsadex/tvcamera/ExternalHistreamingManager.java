/*
 * Reuses the whole HistreamingManager connection and command path for an external HiSilicon
 * camera, changing only the camera type it reports. The two static helpers look the manager up by
 * camera id and act only when it is of this class, so the built-in HistreamingManager, its
 * superclass, is refused.
 */
package com.ralsadex.tvcamera;

import android.util.Log;

/**
 * An external HiSilicon camera, reached through the same HiStreaming SDK as the built-in one.
 */
public class ExternalHistreamingManager extends HistreamingManager {
    private static final String TAG = "ExternalHistreamingManager";

    @Override
    protected int getCameraType() {
        // onCallback compares typeList entries with this value, so device events of this manager
        // reach only ids of the external type.
        return CAMERA_TYPE_HISTREAMING_EXTERNEL;
    }

    /**
     * The version of camera device_id, or null when it is not an external HiSilicon camera.
     */
    public static String getExternalCameraVersion(int device_id) {
        TCameraManager manager = getCameraInstance(device_id);
        return manager instanceof ExternalHistreamingManager ? manager.getVersion(device_id) : null;
    }

    /**
     * Switches external camera device_id to HiStreaming mode and tells its TvCameraCallback
     * EN_CAMERA_MESSAGE_SWITCH_OFF.
     */
    public static boolean changeExternalToHistreaming(int device_id) {
        TCameraManager manager = getCameraInstance(device_id);
        if (!(manager instanceof ExternalHistreamingManager)) {
            return false;
        }
        if (((ExternalHistreamingManager) manager).send("changeToHistreaming", null) == null) {
            Log.e(TAG, "changeExternalToHistreaming fail " + CHANGE_HISTREAMING_FAIL);
            return false;
        }
        // The TvCameraCallback hears the switch before this method returns true, with extra 0.
        TvCameraApi.getInstance().onEvent(device_id, TvCameraApi.EN_CAMERA_MESSAGE_SWITCH_OFF, 0);
        return true;
    }
}
