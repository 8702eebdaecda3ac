package com.elmemex.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.elmemex.base.util.SPUtil
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject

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
        LoginUtils.otherLogin()
    }

    override fun onError(error: UiError) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, error.errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCancel() {}
}
