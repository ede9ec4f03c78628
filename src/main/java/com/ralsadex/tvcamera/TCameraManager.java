/*
 * Maps connected USB cameras to camera types and hands out one shared manager per type.
 * initCameraList must run first: it fills the static typeList from vendor and product IDs, and
 * getCameraInstance then turns an index from that list into a lazily created manager. The listener
 * registries are shared statics, except for the per-instance Tstreaming callback map. The camera
 * operations are defaults returning null, false or 0 for subclasses to override.
 */
package com.ralsadex.tvcamera;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/* TVcamera接口管理类 */
public abstract class TCameraManager {
    private static final String TAG = "TCameraManager";
    public static final int CAMERA_TYPE_HISTREAMING = 0; // 内置摄像头,海思
    public static final int CAMERA_TYPE_SONIX = 1; //  外部摄像头
    public static final int CAMERA_TYPE_HISTREAMING_EXTERNEL = 2;// 外接海思
    public static final int CAMERA_TYPE_TSTREAMING = 3;// Tstreaming
    public static final int CAMERA_TYPE_DEFAULT = 10;// unknown摄像头类型

    public static final int EVENT_REMOVE_DEVICE = 1;
    public static final int EVENT_SERVICE_DEAD  = 2;
    public static final int EVENT_ADD_DEVICE  = 3;

    /**
     * Detection types are single-bit flags that can be ORed, e.g. DETECT_FACE | DETECT_BODY =
     * 0x100 | 0x2 = 0x102; bit 9 (0x200) has no name here.
     */
    public static final int DETECT_NONE = 0x0;                 //无检测
    public static final int DETECT_HAND = 0x1;                  //手势
    public static final int DETECT_BODY = 0x1 << 1;             //人体关键点检测
    public static final int DETECT_BACKGROUD = 0x1 << 2;        //人像抠图
    public static final int DETECT_FACE_ATTRIBUTE = 0x1 << 3;   //人脸属性
    public static final int DETECT_BODY_ATTRIBUTE = 0x1 << 4;   //人体属性
    public static final int DETECT_FACE_FEATURE = 0x1 << 5;     //人脸特征
    public static final int DETECT_FACE_CAPTURE = 0x1 << 6;     //人脸抓拍
    public static final int DETECT_KEY_POINTS = 0x1 << 7;       //人脸关键点
    public static final int DETECT_FACE = 0x1 << 8;             //人脸检测
    public static final int DETECT_FACE_CUTTING = 0x1 << 10;    //人脸切割
    public static final int DETECT_PET_RECOGNIZE = 0x1 << 11;   //宠物检测
    /**
     * 0xffff sets all 16 low bits, including the unnamed bit and those above DETECT_PET_RECOGNIZE.
     */
    public static final int DETECT_ALL   = 0xffff;              //全部算法

    /**
     * Format flags are bits too, so RGB together with DEPTH is 0x1 | 0x2 = 0x3.
     */
    public static final int REQUEST_FORMAT_RGB = 0x1;   // RGB check
    public static final int REQUEST_FORMAT_DEPTH = 0x1 << 1; // DEPTH check
    public static final int REQUEST_FORMAT_IR = 0x1 << 2;   // IR check

    public static final int SUCCESS = 0;
    public static final int INIT_FAIL = 1;
    public static final int REGISTER_EVENT_FAIL = 2;
    public static final int GET_DEVICE_LIST_FAIL = 3;
    public static final int CREATE_AI_DEVICE_FAIL = 4;
    public static final int REGISTER_AI_DEVICE_EVENT_FAIL = 5;
    public static final int CONNECT_AI_DEVICE_FAIL = 6;
    public static final int SUBSCRIBE_FAIL = 7;

    /**
     * CHANGE_HISTREAMING_FAIL equals SUBSCRIBE_FAIL (7) and UPGRADE_NO_IMPLEMENT equals INIT_FAIL
     * (1), so a code must be read together with the call that returned it.
     */
    public static final int CHANGE_HISTREAMING_FAIL = 7;
    public static final int UPGRADE_NO_IMPLEMENT = 1;// 暂时没有实现升级函数,app不做处理


    /**
     * One lazily created manager per camera type, shared by all devices of that type.
     */
    private static TCameraManager histreamingManager = null;
    private static TCameraManager externalManager = null;
    private static TCameraManager sonixManager = null;
    private static TCameraManager tstreamingManager = null;
    protected static Context context;
    /**
     * The key is a dense index over recognised devices and the value is a CAMERA_TYPE_* code; each
     * initCameraList call rebuilds it.
     */
    protected static HashMap<Integer, Integer> typeList = new HashMap<>();
    /**
     * Static, so face listeners are shared by all managers, and the value is the type passed on
     * add. A ConcurrentHashMap lets a binder thread read the map while listeners change, and it
     * rejects a null listener.
     */
    protected static ConcurrentHashMap<FaceDataCallback, Integer> listenerList = new ConcurrentHashMap<>();
    public interface FaceDataCallback {
        void callback(String json);
    }

    /**
     * A listener already present keeps its first type, so adding it again with another type
     * changes nothing.
     */
    public void addFaceDataCallback(int type, FaceDataCallback listener) {
        if (listenerList.get(listener) != null){
            Log.d(TAG, "alread contains");
            return;
        }
        Log.d(TAG, "addFaceDataCallback: " + listener);
        listenerList.put(listener, type);
    }

    public void removeFaceDataCallback(FaceDataCallback listener) {
        if (listenerList.get(listener) == null){
            Log.d(TAG, "no contains");
            return;
        }
        Log.d(TAG, "removeFaceDataCallback: " + listener);
        listenerList.remove(listener);
    }

    /**
     * Per instance, unlike the other registries. The base add and remove methods do nothing, so
     * this map stays empty unless a subclass overrides them.
     */
    protected ConcurrentHashMap<TstreamingEventCallback, Integer> callbackList = new ConcurrentHashMap<>();
    public void addTstreamingEventCallback(int type, TstreamingEventCallback listener){}
    public void removeTstreamingEventCallback(int type, TstreamingEventCallback listener){}

     /**
      * A plain ArrayList without locking. Callbacks must not add or remove event callbacks while
      * sendCameraEvent iterates, because the iterator then throws ConcurrentModificationException.
      */
     protected static List<CameraEventCallback> eventCalls = new ArrayList<>();
    public interface CameraEventCallback {
        void callbak(int event, int deviceID, int msg);
    }
    /**
     * Duplicates are found with equals, so the same callback is held at most once.
     */
    public void addCameraEventCallback(CameraEventCallback callback) {
        if(eventCalls.contains(callback)){
            Log.d(TAG, "addCameraEventCallback exist");
            return;
        }
        eventCalls.add(callback); 
        Log.d(TAG, "addCameraEventCallback ok");
    }
    public void removeCameraEventCallback(CameraEventCallback callback){
        if(!eventCalls.contains(callback)){
            Log.d(TAG, "removeCameraEventCallback null");
            return;
        }
        eventCalls.remove(callback);
        Log.d(TAG, "removeCameraEventCallback ok");
    }
    /**
     * Calls every callback on the caller's thread in registration order.
     */
    public static void sendCameraEvent(int event, int deviceID, int msg){
        for (CameraEventCallback callback:eventCalls) {
            callback.callbak(event, deviceID, msg);
        }
    }

    /**
     * Returns the live map, not a copy, so changes the caller makes affect getCameraInstance.
     */
    public static HashMap<Integer, Integer> getCameraList() {
        return typeList;
    }

    /**
     * device_id is an index assigned by initCameraList, not a USB ID. An unknown index returns
     * null, and a known one returns the type's shared manager, created on first request. For
     * example, two devices of type CAMERA_TYPE_TSTREAMING at indexes 0 and 1 get the same
     * TstreamingManager.
     */
    public static TCameraManager getCameraInstance(int device_id) {

        if (typeList.isEmpty() || (typeList.get(device_id) == null)) {
            return null;
        } else {
            switch (typeList.get(device_id)) {
                case CAMERA_TYPE_HISTREAMING:
                    if (histreamingManager == null) {
                        histreamingManager = new HistreamingManager();
                    }
                    return histreamingManager;
                case CAMERA_TYPE_HISTREAMING_EXTERNEL:
                    if (externalManager == null) {
                        externalManager = new ExternalHistreamingManager();
                    }
                    return externalManager;
                case CAMERA_TYPE_SONIX:
                    if (sonixManager == null) {
                        sonixManager = new SonixManager();
                    }
                    return sonixManager;
                case CAMERA_TYPE_TSTREAMING:
                    if (tstreamingManager == null) {
                        tstreamingManager = new TstreamingManager();
                    }
                    return tstreamingManager;
            }
            return null;
        }
    }

    /**
     * Clears earlier results, then classifies each USB device by its vendor and product IDs; only
     * matched devices get an index. Example: three devices where the second matches nothing get
     * indexes 0 and 1. Indexes follow the HashMap's key order, not the device names.
     */
    public static void initCameraList(Context con, HashMap<String, UsbDevice> devList) {
        int type = CAMERA_TYPE_DEFAULT;
        int index = 0;
        context = con;
        Log.d(TAG, "init");
        typeList.clear();
        for (String key : devList.keySet()) {
            UsbDevice device = devList.get(key);
            // A null entry is skipped without using up an index.
            if (device == null) {
                continue;
            } 
            int pid = device.getProductId();
            int vid = device.getVendorId();

            Log.d(TAG, "pid = 0x" + Integer.toHexString(pid) + ", vid = 0x" + Integer.toHexString(vid));

            if ((((vid == 0x0416) && (pid == 0x5028)) || ((vid == 0x0525) && (pid == 0xA4A2)))) {
                type = CAMERA_TYPE_HISTREAMING;
            } else if ((vid == 0x0416) && (pid == 0x5029)) {
                type = CAMERA_TYPE_HISTREAMING_EXTERNEL;
            } else if (((vid == 0x1D6B) && (pid == 0x0102)) || ((vid == 0x1B20) && (pid == 0x0300))
            || ((vid == 0x0416) && (pid >= 0x5030) && (pid <= 0x5050))
            || ((vid == 0x2bc5) && (pid == 0x0604))) {
                type = CAMERA_TYPE_TSTREAMING;
                 Log.d(TAG, "CAMERA_TYPE_TSTREAMING");
            } else if (((vid == 0x0416) && (pid == 0x5026)) || ((vid == 0x0416) && (pid == 0x5025)) 
            || ((vid == 0x0C45) && (pid == 0x6366))
            || ((vid == 0x0C45) && (pid == 0x6362))) {
                type = CAMERA_TYPE_SONIX;
            } else {
                type = CAMERA_TYPE_DEFAULT;
            }

            // CAMERA_TYPE_DEFAULT marks an unmatched device and is never stored, so
            // getCameraInstance's switch never sees it.
            if (type != CAMERA_TYPE_DEFAULT) {
                typeList.put(index, type);
                index++;
            }
        }
    }

    /**
     * Null until getCameraInstance has been asked for a Sonix device.
     */
    public static TCameraManager getSonixManager() {
        return sonixManager;
    }

    /**
     * Instance methods lock the manager object, while the static synchronized methods below lock
     * the class, so the two kinds do not block each other.
     */
    public synchronized int init() {
        return 0;
    }

    public synchronized void destroy() {

    }

    public synchronized String getVersion(int device_id) {
        return null;
    }

    /**
     * The default reports UPGRADE_NO_IMPLEMENT rather than a failure code.
     */
    public synchronized int upgrade(int device_id, String path) {
        return UPGRADE_NO_IMPLEMENT;
    }

    public synchronized CameraStatus getCameraStatus(int device_id) {
        return null;
    }

    public synchronized String sendLinuxCommand(int device_id, String cmd) {
        return null;
    }

    public synchronized String syncTime(int device_id, String ClientTime) {
        return null;
    }

    public synchronized boolean setAIdetectStatus(int device_id, int status) {
        return false;
    }

    public synchronized boolean getAIdetectStatus(int device_id) {
        return false;
    }

    public synchronized boolean setZoomStatus(int device_id, boolean enable) {
        return false;
    }

    public synchronized boolean getZoomStatus(int device_id) {
        return false;
    }

    public synchronized byte[] grabFrame(int device_id) {
        return null;
    }

    public synchronized boolean setFrameRate(int device_id, int rate) {
        return false;
    }

    public synchronized int getFrameRate(int device_id) {
        return 0;
    }

    public synchronized int getSupportAItype(int device_id) {return 0;}
    public synchronized boolean isSupportAI(int device_id) {return false;}

    public synchronized boolean setFrequency(int device_id, int value) {
        return false;
    }

    public synchronized int getFrequency(int device_id) {
        return 0;
    }

    public synchronized boolean setBitrate(int device_id, int value) {
        return false;
    }

    public synchronized int getBitrate(int device_id) {
        return 0;
    }

    public synchronized boolean setCameraIp(int device_id, int ip0, int ip1, int ip2, int ip3, int mask) {
        return false;
    }

    public synchronized String getCameraCode(int device_id) {
        return null;
    }

    public synchronized String getVerionFromImage(int device_id, String path) {
        return null;
    }

    public synchronized boolean setRequestFormat(int device_id, int type) {
        return false;
    }

    public synchronized int getRequstFormat(int device_id) {
        return 0;
    }

    /**
     * Both methods forward to ExternalHistreamingManager's static methods with the same device_id.
     */
    public static synchronized String getExternalVersion(int device_id) { 
        return ExternalHistreamingManager.getExternalCameraVersion(device_id);
    }
    public static synchronized boolean changeExternalToHistreaming(int device_id) {
        return ExternalHistreamingManager.changeExternalToHistreaming(device_id);
    }
}
