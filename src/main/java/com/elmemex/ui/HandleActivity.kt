/*
 * The clear button removes the marks from the MarkView; the preview itself comes from
 * CameraToolActivity.
 */
package com.elmemex.ui

import android.view.View
import com.elmemex.measure.R
import com.elmemex.widget.MarkView

/** Numbered marks tapped onto the camera's preview. */
class HandleActivity : CameraToolActivity() {

    override fun getLayoutId() = R.layout.activity_handle

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("标记")
        findViewById<View>(R.id.clear).setOnClickListener { findViewById<MarkView>(R.id.markView).clear() }
    }
}
