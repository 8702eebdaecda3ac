package com.elmemex.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.bean.UserBean
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject
import java.util.TreeMap

/**
 * The QQ login's listener: on success it stores the openid, logs the user in to the backend with
 * it and, on OK, stores the user and "isloginbythird", which LoginActivity and PayActivity read.
 */
class BaseUiListener(private val context: Context) : IUiListener {

    override fun onComplete(response: Any?) {
        val openId = (response as? JSONObject)?.optString("openid").orEmpty()
        if (openId.isEmpty()) return
        SPUtil.getInstance().putString("openid", openId)
        SPUtil.getInstance().putString("logintype", "qq")
        val map = TreeMap<String, String>()
        map["openId"] = openId
        map["type"] = "qq"
        HttpUtils.getData(map, "passport.loginThird", object : HttpUtils.RequestCallback {
            override fun onSuccess(result: String) {
                val bean = try {
                    GsonUtils.parseObject(result, UserBean::class.java)
                } catch (e: Exception) {
                    return
                }
                if (bean.msg == "OK") {
                    SPUtil.getInstance().putString("userbean", result)
                    SPUtil.getInstance().putBoolean("isloginbythird", true)
                }
            }

            override fun onFailure(result: String?, e: Exception?) {}
        })
    }

    override fun onError(error: UiError) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, error.errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCancel() {}
}
