/*
 * Maps each type_key to a title and an asset page, then sets that title and loads that page.
 */
package com.elmemex.base

import android.webkit.WebView
import com.elmemex.base.baseclass.BaseActivity

/** Shows the document for its "type_key" extra, from the pages shipped in assets/doc. */
class WebViewActivity : BaseActivity() {

    private val docs = mapOf(
        0 to ("用户协议" to "user_agreement.html"),
        1 to ("隐私政策" to "privacy_policy.html"),
        2 to ("会员服务协议" to "vip_agreement.html"),
        4 to ("第三方SDK列表" to "sdk_list.html"),
        5 to ("个人信息收集清单" to "personal_info.html")
    )

    override fun getLayoutId() = R.layout.activity_webview

    override fun isActionBar() = true

    override fun initView() {
        // A missing extra reads as 0, and a key the map lacks, such as 3, also falls back to entry
        // 0.
        val (title, page) = docs[intent.getIntExtra("type_key", 0)] ?: docs.getValue(0)
        setTitleText(title)
        findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/doc/$page")
    }
}
