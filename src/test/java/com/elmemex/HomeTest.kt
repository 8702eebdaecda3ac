/*
 * Robolectric tests for the app's home screens: the tabbed home, the older home, the more-tools
 * screen and the loan calculator. setUp grants camera, audio and location permissions, so that
 * buttons guarded by those permissions open their screens at once. Most tests tap a view and then
 * read the next started activity, a toast, a dialog or a torch state. next() and routed() take
 * started intents from the application's queue, while backCameraWithFlash adds a back camera with
 * a flash and turns on the flash feature for the torch tests.
 */
package com.elmemex

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.elmemex.base.util.SPUtil
import com.elmemex.main.activity.HomeActivity
import com.elmemex.measure.R
import com.elmemex.ui.CompassActivity
import com.elmemex.ui.CycleRulerActivity
import com.elmemex.ui.HandleActivity
import com.elmemex.ui.HorizontalActivity
import com.elmemex.ui.OtherToolsActivity
import com.elmemex.ui.RulerHomeActivity
import com.elmemex.ui.SoundActivity
import com.elmemex.ui.activity.CustomRulerActivity
import com.elmemex.ui.activity.CustomRulerActivity2
import com.elmemex.ui.activity.MirrorActivity
import com.elmemex.ui.activity.PayActivity
import com.elmemex.ui.activity.RangingActivity
import com.elmemex.ui.activity.RulerActivity
import com.elmemex.ui.activity.RulerActivity2
import com.elmemex.ui.activity.RulerHomeTabActivity
import com.elmemex.ui.fragment.RulerHomeFragment
import com.ixravo.module_decibel.custom.DecibelInfo
import com.ixravo.module_decibel.dao.DecibelDBManager
import com.ixravo.module_decibel.ui.activity.AroundNoiseActivity
import com.lorvetro.module.ui.activity.WeatherActivity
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
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    /**
     * Builds the tabbed home through to resume and then idles the main looper, so posted setup
     * work is done before any tap.
     */
    private fun home() = Robolectric.buildActivity(RulerHomeTabActivity::class.java).setup().get()
        .also { ShadowLooper.idleMainLooper() }

    /**
     * Takes the next started intent off the application's queue and returns its class name, or
     * null if nothing was started; each call uses up one intent.
     */
    private fun next(): String? = shadowOf(app).nextStartedActivity?.component?.className

    /**
     * Clicks the view with the given id; it fails if the activity has no such view.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun tabsFollowTheButtonsThePagesAndTheAvatar() {
        val activity = home()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // Three pages, and the tools tab is selected at the start.
        assertEquals(3, pager.adapter!!.count)
        assertTrue(activity.findViewById<View>(R.id.tools).isSelected)
        activity.tap(R.id.fenbei)
        assertEquals(1, pager.currentItem)
        assertTrue(activity.findViewById<View>(R.id.fenbei).isSelected)
        // Changing the page directly must move the tab selection too, not just clicking the tab
        // buttons.
        pager.currentItem = 2
        assertTrue(activity.findViewById<View>(R.id.me).isSelected)
        assertFalse(activity.findViewById<View>(R.id.fenbei).isSelected)
        activity.tap(R.id.tools)
        // From the tools page, the avatar leads to the third page.
        activity.tap(R.id.avatar)
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun noiseCameraOpensAfterItsPermissions() {
        home().tap(R.id.zaoyin)
        assertEquals(AroundNoiseActivity::class.java.name, next())
    }

    @Test
    fun exitDialogCancelsOrClearsTheRecordsAndFinishes() {
        val activity = home()
        // A stored record lets the confirm path be seen clearing the database.
        DecibelDBManager.getInstance().insert(DecibelInfo(1f, 2f, 1.5f, "none", "感觉安静", "备注1", 1L, 600))
        activity.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.exit_cancel).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        activity.onBackPressed()
        // Tapping the empty area closes the dialog without finishing the activity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.empty_view).performClick()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.exit_confirm).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(0, DecibelDBManager.getInstance().getAllDecibel().size)
    }

    @Test
    fun toolButtonsReachTheirScreens() {
        val activity = home()
        // Without a VIP user, the ruler, distance and VIP buttons all lead to PayActivity.
        val screens = mapOf(
            R.id.rulerBtn to PayActivity::class, R.id.distanceBtn to PayActivity::class, R.id.rlVip to PayActivity::class,
            R.id.cycleRulerBtn to CycleRulerActivity::class, R.id.dbBtn to SoundActivity::class,
            R.id.compassBtn to CompassActivity::class, R.id.gradienterBtn to HorizontalActivity::class,
            R.id.markBtn to HandleActivity::class, R.id.mirror to MirrorActivity::class, R.id.ruler2 to RulerActivity2::class,
            R.id.custom_ruler to CustomRulerActivity::class
        )
        // Each tap must start exactly the mapped screen. next() uses up the intent, so an extra
        // start would show up on the following button instead.
        for ((button, screen) in screens) {
            activity.tap(button)
            assertEquals(screen.java.name, next())
        }
        activity.tap(R.id.custom_ruler_2)
        // The custom ruler 2 button opens a chooser dialog, and its camera option starts the
        // screen with the camera import type.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.camera_btn).performClick()
        val custom = shadowOf(app).nextStartedActivity
        assertEquals(CustomRulerActivity2::class.java.name, custom.component!!.className)
        assertEquals(CustomRulerActivity2.IMPORT_TYPE_CAMERA, custom.getStringExtra(CustomRulerActivity2.IMPORT_TYPE_KEY))
    }

    @Test
    fun aVipReachesThePaidToolsAndSeesNoPrompts() {
        // Stores a user under the key the home reads; the assertions below expect it to be treated
        // as VIP.
        SPUtil.getInstance().putString("userbean", """{"msg":"OK","data":{"id":7,"vip":13,"vipexpiretime":""}}""")
        val activity = home()
        // The VIP tip is hidden, and the paid ruler and distance buttons open their tools rather
        // than PayActivity.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_vip_tip).visibility)
        activity.tap(R.id.rulerBtn)
        assertEquals(RulerActivity::class.java.name, next())
        activity.tap(R.id.distanceBtn)
        assertEquals(RangingActivity::class.java.name, next())
        activity.tap(R.id.ivVip)
        assertEquals("您已成为VIP", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun flashlightTogglesTheTorch() {
        val activity = home()
        // With no flash camera registered yet, the tap only shows the flash tip toast.
        activity.tap(R.id.flashBtn)
        assertEquals(app.getString(R.string.tips_flash), ShadowToast.getTextOfLatestToast())
        val cameras = backCameraWithFlash()
        activity.tap(R.id.flashBtn)
        // Camera "0" is the back camera with a flash, and each tap flips its torch.
        assertTrue(shadowOf(cameras).getTorchMode("0"))
        activity.tap(R.id.flashBtn)
        assertFalse(shadowOf(cameras).getTorchMode("0"))
    }

    private fun backCameraWithFlash(): CameraManager {
        // Both the flash system feature and a back-facing camera that reports a flash are set up,
        // under id "0".
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        val cameras = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val back = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameras).addCamera("0", back)
        return cameras
    }

    @Test
    @Config(shadows = [BusyCameraManager::class])
    fun flashlightStaysOffWhileAnotherAppHoldsTheCamera() {
        // BusyCameraManager makes every setTorchMode call throw CAMERA_IN_USE, so the fragment's
        // isOpen flag must stay false and the tap must not crash.
        backCameraWithFlash()
        val home = home()
        home.tap(R.id.flashBtn)
        assertFalse(home.supportFragmentManager.fragments.filterIsInstance<RulerHomeFragment>().single().isOpen)
        // The older home's flash button must also survive the same exception.
        Robolectric.buildActivity(RulerHomeActivity::class.java).setup().get().tap(R.id.flashBtn)
    }

    @Test
    fun olderHomeOpensItsToolsMoreToolsAndTheExitDialog() {
        // Builds the older home directly; its distance button opens RangingActivity without any
        // VIP check.
        val activity = Robolectric.buildActivity(RulerHomeActivity::class.java).setup().get()
        activity.tap(R.id.distanceBtn)
        assertEquals(RangingActivity::class.java.name, next())
        activity.tap(R.id.markBtn)
        assertEquals(HandleActivity::class.java.name, next())
        activity.tap(R.id.iv_right)
        assertEquals(OtherToolsActivity::class.java.name, next())
        activity.onBackPressed()
        // Back press there shows an exit dialog as well.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    /**
     * Waits until some activity has been started and returns its class name, for taps whose screen
     * is not started within the click itself.
     */
    private fun routed(): String? {
        var name: String? = null
        waitFor { next()?.also { name = it } != null }
        return name
    }

    @Test
    fun moreToolsOpensWeatherOnlyWithGpsAndTheLoanCalculator() {
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // With GPS off, tapping weather shows a toast and opens the location settings instead of
        // the weather screen.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val activity = Robolectric.buildActivity(OtherToolsActivity::class.java).setup().get()
        activity.tap(R.id.ll_weather)
        assertEquals(app.getString(R.string.openLocation), ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // Once GPS is on, the same tap reaches WeatherActivity.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        activity.tap(R.id.ll_weather)
        assertEquals(WeatherActivity::class.java.name, routed())
        activity.tap(R.id.ll_house)
        assertEquals(HomeActivity::class.java.name, routed())
        // The update row only shows a toast.
        activity.tap(R.id.rl_mine_update)
        assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loanCalculatorGivesTheMonthlyPaymentAndInterest() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.tap(R.id.calculate)
        // With empty fields, calculating only shows a toast asking for amount, rate and years.
        assertEquals("请填写贷款金额、年利率和贷款年限", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.et_amount).setText("1000000")
        activity.findViewById<EditText>(R.id.et_rate).setText("4.9")
        activity.findViewById<EditText>(R.id.et_years).setText("30")
        activity.tap(R.id.calculate)
        // The figures match the equal-payment formula: monthly rate 4.9%/12 over 360 months on
        // 1,000,000 gives about 5307.2672, shown as 5307.27. The interest is 360 unrounded
        // payments minus the principal, 1,910,616.19 − 1,000,000 = 910,616.19. Using the rounded
        // payment would give 910,617.20.
        assertEquals("每月月供: 5307.27 元", activity.findViewById<TextView>(R.id.tv_monthly).text.toString())
        assertEquals("支付利息: 910616.19 元", activity.findViewById<TextView>(R.id.tv_interest).text.toString())
    }
}
