package com.elmemex.ui.activity

import android.hardware.camera2.CameraCharacteristics
import com.elmemex.measure.R
import com.elmemex.ui.CameraToolActivity

/** The front camera's preview, mirrored. */
class MirrorActivity : CameraToolActivity() {

    override fun getLayoutId() = R.layout.activity_mirror

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("镜子")
        preview.facing = CameraCharacteristics.LENS_FACING_FRONT
        preview.scaleX = -1f
    }
}
