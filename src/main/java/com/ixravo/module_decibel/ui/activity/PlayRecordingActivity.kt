/*
 * Plays one recording passed in the intent as a serialized DecibelInfo and shows its average
 * level, remark and total length. While audio plays, it updates a read-only seek bar and an
 * elapsed-time label once a second. initView prepares the MediaPlayer asynchronously. isPrepared
 * is set by onPrepared and cleared by onError, and it gates both the play button and the stop call
 * in onDestroy. play starts a Timer that posts UI updates, and pause, onCompletion and onDestroy
 * cancel it.
 */
package com.ixravo.module_decibel.ui.activity

import android.media.MediaPlayer
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.ixravo.module_decibel.R
import com.ixravo.module_decibel.custom.DecibelInfo
import com.elmemex.ad.manager.AdController
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.toast
import java.text.NumberFormat
import java.util.Timer
import java.util.TimerTask

class PlayRecordingActivity : BaseActivity(),
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener {

    companion object {
        const val DECIBEL_INFO = "decibel_info"
    }

    override fun getLayoutId(): Int  = R.layout.activity_play_recording

    override fun isActionBar() = true

    private var adController: AdController? = null
    private var timer: Timer? = null
    private var decibelInfo: DecibelInfo? = null
    private var isPrepared = false
    private var mediaPlayer = MediaPlayer()
    /**
     * Pads to two integer digits and keeps at most one decimal, so 5 becomes "05" and an average
     * of 55.27 becomes "55.3".
     */
    private val numberFormat = NumberFormat.getInstance().apply {
        minimumIntegerDigits = 2
        maximumFractionDigits = 1
    }

    override fun initView() {
        setTitleText("播放录音")
        val decibelInfo = (intent?.getSerializableExtra(DECIBEL_INFO) as? DecibelInfo)
        if (decibelInfo != null) {
            var duration = decibelInfo.duration
            // Rounds milliseconds to the nearest second before splitting into minutes and seconds:
            // 125600 ms gives 126 s, shown as "02:06".
            duration = (duration + 500) / 1000
            val second = duration % 60
            val minute = duration / 60
            findViewById<TextView>(R.id.playEnd).text = "${numberFormat.format(minute)}:${numberFormat.format(second)}"
            mediaPlayer.setDataSource(decibelInfo.filePath)
            mediaPlayer.prepareAsync()
            findViewById<TextView>(R.id.decibelValue).text = numberFormat.format(decibelInfo.avgDecibel)
            findViewById<TextView>(R.id.remarks).text = decibelInfo.remark
        } else return
        // Reached only with a valid extra; otherwise the early return leaves the player unprepared
        // and the button without a listener.
        this.decibelInfo = decibelInfo
        mediaPlayer.setOnCompletionListener(this)
        mediaPlayer.setOnPreparedListener(this)
        mediaPlayer.setOnErrorListener(this)
        // Consuming every touch makes the seek bar display-only.
        findViewById<SeekBar>(R.id.seekBar).setOnTouchListener { _, _ -> true }
        adController = AdController.Builder(this, "playback_recording_page")
            .setContainer(findViewById(R.id.frameLayoutAd))
            .setBannerContainer(findViewById(R.id.bannerAd))
            .create()
        adController?.show()
        initListener()
    }

    fun initListener() {
        findViewById<ImageView>(R.id.playButton).setOnClickListener {
            if (!isPrepared) {
                toast("播放失败")
                return@setOnClickListener
            }
            // The button's selected state means "playing", so a tap toggles between pause and
            // play.
            if (it.isSelected) {
                pause()
                it.isSelected = !it.isSelected
            } else {
                play()
                it.isSelected = !it.isSelected
            }
        }
    }

    private fun play() {
        mediaPlayer.start()
        // Ticks every 1000 ms on the timer's own thread with no initial delay, so each update hops
        // to the UI thread; at 30400 ms of 120000 the progress is 25 and the label reads "00:30".
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        findViewById<SeekBar>(R.id.seekBar).progress = (100 * (mediaPlayer.currentPosition.toFloat() / mediaPlayer.duration)).toInt()
                        var second = (mediaPlayer.currentPosition + 500) / 1000
                        val minute = second / 60
                        second %= 60
                        findViewById<TextView>(R.id.played).text = "${numberFormat.format(minute)}:${numberFormat.format(second)}"
                    }
                }
            }, 0, 1000)
        }
    }

    /**
     * A cancelled Timer cannot be reused, so play builds a new one on the next tap.
     */
    private fun pause() {
        timer?.cancel()
        timer = null
        mediaPlayer.pause()
    }

    override fun onDestroy() {
        timer?.cancel()
        timer = null
        // stop is only valid once prepared, and not after onError has released the player.
        if (isPrepared) mediaPlayer.stop()
        mediaPlayer.release()
        adController?.destroy()
        super.onDestroy()
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // The player is released here, so it counts as unprepared for play and onDestroy.
        // Returning false lets onCompletion run too.
        isPrepared = false
        mp?.reset()
        mp?.release()
        toast("加载失败")
        return false
    }

    /**
     * Copies the total-length text so the label ends exactly at the total, and deselects the
     * button so the next tap calls play again.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        timer?.cancel()
        timer = null
        findViewById<TextView>(R.id.played).text = findViewById<TextView>(R.id.playEnd).text
        findViewById<SeekBar>(R.id.seekBar).progress = 100
        findViewById<ImageView>(R.id.playButton).isSelected = false
    }

    /**
     * Only enables the play button; playback waits for a tap.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        isPrepared = true
    }
}
