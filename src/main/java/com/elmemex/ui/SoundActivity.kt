/*
 * Decibel meter: initView creates an empty temp.amr in the external cache, wraps it in MyRecorder
 * and shows an ad. On each resume, if recording starts, a GlobalScope coroutine polls the
 * recorder's peak amplitude every 100 ms, converts it to decibels into the shared Decibel.dbCount,
 * and posts the rounded value to a TextView and the SoundDiscView3 dial on the UI thread. onPause
 * clears flag, cancels the job and deletes the recording file, and onDestroy deletes it again.
 */
package com.elmemex.ui

import android.widget.FrameLayout
import android.widget.TextView
import com.elmemex.ad.manager.AdController
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.lg
import com.elmemex.custom.Decibel
import com.elmemex.custom.MyRecorder
import com.elmemex.measure.R
import com.elmemex.widget.SoundDiscView3
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import kotlin.math.log10

class SoundActivity : BaseActivity() {

    private lateinit var recorder: MyRecorder
    /**
     * Written on the main thread and read by the coroutine on a background dispatcher, so it is
     * volatile.
     */
    @Volatile
    private var flag = true
    private var job: Job? = null
    private var adController: AdController? = null
    override fun initView() {

        // recorder is only assigned inside this block. If externalCacheDir is null or missing,
        // onResume, onPause and onDestroy find it uninitialized and skip it.
        externalCacheDir?.let {
            if (it.exists()) {
                setTitleText(R.string.decibelMeter)
                // Any leftover temp.amr is deleted and recreated so recording starts from an empty
                // file.
                val temp = File(it, "temp.amr")
                if (temp.exists()) {
                    temp.delete()
                }
                temp.createNewFile()
                recorder = MyRecorder(temp)
                adController = AdController.Builder(
                        this,
                        "decibel_meter"
                )
                        .setContainer(findViewById<FrameLayout>(R.id.frameLayout))
                        .create()
                adController?.show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        lg("onResume")
        // If startRecording returns false, no loop starts and the display keeps its last text.
        if (::recorder.isInitialized && recorder.startRecording()) {
            lg("startRecording")
            flag = true
            try {
                // The loop runs until onPause clears flag and cancels it, so a quick pause and
                // resume never leaves the old loop running beside the new one.
                job = GlobalScope.launch {
                    while (flag) {
                        val maxAmplitude = recorder.maxAmplitude
                        // An amplitude of 0 would make log10 negative infinity, so it is skipped
                        // and the previous dbCount is kept.
                        if (maxAmplitude in 1..1000000) {
                            // 20·log10 of the amplitude: 1000 gives 60, 32767 gives about 90.3.
                            Decibel.dbCount = log10(maxAmplitude.toDouble()).toFloat() * 20
                        }
                        runOnUiThread {
                            // toInt truncates, so 90.3 is shown as 90 and the dial gets the same
                            // integer.
                            val dbText = String.format(getString(R.string.decibel),Decibel.dbCount.toInt().toString())
                            findViewById<TextView>(R.id.dbTv).text = dbText
                            findViewById<SoundDiscView3>(R.id.dbView3).setDegree(Decibel.dbCount.toInt())
                        }
                        // delay is a suspension point, so the cancel from onPause also takes
                        // effect here.
                        delay(100)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onPause() {
        flag = false
        job?.cancel()
        if (::recorder.isInitialized) recorder.deleteRecordingFile()
        super.onPause()
    }

    override fun onDestroy() {
        if (::recorder.isInitialized) recorder.deleteRecordingFile()
        super.onDestroy()
    }

    override fun isActionBar(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_sound
}
