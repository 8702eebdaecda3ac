/*
 * Shows a full-width dialog at the bottom of the screen when the user leaves, with cancel and
 * confirm actions and a native ad. Cancel or a tap on the empty area only dismisses it. Confirm
 * dismisses it, deletes all records through DecibelDBManager and finishes the host activity.
 */
package com.elmemex.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.ixravo.module_decibel.dao.DecibelDBManager
import com.elmemex.ad.manager.AdController
import com.elmemex.measure.R

class ExitDialog(private val mActivity: Activity) : Dialog(mActivity, R.style.BottomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_exit_dialog)
        setUpWindow()
        initView()
    }

    private fun setUpWindow() {
        window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM
        }
        // Assigning the attributes back applies the edited layout params to the window.
        window?.attributes = window?.attributes
    }

    private fun initView() {
        findViewById<TextView>(R.id.exit_cancel).setOnClickListener {
            dismiss()
        }
        // Records are deleted before the activity finishes, and the dialog is dismissed first so
        // it does not outlive the activity's window.
        findViewById<TextView>(R.id.exit_confirm).setOnClickListener {
            dismiss()
            DecibelDBManager.getInstance().deleteAll()
            mActivity.finish()
        }
        findViewById<FrameLayout>(R.id.empty_view).setOnClickListener {
            dismiss()
        }

        // Loads the "exit_page" ad into ll_native_ad each time the dialog's content is created.
        AdController.Builder(mActivity, "exit_page")
                .setContainer(findViewById<FrameLayout>(R.id.ll_native_ad))
                .create()
                .show()
    }
}
