package com.elmemex.bean

/** The backend's plain answer: its msg is "OK" or what went wrong. */
class DataBean {
    /**
     * Gson leaves code 0 and msg null for fields the answer lacks.
     */
    var code = 0
    var msg: String? = null
}
