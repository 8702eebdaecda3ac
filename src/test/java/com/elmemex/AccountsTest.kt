package com.elmemex

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.bean.UserBean
import com.elmemex.measure.R
import com.elmemex.moduleproject.appinfo.AppInfoActivity
import com.elmemex.stubserver.BackendServer
import com.elmemex.ui.AboutUsActivity
import com.elmemex.ui.activity.AddUserActivity
import com.elmemex.ui.activity.FeedBackActivity
import com.elmemex.ui.activity.GetVerificationCodeActivity
import com.elmemex.ui.activity.LoginActivity
import com.elmemex.ui.activity.PayActivity
import com.elmemex.ui.activity.RegisterOrFindActivity
import com.elmemex.ui.activity.RulerHomeTabActivity
import com.elmemex.ui.activity.SetPwdActivity
import com.elmemex.ui.fragment.SettingFragment
import com.elmemex.widget.SmoothCheckBox
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)

class AccountsTest {

    private lateinit var server: BackendServer
    private val mobile = "13800138000"
    private val sp get() = SPUtil.getInstance()

    @Before
    fun setUp() {
        // Android names the process after the package; Robolectric leaves it unset.
        RuntimeEnvironment.getApplication().applicationInfo.processName = RuntimeEnvironment.getApplication().packageName
        server = startBackend()
    }

    @After
    fun tearDown() = server.stop()

    private fun <T : android.app.Activity> open(cls: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun login(password: String): LoginActivity {
        val activity = open(LoginActivity::class.java)
        activity.findViewById<EditText>(R.id.tv_user_name).setText(mobile)
        activity.findViewById<EditText>(R.id.et_user_pwd).setText(password)
        activity.findViewById<SmoothCheckBox>(R.id.smooth_check_box).isChecked = true
        activity.findViewById<View>(R.id.tv_login_2).performClick()
        return activity
    }

    @Test
    fun loginByMobileStoresTheUserOrToastsTheError() {
        register(server, mobile, "abc123")
        login("wrong1")
        waitForToast("账号或密码错误")
        assertFalse(sp.getBoolean("islogin"))

        val activity = login("abc123")
        waitForToast("登录成功")
        // The callback thread queues the toast before it stores the login and finishes.
        waitFor { activity.isFinishing }
        assertTrue(sp.getBoolean("islogin"))
        assertEquals("OK", GsonUtils.parseObject(sp.getString("userbean"), UserBean::class.java).msg)
        assertEquals(md5("abc123"), sp.getString("userpwd"))
    }

    @Test
    fun loginNeedsTheAgreementAndOffersNoQqOrWechatHere() {
        val activity = open(LoginActivity::class.java)
        activity.findViewById<View>(R.id.iv_login_qq).performClick()
        assertEquals("请勾选下方按钮", ShadowToast.getTextOfLatestToast())
        activity.findViewById<SmoothCheckBox>(R.id.smooth_check_box).performClick()
        activity.findViewById<View>(R.id.iv_login_wx).performClick()
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.iv_login_qq).performClick()
        waitForToast("QQ不可用")
    }

    private fun registerOrFind(type: String, password: String): RegisterOrFindActivity {
        val activity = open(RegisterOrFindActivity::class.java, "workType" to type)
        activity.findViewById<EditText>(R.id.et_register_phone).setText(mobile)
        val old = server.codeFor(mobile)
        activity.findViewById<View>(R.id.tv_getcode_2).performClick()
        waitFor { server.codeFor(mobile) != old }
        activity.findViewById<EditText>(R.id.et_register_code).setText(server.codeFor(mobile))
        activity.findViewById<EditText>(R.id.et_register_pwd).setText(password)
        activity.findViewById<SmoothCheckBox>(R.id.smooth_check_box).isChecked = true
        activity.findViewById<View>(R.id.tv_register_btn_2).performClick()
        return activity
    }

    @Test
    fun registerWithTheSmsCodeThenResetThePassword() {
        val add = registerOrFind("add", "abc123")
        assertEquals("新用户注册", add.findViewById<TextView>(R.id.tv_register_title).text.toString())
        waitForToast("注册成功")
        waitFor { add.isFinishing }
        assertTrue(call("passport.loginMobile", "mobile" to mobile, "password" to md5("abc123")).contains("\"OK\""))
        assertEquals(md5("abc123"), sp.getString("userpwd"))
        // Back on the login screen, the remembered user logs in by itself.
        open(LoginActivity::class.java)
        waitFor { sp.getBoolean("islogin") }

        val again = registerOrFind("add", "zzz999")
        waitForToast("该手机号已注册")
        // The callback thread queues the toast first; what it does next is done a moment later.
        Thread.sleep(300)
        assertFalse(again.isFinishing)
        assertEquals(md5("abc123"), sp.getString("userpwd"))

        val reset = registerOrFind("reset", "xyz789")
        assertEquals(View.GONE, reset.findViewById<View>(R.id.bottomView).visibility)
        waitForToast("密码修改成功")
        assertTrue(call("passport.loginMobile", "mobile" to mobile, "password" to md5("xyz789")).contains("\"OK\""))
        assertEquals(md5("xyz789"), sp.getString("userpwd"))
    }

    private fun md5(text: String) = com.elmemex.base.util.MD5Utlis.md5(text)

    @Test
    fun addUserFormatsTheNumberAndRefusesAWrongOne() {
        val activity = open(AddUserActivity::class.java, "workType" to "add")
        val edit = activity.findViewById<EditText>(R.id.et_phone_num)
        "12345678901".forEach { edit.append(it.toString()) }
        assertEquals("手机号填写错误", ShadowToast.getTextOfLatestToast())
        assertEquals("", edit.text.toString())
        mobile.forEach { edit.append(it.toString()) }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(GetVerificationCodeActivity::class.java.name, next.component!!.className)
        assertEquals(mobile, next.getStringExtra("phoneNum"))
    }

    @Test
    fun olderFlowTakesTheCodeInFiveBoxesThenThePassword() {
        val code = open(GetVerificationCodeActivity::class.java, "phoneNum" to mobile, "workType" to "add")
        waitFor { server.codeFor(mobile) != null }
        listOf(R.id.et_num_1, R.id.et_num_2, R.id.et_num_3, R.id.et_num_4, R.id.et_num_5)
            .zip(server.codeFor(mobile).toList())
            .forEach { (box, digit) -> code.findViewById<EditText>(box).setText(digit.toString()) }
        var next: Intent? = null
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { next = it } != null }
        assertEquals(SetPwdActivity::class.java.name, next!!.component!!.className)
        val setPwd = Robolectric.buildActivity(SetPwdActivity::class.java, next).setup().get()
        setPwd.findViewById<EditText>(R.id.et_set_pwd).setText("abc123")
        setPwd.findViewById<View>(R.id.iv_next).performClick()
        waitForToast("注册成功")
        assertTrue(call("passport.loginMobile", "mobile" to mobile, "password" to md5("abc123")).contains("\"OK\""))
    }

    @Test
    fun setPwdStaysOpenWhenTheServerRefusesOrIsAway() {
        val add = open(SetPwdActivity::class.java, "phoneNum" to mobile, "workType" to "add", "code" to "00000")
        add.findViewById<EditText>(R.id.et_set_pwd).setText("abc123")
        add.findViewById<View>(R.id.iv_next).performClick()
        waitForToast("验证码错误")
        assertFalse(add.isFinishing)
        assertEquals("", sp.getString("userpwd"))

        server.stop()
        add.findViewById<View>(R.id.iv_next).performClick()
        waitFor { ShadowToast.shownToastCount() == 2 }
        assertEquals("请求失败，请重试", ShadowToast.getTextOfLatestToast())
        val reset = open(SetPwdActivity::class.java, "phoneNum" to mobile, "workType" to "reset", "code" to "00000")
        reset.findViewById<EditText>(R.id.et_set_pwd).setText("abc123")
        reset.findViewById<View>(R.id.iv_next).performClick()
        waitFor { ShadowToast.shownToastCount() == 3 }
        assertEquals("请求失败，请重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resetCodeAnswerThatIsNoJsonIsToldNotThrown() {
        sp.putString("backend_url", server.payUrl())
        open(GetVerificationCodeActivity::class.java, "phoneNum" to mobile, "workType" to "reset")
        waitForToast("验证码获取失败，请重试")
    }

    @Test
    fun storedLoginIsReplayedAtStart() {
        loginAs(server, mobile, "abc123")
        server.setVip(mobile, 13, "2099-01-01 00:00:00")
        Robolectric.buildActivity(RulerHomeTabActivity::class.java).setup()
        waitFor { GsonUtils.parseObject(sp.getString("userbean"), UserBean::class.java).data.vip == 13 }
        assertTrue(sp.getBoolean("isvip"))
    }

    private fun settings(): Pair<FragmentActivity, SettingFragment> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = SettingFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return host to fragment
    }

    private fun header(fragment: SettingFragment): String {
        fragment.onResume()
        val view = fragment.requireView()
        return view.findViewById<TextView>(R.id.tv_user_name).text.toString() + " | " +
                view.findViewById<TextView>(R.id.tv_me_tip).text
    }

    private fun userBean(vip: Int, expire: String) =
        """{"msg":"OK","data":{"id":7,"vip":$vip,"vipexpiretime":"$expire"}}"""

    @Test
    fun settingsHeaderFollowsLoginAndVip() {
        val (_, fragment) = settings()
        assertEquals("立即登录 | 登录后享受更多服务", header(fragment))
        sp.putBoolean("islogin", true)
        sp.putString("username", mobile)
        sp.putString("userbean", userBean(0, ""))
        assertEquals("$mobile | 开通VIP享受更多服务", header(fragment))
        sp.putString("userbean", userBean(1, "2027-01-31 12:00:00"))
        assertEquals("$mobile | 会员到期时间: 2027-01-31", header(fragment))
        sp.putString("userbean", userBean(13, "2099-01-01 00:00:00"))
        assertEquals("$mobile | 会员到期时间: 永久", header(fragment))
    }

    private fun confirm(fragment: SettingFragment, tag: String, yes: Int) {
        ShadowLooper.idleMainLooper()
        val dialog = fragment.childFragmentManager.findFragmentByTag(tag) as DialogFragment
        dialog.requireView().findViewById<View>(yes).performClick()
    }

    @Test
    fun logoutClearsEveryStoredFlag() {
        val (_, fragment) = settings()
        sp.putBoolean("islogin", true)
        sp.putBoolean("isvip", true)
        sp.putString("userbean", userBean(0, ""))
        sp.putString("username", mobile)
        fragment.requireView().findViewById<View>(R.id.logout).performClick()
        confirm(fragment, "退出登录", R.id.tv_dialog_exit_login_yes)
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast())
        assertFalse(sp.getBoolean("islogin") || sp.getBoolean("isvip"))
        assertEquals("", sp.getString("userbean") + sp.getString("username"))
        assertEquals("立即登录", fragment.requireView().findViewById<TextView>(R.id.tv_user_name).text.toString())
    }

    @Test
    fun deleteAccountUnregistersTheUser() {
        loginAs(server, mobile, "abc123")
        val (_, fragment) = settings()
        fragment.requireView().findViewById<View>(R.id.delete_user).performClick()
        confirm(fragment, "注销", R.id.tv_dialog_delete_user_yes)
        waitForToast("注销成功")
        assertFalse(sp.getBoolean("islogin"))
        assertTrue(call("passport.loginMobile", "mobile" to mobile, "password" to md5("abc123")).contains("账号或密码错误"))

        // A refused unregister is told; a reply after the page is gone touches none of its views.
        loginAs(server, mobile, "abc123")
        val (host, again) = settings()
        sp.putString("userbean", userBean(0, ""))
        again.requireView().findViewById<View>(R.id.delete_user).performClick()
        confirm(again, "注销", R.id.tv_dialog_delete_user_yes)
        waitForToast("注销失败")
        loginAs(server, "13900139000", "abc123")
        again.requireView().findViewById<View>(R.id.delete_user).performClick()
        confirm(again, "注销", R.id.tv_dialog_delete_user_yes)
        host.supportFragmentManager.beginTransaction().remove(again).commitNow()
        val shown = ShadowToast.shownToastCount()
        waitFor { ShadowToast.shownToastCount() > shown }
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast())
    }

    private fun tapFirstPlan(activity: PayActivity) {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_rootView).performClick()
    }

    @Test
    fun payFlowStaysUnpaidAndAVipIsTold() {
        val activity = open(PayActivity::class.java)
        activity.findViewById<View>(R.id.ll_wechat).performClick()
        assertTrue(activity.findViewById<android.widget.CheckBox>(R.id.ck_wechat_pay).isChecked)
        assertFalse(activity.findViewById<android.widget.CheckBox>(R.id.ck_ali_pay).isChecked)
        activity.findViewById<SmoothCheckBox>(R.id.smooth_check_box).isChecked = true
        tapFirstPlan(activity)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        loginAs(server, mobile, "abc123")
        tapFirstPlan(activity)
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitForToast("支付失败")
        assertFalse(sp.getBoolean("isvip"))

        server.setVip(mobile, 1, "2027-01-31 12:00:00")
        sp.putString("userbean", call("passport.loginMobile", "mobile" to mobile, "password" to md5("abc123")))
        tapFirstPlan(open(PayActivity::class.java).apply {
            findViewById<SmoothCheckBox>(R.id.smooth_check_box).isChecked = true
        })
        assertEquals("您已是VIP", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutUsOpensAppInfoOnTheFifthTap() {
        val activity = open(AboutUsActivity::class.java)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.kefu).visibility)
        val icon = activity.findViewById<View>(R.id.iv_appIcon)
        repeat(4) { icon.performClick() }
        ShadowLooper.idleMainLooper()
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        icon.performClick()
        var next: Intent? = null
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { next = it } != null }
        assertEquals(AppInfoActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun feedbackReachesTheBackendOrStays() {
        loginAs(server, mobile, "abc123")
        val activity = open(FeedBackActivity::class.java)
        activity.findViewById<EditText>(R.id.et_feedback).setText("刻度再细一些")
        activity.findViewById<View>(R.id.submit).performClick()
        waitFor { activity.isFinishing }
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(mapOf("content" to "刻度再细一些", "mobile" to mobile)), server.feedback())

        server.stop()
        val offline = open(FeedBackActivity::class.java)
        offline.findViewById<EditText>(R.id.et_feedback).setText("再试一次")
        offline.findViewById<View>(R.id.submit).performClick()
        waitForToast("请求失败，请重试")
        assertFalse(offline.isFinishing)
    }
}
