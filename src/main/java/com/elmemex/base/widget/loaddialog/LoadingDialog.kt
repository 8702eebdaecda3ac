package com.elmemex.base.widget.loaddialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.elmemex.base.BaseApplication
import com.elmemex.base.R

/** A small "please wait" dialog with a title; a tap on it reaches [clickListener]. */
class LoadingDialog(context: Context) : Dialog(context, R.style.MyDialog) {

    interface clickListener {
        fun click()
    }

    private var title = "加载中..."
    private var listener: clickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        // Only a tap outside is blocked. Back still cancels the dialog.
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_loading).setOnClickListener { listener?.click() }
    }

    override fun onStart() {
        super.onStart()
        // Set on every start, so a title set while hidden shows next time.
        findViewById<TextView>(R.id.tv_loading).text = title
    }

    fun setTitleText(text: String) {
        title = text
        // Null until the first show creates the view. The title then waits for onStart.
        findViewById<TextView?>(R.id.tv_loading)?.text = text
    }

    fun setClickListener(listener: clickListener) {
        this.listener = listener
    }

    /** Dismisses the dialog after a while, should nothing else do so first. */
    fun laterDismiss() {
        // 3000 ms after the call. isShowing skips a dialog already closed.
        BaseApplication.handler.postDelayed({ if (isShowing) dismiss() }, 3000)
    }
}
