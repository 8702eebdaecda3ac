/*
 * Hosts the app's three main pages (ruler, decibel, settings) in a ViewPager with a row of tabs,
 * and on startup may re-login from saved preferences. Page order comes from fragmentList. Tab
 * clicks and the page-change listener both look pages up by fragment type in that list. The
 * listener therefore keeps the tab highlight and status-bar font colour in step however the page
 * changes, by click, swipe or the ruler page's callback.
 */
package com.elmemex.ui.activity

import android.Manifest
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixravo.module_decibel.ui.activity.AroundNoiseActivity
import com.ixravo.module_decibel.ui.fragment.DecibelFragment
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.permission.PermissionUtils
import com.elmemex.measure.R
import com.elmemex.ui.fragment.RulerHomeFragment
import com.elmemex.ui.fragment.SettingFragment
import com.elmemex.utils.LoginUtils
import com.elmemex.widget.ExitDialog
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_home_tab.*

class RulerHomeTabActivity : BaseActivity() {

    private val rulerFragment by lazy {
        RulerHomeFragment()
    }
    private val decibelFragment by lazy {
        DecibelFragment()
    }
    private val settingFragment by lazy {
        SettingFragment()
    }
    // The order here fixes the page indices (0 ruler, 1 decibel, 2 settings) used by the adapter
    // and the listeners; building the list reads each lazy property, so all three fragments are
    // created together with the activity.
    private val fragmentList = listOf<BaseFragment>(rulerFragment, decibelFragment, settingFragment)

    override fun getLayoutId() = R.layout.activity_home_tab

    override fun initView() {
        setShowBackImg(false)
        setTitleText(R.string.title_ruler)

        // Lets the ruler page jump to settings; indexOf gives -1 if the settings fragment is not
        // in the list, and the jump is then skipped.
        rulerFragment.toSetting = {
            fragmentList.indexOf(settingFragment)
                .takeIf { it != -1 }
                ?.let { viewPager.setCurrentItem(it) }
        }

        //自动登录
        if (SPUtil.getInstance().getBoolean("islogin", false)) {
            // Runs only when the saved login flag is set; the third-party flag then picks the
            // third-party re-login, otherwise the mobile one.
            if (SPUtil.getInstance().getBoolean("isloginbythird", false)) {
                LogUtils.e("首页第三方登录")
                LoginUtils.otherLogin()
            } else {
                LogUtils.e("首页手机登录")
                LoginUtils.loginByMobile()
            }
        }

        viewPager.adapter = MyViewPagerAdapter(supportFragmentManager)
        // ViewPager treats a limit below 1 as its default of 1, so neighbouring pages are still
        // kept alive.
        viewPager.offscreenPageLimit = 0
        // Page 0 is shown first without onPageSelected firing, so its tab is highlighted here by
        // hand.
        tools.isSelected = true
        initListener()
    }

    fun initListener() {
        zaoyin.setOnClickListener {
            // Camera and microphone permission are requested together; opening the
            // surrounding-noise screen is passed as the callback.
            PermissionUtils.askPermission(
                this, "使用该功能需要开启相机权限和录音权限以拍摄图片和录制环境音。",
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            ) {
                startActivity(Intent(this, AroundNoiseActivity::class.java))
            }
        }
        tools.setOnClickListener {
            // Each tab finds its page by fragment type and scrolls there with animation; a type
            // missing from the list makes the click do nothing.
            fragmentList.firstOrNull { it is RulerHomeFragment }?.let {
                viewPager.setCurrentItem(fragmentList.indexOf(it), true)
            }
        }
        fenbei.setOnClickListener {
            fragmentList.firstOrNull { it is DecibelFragment }?.let {
                viewPager.setCurrentItem(fragmentList.indexOf(it), true)
            }
        }
        me.setOnClickListener {
            fragmentList.firstOrNull { it is SettingFragment }?.let {
                viewPager.setCurrentItem(fragmentList.indexOf(it), true)
            }
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Clears all three highlights first so only the new page's tab stays selected, then
            // sets the status bar: dark font on ruler and settings, light font on the decibel
            // page.
            override fun onPageSelected(position: Int) {
                tools.setSelected(false)
                fenbei.setSelected(false)
                me.setSelected(false)
                if (fragmentList[position] is RulerHomeFragment) {
                    tools.setSelected(true)
                    mImmersionBar
                        .statusBarColor(android.R.color.transparent)
                        .statusBarDarkFont(true)
                        .init()
                } else if (fragmentList[position] is DecibelFragment) {
                    mImmersionBar
                        .statusBarColor(android.R.color.transparent)
                        .statusBarDarkFont(false)
                        .init()
                    fenbei.setSelected(true)
                } else if (fragmentList[position] is SettingFragment) {
                    me.setSelected(true)
                    mImmersionBar
                        .statusBarColor(android.R.color.transparent)
                        .statusBarDarkFont(true)
                        .init()
                } else {
                    // Fallback for any other fragment type highlights the tools tab and leaves the
                    // status bar unchanged.
                    tools.setSelected(true)
                }
            }
        })
    }

    inner class MyViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Returns the existing instances from fragmentList rather than building new ones per
         * position.
         */
        override fun getItem(pos: Int): Fragment = fragmentList[pos]
        override fun getCount() = fragmentList.size
    }

    override fun onBackPressed() {
        // Shows the exit dialog instead of calling super, so back never closes this activity
        // directly.
        ExitDialog(this).show()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the call in onPause so the analytics library can time each session.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun isActionBar(): Boolean {
        return false
    }
}
