package com.elmemex.widget

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.Toast
import com.elmemex.measure.R

/**
 * The camera's live picture for the camera tools: opens the camera facing [facing] on [start]
 * and shows its preview once the view's surface is there; [stop] closes it.
 */
class CameraPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextureView(context, attrs), TextureView.SurfaceTextureListener {

    var facing = CameraCharacteristics.LENS_FACING_BACK

    /** The id of the open camera, or null while none is open. */
    var cameraId: String? = null
        private set

    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private val handler = Handler(Looper.getMainLooper())
    private var camera: CameraDevice? = null
    private var session: CameraCaptureSession? = null

    init {
        surfaceTextureListener = this
    }

    fun start() {
        if (camera != null) return
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
        val ids = cameraManager.cameraIdList
        val id = ids.firstOrNull {
            cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == facing
        } ?: ids.firstOrNull()
        if (id == null) {
            Toast.makeText(context, R.string.openCameraFail, Toast.LENGTH_SHORT).show()
            return
        }
        cameraManager.openCamera(id, object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) {
                camera = device
                cameraId = id
                startPreview()
            }

            override fun onDisconnected(device: CameraDevice) = stop()

            override fun onError(device: CameraDevice, error: Int) = stop()
        }, handler)
    }

    fun stop() {
        session?.close()
        session = null
        camera?.close()
        camera = null
        cameraId = null
    }

    private fun startPreview() {
        val device = camera ?: return
        val texture = surfaceTexture ?: return
        val surface = Surface(texture)
        device.createCaptureSession(listOf(surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(s: CameraCaptureSession) {
                session = s
                val request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply { addTarget(surface) }
                s.setRepeatingRequest(request.build(), null, handler)
            }

            override fun onConfigureFailed(s: CameraCaptureSession) {}
        }, handler)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = startPreview()

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        stop()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
