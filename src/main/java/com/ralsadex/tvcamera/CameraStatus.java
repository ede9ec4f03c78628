package com.ralsadex.tvcamera;

/**
 * A camera's working status, as TvCameraApi.getCameraStatus and TCameraManager.getCameraStatus
 * return it. It holds nothing yet.
 */
public class CameraStatus {
}
