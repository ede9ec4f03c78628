/*
 * Adds nothing to TCameraManager, so the Sonix camera type uses every base default.
 */
package com.ralsadex.tvcamera;

public class SonixManager extends TCameraManager {
    private static final String TAG = "SonixManager";
}
