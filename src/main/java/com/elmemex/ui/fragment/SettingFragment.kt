/*
 * Drives the settings and profile screen: it reads login and VIP flags from SPUtil preferences to
 * build the header, and sends each tapped row to login, payment, web, about or feedback screens.
 * Logout and account deletion both go through a confirmation dialog and clear the stored login
 * keys with deleteData. Deletion also sends a "passport.unregister" request, and its outcome comes
 * back as an integer code through msg() to a main-looper handler that closes the loading dialog
 * and updates the views. onResume rebuilds the header from preferences each time, and the ad
 * controller created in initView is destroyed in onDestroy.
 */
package com.elmemex.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.elmemex.ad.manager.AdController
import com.elmemex.base.WebViewActivity
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.IntentUtils
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtils
import com.elmemex.base.util.toast
import com.elmemex.bean.DataBean
import com.elmemex.bean.UserBean
import com.elmemex.measure.R
import com.elmemex.ui.AboutUsActivity
import com.elmemex.ui.activity.FeedBackActivity
import com.elmemex.ui.activity.LoginActivity
import com.elmemex.ui.activity.PayActivity
import com.elmemex.ui.dialog.DialogDeleteUser
import com.elmemex.ui.dialog.DialogExitLogin
import com.elmemex.utils.GetDataUtils
import com.elmemex.utils.HttpUtils
import kotlinx.android.synthetic.main.frag_setting_rule.*

import java.util.TreeMap

class SettingFragment : BaseFragment() {
    /**
     * Built and shown in initView and destroyed in onDestroy; the safe call makes onDestroy do
     * nothing if initView never ran.
     */
    private var adController: AdController? = null
    override fun getLayoutId(): Int {
        return R.layout.frag_setting_rule
    }

    override fun initView() {
        // The name tap treats only "islogin" as logged in, while the avatar tap below also accepts
        // "isloginbythird".
        tv_user_name.setOnClickListener {
            if (!SPUtil.getInstance().getBoolean("islogin", false)) {
                IntentUtils.toActivity(mActivity, LoginActivity::class.java)
            } else {
                exitLogin()
            }
        }
        iv_user_avatar.setOnClickListener {
            // Either flag opens the logout dialog, so with only "isloginbythird" set the avatar
            // offers logout while the name opens the login screen.
            if (SPUtil.getInstance().getBoolean("islogin",false) ||
                SPUtil.getInstance().getBoolean("isloginbythird",false)){
                exitLogin()
            }else {
                val intent = Intent(
                    mActivity,
                    LoginActivity::class.java
                )
                startActivity(intent)
            }
        }
        vip.setOnClickListener {
            if (GetDataUtils.isVip()){
                Toast.makeText(mActivity,"您已成为VIP",Toast.LENGTH_SHORT).show()
            }else {
                IntentUtils.toActivity(mActivity, PayActivity::class.java)

            }
        }
        // The agreement and privacy rows both open WebViewActivity and differ only in the
        // "type_key" extra, 0 here and 1 below.
        xieyi.setOnClickListener {
            val intent = Intent(mActivity, WebViewActivity::class.java)
            intent.putExtra("type_key", 0)
            startActivity(intent)
        }

        yinsi.setOnClickListener {
            val intent = Intent(mActivity, WebViewActivity::class.java)
            intent.putExtra("type_key", 1)
            startActivity(intent)
        }

        vision_update.setOnClickListener {
            ToastUtils.getInstance(context).showShortToast("当前为最新版本")
        }

        aboutus.setOnClickListener {
            IntentUtils.toActivity(mActivity, AboutUsActivity::class.java)
        }

        feedback.setOnClickListener {
            startActivity(Intent(context, FeedBackActivity::class.java))
        }
        delete_user.setOnClickListener {
            // Deletion and logout both require "islogin"; a login that set only "isloginbythird"
            // gets the "未登录" toast here.
            if (SPUtil.getInstance().getBoolean("islogin")) {
                deleteUser()
            } else {
                ToastUtils.getInstance(mActivity).showShortToast("未登录")
            }
        }

        logout.setOnClickListener {
            if (SPUtil.getInstance().getBoolean("islogin")) {
                exitLogin()
            } else {
                ToastUtils.getInstance(mActivity).showShortToast("未登录")
            }
        }
        // The fragment's context must be an Activity, or this cast throws.
        adController = AdController.Builder(context as Activity, "list_page")
            .setContainer(ll_native_ad2)
            .setBannerContainer(bannerAd2)
            .create()
        adController?.show()

    }


    /**
     * Logout is local only: "yes" clears the stored keys and resets the header directly, with no
     * network call.
     */
    private fun exitLogin() {
        val dialog = DialogExitLogin()
        dialog.show(childFragmentManager, "退出登录")
        dialog.setLoginListener(object : DialogExitLogin.DialogExitLoginListener {
            override fun yes() {
                deleteData()
                dialog.dismiss()
                Toast.makeText(mActivity,"退出成功",Toast.LENGTH_SHORT).show()
                tv_user_name.setText("立即登录")
                tv_me_tip.text = "登录后享受更多服务"
                iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_1)
            }

            override fun no() {
                dialog.dismiss()
            }
        })
    }

    private fun deleteUser() {
        val dialog = DialogDeleteUser()
        dialog.show(childFragmentManager, "注销")
        dialog.setZhuXiaoListener(object : DialogDeleteUser.DialogDeleteUserListener {
            override fun yes() {
                // The id comes from the stored "userbean" JSON, and any parse failure leaves uid
                // as "", which is still sent as "id".
                var uid=""
                try {
                    val bean = GsonUtils.parseObject(
                        SPUtil.getInstance().getString("userbean"),
                        UserBean::class.java
                    )
                    uid += bean.data.id
                }catch (e:Exception){
                    uid=""
                }
                val maps: MutableMap<String, String> = TreeMap()
                maps["id"] = uid
                loadingDialog.setTitleText("注销中...")
                loadingDialog.show()
                // Each outcome is passed to msg() as a code rather than touching views here, so
                // the view changes run on the main looper whichever thread calls back.
                HttpUtils.getData(maps, "passport.unregister", object : HttpUtils.RequestCallback {
                    override fun onSuccess(response: String) {
                        LogUtils.e("注销------------->$response")
                        try {
                            val result = GsonUtils.parseObject(response, DataBean::class.java)
                            // Only msg "OK" clears the login state and reports success; any other
                            // reply is reported as a failed unregister.
                            if (result.msg == "OK") {
                                deleteData()
                                msg(0)
                            } else {
                                msg(1)
                            }
                        }catch (e:Exception){
                            // A reply that cannot be parsed gives code 2 ("请求失败，请重试"), while a
                            // transport failure gives code 1, the same as a non-"OK" reply.
                            msg(2)
                        }
                    }

                    override fun onFailure(msg: String?, e: Exception?) {
                        // The qualified call is needed because the callback parameter named msg
                        // hides the fragment's msg() method.
                        this@SettingFragment.msg(1)
                    }
                })
                // The confirmation dialog closes at once, without waiting for the reply; the
                // loading dialog stays up until the handler runs.
                dialog.dismiss()
            }

            override fun no() {
                dialog.dismiss()
            }
        })
    }

    // what: 0 注销成功，1 注销失败，2 请求异常
    var handler = Handler(Looper.getMainLooper(), Handler.Callback { message ->
        loadingDialog.dismiss()
        // Every code first closes the loading dialog, and a code outside 0 to 2 does nothing more.
        when (message.what) {
            0->{
                ToastUtils.getInstance(mActivity).showShortToast("注销成功")
                // The reply can arrive after onDestroyView; the views are then gone, and the next
                // onResume shows the logged-out header.
                tv_user_name?.setText("立即登录")
                tv_me_tip?.text = "登录后享受更多服务"
                iv_user_avatar?.setImageResource(R.mipmap.icon_user_avatar_1)
            }
            1 -> ToastUtils.getInstance(mActivity).showShortToast("注销失败")
            2 -> ToastUtils.getInstance(mActivity).showShortToast("请求失败，请重试")
        }
        // Returning false passes the message on to Handler.handleMessage, which does nothing for a
        // plain Handler.
        false
    })

     /**
      * Called by both logout and unregister. It only resets preferences, so the caller must
      * refresh the header, or onResume does it on the next resume.
      */
     fun deleteData() {
        SPUtil.getInstance().putBoolean("islogin", false)
        SPUtil.getInstance().putBoolean("iscode", false)
        SPUtil.getInstance().putBoolean("isrememberpwd", false)
        SPUtil.getInstance().putBoolean("isrememberuser", false)
        SPUtil.getInstance().putBoolean("isloginbythird", false)
        SPUtil.getInstance().putBoolean("isvip", false)
        SPUtil.getInstance().putString("openid", "")
        SPUtil.getInstance().putString("logintype", "")
        SPUtil.getInstance().putString("userbean", "")
        SPUtil.getInstance().putString("username", "")
        SPUtil.getInstance().putString("userpwd", "")
        SPUtil.getInstance().putString("othername", "")
    }

     /**
      * Message.obtain reuses a pooled message, and what carries the 0, 1 or 2 code that the
      * handler reads.
      */
     fun msg(num: Int) {
        val message = Message.obtain()
        message.what = num
        handler.sendMessage(message)
    }


    /**
     * 跳转首页
     */
    private fun jumpWeatherHome() {
        // The loading shown here is closed by onStop once the fragment stops.
        showLoading()
        IntentUtils.toActivity("/weather/main/WeatherActivity")

    }


    override fun onStop() {
        super.onStop()
        dismissLoading()
    }

    private var loadVideoToast: Toast? = null
    override fun onRequestPermissionsResult(requestCode:Int,permissions:Array<String>,grantResults:IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only request code 2 is handled, and only when the first permission was granted; an
            // empty result array, as from a cancelled request, is ignored.
            2 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                jumpWeatherHome()
            }
        }
    }

    /**
     * Reading this property has side effects. When GPS is off it shows a toast and starts the
     * location settings screen with request code 101 on every read, and it needs an attached
     * fragment because a null context fails the cast.
     */
    val isOpenGPS: Boolean
        get() {
            var flag = false
            val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                flag = true
            } else {
                toast(R.string.openLocation)
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(intent, 101)
            }
            return flag
        }
    fun isActionBar(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        adController?.destroy()
    }
    /**
     * Holds the display name worked out in onResume.
     */
    var str:String=""
    override  fun onResume() {
        super.onResume()
        // The header is rebuilt on every resume, so changes made on the login or payment screens
        // show on return.
        if (!SPUtil.getInstance().getBoolean("islogin",false)){
            tv_user_name.text = "立即登录"
            tv_me_tip.text = "登录后享受更多服务"
            iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_1)
        }else{
                // With an empty "username" and a third-party login, "othername" is used, or "用户"
                // plus the stored id when that is empty; for example, id 42 gives "用户42". This
                // parse is not guarded, unlike the one in deleteUser.
                if (SPUtil.getInstance().getString("username", "") == "" && SPUtil.getInstance().getBoolean("isloginbythird",false)){
                    val otherName = SPUtil.getInstance().getString("othername", "")
                    if (TextUtils.isEmpty(otherName)){
                        val bean = GsonUtils.parseObject<UserBean>(
                            SPUtil.getInstance().getString("userbean"),
                            UserBean::class.java
                        )
                        str = "用户"+bean.data.id
                    }else{
                        str = otherName
                    }
                }else {
                    val userName = SPUtil.getInstance().getString("username", "")
                    str= userName
                }
            tv_user_name.text = str
            iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_2)
                if (!GetDataUtils.isVip()){
                    vip.visibility =View.VISIBLE
                    tv_me_tip.text = "开通VIP享受更多服务"
                }else{
                    vip.visibility =View.GONE
                    // The text before the last space of the expiry value is kept, so "abc 12"
                    // gives "abc". A value with no space makes substring(0, -1) throw, and the
                    // outer catch shows "". vipLevel 13 replaces the text with "永久", and if
                    // vipLevel throws, the cut text is kept.
                    val time =try {
                        val vipTime = GetDataUtils.vipExpireTime()
                        val substring = vipTime.substring(0, (GetDataUtils.vipExpireTime()).lastIndexOf(" "))
                        // 会员等级13为永久会员
                        try {
                            if (GetDataUtils.vipLevel()==13){
                                "永久"
                            }else {
                                substring
                            }
                        }catch (e: Exception){
                            substring
                        }
                   }catch (e: Exception){
                        ""
                    }
                    tv_me_tip.text ="会员到期时间: $time"
                }
        }
    }
}
