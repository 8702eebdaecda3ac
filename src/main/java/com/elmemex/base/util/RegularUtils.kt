package com.elmemex.base.util

object RegularUtils {
    /** A mainland China mobile number: 11 digits, 1 then 3 to 9. */
    @JvmStatic
    fun validatePhoneNumber(phone: String?) = phone != null && Regex("1[3-9]\\d{9}").matches(phone)

    /** A password: 6 to 16 letters or digits. */
    @JvmStatic
    fun isPassword(password: String?) = password != null && Regex("[A-Za-z0-9]{6,16}").matches(password)
}
