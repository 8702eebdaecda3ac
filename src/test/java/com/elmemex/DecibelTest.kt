/*
 * Robolectric tests for the decibel module, run with AmplitudeRecorder in place so that the
 * microphone level comes from a value each test sets. setUp sets a fixed level of 1000 and a short
 * player duration, and it empties the shared record database before every test. The tests cover
 * the measuring tab, the dB descriptions, the database and its listener events, the recording
 * playback screen, the sound meter and the noise camera. Helpers build records, open the playback
 * screen or start the camera activity, and each test then drives clicks and reads back labels,
 * toasts, dialogs, files or database rows.
 */
package com.elmemex

import android.Manifest
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaPlayer
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.fragment.app.FragmentActivity
import com.elmemex.measure.R
import com.elmemex.ui.SoundActivity
import com.elmemex.widget.SoundDiscView3
import com.ixravo.module_decibel.custom.DecibelInfo
import com.ixravo.module_decibel.custom.NoiseTest
import com.ixravo.module_decibel.custom.getDecibelDes
import com.ixravo.module_decibel.dao.DecibelDBManager
import com.ixravo.module_decibel.ui.activity.AroundNoiseActivity
import com.ixravo.module_decibel.ui.activity.PlayRecordingActivity
import com.ixravo.module_decibel.ui.fragment.DecibelFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AmplitudeRecorder::class])
class DecibelTest {

    /**
     * A getter, not a stored value, so each access reads the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The manager is reached through getInstance on each access, so setUp and the tests all work
     * on the same database.
     */
    private val db get() = DecibelDBManager.getInstance()

    @Before
    fun setUp() {
        // A level of 1000 lines up with the 60.0 readings expected below, and a level of 100 lines
        // up with 40 dB in the sound meter test; both match 20·log10 of the level.
        AmplitudeRecorder.amplitude = 1000
        // Every player reports a 1600 ms duration and no preparation delay unless a test installs
        // another provider, as playRecording does.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1600, 0) }
        // The database outlives a single test, so it is cleared here to let counts and single()
        // lookups start from nothing.
        db.deleteAll()
    }

    @Test
    fun decibelTabTestSavesOneRecordWithItsDescription() {
        // An older record at time 1000 lets the new one be picked out by its time, and it is why
        // two rows are expected at the end.
        db.insert(record(1000, File(app.filesDir, "earlier")))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = DecibelFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        val start = view.findViewById<TextView>(R.id.startButton)
        // The first click starts the measurement and the second stops it; the button label
        // switches between the two states.
        start.performClick()
        assertEquals("关闭测试", start.text.toString())
        // The average label is filled only once readings have come in, so the test waits on it
        // before checking the current reading.
        waitFor { view.findViewById<TextView>(R.id.averageDecibelValue).text.toString() == "60.0dB" }
        assertEquals("60.0", view.findViewById<TextView>(R.id.currentDecibel).text.toString())
        start.performClick()
        // Runs the work posted on stopping, which includes saving the record, before the label and
        // rows are checked.
        ShadowLooper.idleMainLooper()
        assertEquals("开始测试", start.text.toString())
        // single() fails on zero or several matches, so stopping must save exactly one new record.
        val saved = db.getAllDecibel().single { it.dateTime != 1000L }
        assertEquals("正常交谈的声音", saved.des)
        assertEquals("备注2", saved.remark)
        assertEquals(60f, saved.avgDecibel)

        // Opens the tips dialog, and its confirm view must close it.
        view.findViewById<View>(R.id.aboutDecibel).performClick()
        val tips = ShadowDialog.getLatestDialog()
        tips.findViewById<View>(R.id.know).performClick()
        assertFalse(tips.isShowing)

        // Leaving the tab after a stop saves nothing twice.
        host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        // Lets any work posted on removal run, so a second save made by leaving the tab would show
        // up in the count.
        ShadowLooper.idleMainLooper()
        assertEquals(2, db.getAllDecibel().size)
    }

    @Test
    fun silenceGivesNoReading() {
        AmplitudeRecorder.amplitude = 0
        val test = NoiseTest(File(app.filesDir, "silence"))
        assertTrue(test.startRecording())
        // A level of zero must give no reading at all rather than a number.
        assertNull(test.getDecibel())
        test.stopRecording()
    }

    @Test
    fun descriptionsMeetAtTheirBorders() {
        // A negative value has no description. 15 still belongs to the lowest band and 15.1 to the
        // next, so each band includes its upper edge. 150 is the top named band and anything above
        // it gets the last text.
        assertNull(getDecibelDes(-0.1f))
        assertEquals("感觉安静", getDecibelDes(15f))
        assertEquals("耳语的音量大小", getDecibelDes(15.1f))
        assertEquals("正常交谈的声音", getDecibelDes(60f))
        assertEquals("燃放烟花爆竹的声音", getDecibelDes(150f))
        assertEquals("啊啊啊，声音太大了！！！", getDecibelDes(150.1f))
    }

    /**
     * Builds a record with the given time and the file's absolute path. All other fields are
     * fixed, and 1600 matches the player duration from setUp.
     */
    private fun record(time: Long, file: File) = DecibelInfo(40f, 60f, 50f, file.absolutePath, "正常交谈的声音", "备注", time, 1600)

    @Test
    fun recordsRoundTripThroughTheDatabase() {
        val events = mutableListOf<String>()
        val listener = object : DecibelDBManager.DecibelDBChangeListener {
            override fun onChange(decibelInfo: DecibelInfo) { events += "change" }
            override fun onInsert(decibelInfo: DecibelInfo) { events += "insert" }
            override fun onDelete(decibelInfo: DecibelInfo) { events += "delete" }
            override fun onDeleteAll() { events += "deleteAll" }
        }
        db.addDecibelDBChangeListener(listener)
        // Only file "a" is written to disk, so that the delete below can be seen removing it; "b"
        // is never created.
        val file = File(app.filesDir, "a").apply { writeText("x") }
        val first = record(1000, file)
        db.insert(first)
        db.insert(record(2000, File(app.filesDir, "b")))
        assertEquals(2, db.itemCount)
        // Changes only the first record's remark; sorting by time then shows the new remark on the
        // first record and the default on the second.
        db.modificationRemarks("厨房", first)
        assertEquals(listOf("厨房", "备注"), db.getAllDecibel().sortedBy { it.dateTime }.map { it.remark })
        db.delete(first)
        assertFalse(file.exists())
        assertEquals(listOf(2000L), db.getAllDecibel().map { it.dateTime })
        db.deleteAll()
        // Checks both the counter and the row list, which must each reach zero after deleteAll.
        assertEquals(0, db.itemCount + db.getAllDecibel().size)
        db.removeDecibelDBChangeListener(listener)
        // deleteAll gives one event of its own rather than one delete per row. The listener is
        // removed before this check, so the list holds only what arrived while it was registered.
        assertEquals(listOf("insert", "insert", "change", "delete", "deleteAll"), events)
    }

    /** A 61.5 s recording whose player takes 500 ms to prepare, open in its playback screen. */
    private fun playRecording(): ActivityController<PlayRecordingActivity> {
        val file = File(app.filesDir, "rec").apply { writeText("x") }
        val info = DecibelInfo(40f, 70f, 55.5f, file.absolutePath, "相当于走在闹市区", "备注3", 1000, 61499)
        // Replaces the setUp provider: a 61499 ms duration is 61 whole seconds, shown as 01:01,
        // and preparation finishes 500 ms after it starts.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(61499, 500) }
        return Robolectric.buildActivity(
            PlayRecordingActivity::class.java,
            Intent(app, PlayRecordingActivity::class.java).putExtra(PlayRecordingActivity.DECIBEL_INFO, info)
        ).setup()
    }

    @Test
    fun playRecordingShowsItsLabelsAndToggles() {
        val activity = playRecording().get()
        assertEquals("01:01", activity.findViewById<TextView>(R.id.playEnd).text.toString())
        assertEquals("55.5", activity.findViewById<TextView>(R.id.decibelValue).text.toString())
        assertEquals("备注3", activity.findViewById<TextView>(R.id.remarks).text.toString())
        val play = activity.findViewById<ImageView>(R.id.playButton)
        play.performClick()
        // The first click comes before the 500 ms preparation ends, so playing fails with a toast.
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast())
        // One second of main looper time passes the 500 ms delay, so the player is prepared and
        // the next clicks toggle playback.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        play.performClick()
        assertTrue(play.isSelected)
        play.performClick()
        assertFalse(play.isSelected)
    }

    @Test
    fun playRecordingClosesBeforeItIsPrepared() {
        // Reads the activity's private player field by reflection to reach its shadow.
        fun player(activity: PlayRecordingActivity) = PlayRecordingActivity::class.java
            .getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(activity) as MediaPlayer
        fun open() = playRecording().also {
            // As on a device, a call in a state that doesn't allow it throws.
            shadowOf(player(it.get())).invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT
        }
        // Destroys the screen while the player is still preparing; with ASSERT, any player call
        // that state forbids would throw and fail the test.
        open().destroy()
        // The second screen is left to finish preparing and then receives a player error before it
        // is destroyed, so teardown after an error must also stay within the allowed states.
        val failed = open()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        shadowOf(player(failed.get())).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        failed.destroy()
    }

    @Test
    fun soundMeterShowsTheLevel() {
        AmplitudeRecorder.amplitude = 100
        val controller = Robolectric.buildActivity(SoundActivity::class.java).setup()
        val activity = controller.get()
        val text = activity.findViewById<TextView>(R.id.dbTv)
        // A level of 100 gives 40 dB, matching 20·log10(100).
        waitFor { text.text.toString() == "40 dB" }
        val temp = File(activity.externalCacheDir, "temp.amr")
        // Pausing must remove the temporary recording file in the external cache.
        controller.pause()
        assertFalse(temp.exists())
    }

    @Test
    @Config(shadows = [AmplitudeRecorder::class, NoExternalCache::class])
    fun soundMeterOpensAndClosesWithoutExternalStorage() {
        // With NoExternalCache also installed, the whole create, pause and destroy sequence must
        // finish without throwing.
        Robolectric.buildActivity(SoundActivity::class.java).setup().pause().destroy()
    }

    private fun noiseCamera(): AroundNoiseActivity {
        val cameras = shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
        // Two cameras with ids "0" and "1" are registered so that the activity finds cameras to
        // open.
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        cameras.addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Idling the main looper lets the camera setup posted during creation run before the
        // caller clicks.
        return Robolectric.buildActivity(AroundNoiseActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    @Test
    fun noiseCameraTakesAndRemakesAPicture() {
        val activity = noiseCamera()
        val takeSwitcher = activity.findViewById<ViewSwitcher>(R.id.takePictureSwitcher)
        val rightSwitcher = activity.findViewById<ViewSwitcher>(R.id.rightSwitcher)
        activity.findViewById<View>(R.id.takePicture).performClick()
        // A ViewSwitcher holds at most two children, so a sum of 2 means both switchers now show
        // their second child.
        assertEquals(1, takeSwitcher.displayedChild + rightSwitcher.displayedChild - 1)
        activity.findViewById<View>(R.id.remake).performClick()
        // After a remake both switchers are back on their first child.
        assertEquals(0, takeSwitcher.displayedChild + rightSwitcher.displayedChild)
        activity.findViewById<View>(R.id.close).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noiseCameraSavesAJpegToTheAlbum() {
        // The storage permission is granted so that saving to the album can proceed.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val activity = noiseCamera()
        activity.findViewById<View>(R.id.takePicture).performClick()
        activity.findViewById<View>(R.id.saveImage).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.saveImageToAlbum).performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The picture is expected in the shared DCIM/Camera folder, and single() requires exactly
        // one .jpg file there.
        val album = File(Environment.getExternalStorageDirectory(), "${Environment.DIRECTORY_DCIM}/Camera")
        val jpeg = album.listFiles()!!.single { it.name.endsWith(".jpg") }
        // Bytes are signed in Kotlin, so each is masked to 0–255 before comparing it with the JPEG
        // start marker 0xFF 0xD8.
        assertEquals(listOf(0xFF, 0xD8), jpeg.readBytes().take(2).map { it.toInt() and 0xFF })
    }
}
