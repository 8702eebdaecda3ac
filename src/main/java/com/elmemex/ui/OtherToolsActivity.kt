/*
 * Builds the "more" screen: each row gets a click handler that shows a toast, opens an activity or
 * follows a route path through IntentUtils. The weather row is gated twice: GPS must be on, then
 * location permission is asked, and only then does jumpWeatherHome show a loading indicator and
 * navigate. onStop clears that indicator once the next screen covers this one. The AdController is
 * built and shown in initView and destroyed in onDestroy.
 */
package com.elmemex.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.elmemex.ad.manager.AdController
import com.elmemex.ad.manager.GDT_AD
import com.elmemex.ad.manager.TT_AD
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.IntentUtils
import com.elmemex.base.util.ToastUtils
import com.elmemex.base.util.permission.PermissionUtils
import com.elmemex.base.util.toast
import com.elmemex.measure.R
import com.elmemex.ui.activity.FeedBackActivity

class OtherToolsActivity : BaseActivity() {
    private var adController: AdController? = null
    private val gdt = GDT_AD()
    private val tt = TT_AD()
    override fun getLayoutId() = R.layout.activity_other

    override fun initView() {
        setTitleText(R.string.more)
        gdt.setActivity(activity = this)
        tt.setActivity(activity = this)
        findViewById<RelativeLayout>(R.id.rl_mine_update).setOnClickListener {
            ToastUtils.getInstance(this).showShortToast("当前为最新版本")
        }
        findViewById<RelativeLayout>(R.id.rl_about_us).setOnClickListener {
                IntentUtils.toActivity(this, AboutUsActivity::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_mine_feedback).setOnClickListener {
            startActivity(Intent(this, FeedBackActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.ll_weather).setOnClickListener {
            // Set before the GPS check, so it is set even when the tap ends up in the location
            // settings.
            ForegroundObserver.hideAd = true
            // isOpenGPS itself opens the settings screen when GPS is off; the tap stops here and
            // the user has to tap again after coming back.
            if (!isOpenGPS()) return@setOnClickListener
            PermissionUtils.askPermission(this,
                    "该功能需要开启定位权限以获取当前位置天气信息",
                    arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    )) {
                jumpWeatherHome()
            }
        }
        findViewById<LinearLayout>(R.id.ll_house).setOnClickListener {
            IntentUtils.toActivity("/house/main/HomeActivity")
        }
        adController = AdController.Builder(
                this,
                "list_page"
        )
                .setContainer(findViewById<FrameLayout>(R.id.ll_native_ad))
                .setBannerContainer(findViewById<FrameLayout>(R.id.bannerAd))
                .create()
        // Safe call, though create() has just assigned the field; onDestroy uses the same nullable
        // handle.
        adController?.show()
    }

    internal fun jumpWeatherHome() {
        // The loading indicator stays until onStop, when the routed screen has covered this one.
        showLoading()
        IntentUtils.toActivity("/weather/main/WeatherActivity")
    }


    override fun isActionBar() = true

    override fun onStop() {
        super.onStop()
        dismissLoading()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only grantResults[0] is checked, so a grant of the first permission in the request is
        // enough to open the weather screen.
        if (requestCode == 2 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            jumpWeatherHome()
        }
    }

    /**
     * 判断GPS是否开启，未开启时提示并跳转到定位设置
     *
     * @return true 表示开启
     */
    fun isOpenGPS(): Boolean {
        // Only GPS_PROVIDER counts; a device with just network location enabled is treated as off.
        val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!gps) {
            toast(R.string.openLocation)
            // The settings screen is started with request code 101, but no result handling for it
            // appears in this class.
            startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 101)
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        adController?.destroy()
    }
}
