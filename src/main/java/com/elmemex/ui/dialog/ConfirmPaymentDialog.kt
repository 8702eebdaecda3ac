package com.elmemex.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elmemex.base.WebViewActivity
import com.elmemex.measure.R

class ConfirmPaymentDialog(
    val mContext: Context,
    val toDo: () -> Unit
) : Dialog(mContext) {

    private lateinit var dialogContent: TextView

    private lateinit var cancelBtn: TextView
    private lateinit var confirmBtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm_payment)
        // WRAP_CONTENT sizes the window to the layout rather than the theme's default; the safe
        // calls leave the size alone if there is no window.
        window?.attributes?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        dialogContent = findViewById(R.id.dialog_content)

        cancelBtn = findViewById(R.id.cancel_btn)
        confirmBtn = findViewById(R.id.confirm_btn)

        // Without LinkMovementMethod, taps on the text never reach a ClickableSpan's onClick.
        dialogContent.movementMethod = LinkMovementMethod()
        dialogContent.text = getPrivateText {
            // Each tap on the title starts WebViewActivity with the extra "type_key" set to 2.
            mContext.startActivity(Intent(mContext, WebViewActivity::class.java).apply { putExtra("type_key", 2) })
        }

        cancelBtn.setOnClickListener { dismiss() }
        confirmBtn.setOnClickListener {
            toDo()
            dismiss()
        }
    }

    fun getPrivateText(click: () -> Unit): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        // Both spans cover 0 until length, the whole bracketed title, and EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge out of them.
        val spanPrivateArgument = SpannableString("《会员协议》").apply {
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    click()
                }
            }, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(Color.parseColor("#FBDA93")), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The prefix is appended as plain text, so only the title that follows it is tappable and
        // coloured.
        spannableStringBuilder.append("请确保您已阅读并同意").append(spanPrivateArgument)

        return spannableStringBuilder
    }

}
