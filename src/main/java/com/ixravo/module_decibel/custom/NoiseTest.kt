package com.ixravo.module_decibel.custom

import android.media.MediaRecorder
import android.util.Log
import java.io.File
import kotlin.math.log10

class NoiseTest(val file: File) {

    private var mediaRecorder: MediaRecorder? = null
    private val recordingFile by lazy { file.absolutePath }

    fun getDecibel(): Float? {
        return try {
            // Null before recording starts, and for a silent peak of 0, whose log10 has no value.
            // The value is the peak since the previous call.
            mediaRecorder?.maxAmplitude
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            null
        }?.takeIf { it > 0 }?.let { amp ->
            20 * log10(amp.toDouble()).toFloat()
        }
    }

    /**
     * 开始录音。
     * @return 录音是否成功启动。
     */
    fun startRecording() = try {
        MediaRecorder().let { mr ->
            // Stored before setup, so a failed setup is reset and released by the catch block.
            mediaRecorder = mr
            mr.setAudioSource(MediaRecorder.AudioSource.MIC)
            mr.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            mr.setOutputFile(recordingFile)
            mr.prepare()
            mr.start()
        }
        Log.e("录音","开始录音")
        true
    } catch (e: Exception) {
        mediaRecorder?.reset()
        mediaRecorder?.release()
        mediaRecorder = null
        e.printStackTrace()
        false
    }

    fun stopRecording() {
        mediaRecorder?.let { mr ->
            Log.e("录音","停止录音")
            try {
                // stop throws if nothing was recorded, but release still has to run.
                mr.stop()
            }catch (e:Exception){
                e.printStackTrace()
            }
            mr.release()
            mediaRecorder = null
        }
    }
}
