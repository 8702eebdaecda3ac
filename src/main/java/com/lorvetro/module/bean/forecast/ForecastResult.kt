package com.lorvetro.module.bean.forecast

/** A forecast answer read for its rain keypoint alone. */
class ForecastResult {
    lateinit var result: Result

    class Result {
        var forecast_keypoint = ""
    }
}
