package com.ralsadex.tvcamera;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.util.ArrayMap;
import android.util.Log;

import java.util.HashMap;

/**
 * @describe : UVC摄像头控制 apk 使用接口函数
 */
public class TvCameraApi {
    private static final String TAG = "TvCameraApi";
    private static TvCameraApi sInstance;
    /**
     * Callbacks are keyed by camera id as a decimal string. onEvent compares against
     * String.valueOf(cameraId), so camera 3 matches key "3" but not "03".
     */
    private final ArrayMap<String, TvCameraCallback> mCallbackMap = new ArrayMap<>();
    /* camera model is switching */
    public static final int EN_CAMERA_MESSAGE_SWITCH_OFF =             20;
    /* max message enum value */
    public static final int EN_CAMERA_MESSAGE_MAX =                    30;

    /* upgrade success */
    public static final int EN_CAMERA_EVENT_UPGRADE_SUCCESS = 0;
    /* upgrade fail */
    public static final int EN_CAMERA_EVENT_UPGRADE_FAIL = 1;
    /* mcu upgrade success */
    public static final int EN_CAMERA_EVENT_MCU_UPGRADE_SUCCESS = 2;
    /* mcu upgrade fail */
    public static final int EN_CAMERA_EVENT_MCU_UPGRADE_FAIL = 3;

    /* upgrade unknow error */
    public static final int EN_CAMERA_UPGRADE_ERROR_UNKNOW = 0x1000;
    /* enum device fail */
    public static final int EN_CAMERA_UPGRADE_ERROR_ENUM_DEVICE_FAIL = 0x1001;

    /* disable flash write protect fail */
    public static final int EN_CAMERA_UPGRADE_ERROR_DISABLE_FLASH_WRITE_PROTECT_FAIL = 0x1002;
    /* erase flash fail */
    public static final int EN_CAMERA_UPGRADE_ERROR_ERASE_FLASH_FAIL = 0x1003;
    /* erase flash sector fail */
    public static final int EN_CAMERA_UPGRADE_ERROR_ERASE_FLASH_SECTOR_FAIL = 0x1004;
    /* get asic id fail */
    public static final int EN_CAMERA_UPGRADE_ERROR_GET_ASIC_ID_FAIL= 0x1005;
    /* get asic rom version  fail */
    public static final int EN_CAMERA_UPGRADE_ERROR_GET_ASIC_ROM_VERSION_FAIL = 0x1006;

    /* get asic rom typel fail */
    public static final int EN_CAMERA_UPGRADE_ERROR_GET_ASIC_ROM_TYPE_FAIL = 0x1007;
    /* read asic register fail */
    public static final int EN_CAMERA_UPGRADE_ERROR_READ_ASIC_REGISTER_FAIL = 0x1008;
    /* write asic register fail */
    public static final int EN_CAMERA_UPGRADE_ERROR_WRITE_ASIC_REGISTER_FAIL = 0x1009;
    /* unknow serial flash type */
    public static final int EN_CAMERA_UPGRADE_ERROR_UNKNOW_SERIAL_FLASH_TYPE = 0x100a;
    /* burn image check fail */
    public static final int EN_CAMERA_UPGRADE_ERROR_BURN_CHECK_FAIL = 0x100b;

    /* coinitialize fail */
    public static final int EN_CAMERA_UPGRADE_ERROR_COINITIALIZE_FAIL = 0x100c;
    /* no find device */
    public static final int EN_CAMERA_UPGRADE_ERROR_NO_FIND_DEVICE = 0x100d;
    /* malloc memory fail */
    public static final int EN_CAMERA_UPGRADE_ERROR_MALLOC_MEMORY_FAIL = 0x100e;

    /**
     * TvCameraApi单例
     */
    public static TvCameraApi getInstance() {
        // Lazy creation. The second null check inside the lock stops a second instance from being
        // built when two threads both pass the first check before either one assigns it.
        if (sInstance == null) {
            synchronized (TvCameraApi .class) {
                if (sInstance == null) {
                    sInstance = new TvCameraApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化 camera list，使用前必须调用
     */
    public int init(int cameraId, Context context) {
        // The cameraId argument is not used. The same camera list is built whatever id is passed,
        // and the method always returns 0.
        Log.e(TAG, "INIT");
        /* init manager */
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // getDeviceList() gives the USB devices attached at the moment of this call. A camera
        // plugged in later is only picked up by calling init again.
        TCameraManager.initCameraList(context, usbManager.getDeviceList());

        return 0;
    }

    /**
     * 获取 camera list
     *
     * @return 返回摄像头列表
     */
    public HashMap<Integer, Integer> getCameraList() {
        // Returns whatever TCameraManager holds. Before init has run, this reflects no scan of USB
        // devices made by this class.
        return TCameraManager.getCameraList();
    }

    /**
     * 获取 外设摄像头 Version
     *
     * @param cameraId 摄像头ID
     * @return 返回APK 定义的 外设摄像头版本
     */
    public String getExternalVersion(int cameraId) {
        return TCameraManager.getExternalVersion(cameraId);
    }

    /**
     * 释放 cameraId 所指摄像头的 manager
     *
     * @param cameraId 摄像头ID
     */
    public void destroy(int cameraId) {
        TCameraManager manager = null;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            manager.destroy();
        }
    }

    /**
     * CAMERA_EVENT_UPGRADE_SUCCESS = 0 ,
     * CAMERA_EVENT_UPGRADE_FAIL = 1,
     * CAMERA_EVENT_MCU_UPGRADE_SUCCESS = 2,
     * CAMERA_EVENT_MCU_UPGRADE_FAIL = 3,
     */
    public int startUpgrade(int cameraId, String filePath) {
        // When no manager exists for the id, this returns 0x100d, an upgrade error code, instead
        // of calling upgrade. Every other result comes straight from manager.upgrade.
        TCameraManager manager = null;

        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager == null) {
            Log.e(TAG, "manager is null");
            return EN_CAMERA_UPGRADE_ERROR_NO_FIND_DEVICE;
        }

        return manager.upgrade(cameraId, filePath);
    }

    /**
     * Subclasses override only callback. The default body does nothing, so an unoverridden
     * subclass silently drops events.
     */
    public static abstract class TvCameraCallback {
        public void callback(int cameraId, int cmd, int extra) {

        }
    }

    /**
     * 注册摄像头ID的回调，onEvent 将该摄像头的事件分发给它
     *
     * @param cameraId 摄像头ID
     */
    public void registerCallback(int cameraId, TvCameraCallback callback) {
        mCallbackMap.put(String.valueOf(cameraId), callback);
    }

    /**
     * 注销摄像头ID的回调
     *
     * @param cameraId 摄像头ID
     */
    public void unregisterCallback(int cameraId) {
        mCallbackMap.remove(String.valueOf(cameraId));
    }

    /**
     * 将事件分发给对应摄像头ID的回调
     *
     * @param cameraId 摄像头ID
     */
    public void onEvent(int cameraId, int cmd, int extra) {
        // The whole map is scanned and every entry whose key equals the id string is invoked.
        // ArrayMap keys are unique, so at most one callback runs per event. If nothing is
        // registered for the id, the event is dropped.
        for (int i = 0; i < mCallbackMap.size(); i++) {
            Log.d(TAG, "onEvent camera_id = " + cameraId + " event = " + cmd + " code = " + extra);
            Log.d(TAG, "onEvent mCallbackMap.keyAt(i) = " + mCallbackMap.keyAt(i));
            if (!mCallbackMap.keyAt(i).equals(cameraId + "")) {
                continue;
            }
            TvCameraCallback callback = mCallbackMap.valueAt(i);
            Log.d(TAG, "onEvent in123 i = " + i);
            // The callback runs synchronously on the thread that called onEvent, while the loop
            // index is still live.
            callback.callback(cameraId, cmd, extra);
            Log.d(TAG, "onEvent in456 i = " + i);
        }
    }

    /**
     * 查询 摄像头工作状态，当前总是返回 null
     *
     * @param cameraId 摄像头ID
     */
    public CameraStatus getCameraStatus(int cameraId) {
        // The manager's result is discarded. Only the side effect of the call remains, and null is
        // returned whether or not a manager exists.
        TCameraManager manager = null;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            manager.getCameraStatus(cameraId);
        }
        return null;
    }

    /**
     * (待定)发送 LINUX 指令到 外设摄像头
     *
     * @param cameraId 摄像头ID
     * @param cmd      发送给UVC 摄像头的LINUX命令
     */
    public String sendLinuxCommand(int cameraId, String cmd) {
        TCameraManager manager = null;
        String result = null;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        // Like the other wrappers below, a missing manager yields the default (null, false or 0).
        // Callers cannot tell "no such camera" apart from a real null, false or 0 answer.
        if (manager != null) {
            result = manager.sendLinuxCommand(cameraId, cmd);
        }
        return result;
    }

    /**
     * 同步时间
     *
     * @param cameraId 摄像头ID
     * @param params   参数
     */
    public String syncTime(int cameraId, String params) {
        TCameraManager manager = null;
        String result = null;
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            result = manager.syncTime(cameraId, params);
        }
        return result;
    }

    /**
     * 打开/关闭 人脸识别
     *
     * @param cameraId 摄像头ID
     * @param status   status=1,代表打开， status=0，代表关闭
     */
    public boolean setAIdetectStatus(int cameraId, int status) {
        TCameraManager manager = null;
        boolean result = false;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        // status is passed through unchecked. Only 1 and 0 are documented, and any other value
        // reaches the manager as is.
        if (manager != null) {
            result = manager.setAIdetectStatus(cameraId, status);
        }
        return result;
    }

    /**
     * 获取 人脸识别状态
     *
     * @param cameraId 摄像头ID
     */
    public boolean getAIdetectStatus(int cameraId) {

        TCameraManager manager = null;
        boolean result = false;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            result = manager.getAIdetectStatus(cameraId);
        }
        return result;
    }

    /**
     * 拍照功能
     *
     * @param cameraId 摄像头ID
     */
    public byte[] grabFrame(int cameraId) {
        TCameraManager manager = null;
        byte[] buffer = null;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            buffer = manager.grabFrame(cameraId);
        }
        return buffer;
    }

    /* add tstreaming callback */
    public void addTstreamingEventCallback(int cameraId, TstreamingEventCallback callback) {
        TCameraManager manager = null;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        // When no manager exists for the id, the callback is not registered anywhere and nothing
        // reports it.
        if (manager != null) {
            manager.addTstreamingEventCallback(cameraId, callback);
        }

    }

    /* remove tstreaming callback */
    public void removeTstreamingEventCallback(int cameraId, TstreamingEventCallback callback) {
        TCameraManager manager = null;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            manager.removeTstreamingEventCallback(cameraId, callback);
        }
    }

    /* add face data callback */
    public void addFaceDataCallback(int cameraId, TCameraManager.FaceDataCallback callback) {
        TCameraManager manager = null;

        // Registration depends on the manager existing at this moment. Adding before init has
        // found the camera has no effect.
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            manager.addFaceDataCallback(cameraId, callback);
        }
    }

    /* remove face data callback */
    public void removeFaceDataCallback(int cameraId, TCameraManager.FaceDataCallback callback) {
        TCameraManager manager = null;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            // cameraId only selects the manager here. Unlike the add call, removal is not given
            // the camera id.
            manager.removeFaceDataCallback(callback);
        }

    }

    /**
     * 放大/缩小 屏幕
     *
     * @param cameraId 摄像头ID
     * @param status   true 代表打开， false 代表关闭
     */
    public boolean setZoomStatus(int cameraId, boolean status) {
        TCameraManager manager = null;
        boolean result = false;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            // status is true to enable and false to disable. On a missing manager this returns
            // false, the same value as a failed set.
            result = manager.setZoomStatus(cameraId, status);
        }
        return result;

    }

    /**
     * 获取屏幕放大/缩小 状态
     *
     * @param cameraId 摄像头ID
     */
    public boolean getZoomStatus(int cameraId) {
        TCameraManager manager = null;
        boolean result = false;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            result = manager.getZoomStatus(cameraId);
        }
        return result;
    }


    /**
     * 支持AI类型情况
     *
     * @param cameraId 摄像头ID
     * @return 摄像头支持AI的类型，不可用时返回0
     */
    public int getSupportAItype(int cameraId) {
        TCameraManager manager = null;
        int result = 0;
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            // 0 means both "manager missing" and whatever the manager reports as 0.
            result = manager.getSupportAItype(cameraId);
        }
        return result;
    }

    /**
     * @param cameraId 摄像头ID
     * @return 摄像头是否支持ai， true表示支持ai，false表示不支持
     */
    public boolean isSupportAI(int cameraId) {
        TCameraManager manager = null;
        boolean result = false;
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            result = manager.isSupportAI(cameraId);
        }
        return result;
    }

    /**
     * 设置FrameRate
     *
     * @param cameraId  摄像头ID
     * @param framerate 帧率
     */
    public boolean setFrameRate(int cameraId, int framerate) {
        TCameraManager manager = null;
        boolean result = false;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            result = manager.setFrameRate(cameraId, framerate);
        }
        return result;
    }

    /**
     * 获取FrameRate 返回値
     *
     * @param cameraId 摄像头ID
     */

    public int getFrameRate(int cameraId) {
        TCameraManager manager = null;
        int result = 0;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            // A missing manager reports a frame rate of 0, not an error code.
            result = manager.getFrameRate(cameraId);
        }
        return result;
    }


    /**
     * 设置频率
     *
     * @param cameraId  摄像头ID
     * @param frequency 设置频率值
     */
    public boolean setFrequency(int cameraId, int frequency) {
        TCameraManager manager = null;
        boolean result = false;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            result = manager.setFrequency(cameraId, frequency);
        }
        return result;
    }

    /**
     * 获取当前频率
     *
     * @param cameraId 摄像头ID
     */
    public int getFrequency(int cameraId) {
        TCameraManager manager = null;
        int result = 0;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            result = manager.getFrequency(cameraId);
        }
        return result;
    }

    /**
     * 设置码率
     *
     * @param cameraId 摄像头ID
     * @param bitrate  码率
     */
    public synchronized boolean setBitrate(int cameraId, int bitrate) {
        // The synchronized methods from here on lock this singleton. They serialize only with each
        // other, not with the unsynchronized setters above such as setFrameRate.
        TCameraManager manager = null;
        boolean result = false;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            result = manager.setBitrate(cameraId, bitrate);
        }
        return result;
    }

    /**
     * 获取当前码率
     *
     * @param cameraId 摄像头ID
     */
    public synchronized int getBitrate(int cameraId) {
        TCameraManager manager = null;
        int result = 0;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            result = manager.getBitrate(cameraId);
        }
        return result;
    }


    /**
     * 设置camera ip地址
     *
     * @param cameraId      摄像头ID
     * @param address_low   地址低位
     * @param address_mid   地址中位
     * @param address_high  地址高位
     * @param address_flag1 标志1
     * @param address_flag2 标志2
     */
    public synchronized boolean setCameraIp(int cameraId, int address_low, int address_mid, int address_high, int address_flag1, int address_flag2) {
        TCameraManager manager = null;
        boolean result = false;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            // The five address parts are forwarded in the order low, mid, high, flag1, flag2.
            // Swapping arguments is not detected here.
            result = manager.setCameraIp(cameraId, address_low, address_mid, address_high, address_flag1, address_flag2);
        }
        return result;
    }

    /**
     * 获取最后4位地址码生成的7位0-9ABC字符
     *
     * @param cameraId 摄像头ID
     */
    public synchronized String getCameraCode(int cameraId) {
        TCameraManager manager = null;
        String result = null;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        // Holding the instance lock while the manager runs means a slow device call blocks every
        // other synchronized method of this API.
        if (manager != null) {
            result = manager.getCameraCode(cameraId);
        }
        return result;
    }

    /**
     * 获取镜像文件中的摄像头版本号
     *
     * @param cameraId 摄像头ID
     * @param path     镜像文件路径
     */
    public synchronized String getVerionFromImage(int cameraId, String path) {
        TCameraManager manager = null;
        String result = null;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            // The image path is checked only by the manager. A missing manager returns null
            // without touching the file.
            result = manager.getVerionFromImage(cameraId, path);
        }
        return result;// result is image version
    }


    /* mjpg or h.264 */
    public synchronized boolean setRequestFormat(int cameraId, int formatIndex) {
        TCameraManager manager = null;
        boolean result = false;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            // formatIndex selects between MJPG and H.264 as the manager defines it. No range is
            // enforced here.
            result = manager.setRequestFormat(cameraId, formatIndex);
        }
        return result;
    }

    /* get request format */
    public synchronized int getRequstFormat(int cameraId) {
        TCameraManager manager = null;
        int result = 0;
        /* check manager  */
        manager = TCameraManager.getCameraInstance(cameraId);
        if (manager != null) {
            // 0 is returned when no manager exists, which may collide with a valid format index.
            result = manager.getRequstFormat(cameraId);
        }
        return result;
    }
}
