/*
 * Maps a decibel reading to a Chinese description of a comparable everyday sound, or returns null
 * for negative readings.
 */
package com.ixravo.module_decibel.custom

fun getDecibelDes(decibel: Float): String? {
    if (decibel < 0) return null
    // Ranges share endpoints, and when takes the first matching branch, so 15 maps to the first
    // text; readings above 150 fall through to else.
    return when (decibel){
        in 0f..15f -> "感觉安静"
        in 15f..30f -> "耳语的音量大小"
        in 30f..40f -> "冰箱的嗡嗡声"
        in 40f..60f -> "正常交谈的声音"
        in 60f..70f -> "相当于走在闹市区"
        in 70f..85f -> "汽车穿梭的马路上"
        in 85f..95f -> "摩托车启动声音"
        in 95f..100f -> "装修电钻的声音"
        in 100f..110f -> "卡拉OK、大声播放MP3 的声音"
        in 110f..120f -> "飞机起飞时的声音"
        in 120f..150f -> "燃放烟花爆竹的声音"
        else -> "啊啊啊，声音太大了！！！"
    }
}
