package com.elmemex.base.util

import java.security.MessageDigest

object MD5Utlis {
    /** The lower-case hex MD5 of [text] in UTF-8. */
    @JvmStatic
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
