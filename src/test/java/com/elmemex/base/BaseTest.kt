/*
 * Robolectric tests that check the app's base pieces by what they do on screen: the launcher
 * splash handing on to the home tab, the permission helper's granted and refused paths, the
 * document viewer's mapping from type to page, the foreground observer that reopens an ad splash
 * on return, and the ad controller's rules for filling a placement. Most tests use a started
 * WebViewActivity from host() only as a host activity. ForegroundObserver.hideAd and the SPUtil
 * entries are process-wide state that the code under test reads.
 */
package com.elmemex.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.elmemex.ad.SplashActivity
import com.elmemex.ad.SplashActivityAD
import com.elmemex.ad.manager.AdController
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.permission.PermissionUtils
import com.elmemex.ui.activity.RulerHomeTabActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)

class BaseTest {

    /**
     * A getter, so each use reads the application Robolectric made for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup() drives the activity through create, start and resume. The controller is returned so
     * a test can drive further lifecycle steps, as comingBackShowsTheAdSplashUnlessHidden does.
     */
    private fun host() = Robolectric.buildActivity(WebViewActivity::class.java).setup()

    @Test
    fun launcherSplashHandsOnToHome() {
        // The launch intent comes from the manifest's launcher entry, so the next assert checks
        // the manifest rather than the splash code.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Runs main-looper posts due within the next 2 s. The splash's hand-off must be posted
        // with at most that delay for nextStartedActivity to be set.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(RulerHomeTabActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun permissionGrantedRunsTheMethod() {
        // With the permission already granted, the helper shows no dialog. Since ran is checked
        // straight after, the method must run before askPermission returns.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        var ran = false
        PermissionUtils.askPermission(host().get(), "相机", arrayOf(Manifest.permission.CAMERA)) { ran = true }
        assertTrue(ran)
    }

    @Test
    fun permissionAskedThenRefusedToasts() {
        val activity = host().get()
        var ran = false
        PermissionUtils.askPermission(activity, "相机", arrayOf(Manifest.permission.CAMERA)) { ran = true }
        // Not granted, so the helper first shows its own dialog, with the purpose text passed in
        // shown in tv_msg.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("相机", dialog.findViewById<TextView>(com.elmemex.base.R.id.tv_msg).text.toString())
        dialog.findViewById<TextView>(com.elmemex.base.R.id.confirmBtn).performClick()
        // Confirming sets hideAd before the system request, so returning from the permission
        // screen does not open the ad splash (see comingBackShowsTheAdSplashUnlessHidden).
        assertTrue(ForegroundObserver.hideAd)
        ShadowLooper.idleMainLooper()
        val asked = shadowOf(activity).nextStartedActivityForResult
        // Robolectric records the permission request as an activity started for result. Replying
        // with the framework's permission-result extras feeds onRequestPermissionsResult, here
        // with CAMERA denied.
        shadowOf(activity).receiveResult(
            asked.intent, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(Manifest.permission.CAMERA))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_DENIED))
        )
        assertFalse(ran)
        assertEquals("缺少权限,请手动开启该权限", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webViewShowsTheDocumentOfItsType() {
        // type_key 2 picks the membership agreement: its title and its asset page, whose URL
        // lastLoadedUrl records from loadUrl.
        val activity = Robolectric.buildActivity(
            WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("type_key", 2)
        ).setup().get()
        assertEquals("会员服务协议", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(
            "file:///android_asset/doc/vip_agreement.html",
            shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        )
    }

    @Test
    fun comingBackShowsTheAdSplashUnlessHidden() {
        val controller = host()
        val activity = controller.get()
        // Pausing and stopping the only activity sends the app to the background as the observer
        // sees it.
        controller.pause().stop()
        ForegroundObserver.hideAd = true
        controller.restart().resume()
        // With the flag set, the return starts nothing, and the next line shows the flag is
        // consumed.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(ForegroundObserver.hideAd)
        // A second round without the flag opens SplashActivityAD.
        controller.pause().stop().restart().resume()
        assertEquals(SplashActivityAD::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun adControllerFillsOnlyAPlacementThatIsOn() {
        val activity = host().get()
        val container = FrameLayout(activity)
        val banner = FrameLayout(activity)
        // Each call builds a fresh controller for the "list_page" key over the same two containers
        // and shows it at once.
        fun place(): AdController =
            AdController.Builder(activity, "list_page").setContainer(container).setBannerContainer(banner).create()
                .apply { show() }

        // No config has been written under "list_page" here, so nothing is placed.
        place()
        assertEquals(0, container.childCount)
        SPUtil.getInstance().putString("list_page", """{"banner_screen":{"status":false}}""")
        place()
        assertEquals(0, container.childCount)
        SPUtil.getInstance().putString("list_page", """{"banner_screen":{"status":true,"ad_origin":"tt"}}""")
        SPUtil.getInstance().putBoolean("isvip", true)
        // The placement is on, but a VIP flag still leaves the banner empty.
        place()
        assertEquals(0, banner.childCount)
        SPUtil.getInstance().putBoolean("isvip", false)
        val ad = place()
        // Not VIP, so the container gets the placeholder view: ad_origin "tt" shows as network
        // "TT" plus the placement key, and the banner gets one child.
        assertEquals("广告 TT · list_page", (container.getChildAt(0) as TextView).text.toString())
        assertEquals(1, banner.childCount)
        // destroy() removes what show() added to both containers.
        ad.destroy()
        assertEquals(0, container.childCount + banner.childCount)
    }
}
