package com.elmemex.ui.activity

import android.widget.EditText
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.toast
import com.elmemex.bean.DataBean
import com.elmemex.measure.R
import com.elmemex.utils.GetDataUtils
import com.elmemex.utils.HttpUtils
import java.util.TreeMap

/** Sends the user's feedback to the backend, with the logged-in user's mobile when there is one. */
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
            val map = TreeMap<String, String>()
            map["content"] = text
            val mobile = SPUtil.getInstance().getString("username")
            if (GetDataUtils.isLogin() && mobile.isNotEmpty()) map["mobile"] = mobile
            HttpUtils.getData(map, "passport.feedback", object : HttpUtils.RequestCallback {
                override fun onSuccess(result: String) {
                    val msg = try {
                        GsonUtils.parseObject(result, DataBean::class.java).msg
                    } catch (e: Exception) {
                        null
                    }
                    runOnUiThread {
                        if (msg == "OK") {
                            toast("感谢您的反馈")
                            finish()
                        } else {
                            toast(msg ?: "请求失败，请重试")
                        }
                    }
                }

                override fun onFailure(result: String?, e: Exception?) {
                    runOnUiThread { toast("请求失败，请重试") }
                }
            })
        }
    }
}
