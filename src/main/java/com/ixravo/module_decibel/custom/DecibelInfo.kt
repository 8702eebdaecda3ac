package com.ixravo.module_decibel.custom

import java.io.Serializable

/**
 * 分贝信息类
 */
data class DecibelInfo(
    val minDecibel: Float,
    val maxDecibel: Float,
    val avgDecibel: Float,
    val filePath: String,
    val des: String,
    val remark: String,
    val dateTime: Long,
    val duration: Int
) : Serializable
