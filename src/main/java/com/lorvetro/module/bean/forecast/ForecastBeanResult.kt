package com.lorvetro.module.bean.forecast

/** The weather service's forecast answer: daily and hourly lists and the rain keypoint. */
class ForecastBeanResult {
    var status = ""
    var server_time = 0L
    lateinit var result: Result

    class Result {
        lateinit var daily: Daily
        lateinit var hourly: Hourly
        var forecast_keypoint = ""
    }

    class Daily {
        var temperature = listOf<Range>()
        var aqi = listOf<DayValue>()
        var skycon = listOf<DayValue>()
        var astro = listOf<Astro>()
    }

    class Range {
        var date = ""
        var min = 0.0
        var max = 0.0
        var avg = 0.0
    }

    class DayValue {
        var date = ""
        var value = ""
        var avg = 0.0
    }

    class Astro {
        var date = ""
        lateinit var sunrise: Time
        lateinit var sunset: Time
    }

    class Time {
        var time = ""
    }

    class Hourly {
        var skycon = listOf<HourSky>()
        var temperature = listOf<HourNumber>()
        var aqi = listOf<HourNumber>()
        var visibility = listOf<HourNumber>()
        var humidity = listOf<HourNumber>()
        var precipitation = listOf<HourNumber>()
    }

    class HourSky {
        var datetime = ""
        var value = ""
    }

    class HourNumber {
        var datetime = ""
        var value = 0.0
    }
}
