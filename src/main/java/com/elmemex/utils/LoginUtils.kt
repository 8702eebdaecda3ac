package com.elmemex.utils

import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.bean.UserBean
import java.util.TreeMap

/**
 * Logs in again with the stored mobile and password MD5, or the stored QQ openid, refreshing the
 * stored "userbean" (and with it the VIP state), as PayActivity does after paying.
 */
object LoginUtils {

    @JvmStatic
    fun loginByMobile() {
        val map = TreeMap<String, String>()
        map["mobile"] = SPUtil.getInstance().getString("username")
        map["password"] = SPUtil.getInstance().getString("userpwd")
        replay(map, "passport.loginMobile", third = false)
    }

    @JvmStatic
    fun otherLogin() {
        val map = TreeMap<String, String>()
        map["openId"] = SPUtil.getInstance().getString("openid")
        map["type"] = SPUtil.getInstance().getString("logintype")
        replay(map, "passport.loginThird", third = true)
    }

    private fun replay(map: Map<String, String>, service: String, third: Boolean) {
        HttpUtils.getData(map, service, object : HttpUtils.RequestCallback {
            override fun onSuccess(result: String) {
                val bean = try {
                    GsonUtils.parseObject(result, UserBean::class.java)
                } catch (e: Exception) {
                    return
                }
                if (bean.msg == "OK") {
                    SPUtil.getInstance().putString("userbean", result)
                    if (third) SPUtil.getInstance().putBoolean("isloginbythird", true)
                    GetDataUtils.isVip()
                }
            }

            override fun onFailure(result: String?, e: Exception?) {}
        })
    }
}
