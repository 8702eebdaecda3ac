package com.elmemex.ui.activity

import android.widget.EditText
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.toast
import com.elmemex.measure.R

/** The user's feedback, kept with the app's settings under "feedback", one entry a line. */
class FeedBackActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_feedback

    override fun isActionBar() = true

    override fun initView() {
        setTitleText(R.string.feedback)
        findViewById<TextView>(R.id.submit).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_feedback).text.toString().trim()
            if (text.isEmpty()) {
                toast("请输入您的意见或建议")
                return@setOnClickListener
            }
            val old = SPUtil.getInstance().getString("feedback")
            SPUtil.getInstance().putString("feedback", if (old.isEmpty()) text else "$old\n$text")
            toast("感谢您的反馈")
            finish()
        }
    }
}
