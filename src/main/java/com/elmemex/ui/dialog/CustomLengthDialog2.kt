package com.elmemex.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.base.util.ToastUtils
import com.elmemex.measure.R

class CustomLengthDialog2(context: Context, val toDo: (Float, Float) -> Unit) :
    Dialog(context, R.style.MyDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_length_2)
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes?.gravity = Gravity.BOTTOM
        setCanceledOnTouchOutside(true)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.btn).setOnClickListener {
            val width = findViewById<EditText>(R.id.et_width).text.toString()
            val height = findViewById<EditText>(R.id.et_height).text.toString()
            // One shared toast covers both fields, so width "3" with an empty height is still
            // rejected.
            if (width.isEmpty() || height.isEmpty()) {
                ToastUtils.getInstance(context).showShortToast("物体宽高不可为空")
                return@setOnClickListener
            } else {
                // Both values must be strictly positive numbers, so 0, -1.5 or a lone "." is
                // rejected with a toast and the dialog stays open.
                if ((width.toFloatOrNull() ?: 0f) <= 0 || (height.toFloatOrNull() ?: 0f) <= 0) {
                    ToastUtils.getInstance(context).showShortToast("物体宽高不合法")
                    return@setOnClickListener
                }
            }
            toDo(width.toFloat(), height.toFloat())
            dismiss()
        }
    }
}
