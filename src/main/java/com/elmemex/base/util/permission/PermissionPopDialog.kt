/*
 * Call setMsg before the first show: onCreate copies the text into the view once, so later calls
 * don't change a dialog already shown.
 */
package com.elmemex.base.util.permission

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.elmemex.base.R

/** The note at the top of the screen that says why the system prompt below asks. */
class PermissionPopDialog(context: Context) : Dialog(context, R.style.MyDialog) {

    private var msgText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission_pop)
        // Stretches the window to full width at the top of the screen.
        window?.attributes = window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.TOP
        }
        findViewById<TextView>(R.id.tv_msg).text = msgText
    }

    /**
     * Returns the dialog for chaining, as in setMsg(text).show().
     */
    fun setMsg(str: String): PermissionPopDialog {
        msgText = str
        return this
    }
}
