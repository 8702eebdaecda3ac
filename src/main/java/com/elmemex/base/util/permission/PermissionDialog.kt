/*
 * Shows a centered, full-width dialog with a message and two buttons. The texts are set by chained
 * setters and read once in onCreate, so the setters must be called before the first show().
 * Confirm runs the supplied action and then closes the dialog. Cancel only closes it.
 */
package com.elmemex.base.util.permission

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.elmemex.base.R

class PermissionDialog(context: Context,private val toDo:()->Unit) : Dialog(context, R.style.MyDialog) {

    /**
     * The message stays empty unless setMsg is called, while both buttons have default labels.
     */
    private var msgText = ""
    private var confirmText = "去授权"
    private var cancelText = "取消"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        // The texts are copied into the views only at creation, so setters called after the dialog
        // was first shown do not change what it displays.
        findViewById<TextView>(R.id.cancelBtn).text = cancelText
        findViewById<TextView>(R.id.confirmBtn).text = confirmText
        findViewById<TextView>(R.id.tv_msg).text = msgText
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener{dismiss()}
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
            // The action runs before dismiss(), so any dialog it opens appears while this one is
            // still on screen.
            toDo.invoke()
            dismiss()
        }
    }

    fun setCancelText(str:String):PermissionDialog{
        cancelText = str
        return this
    }

    fun setConfirmText(str:String):PermissionDialog{
        confirmText = str
        return this
    }

    fun setMsg(str:String):PermissionDialog{
        msgText = str
        return this
    }

}
