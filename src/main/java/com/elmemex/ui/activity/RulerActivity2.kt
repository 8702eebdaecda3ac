package com.elmemex.ui.activity

/** The free ruler: RulerActivity at the display's own scale, without calibration. */
class RulerActivity2 : RulerActivity() {
    override val canCalibrate = false
}
