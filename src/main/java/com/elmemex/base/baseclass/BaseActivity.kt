/*
 * Subclasses supply a layout and initView. onCreate builds the loading dialog, the content and the
 * status bar, then calls initView last, so its findViewById calls see the views. The title, back
 * and right-icon helpers look for views in activity_base, so without the action bar they change
 * nothing unless the subclass layout has those ids.
 */
package com.elmemex.base.baseclass

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.base.R
import com.elmemex.base.widget.loaddialog.LoadingDialog
import com.gyf.immersionbar.ImmersionBar

/**
 * Lays [getLayoutId] under the app's own action bar (back image, title, right icon) when
 * [isActionBar] says so, and calls [initView] once the views are in place.
 */
abstract class BaseActivity : AppCompatActivity() {

    protected lateinit var mContext: Context
    protected lateinit var mImmersionBar: ImmersionBar
    /**
     * Created in every onCreate before the content is set, so subclasses may call showLoading from
     * initView.
     */
    protected lateinit var loadingDialog: LoadingDialog

    protected abstract fun getLayoutId(): Int

    protected abstract fun initView()

    protected open fun isActionBar() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        loadingDialog = LoadingDialog(this)
        // With an action bar, the subclass layout goes into base_content under it; without one, it
        // becomes the whole content.
        if (isActionBar()) {
            setContentView(R.layout.activity_base)
            // attachToRoot is true, so the inflated views join base_content at once.
            layoutInflater.inflate(getLayoutId(), findViewById<FrameLayout>(R.id.base_content), true)
            // The back image acts like the system back key.
            findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        } else {
            setContentView(getLayoutId())
        }
        initImmersionBar(R.color.base_bar)
        initView()
    }

    /** The status bar in [color], with dark text where an action bar lies under it. */
    protected fun initImmersionBar(@ColorRes color: Int) {
        mImmersionBar = ImmersionBar.with(this).statusBarColor(color).fitsSystemWindows(isActionBar())
        mImmersionBar.init()
    }

    fun setTitleText(title: String?) {
        findViewById<TextView>(R.id.tv_title)?.text = title
    }

    fun setTitleText(@StringRes title: Int) = setTitleText(getString(title))

    fun setShowBackImg(show: Boolean) {
        findViewById<ImageView>(R.id.iv_back)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Makes the right icon visible with the given image and click action.
     */
    fun setActionBarRightIcon(icon: Int, onClick: () -> Unit) {
        findViewById<ImageView>(R.id.iv_right)?.apply {
            setImageResource(icon)
            visibility = View.VISIBLE
            setOnClickListener { onClick() }
        }
    }

    /**
     * Null views are skipped, so lookups that found nothing may be passed.
     */
    fun gone(vararg views: View?) = views.forEach { it?.visibility = View.GONE }

    fun visible(vararg views: View?) = views.forEach { it?.visibility = View.VISIBLE }

    fun showLoading() = loadingDialog.show()

    fun dismissLoading() = loadingDialog.dismiss()
}
