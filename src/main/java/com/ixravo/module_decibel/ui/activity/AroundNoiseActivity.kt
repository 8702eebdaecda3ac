/*
 * Shows a live Camera2 preview with a running noise-level readout laid over it, and stores each
 * measurement session. On start, a new recording begins at once, and the preview opens once the
 * TextureView's surface is ready. Camera2 flows in a fixed chain: open the camera, configure a
 * capture session on the texture's Surface, then send a repeating preview request. The two
 * lateinit callbacks and cameraCharacteristics must be set before any camera is opened. A Timer
 * samples NoiseTest every 100 ms and updates the min/max/average fields on the UI thread. Stopping
 * a test saves the recording and its statistics to the database, unless the recording is under 500
 * ms.
 */
package com.ixravo.module_decibel.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.MediaPlayer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.ixravo.module_decibel.R
import com.ixravo.module_decibel.custom.DecibelInfo
import com.ixravo.module_decibel.custom.NoiseTest
import com.ixravo.module_decibel.custom.getDecibelDes
import com.ixravo.module_decibel.dao.DecibelDBManager
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.permission.PermissionUtils
import com.elmemex.base.util.toast
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.android.synthetic.main.activity_around_noise.*

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.NumberFormat
import java.util.Timer
import java.util.TimerTask

import kotlin.math.absoluteValue

class AroundNoiseActivity : BaseActivity() {
    private lateinit var cameraCharacteristics: CameraCharacteristics
    private var cameraDevice: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var captureRequestBuilder: CaptureRequest.Builder? = null
    /**
     * Camera id used as the string id passed to CameraManager; the setter reloads
     * cameraCharacteristics so the next onOpened picks output sizes from the newly selected
     * camera.
     */
    private var cameraId: Int = CameraCharacteristics.LENS_FACING_FRONT
        set(value) {
            field = value
            cameraCharacteristics =
                cameraManager.getCameraCharacteristics(cameraId.toString())
        }

    private val cameraManager: CameraManager by lazy {
        getSystemService(CAMERA_SERVICE) as CameraManager
    }
    /**
     * Built on the looper of whichever thread first reads it; every read here happens in UI-thread
     * callbacks, so camera and session callbacks are delivered on the main looper.
     */
    private val childHandler by lazy { Handler(Looper.myLooper()!!) }
    private lateinit var openCallBack: CameraDevice.StateCallback
    private lateinit var sessionCallback: CameraCaptureSession.StateCallback
    private var surfaceTextureAvailable = false
    /**
     * Wraps the TextureView's SurfaceTexture; onOpened creates it and onConfigured targets it, so
     * the session callback relies on onOpened having run first.
     */
    private lateinit var surface: Surface


    override fun getLayoutId(): Int {
        return R.layout.activity_around_noise
    }

    override fun isActionBar(): Boolean {
        return false
    }

    override fun initView() {
        // Loaded directly because the cameraId setter only runs on reassignment, not for the
        // initial value.
        cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId.toString())
        startDecibelTest()
        // Must run before the surface becomes available, since onSurfaceTextureAvailable calls
        // initCamera2, which needs openCallBack to be assigned.
        initListener()
    }

    fun initListener() {
        close.setOnClickListener {
            closeCamera2()
            finish()
        }
        changeCameraId.setOnClickListener {
            closeCamera2()
            // Toggles between ids 0 and 1; the setter refreshes characteristics before initCamera2
            // reopens the camera.
            cameraId =
                if (cameraId == 1) 0 else 1
            initCamera2()
        }
        saveImage.setOnClickListener {
            LayoutInflater.from(this).inflate(R.layout.dialog_share_around, null).let {
                it ?: return@setOnClickListener
                val dialog = BottomSheetDialog(this)
                dialog.setContentView(it)
                dialog.delegate.findViewById<View>(R.id.design_bottom_sheet)
                    ?.setBackgroundColor(Color.TRANSPARENT)
                dialog.show()

                // The permission request shows an explanatory message first; the save runs only
                // from the grant callback.
                it.findViewById<View>(R.id.saveImageToAlbum).setOnClickListener {
                    PermissionUtils.askPermission(
                        this,
                        "为了将图片保存到相册，您需要开启存储权限",
                        arrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                    ) {
                        saveToAlbum()
                        dialog.dismiss()
                    }
                }
                it.findViewById<View>(R.id.shareImage).setOnClickListener {
                    val file =
                        getSharePic()
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "image/*"
                    val uri =
                        FileProvider.getUriForFile(this, "$packageName.decibel.share", file)
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    startActivity(intent)
                }
                it.findViewById<View>(R.id.cancel).setOnClickListener {
                    dialog.dismiss()
                }
            }
        }
        // Stops both camera and recording, so the TextureView keeps the last frame for the
        // save/share overlay; the stop also saves the measurement.
        takePicture.setOnClickListener {
            closeCamera2()
            stopDecibelTest()
            // Each switcher flips to its other child; remake flips them back, so these two
            // handlers must alternate.
            takePictureSwitcher.showNext()
            rightSwitcher.showNext()
        }
        remake.setOnClickListener {
            initCamera2()
            startDecibelTest()
            takePictureSwitcher.showNext()
            rightSwitcher.showNext()
        }
        aroundTextureView.surfaceTextureListener =
            object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                }

                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                }

                override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                    surfaceTextureAvailable = true
                    // The camera is opened only once a surface exists, because onOpened reads
                    // aroundTextureView.surfaceTexture to build the output Surface.
                    initCamera2()
                }
            }
        openCallBack = object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                cameraDevice = camera
                val surfaceTexture = aroundTextureView.surfaceTexture
                val outputSizes =
                    cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                        ?.getOutputSizes(SurfaceTexture::class.java)?.toList()
                if (outputSizes == null) {
                    Toast.makeText(this@AroundNoiseActivity, R.string.openCameraFail, Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                val textureHeight = aroundTextureView.height.toFloat()
                val textureWidth = aroundTextureView.width.toFloat()
                // 选取宽高比与预览控件最接近的输出尺寸
                val minimum =
                    outputSizes.map { it.height / it.width.toFloat() - textureWidth / textureHeight }
                        .map { it.absoluteValue }.minOrNull()
                minimum?.let {
                    // The same differences are recomputed and indexOf picks the first size with
                    // the minimum, so ties go to the earliest listed size.
                    val resultSize = outputSizes[outputSizes.map { it.height / it.width.toFloat() - textureWidth / textureHeight }
                        .map { it.absoluteValue }
                        .indexOf(minimum)]
                    // Setting the buffer size makes the camera produce frames in the chosen size
                    // rather than the texture's default.
                    surfaceTexture?.setDefaultBufferSize(resultSize.width, resultSize.height)
                    configureTextureViewTransform(
                        aroundTextureView.width,
                        aroundTextureView.height,
                        resultSize
                    )
                    Log.e(this@AroundNoiseActivity.javaClass.simpleName, "size:${resultSize}")
                }
                Log.e(this@AroundNoiseActivity.javaClass.simpleName, "outputSizes:${outputSizes}")
                // Created whether or not a size was chosen; if minimum is null the texture keeps
                // its default buffer size.
                surface = Surface(surfaceTexture)
                try {
                    cameraDevice?.createCaptureSession(
                        listOf(surface),
                        sessionCallback,
                        childHandler
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onDisconnected(camera: CameraDevice) {

            }

            override fun onError(camera: CameraDevice, error: Int) {

            }
        }
        sessionCallback = object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
                this@AroundNoiseActivity.session = session
                try {
                    captureRequestBuilder =
                        cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                captureRequestBuilder?.addTarget(surface)
                captureRequestBuilder?.set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                )
                captureRequestBuilder
                    ?.build()?.let {
                        // A repeating request keeps streaming frames into the surface until the
                        // session is closed.
                        this@AroundNoiseActivity.session?.setRepeatingRequest(
                            it,
                            null,
                            childHandler
                        )
                    }
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {

            }

            override fun onClosed(session: CameraCaptureSession) {
                super.onClosed(session)

            }
        }
    }


    private fun configureTextureViewTransform(
        viewWidth: Int,
        viewHeight: Int,
        mPreviewSize: Size
    ) {
        if (aroundTextureView == null) {
            return
        }
        val rotation = windowManager.defaultDisplay.rotation
        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        // Width and height are swapped because the buffer is in sensor (landscape) orientation.
        val bufferRect = RectF(0f, 0f, mPreviewSize.height.toFloat(), mPreviewSize.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        // In landscape the buffer rect is centred on the view, the view is mapped onto it, then
        // scaled to cover both sides and rotated; rotation 90 gives 90*(1-2) = -90 degrees and
        // rotation 270 gives +90.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            val scale = Math.max(
                viewHeight.toFloat() / mPreviewSize.height,
                viewWidth.toFloat() / mPreviewSize.width
            )
            matrix.postScale(scale, scale, centerX, centerY)
            matrix.postRotate(90 * (rotation - 2).toFloat(), centerX, centerY)
        } else if (Surface.ROTATION_180 == rotation) {
            // Upside-down portrait needs only a half turn; plain portrait keeps the identity
            // matrix.
            matrix.postRotate(180f, centerX, centerY)
        }
        aroundTextureView.setTransform(matrix)
    }

    /**
     * Without camera permission a toast is shown and nothing opens; the result of opening arrives
     * later in openCallBack.
     */
    private fun initCamera2() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Toast.makeText(this, "打开相机失败，没有相机权限", Toast.LENGTH_SHORT).show()
            return
        }
        cameraManager.openCamera(cameraId.toString(), openCallBack, childHandler)
    }

    private fun saveToAlbum() {
        val sharePic = getSharePic()
        // Target folder is DCIM/Camera under external storage, created if absent.
        val path = File(
            Environment.getExternalStorageDirectory(),
            "${Environment.DIRECTORY_DCIM}${File.separator}Camera"
        )
        if (!path.exists()) {
            path.mkdirs()
        }
        // The cache file has no extension, so ".jpg" is appended; an existing file of that name is
        // overwritten.
        val savePic = File(path, "${sharePic.name}.jpg")
        if (!savePic.exists()) {
            savePic.createNewFile()
        }
        val output = FileOutputStream(savePic)
        val input = FileInputStream(sharePic)
        // Copies in 1 KB chunks until read returns -1, then removes the temporary cache copy.
        val buffer = ByteArray(1024)
        var len = input.read(buffer)
        while (len != -1) {
            output.write(buffer, 0, len)
            len = input.read(buffer)
        }
        input.close()
        output.close()
        sharePic.delete()
        // Success is reported only if the copy exists and is non-empty.
        if (savePic.exists() && savePic.length() > 0) {
            toast("保存成功")
        } else {
            toast("保存失败")
        }
    }

    private fun getSharePic(): File {
        // Named by the current millisecond; any file of that name is replaced.
        val file = File(cacheDir, "${System.currentTimeMillis()}")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        // Grabs the current preview frame at the view's size, then draws topView (the readout
        // overlay) onto it at the origin, so the saved image shows both.
        val cameraBitmap =
            Bitmap.createBitmap(
                aroundTextureView.width,
                aroundTextureView.height,
                Bitmap.Config.ARGB_8888
            )
        aroundTextureView.getBitmap(cameraBitmap)
        val topViewBitmap =
            Bitmap.createBitmap(
                topView.width,
                topView.height,
                Bitmap.Config.ARGB_8888
            )
        Canvas(topViewBitmap).let {
            topView.draw(it)
        }
        Canvas(cameraBitmap).drawBitmap(
            topViewBitmap,
            0f,
            0f,
            Paint()
        )
        // JPEG at quality 100; use closes the stream even if compress fails.
        FileOutputStream(file).use { output ->
            cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
        }
        return file
    }

    private fun closeCamera2() {
        session?.close()
        cameraDevice?.close()
    }

    override fun onDestroy() {
        closeCamera2()
        // The check skips the stop when takePicture already stopped the test, so the same session
        // is not stored twice.
        timer?.let {
            stopDecibelTest()
        }
        super.onDestroy()
    }

    private var noiseTest: NoiseTest? = null
    private val numberFormat =
        NumberFormat.getNumberInstance().apply {
            maximumFractionDigits = 1
            minimumFractionDigits = 1
        }
    /**
     * The extreme values serve as "no reading yet" sentinels; the setters skip updating the text
     * for them, so a reset leaves the old display rather than showing the sentinel.
     */
    private var maxDecibel: Float = Float.MIN_VALUE
        set(value) {
            field = value
            if (!isFinishing && value != Float.MIN_VALUE) {
                maxDecibelValue.text = numberFormat.format(value)
            }
        }
    private var minDecibel: Float = Float.MAX_VALUE
        set(value) {
            field = value
            if (!isFinishing && value != Float.MAX_VALUE) {
                minDecibelValue.text = numberFormat.format(value)
            }
        }
    private var avgDecibel: Float = Float.MIN_VALUE
        set(value) {
            field = value
            if (!isFinishing && value != Float.MIN_VALUE) {
                averageDecibelValue.text = numberFormat.format(value)
            }
        }
    private var timer: Timer? = null
    /**
     * Recordings go to the application's private files directory.
     */
    private val dir by lazy {
        BaseConstant.application.filesDir
    }

    @SuppressLint("SetTextI18n")
    private fun startDecibelTest() {
        timer = Timer()
        maxDecibel = Float.MIN_VALUE
        minDecibel = Float.MAX_VALUE
        avgDecibel = Float.MIN_VALUE
        // Avoids clobbering by appending a counter, which builds up: a taken name T becomes T(1),
        // and if that also exists T(1)(2).
        var fileName = "${System.currentTimeMillis()}"
        var file = File(dir, fileName)
        var num = 0
        while (file.exists()) {
            fileName += "(${++num})"
            file = File(dir, fileName)
        }
        if (!file.exists()) {
            file.createNewFile()
        }
        // If recording fails to start, stopDecibelTest clears the timer and, with no statistics
        // yet, stores nothing.
        noiseTest =
            NoiseTest(file = file)
        if (noiseTest?.startRecording() == false) {
            stopDecibelTest()
            toast("录音失败")
            return
        }
        var count = 0
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer thread, so only the reading happens here; all view and
                // statistic updates are posted to the UI thread.
                val decibel = noiseTest?.getDecibel() ?: return
                Log.i(this@AroundNoiseActivity.javaClass.simpleName, "分贝值：$decibel")
                // Infinite readings are dropped before count increments, so they neither count as
                // warm-up nor affect the statistics.
                if (decibel == Float.NEGATIVE_INFINITY) return
                if (decibel == Float.POSITIVE_INFINITY) return
                runOnUiThread {
                    // count is changed only on the UI thread, so it is not raced by the timer
                    // thread.
                    count++
                    //前两个不算
                    if (count <= 2) return@runOnUiThread
                    currentDecibel.text = numberFormat.format(decibel)
                    if (decibel < minDecibel) {
                        minDecibel = decibel
                    }
                    if (decibel > maxDecibel) {
                        maxDecibel = decibel
                    }
                    // Running mean over readings from the third onward: at count 3 the old average
                    // is multiplied by 0, giving just the reading; at count 4 with average 50 and
                    // a reading of 60, (50*1+60)/2 = 55.
                    avgDecibel = (avgDecibel * (count - 3) + decibel) / (count - 2)
                }
            }
        }, 100, 100)
    }

    /**
     * Order matters: the timer is cancelled before recording stops so no sample reads a stopped
     * recorder.
     */
    private fun stopDecibelTest() {
        timer?.cancel()
        timer = null
        noiseTest?.stopRecording()
        val file =
            noiseTest?.file ?: return
        // With no description for the average, the recording is left on disk but not entered in
        // the database.
        val des = getDecibelDes(avgDecibel) ?: return
        MediaPlayer().apply {
            try {
                setDataSource(file.absolutePath)
                // Preparing asynchronously only to learn the duration; the player is released in
                // both the prepared and error paths.
                prepareAsync()
                setOnErrorListener { mp, _, _ -> mp.release(); true }
                setOnPreparedListener {
                    val duration = duration
                    release()
                    // Recordings shorter than 500 ms are discarded from the database.
                    if (duration < 500) {
                        return@setOnPreparedListener
                    }
                    // The start time is derived as now minus duration; the label number is one
                    // more than the current item count. The statistics are read when preparation
                    // finishes, not when the stop was called.
                    DecibelDBManager.getInstance().insert(
                        DecibelInfo(
                            minDecibel,
                            maxDecibel,
                            avgDecibel,
                            file.absolutePath,
                            des,
                            "备注${DecibelDBManager.getInstance().itemCount + 1}",
                            System.currentTimeMillis() - duration,
                            duration
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                release()
            }
        }
    }
}
