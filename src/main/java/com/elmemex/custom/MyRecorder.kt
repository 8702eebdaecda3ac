package com.elmemex.custom

import android.media.MediaRecorder
import java.io.File

/** Records the microphone into [file], for its peak amplitude. */
class MyRecorder(private val file: File) {

    private var recorder: MediaRecorder? = null

    /** The peak amplitude since the last read; 0 while not recording. */
    val maxAmplitude: Int
        get() = try {
            // MediaRecorder throws IllegalStateException when not started. That reads as 0 too.
            recorder?.maxAmplitude ?: 0
        } catch (e: IllegalStateException) {
            0
        }

    fun startRecording(): Boolean = try {
        recorder = MediaRecorder().apply {
            // MediaRecorder needs this order: source, format, encoder, file, then prepare and
            // start.
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            setOutputFile(file.absolutePath)
            prepare()
            start()
        }
        true
    } catch (e: Exception) {
        // A failure at any step, a missing microphone permission for one, frees the recorder and
        // returns false.
        recorder?.release()
        recorder = null
        false
    }

    /** Stops recording and deletes the recording. */
    fun deleteRecordingFile() {
        recorder?.let {
            try {
                // stop throws when nothing was recorded yet. release must still run.
                it.stop()
            } catch (e: Exception) {
            }
            it.release()
        }
        recorder = null
        if (file.exists()) file.delete()
    }
}
