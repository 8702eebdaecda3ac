package com.elmemex

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraManager

/** Robolectric's CameraManager while another app holds the camera: the torch can't be set. */
@Implements(CameraManager::class)
class BusyCameraManager : ShadowCameraManager() {

    @Implementation
    override fun setTorchMode(cameraId: String, enabled: Boolean) {
        // Every torch change fails with CAMERA_IN_USE, so callers must catch CameraAccessException
        // rather than crash.
        throw CameraAccessException(CameraAccessException.CAMERA_IN_USE)
    }
}
