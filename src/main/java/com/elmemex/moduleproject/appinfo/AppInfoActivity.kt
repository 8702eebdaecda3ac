package com.elmemex.moduleproject.appinfo

import android.widget.TextView
import com.elmemex.base.BaseApplication
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.PackageUtils
import com.elmemex.measure.R

/** The hidden page behind five taps on the about page's icon: package, version and channel. */
class AppInfoActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_app_info

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("应用信息")
        // The channel is "" where the manifest has no CHANNEL meta-data.
        findViewById<TextView>(R.id.tv_info).text =
            "包名: $packageName\n版本: ${PackageUtils.getVersionName(this)}\n渠道: ${BaseApplication.channel}"
    }
}
