package com.elmemex

import android.media.MediaRecorder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

/** Robolectric's MediaRecorder with a microphone level that the test sets. */
@Implements(MediaRecorder::class)
class AmplitudeRecorder : ShadowMediaRecorder() {

    companion object {
        /**
         * Volatile because the recorder may read the level on a thread other than the test's;
         * tests set it before starting.
         */
        @Volatile
        var amplitude = 0
    }

    @Implementation
    protected fun getMaxAmplitude() = amplitude
}
