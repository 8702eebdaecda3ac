/*
 * Records ambient sound to a new file, samples its decibel level every 100 ms on a timer thread,
 * and shows the current, minimum, maximum and running average values on the UI thread. The start
 * button toggles the test after the microphone permission is granted, using its selected state to
 * tell a running test from an idle one. Stopping cancels the timer and the recording, then reads
 * the file's duration with a MediaPlayer and stores a DecibelInfo record when a description exists
 * for the average and the clip lasts at least 500 ms. Ads are created in initView, hidden or shown
 * in onResume by a saved flag, and destroyed in onDestroy.
 */
package com.ixravo.module_decibel.ui.fragment

import android.Manifest
import android.app.AlertDialog
import android.media.MediaPlayer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.ixravo.module_decibel.R
import com.ixravo.module_decibel.custom.DecibelInfo
import com.ixravo.module_decibel.custom.NoiseTest
import com.ixravo.module_decibel.custom.getDecibelDes
import com.ixravo.module_decibel.dao.DecibelDBManager
import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.permission.PermissionUtils
import kotlinx.android.synthetic.main.fragment_decibel.*

import java.io.File
import java.text.NumberFormat
import java.util.Timer
import java.util.TimerTask

class DecibelFragment :BaseFragment(){
    private var noiseTest: NoiseTest? = null
    var timer: Timer? = null
    private val numberFormat = NumberFormat.getNumberInstance().apply {
        maximumFractionDigits = 1
        minimumFractionDigits = 1
    }
    /**
     * Float.MIN_VALUE is the smallest positive float and serves as the "no reading yet" marker, so
     * the setter leaves the text alone for it and whenever the fragment is not added.
     */
    private var maxDecibel = Float.MIN_VALUE
        set(value) {
            field = value
            if (!isAdded || value == Float.MIN_VALUE) return
            maxDecibelValue.text = numberFormat.format(value) + "dB"
        }
    /**
     * Float.MAX_VALUE marks "no reading yet", so the first accepted reading is always lower and
     * becomes the minimum.
     */
    private var minDecibel = Float.MAX_VALUE
        set(value) {
            field = value
            if (!isAdded || value == Float.MAX_VALUE) return
            minDecibelValue.text = numberFormat.format(value) + "dB"
        }
    private var avgDecibel = Float.MIN_VALUE
        set(value) {
            field = value
            if (!isAdded || value == Float.MIN_VALUE) return
            averageDecibelValue.text = numberFormat.format(value) + "dB"
        }
    private val dir: File by lazy { BaseConstant.application.filesDir }
    private var adController: AdController ? = null
    override fun getLayoutId(): Int =R.layout.fragment_decibel

    override fun initView() {
        activity?.let {
            adController = AdController.Builder(
                it, "altitude_page"
            ).setBannerContainer(bannerAd)
                .setContainer(frameLayoutAd)
                .create()
                .apply { show() }
        }
        initListener()
    }

    fun initListener(){
        aboutDecibel.setOnClickListener {
           showDecibelTips()
        }
        startButton.setOnClickListener {
            PermissionUtils.askPermission(
                mActivity,
                "使用该功能需要麦克风权限以录制环境音",
                arrayOf(Manifest.permission.RECORD_AUDIO)
            ) {
                // The button is selected only while a test runs; a leftover timer is stopped first
                // so two timers never sample at once.
                if (!it.isSelected) {
                    if (timer != null) stopDecibelTest()
                    startDecibelTest()
                } else {
                    stopDecibelTest()
                }
            }
        }
    }

    private fun showDecibelTips() {
        val view =
            LayoutInflater.from(requireContext()).inflate(R.layout.dialog_decibel_tips, null)
        val dialog =
            AlertDialog.Builder(requireContext()).setView(view).setCancelable(false).show()
        dialog.window?.run {
            setBackgroundDrawableResource(R.color.transparent)
        }
        view.findViewById<View>(R.id.know).setOnClickListener {
            dialog.dismiss()
        }
    }

    fun startDecibelTest() {
        timer = Timer()
        requireView().findViewById<TextView>(R.id.startButton).isSelected = true
        requireView().findViewById<TextView>(R.id.startButton).text ="关闭测试"
        maxDecibel = Float.MIN_VALUE
        minDecibel = Float.MAX_VALUE
        avgDecibel = Float.MIN_VALUE
        // The file name starts from the current millis, and suffixes build on the previous name,
        // e.g. "123" taken gives "123(1)", then "123(1)(2)".
        var name = System.currentTimeMillis().toString()
        var file = File(dir, name)
        var n = 0
        while (file.exists()) {
            n++
            name = "$name($n)"
            file = File(dir, name)
        }
        if (!file.exists()) file.createNewFile()
        val test = NoiseTest(file)
        noiseTest = test
        // If recording cannot start, stopping resets the button and drops the timer created above.
        if (!test.startRecording()) {
            stopDecibelTest()
            return
        }
        var count = 0
        // The first run is after 100 ms and then every 100 ms on the Timer's background thread;
        // count is only changed inside runOnUiThread.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                val decibel = test.getDecibel() ?: return
                Log.i(this@DecibelFragment.javaClass.simpleName, "分贝值：$decibel")
                // Infinite readings are dropped before count is incremented, so they never reach
                // the statistics.
                if (decibel == Float.NEGATIVE_INFINITY || decibel == Float.POSITIVE_INFINITY) return
                activity?.runOnUiThread {
                    count++
                    // The first two readings are discarded
                    if (count <= 2) return@runOnUiThread
                    currentDecibel?.text = numberFormat.format(decibel)
                    decibelAnimation?.addDecibel(decibel)
                    if (decibel < minDecibel) minDecibel = decibel
                    if (decibel > maxDecibel) maxDecibel = decibel
                    // Running mean over the count - 2 accepted readings: on count 3 the old
                    // average is multiplied by 0, giving the reading itself; on count 4 with
                    // readings 40 and 50 it gives (40*1 + 50)/2 = 45.
                    avgDecibel = (avgDecibel * (count - 3) + decibel) / (count - 2)
                }
            }
        }, 100L, 100L)
    }

    fun stopDecibelTest() {
        timer?.cancel()
        timer = null
        noiseTest?.stopRecording()
        requireView().findViewById<TextView>(R.id.startButton).isSelected = false
        requireView().findViewById<TextView>(R.id.startButton).text ="开始测试"
        // With no active test the method ends here after resetting the button, so calling it twice
        // saves nothing.
        val file = noiseTest?.file ?: return
        // Cleared so a later stop, as from onDestroyView, neither stops nor saves this test again.
        noiseTest = null
        // No record is kept when getDecibelDes gives no description for the average.
        val des = getDecibelDes(avgDecibel) ?: return
        MediaPlayer().run {
            try {
                setDataSource(file.absolutePath)
                prepareAsync()
                setOnErrorListener { mp, _, _ -> mp.release(); true }
                // The player is only used to learn the duration and is released as soon as it is
                // known.
                setOnPreparedListener {
                    val dur = it.duration
                    release()
                    // Clips under 500 ms are not saved; the start time is derived as now minus the
                    // duration.
                    if (dur < 500) return@setOnPreparedListener
                    DecibelDBManager.getInstance().insert(
                        DecibelInfo(
                            minDecibel,
                            maxDecibel,
                            avgDecibel,
                            file.absolutePath,
                            des,
                            "备注${DecibelDBManager.getInstance().itemCount + 1}",
                            System.currentTimeMillis() - dur,
                            dur
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                release()
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // The "isvip" preference, default false, hides both ad containers.
        if( SPUtil.getInstance()
                .getBoolean("isvip",
                    false
                )){
            gone(frameLayoutAd,bannerAd)
        }else{
            visible(frameLayoutAd,bannerAd)
        }
    }


    override fun onDestroyView() {
        // Stopping comes before super so requireView still returns the view the button lookup
        // needs.
        stopDecibelTest()
        super.onDestroyView()
    }

    override fun onDestroy() {
        adController?.destroy()
        super.onDestroy()
    }
}
