/*
 * Collects shared constants: string names and labels, and int codes for message kinds, operation
 * steps, result values and device events. Nothing here runs, and each group restarts its own
 * numbering. One number can therefore mean several things: 1 is HI_STR_THREAD_MSG,
 * HI_STR_INIT_MODULE and HI_STM_EVENT_REMOVE_DEVICE, so a value only has meaning next to the field
 * it came from.
 */
package com.ralsadex.tvcamera;

public class MsgType {

    public static final String SEND_DATA = "sendData";
    public static final String SEND_DATA_LEN = "sendDataLen";
    public static final String REC_DATA = "recData";

    public static final String HI_STR_DEV_NAME = "hiStrDevName";

    public static final String HI_STR_DEV_HANDLE = "hiStrDevHANDLE";

    public static final String HI_STR_DEV_SERVICE_NAME = "hiStrDevSerName";

    public static final String HI_STR_CMD = "hiStrCmd";

    public static final String HI_STR_PARAM = "hiStrParam";

    public static final String HI_STR_EVENT = "hiStrEvent";

    public static final String HI_STR_RESULT = "hiStrResult";

    public static final String HI_STR_LENGTH = "hiStrLength";

    public static final String HI_STM_STB_TYPE = "STB";

    public static final String HI_STM_DEV_TYPE = "CameraVideo";

    public static final String HI_STM_SUBSCRIBE_SERVICE = "subscribe";

    public static final String HI_STM_UNSUBSCRIBE_SERVICE = "unsubscribe";
    public static final String HI_STM_SUB_TAG = "订阅: ";


    public static final String HI_STM_UNSUB_TAG = "去订阅: "; 

    public static final String HI_STM_CUTOUT = "cutout";

    public static final String HI_STM_CUTOUT_SKELETON = "cutout and skeleton";

    public static final String HI_STM_SKELETON = "skeleton";

    public static final String HI_STM_ORIGINAL_CAMERA = "original camera";

    public static final String HI_STM_FACE_DETECT = "face detect";

    public static final String HI_STM_FACE_RECOG = "face recog";

    /**
     * 4 * 1024 * 1024 = 4,194,304, which is far below Integer.MAX_VALUE, so the int product does
     * not overflow.
     */
    public static final int SEND_DATA_TEST_LENGTH = 1024 * 1024 * 4;

    /**
     * Message-kind codes run 0 to 2 and overlap the operation codes below, which start at 1.
     */
    public static final int HI_STR_INIT_THREAD_MSG = 0;

    public static final int HI_STR_THREAD_MSG = 1;

    public static final int HI_STR_MAINACTIVITY_MSG = 2;

    /**
     * Operation codes run 1 to 18 with no gaps or repeats, so a new code needs a value above 18 to
     * stay unique in this group.
     */
    public static final int HI_STR_INIT_MODULE = 1;

    public static final int HI_STR_DEINIT_MODULE = 2;
    
    public static final int HI_STR_GET_AI_DEVICE_LIST = 3;

    public static final int HI_STR_CREATE_AI_DEVICE = 4;

    public static final int HI_STR_CONNECT_AI_DEVICE = 5;

    public static final int HI_STR_SEND_CMD = 6;

    public static final int HI_STR_SEND_DATA = 7;

    public static final int HI_STR_DISCONNECT_AI_DEVICE = 8;

    public static final int HI_STR_DESTROY_AI_DEVICE = 9;

    public static final int HI_STR_REGISTER_AI_DEVICE_EVENT = 10;

    public static final int HI_STR_REGISTER_EVENT = 11;

    public static final int HI_STR_THREAD_CREATED = 12;

    public static final int HI_STR_DEVICE_INFO_CALLBACK = 13;

    public static final int HI_STR_DEVICE_ADD_CALLBACK = 14;

    public static final int HI_STR_DEVICE_REMOVE_CALLBACK = 15;

    public static final int HI_STR_DEVICE_SERVICE_DEAD_CALLBACK = 16;

    public static final int HI_STR_AI_DEVICE_CALLBACK = 17;

    public static final int HI_STR_GET_SERIAL_NUM = 18;
    
    /**
     * Result codes use zero for success and negative values for failures, so a result below 0
     * covers every failure listed here.
     */
    public static final int HI_SUCCESS       = 0;
    public static final int HI_FAILURE       = -1;
    public static final int INIT_FAILED      = -2;
    public static final int TIMEOUT          = -3;
    /**
     * Device event codes start at 0, whereas TCameraManager uses 3, 1 and 2 for its
     * EVENT_ADD_DEVICE, EVENT_REMOVE_DEVICE and EVENT_SERVICE_DEAD, so the same event has
     * different numbers in the two classes.
     */
    public static final int HI_STM_EVENT_ADD_DEVICE = 0x00;
    public static final int HI_STM_EVENT_REMOVE_DEVICE = 0x01;
    public static final int HI_STM_EVENT_SERVICE_DEAD = 0x02;
}
