/*
 * Drives the app's measuring screens under Robolectric and checks what each one shows after
 * simulated touches, sensor readings, camera lists and dialog input. Every screen is opened
 * through open(), which runs the activity to resumed and drains the main looper, so posted layout
 * work is done before views or sizes are read. Gestures go through drag(). Sensors come from the
 * shadow SensorManager: sensors() registers them before a screen opens, and send() feeds readings
 * later. Calibration chains screens: a proofread screen's result intent is handed to
 * CalibrationActivity, and a fresh ruler is then opened to read the new scale.
 */
package com.elmemex

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elmemex.measure.R
import com.elmemex.ui.CompassActivity
import com.elmemex.ui.CycleRulerActivity
import com.elmemex.ui.HandleActivity
import com.elmemex.ui.HorizontalActivity
import com.elmemex.ui.activity.BankProofreadActivity
import com.elmemex.ui.activity.CalibrationActivity
import com.elmemex.ui.activity.CustomRulerActivity
import com.elmemex.ui.activity.CustomRulerActivity2
import com.elmemex.ui.activity.MirrorActivity
import com.elmemex.ui.activity.RangingActivity
import com.elmemex.ui.activity.RulerActivity
import com.elmemex.ui.activity.RulerActivity2
import com.elmemex.ui.activity.RulerProofreadActivity
import com.elmemex.widget.CameraPreview
import com.elmemex.widget.MarkView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSensorManager
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowToast
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)

class ToolsTest {

    /**
     * Read on each use, so it always gives the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper
     * afterwards runs whatever was posted during that, such as layout, before the caller reads
     * views.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { ShadowLooper.idleMainLooper() }

    /**
     * Sends a down, a move and an up, all stamped with the same time. With equal start and end
     * points, it acts as a tap at that spot.
     */
    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0))
    }

    /**
     * Opens a fresh ruler screen each call, so the result reflects whatever scale is stored at
     * that moment; this is how the calibration test sees its own change.
     */
    private fun rulerLength(cls: Class<out RulerActivity>): String {
        val activity = open(cls)
        // The right line starts ten margins (30 dp) in; it is dragged to 200 px, 170 px from the left one.
        drag(activity.findViewById(R.id.ruler), 300f, 50f, 200f, 50f)
        // The length text is compared against a "%.2f cm" string, so two decimals and the unit are
        // part of the expected result.
        return activity.findViewById<TextView>(R.id.tv_length).text.toString()
    }

    /**
     * Pixels in one centimetre on the test display: ten millimetres converted by the display
     * metrics. So 170 / displayCm is the dragged 170 px gap in centimetres before any calibration.
     */
    private val displayCm get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10f, app.resources.displayMetrics)

    @Test
    fun rulersMeasureTheDraggedGap() {
        // Both ruler screens must give the same reading for the same drag; only RulerActivity2 is
        // expected to hide its calibrate entry.
        assertEquals(String.format("%.2f cm", 170 / displayCm), rulerLength(RulerActivity::class.java))
        assertEquals(String.format("%.2f cm", 170 / displayCm), rulerLength(RulerActivity2::class.java))
        assertEquals(View.GONE, open(RulerActivity2::class.java).findViewById<View>(R.id.calibrate).visibility)
    }

    /**
     * Drags the given view from its origin to the target point and confirms. The result code is
     * expected to be 0, and the returned intent carries the proofread scale under
     * proofreadResultKey.
     */
    private fun proofread(activity: Activity, view: Int, toX: Float, toY: Float): Intent {
        drag(activity.findViewById(view), 0f, 0f, toX, toY)
        activity.findViewById<View>(R.id.ok).performClick()
        assertEquals(0, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent
    }

    /**
     * Presses one calibration button, takes the request it started, and feeds the proofread intent
     * back with code 0. The calibration screen is expected to finish as soon as it has that
     * result.
     */
    private fun calibrate(button: Int, result: Intent) {
        val calibration = open(CalibrationActivity::class.java)
        calibration.findViewById<View>(button).performClick()
        val asked = shadowOf(calibration).nextStartedActivityForResult
        shadowOf(calibration).receiveResult(asked.intent, 0, result)
        assertTrue(calibration.isFinishing)
    }

    @Test
    fun calibrationFromEitherProofreadScreenSetsTheRulerScale() {
        // The card's outline starts 20 px in: its right edge at 191.2 px makes 171.2 px for 8.56 cm.
        val bank = proofread(open(BankProofreadActivity::class.java), R.id.bankProofread, 191.2f, 0f)
        // 171.2 / 8.56 = 20, so the extra holds 20 px per centimetre, checked to within 0.01.
        assertEquals(20f, bank.getFloatExtra(CalibrationActivity.proofreadResultKey, 0f), 0.01f)
        calibrate(R.id.bankProofread, bank)
        // After calibration, the same 170 px drag reads 170 / 20 = 8.50 cm, so the stored scale
        // now takes the place of the display's own density.
        assertEquals("8.50 cm", rulerLength(RulerActivity::class.java))

        // The ruler's marks start 40 px in: the right one at 140 px makes 100 px a centimetre.
        val ruler = proofread(open(RulerProofreadActivity::class.java), R.id.rulerProofread, 140f, 0f)
        // 170 px at 100 px a centimetre gives 1.70 cm: the later calibration replaces the earlier
        // one rather than combining with it.
        calibrate(R.id.rulerProofread, ruler)
        assertEquals("1.70 cm", rulerLength(RulerActivity::class.java))

        // A tap on the selected width toggle selects height, and the bottom edge is dragged then:
        // at 127.96 px it lies 107.96 px below the top one, 20 px a centimetre for 5.398 cm.
        val byHeight = open(BankProofreadActivity::class.java)
        byHeight.findViewById<View>(R.id.bankCardWidth).performClick()
        assertTrue(byHeight.findViewById<View>(R.id.bankCardHeight).isSelected)
        val height = proofread(byHeight, R.id.bankProofread, 0f, 127.96f)
        // 107.96 / 5.398 = 20, the same scale the width gave, so either card edge yields one
        // calibration.
        assertEquals(20f, height.getFloatExtra(CalibrationActivity.proofreadResultKey, 0f), 0.01f)
    }

    @Test
    fun protractorShowsTheAngleBetweenItsArms() {
        // The arms are aimed by dragging from a point on one arm's direction to a new direction,
        // 100 px out from the view's centre.
        val activity = open(CycleRulerActivity::class.java)
        val protractor = activity.findViewById<View>(R.id.protractor)
        val angle = activity.findViewById<TextView>(R.id.tv_angle)
        // Before any drag, the screen shows 60°.
        assertEquals("60.0°", angle.text.toString())
        val cx = protractor.width / 2f
        val cy = protractor.height / 2f
        // Angles run counter-clockwise from the positive x axis. The sine term is subtracted
        // because screen y grows downward, so 90° gives (cx, cy − 100).
        fun at(deg: Double, r: Float = 100f) = floatArrayOf(cx + r * cos(Math.toRadians(deg)).toFloat(), cy - r * sin(Math.toRadians(deg)).toFloat())
        val from = at(10.0)
        val to = at(150.0)
        drag(protractor, from[0], from[1], to[0], to[1])
        // The asserted values fit one arm fixed at 60°: moving the dragged arm to 150° leaves 150
        // − 60 = 90° between them.
        assertEquals("90.0°", angle.text.toString())
        val far = at(300.0)
        drag(protractor, to[0], to[1], far[0], far[1])
        // At 300° the arms are 240° apart one way and 120° the other; the smaller angle is the one
        // expected.
        assertEquals("120.0°", angle.text.toString())
    }

    /**
     * Adds one default sensor of each type to the shadow manager. This must run before the screen
     * opens, so that its getDefaultSensor lookups find them.
     */
    private fun sensors(vararg types: Int): ShadowSensorManager {
        val manager = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        types.forEach { manager.addSensor(ShadowSensor.newInstance(it)) }
        return manager
    }

    /**
     * Looks up the registered default sensor of that type and delivers a single event with these
     * values to the listeners registered on the shadow manager.
     */
    private fun ShadowSensorManager.send(type: Int, vararg values: Float) {
        val sensor = (RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager).getDefaultSensor(type)
        sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build())
    }

    @Test
    fun compassShowsHeadingDirectionAndPosition() {
        val manager = sensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)
        val gps = Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.9042; longitude = 116.4074 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, gps)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = open(CompassActivity::class.java)
        // The coordinates of the last known GPS fix appear with their four decimals as set, so the
        // screen reads the location once permission is granted.
        assertEquals("纬度: 39.9042  经度: 116.4074", activity.findViewById<TextView>(R.id.tv_location).text.toString())
        // All gravity lies on z, meaning the phone is lying flat and face up. The magnetic reading
        // alone then sets the heading.
        manager.send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f)
        manager.send(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f)
        // A field along +y with x at 0 puts north along the phone's top, giving a heading of 0 and
        // the first direction label.
        assertEquals("0°", activity.findViewById<TextView>(R.id.tv_heading).text.toString())
        assertEquals("北", activity.findViewById<TextView>(R.id.tv_direction).text.toString())
        // North along the phone's x axis: its top points west.
        manager.send(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, -40f)
        assertEquals("270°", activity.findViewById<TextView>(R.id.tv_heading).text.toString())
        assertEquals("西", activity.findViewById<TextView>(R.id.tv_direction).text.toString())
        // The dial is expected to turn by the negative of the heading: −270 for 270°.
        assertEquals(-270f, activity.findViewById<View>(R.id.iv_dial).rotation)
    }

    @Test
    fun levelShowsTheTiltOnBothAxes() {
        val manager = sensors(Sensor.TYPE_ACCELEROMETER)
        val activity = open(HorizontalActivity::class.java)
        // Right edge raised, top edge lowered: the bubble goes right of and below the centre.
        manager.send(Sensor.TYPE_ACCELEROMETER, 4.905f, -4.905f, 8.4957f)
        assertEquals("X: 30.0°", activity.findViewById<TextView>(R.id.tv_x).text.toString())
        assertEquals("Y: -30.0°", activity.findViewById<TextView>(R.id.tv_y).text.toString())
        val level = activity.findViewById<View>(R.id.levelView)
        val canvas = Canvas(Bitmap.createBitmap(level.width, level.height, Bitmap.Config.ARGB_8888))
        level.draw(canvas)
        // The second circle drawn on the canvas (index 1) is taken as the bubble.
        val bubble = (Shadow.extract<Any>(canvas) as ShadowLegacyCanvas).getDrawnCircle(1)
        // Both of the bubble's centre coordinates must exceed the view's centre: right of it and
        // below it.
        assertTrue(bubble.centerX > level.width / 2f && bubble.centerY > level.height / 2f)
    }

    @Test
    fun rangingMeasuresBelowTheHorizonOnly() {
        val manager = sensors(Sensor.TYPE_ACCELEROMETER)
        val activity = open(RangingActivity::class.java)
        activity.findViewById<EditText>(R.id.et_height).setText("2")
        // Equal y and z parts put the phone 45° below horizontal. With a 2 m height, the expected
        // distance is 2 / tan 45° = 2.00 m.
        manager.send(Sensor.TYPE_ACCELEROMETER, 0f, 6.93f, 6.93f)
        activity.findViewById<View>(R.id.measure).performClick()
        assertEquals("距离: 2.00 米", activity.findViewById<TextView>(R.id.tv_distance).text.toString())

        // All gravity on y means the phone points at the horizon. A press then opens an error
        // dialog instead of measuring.
        manager.send(Sensor.TYPE_ACCELEROMETER, 0f, 9.81f, 0f)
        activity.findViewById<View>(R.id.measure).performClick()
        val error = ShadowDialog.getLatestDialog()
        // The error dialog's help button closes it and opens a second dialog, which becomes the
        // latest one.
        error.findViewById<View>(R.id.help).performClick()
        assertFalse(error.isShowing)
        val help = ShadowDialog.getLatestDialog()
        assertTrue(help.isShowing)
        // Drains posted work on the main looper before the help dialog's button is pressed.
        ShadowLooper.idleMainLooper()
        help.findViewById<View>(R.id.know).performClick()
        assertFalse(help.isShowing)
    }

    @Test
    fun marksArePlacedAndCleared() {
        val activity = open(HandleActivity::class.java)
        val marks = activity.findViewById<MarkView>(R.id.markView)
        // Each zero-length drag is a tap that places one mark, so two taps give two marks.
        drag(marks, 50f, 60f, 50f, 60f)
        drag(marks, 80f, 90f, 80f, 90f)
        assertEquals(2, marks.marks.size)
        activity.findViewById<View>(R.id.clear).performClick()
        assertEquals(0, marks.marks.size)
    }

    @Test
    fun mirrorOpensTheFrontCamera() {
        val cameras = shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
        // Camera "0" faces back and "1" faces front, so only id "1" satisfies a front-facing pick.
        for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            cameras.addCamera(id, characteristics)
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val preview = open(MirrorActivity::class.java).findViewById<CameraPreview>(R.id.cameraPreview)
        assertEquals("1", preview.cameraId)
        // A scaleX of −1 flips the preview horizontally.
        assertEquals(-1f, preview.scaleX)
    }

    /**
     * Fills the latest dialog's width field and then its height field with as many values as are
     * given (zip stops at the shorter list), then presses its button. Returns the dialog so the
     * caller can check whether it stayed open.
     */
    private fun lengthDialog(vararg values: String): Dialog {
        val dialog = ShadowDialog.getLatestDialog()
        listOf(R.id.et_width, R.id.et_height).zip(values).forEach { (id, v) -> dialog.findViewById<EditText>(id).setText(v) }
        dialog.findViewById<View>(R.id.btn).performClick()
        return dialog
    }

    @Test
    fun customRuler2TakesWidthAndHeightAndFormatsLengths() {
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val activity = open(CustomRulerActivity2::class.java, Intent(app, CustomRulerActivity2::class.java)
            .putExtra(CustomRulerActivity2.IMPORT_TYPE_KEY, CustomRulerActivity2.IMPORT_TYPE_ALBUM))
        // Inputs are in centimetres. 0 and 100 stay whole centimetres, 250 and 100 000 become
        // metres with two decimals, and 150 000 becomes kilometres.
        assertEquals(listOf("0cm", "100cm", "2.50m", "1000.00m", "1.50km"),
            listOf(0f, 100f, 250f, 100_000f, 150_000f).map { activity.lengthFormat(it) })
        activity.findViewById<View>(R.id.confirm_btn).performClick()
        // An empty width is refused with a toast, and the dialog stays open.
        assertTrue(lengthDialog("", "5").isShowing)
        assertEquals("物体宽高不可为空", ShadowToast.getTextOfLatestToast())
        assertTrue(lengthDialog("10", "0").isShowing)
        assertEquals("物体宽高不合法", ShadowToast.getTextOfLatestToast())
        // "." is not a number: the dialog stays, and a third toast is shown, whose text is not
        // checked.
        assertTrue(lengthDialog(".", "5").isShowing)
        assertEquals(3, ShadowToast.shownToastCount())
        // Valid input closes the dialog and fills the results in centimetres, and the result row
        // becomes visible.
        assertFalse(lengthDialog("10", "5").isShowing)
        assertEquals("10cm", activity.findViewById<TextView>(R.id.result_width).text.toString())
        assertEquals("5cm", activity.findViewById<TextView>(R.id.result_height).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_result).visibility)
    }

    @Test
    fun customRuler2KeepsAPendingCaptureWhenRecreated() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // With the camera import type, setup already starts the capture request that is read next.
        val controller = Robolectric.buildActivity(CustomRulerActivity2::class.java, Intent(app, CustomRulerActivity2::class.java)
            .putExtra(CustomRulerActivity2.IMPORT_TYPE_KEY, CustomRulerActivity2.IMPORT_TYPE_CAMERA)).setup()
        val asked = shadowOf(controller.get()).nextStartedActivityForResult
        // Exactly one file is expected in the app's external Pictures directory: the capture's
        // temporary file.
        val temp = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        // Recreate destroys the activity and builds a new one from saved state; the temporary file
        // must survive this.
        controller.recreate()
        assertTrue(temp.exists())
        // The capture's result reaches the new screen, which copies the photo and drops the temp file.
        controller.get().activityResultRegistry.dispatchResult(asked.requestCode, Activity.RESULT_OK, null)
        assertFalse(temp.exists())
    }

    @Test
    fun customRulerTakesALength() {
        val activity = open(CustomRulerActivity::class.java)
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Pressing OK with nothing typed.
        dialog.findViewById<View>(R.id.btn).performClick()
        assertEquals("物体长度不可为空", ShadowToast.getTextOfLatestToast())
        // "." is refused as a length, and the dialog is expected to stay open.
        dialog.findViewById<EditText>(R.id.editText).setText(".")
        dialog.findViewById<View>(R.id.btn).performClick()
        assertEquals("物体长度不合法", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // 5 is accepted and shown with two decimals, and the reset button appears.
        dialog.findViewById<EditText>(R.id.editText).setText("5")
        dialog.findViewById<View>(R.id.btn).performClick()
        assertEquals("5.00", activity.findViewById<TextView>(R.id.result_view).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.resetBtn).visibility)
    }
}
