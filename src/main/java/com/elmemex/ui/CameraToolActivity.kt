package com.elmemex.ui

import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.measure.R
import com.elmemex.widget.CameraPreview

/** A tool screen over the camera's preview (R.id.cameraPreview), open while it is in front. */
abstract class CameraToolActivity : BaseActivity() {

    /**
     * Looked up on each use rather than kept.
     */
    protected val preview: CameraPreview get() = findViewById(R.id.cameraPreview)

    override fun onResume() {
        super.onResume()
        // The preview runs only between onResume and onPause.
        preview.start()
    }

    override fun onPause() {
        preview.stop()
        super.onPause()
    }
}
