package com.elmemex.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.base.util.KeyBoardUtlis
import com.elmemex.base.util.ToastUtils
import com.elmemex.measure.R

class CustomLengthDialog(context: Context, val toDo: (Float) -> Unit) :
    Dialog(context, R.style.MyDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_length)
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes?.gravity = Gravity.BOTTOM
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.btn).setOnClickListener {
            // The field is read on each click, so the latest text is used.
            val length = findViewById<EditText>(R.id.editText).text.toString()
            // Empty input is checked first so that it gets its own toast, separate from malformed
            // input.
            if (length.isEmpty()) {
                ToastUtils.getInstance(context).showShortToast("物体长度不可为空")
                return@setOnClickListener
            }
            // Text such as a lone "." is no number.
            if (length.toFloatOrNull() == null) {
                ToastUtils.getInstance(context).showShortToast("物体长度不合法")
                return@setOnClickListener
            }
            toDo(length.toFloat())
            dismiss()
        }

        // The keyboard is opened on the same field once the views exist.
        KeyBoardUtlis.autoShowKeyBoard(findViewById<EditText>(R.id.editText))

    }
}
