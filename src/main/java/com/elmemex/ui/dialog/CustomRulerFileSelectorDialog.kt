package com.elmemex.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.elmemex.measure.R
import com.elmemex.ui.activity.CustomRulerActivity2

class CustomRulerFileSelectorDialog(context: Context, val toDo: (String) -> Unit) :
    Dialog(context, R.style.MyDialog) {

    private lateinit var albumBtn: TextView
    private lateinit var cameraBtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_ruler_file_selector)
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes?.gravity = Gravity.BOTTOM
        setCanceledOnTouchOutside(true)

        albumBtn = findViewById(R.id.album_btn)
        cameraBtn = findViewById(R.id.camera_btn)

        albumBtn.setOnClickListener {
            toDo(CustomRulerActivity2.IMPORT_TYPE_ALBUM)
            dismiss()
        }

        cameraBtn.setOnClickListener {
            toDo(CustomRulerActivity2.IMPORT_TYPE_CAMERA)
            dismiss()
        }
    }
}
