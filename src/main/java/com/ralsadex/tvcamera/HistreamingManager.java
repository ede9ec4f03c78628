/*
 * Drives a HiSilicon camera through the HiStreaming SDK, whose call takes a message type and a
 * Bundle and writes its answers back into that same Bundle. init runs the connect sequence and
 * sets connected only after every step succeeds. send wraps each camera command in HI_STR_SEND_CMD
 * after calling init, so every getter and setter reconnects lazily. The SDK calls onCallback with
 * device events and AI results. Device events that remove this camera, or report a dead service,
 * clear the connection state, and AI results go to the face listeners.
 */
package com.ralsadex.tvcamera;

import android.os.Bundle;
import android.util.Log;

import com.hisilicon.histreaming.HiStreaming;

import java.util.Arrays;
import java.util.Map;

/**
 * The built-in HiSilicon camera, reached through the HiStreaming SDK. Every call connects first
 * when not connected and answers the base default when that fails.
 */
public class HistreamingManager extends TCameraManager implements HiStreaming.Callback {
    private static final String TAG = "HistreamingManager";
    private final HiStreaming histreaming = new HiStreaming();
    /**
     * Cleared by disconnected, so a false value makes the next call rerun every init step from
     * HI_STR_INIT_MODULE.
     */
    private boolean connected = false;
    private int handle = -1;
    private String cameraName;
    private String[] services = new String[0];
    /**
     * Follows only successful setAIdetectStatus calls; disconnected clears it, so after a lost
     * connection getAIdetectStatus reports false until detect is subscribed again.
     */
    private boolean faceDetect = false;

    public HistreamingManager() {
        histreaming.setCallback(this);
    }

    protected int getCameraType() {
        return CAMERA_TYPE_HISTREAMING;
    }

    /**
     * Connects to the first camera of the SDK's list, answering the code of the step that fails.
     */
    @Override
    public synchronized int init() {
        if (connected) {
            return SUCCESS;
        }
        Bundle data = new Bundle();
        // The same bundle is reused: its name key holds the STB type for module init and is
        // overwritten with the device type before the device list call.
        data.putString(MsgType.HI_STR_DEV_NAME, MsgType.HI_STM_STB_TYPE);
        if (histreaming.call(MsgType.HI_STR_INIT_MODULE, data) != MsgType.HI_SUCCESS) {
            return INIT_FAIL;
        }
        if (histreaming.call(MsgType.HI_STR_REGISTER_EVENT, new Bundle()) != MsgType.HI_SUCCESS) {
            return REGISTER_EVENT_FAIL;
        }
        data.putString(MsgType.HI_STR_DEV_NAME, MsgType.HI_STM_DEV_TYPE);
        if (histreaming.call(MsgType.HI_STR_GET_AI_DEVICE_LIST, data) != MsgType.HI_SUCCESS) {
            return GET_DEVICE_LIST_FAIL;
        }
        // The list call leaves the camera names under HI_STR_DEV_NAME as an array; only the first
        // is used, and its service names come from a nested bundle keyed by that name.
        cameraName = data.getStringArray(MsgType.HI_STR_DEV_NAME)[0];
        services = data.getBundle(MsgType.HI_STR_DEV_SERVICE_NAME).getStringArray(cameraName);
        // A fresh bundle, so create gets only the camera name; the handle it answers is read back
        // from this bundle.
        data = new Bundle();
        data.putString(MsgType.HI_STR_DEV_NAME, cameraName);
        if (histreaming.call(MsgType.HI_STR_CREATE_AI_DEVICE, data) != MsgType.HI_SUCCESS) {
            return CREATE_AI_DEVICE_FAIL;
        }
        handle = data.getInt(MsgType.HI_STR_DEV_HANDLE);
        if (histreaming.call(MsgType.HI_STR_REGISTER_AI_DEVICE_EVENT, device()) != MsgType.HI_SUCCESS) {
            return REGISTER_AI_DEVICE_EVENT_FAIL;
        }
        if (histreaming.call(MsgType.HI_STR_CONNECT_AI_DEVICE, device()) != MsgType.HI_SUCCESS) {
            return CONNECT_AI_DEVICE_FAIL;
        }
        Log.d(TAG, "connected to " + cameraName);
        // Set last, so any failing step leaves connected false and its error code tells which step
        // failed.
        connected = true;
        return SUCCESS;
    }

    @Override
    public synchronized void destroy() {
        // Undoes init in reverse order, ignoring each result, then resets the flags so the next
        // call connects from scratch.
        histreaming.call(MsgType.HI_STR_DISCONNECT_AI_DEVICE, device());
        histreaming.call(MsgType.HI_STR_DESTROY_AI_DEVICE, device());
        histreaming.call(MsgType.HI_STR_DEINIT_MODULE, new Bundle());
        disconnected();
    }

    /**
     * A new bundle per call, because the SDK writes its answer into the bundle it is given.
     */
    private Bundle device() {
        Bundle data = new Bundle();
        data.putInt(MsgType.HI_STR_DEV_HANDLE, handle);
        return data;
    }

    private synchronized void disconnected() {
        connected = false;
        faceDetect = false;
    }

    /**
     * Device events and AI results of the SDK. Device events go out through sendCameraEvent with
     * this manager's camera id, AI results to every face listener.
     */
    @Override
    public void onCallback(int type, Bundle data) {
        // AI results go to every FaceDataCallback in the shared listenerList, whichever camera id
        // it was added for.
        if (type == MsgType.HI_STR_AI_DEVICE_CALLBACK) {
            String json = data.getString(MsgType.HI_STR_RESULT);
            for (FaceDataCallback callback : listenerList.keySet()) {
                callback.callback(json);
            }
            return;
        }
        int hiEvent = data.getInt(MsgType.HI_STR_EVENT, -1);
        int event;
        switch (hiEvent) {
            case MsgType.HI_STM_EVENT_ADD_DEVICE:
                event = EVENT_ADD_DEVICE;
                break;
            case MsgType.HI_STM_EVENT_REMOVE_DEVICE:
                event = EVENT_REMOVE_DEVICE;
                // Only removal of the connected camera clears the state; any device leaving is
                // still reported.
                if (data.getString(MsgType.HI_STR_DEV_NAME).equals(cameraName)) {
                    disconnected();
                }
                break;
            case MsgType.HI_STM_EVENT_SERVICE_DEAD:
                event = EVENT_SERVICE_DEAD;
                disconnected();
                break;
            default:
                return;
        }
        Log.d(TAG, "camera event " + event + " " + data.getString(MsgType.HI_STR_DEV_NAME));
        // The event goes to every id whose type equals getCameraType(), and the raw SDK event goes
        // along as the third argument.
        for (Map.Entry<Integer, Integer> camera : typeList.entrySet()) {
            if (camera.getValue() == getCameraType()) {
                sendCameraEvent(event, camera.getKey(), hiEvent);
            }
        }
    }

    /**
     * One HI_STR_SEND_CMD: cmd names the call and param holds its arguments as text. Answers the
     * SDK's bundle on HI_SUCCESS, else null.
     */
    protected synchronized Bundle send(String cmd, String param) {
        // A failed init makes every command answer null without reaching HI_STR_SEND_CMD.
        if (init() != SUCCESS) {
            return null;
        }
        Bundle data = device();
        data.putString(MsgType.HI_STR_CMD, cmd);
        data.putString(MsgType.HI_STR_PARAM, param);
        // On success the answer is the request bundle itself, now holding results such as
        // HI_STR_RESULT or REC_DATA.
        return histreaming.call(MsgType.HI_STR_SEND_CMD, data) == MsgType.HI_SUCCESS ? data : null;
    }

    private String result(String cmd, String param) {
        Bundle answer = send(cmd, param);
        return answer == null ? null : answer.getString(MsgType.HI_STR_RESULT);
    }

    private boolean set(String setting, int value) {
        // set("FrameRate", 30) sends command setFrameRate with parameter "30"; true means only
        // that the SDK answered HI_SUCCESS.
        return send("set" + setting, String.valueOf(value)) != null;
    }

    private int get(String setting) {
        String value = result("get" + setting, null);
        // A missing answer gives 0, so 0 also means no camera; otherwise the text is parsed as a
        // decimal int, "30" giving 30.
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * device_id is not used here or below; the manager talks to the one camera init connected to.
     */
    @Override
    public synchronized String getVersion(int device_id) {
        return result("getVersion", null);
    }

    @Override
    public synchronized String sendLinuxCommand(int device_id, String cmd) {
        return result("sendLinuxCommand", cmd);
    }

    /**
     * ClientTime is the time in milliseconds since the epoch; the answer is the camera's time.
     */
    @Override
    public synchronized String syncTime(int device_id, String ClientTime) {
        return result("syncTime", ClientTime);
    }

    @Override
    public synchronized byte[] grabFrame(int device_id) {
        Bundle answer = send("grabFrame", null);
        return answer == null ? null : answer.getByteArray(MsgType.REC_DATA);
    }

    /**
     * status 1 subscribes face detect and 0 unsubscribes it.
     */
    @Override
    public synchronized boolean setAIdetectStatus(int device_id, int status) {
        boolean on = status != 0;
        String tag = on ? MsgType.HI_STM_SUB_TAG : MsgType.HI_STM_UNSUB_TAG;
        if (send(on ? MsgType.HI_STM_SUBSCRIBE_SERVICE : MsgType.HI_STM_UNSUBSCRIBE_SERVICE,
                MsgType.HI_STM_FACE_DETECT) == null) {
            Log.e(TAG, tag + MsgType.HI_STM_FACE_DETECT + " fail " + SUBSCRIBE_FAIL);
            return false;
        }
        Log.d(TAG, tag + MsgType.HI_STM_FACE_DETECT);
        // Changed only after the SDK accepted the call, so a failure keeps the previous state; any
        // nonzero status, such as 2, counts as on.
        faceDetect = on;
        return true;
    }

    @Override
    public synchronized boolean getAIdetectStatus(int device_id) {
        // init runs first, so a lost camera answers false and a fresh connection starts with
        // faceDetect false.
        return init() == SUCCESS && faceDetect;
    }

    @Override
    public synchronized boolean isSupportAI(int device_id) {
        return init() == SUCCESS && Arrays.asList(services).contains(MsgType.HI_STM_FACE_DETECT);
    }

    @Override
    public synchronized boolean setFrameRate(int device_id, int rate) {
        return set("FrameRate", rate);
    }

    @Override
    public synchronized int getFrameRate(int device_id) {
        return get("FrameRate");
    }

    @Override
    public synchronized boolean setFrequency(int device_id, int value) {
        return set("Frequency", value);
    }

    @Override
    public synchronized int getFrequency(int device_id) {
        return get("Frequency");
    }

    @Override
    public synchronized boolean setBitrate(int device_id, int value) {
        return set("Bitrate", value);
    }

    @Override
    public synchronized int getBitrate(int device_id) {
        return get("Bitrate");
    }

    @Override
    public synchronized boolean setRequestFormat(int device_id, int type) {
        return set("RequestFormat", type);
    }

    @Override
    public synchronized int getRequstFormat(int device_id) {
        return get("RequestFormat");
    }

    @Override
    public synchronized boolean setCameraIp(int device_id, int ip0, int ip1, int ip2, int ip3, int mask) {
        // The address parts and the mask go as one comma-separated text: 1, 2, 3, 4 with mask 5
        // become "1,2,3,4,5".
        return send("setCameraIp", ip0 + "," + ip1 + "," + ip2 + "," + ip3 + "," + mask) != null;
    }

    @Override
    public synchronized String getCameraCode(int device_id) {
        return result("getCameraCode", null);
    }
}
