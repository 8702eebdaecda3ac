/*
 * Builds the About screen from PackageUtils values and wires each row to an action. Rows open
 * either a WebViewActivity picked by an integer extra or an outside page in the browser. Taps on
 * the icon are tallied in counts.
 */
package com.elmemex.ui

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elmemex.base.BaseApplication
import com.elmemex.base.WebViewActivity
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.IntentUtils
import com.elmemex.base.util.PackageUtils
import com.elmemex.measure.R

class AboutUsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about_us

    override fun isActionBar() = true

    override fun initView() {
        setTitleText(R.string.aboutApp)
        findViewById<TextView>(R.id.appVersion).text = PackageUtils.getVersionName(this)
        findViewById<TextView>(R.id.appName).text = PackageUtils.getAppName(this)
        // Any channel other than exactly "_vivo" hides the kefu row.
        if (BaseApplication.channel != "_vivo") {
            gone(findViewById<LinearLayout>(R.id.kefu))
        }
        // Tapping the app icon five times opens the hidden app info page
        findViewById<ImageView>(R.id.iv_appIcon).setOnClickListener {
            // Pre-increment means the fifth tap yields 5 and navigates; counts is never reset, so
            // taps six onward do nothing.
            if (++counts == 5) {
                IntentUtils.toActivity("/app/main/AppInfoActivity")
            }
        }
        findViewById<LinearLayout>(R.id.user_private).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            // The two WebViewActivity rows differ only in the type_key extra: 5 here, 4 for the
            // SDK list.
            intent.putExtra("type_key", 5)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.sdk_list).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("type_key", 4)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.kefu).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/webim/im.html?configId=YOUR_CONFIG_ID")))
        }
        findViewById<TextView>(R.id.beian).also {
            it.text = "粤ICP备00000000号-1"
            it.setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn")))
            }
        }
    }

    /**
     * The tally belongs to this activity instance, so it starts again at 0 whenever the activity
     * is recreated.
     */
    var counts = 0
}
