/*
 * Bottom sheet with three actions. The close icon only dismisses. Help and again dismiss first and
 * then run helpUnit or againUnit, so this sheet is already closing when the callback runs.
 */
package com.elmemex.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.measure.R

/**
 * setCanceledOnTouchOutside is not called here, so outside taps follow the MyDialog theme.
 */
class RangingErrorDialog(context: Context, val helpUnit: () -> Unit,
                         val againUnit: () -> Unit) : Dialog(context, R.style.MyDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ranging_error)
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes?.gravity = Gravity.BOTTOM

        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.help).setOnClickListener {
            dismiss()
            helpUnit()
        }
        findViewById<TextView>(R.id.again).setOnClickListener {
            dismiss()
            againUnit()
        }

    }
}
