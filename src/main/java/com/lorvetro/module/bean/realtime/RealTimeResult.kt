package com.lorvetro.module.bean.realtime

/** The weather service's real-time answer. */
class RealTimeResult {
    var status = ""
    lateinit var result: Result

    class Result {
        var temperature = 0.0
        var skycon = ""
        var humidity = 0.0
        lateinit var wind: Wind
        var aqi = 0.0
        var pm25 = 0.0
        var pm10 = 0.0
        var so2 = 0.0
        var no2 = 0.0
        var co = 0.0
        lateinit var ultraviolet: Ultraviolet
    }

    class Wind {
        var direction = 0.0
        var speed = 0.0
    }

    class Ultraviolet {
        var index = 0.0
        var desc = ""
    }
}
