package com.elmemex.ui.activity

import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.measure.R
import com.elmemex.widget.CustomRulerView

/**
 * The ruler: the length between CustomRulerView's two lines in cm, at the scale that
 * CalibrationActivity stored, or at the one the display reports.
 */
open class RulerActivity : BaseActivity(), CustomRulerView.Callback {

    companion object {
        /** The ruler's pixels per cm, as CalibrationActivity stores it. */
        const val PX_PER_CM_KEY = "ruler_px_per_cm"
    }

    protected open val canCalibrate = true
    private var pxPerCm = 1f

    override fun getLayoutId() = R.layout.activity_ruler

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("直尺")
        findViewById<CustomRulerView>(R.id.ruler).setCallback(this)
        val calibrate = findViewById<View>(R.id.calibrate)
        if (canCalibrate) {
            calibrate.setOnClickListener { startActivity(Intent(this, CalibrationActivity::class.java)) }
        } else {
            gone(calibrate)
        }
    }

    override fun onResume() {
        super.onResume()
        val stored = if (canCalibrate) SPUtil.getInstance().getString(PX_PER_CM_KEY).toFloatOrNull() else null
        pxPerCm = stored ?: TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10f, resources.displayMetrics)
        result(findViewById<CustomRulerView>(R.id.ruler).getPx())
    }

    override fun result(count: Float) {
        findViewById<TextView>(R.id.tv_length).text = String.format("%.2f cm", count / pxPerCm)
    }
}
