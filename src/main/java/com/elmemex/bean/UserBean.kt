package com.elmemex.bean

/** The backend's answer to a login, with the user it logged in. */
class UserBean {
    var code = 0
    var msg: String? = null
    /**
     * Reading data throws when the answer had none, as Gson leaves it unset.
     */
    lateinit var data: Data

    class Data {
        var id = 0
        /** 0 for a user who is no VIP; else the VIP level (13 for life). */
        var vip = 0
        /** "yyyy-MM-dd HH:mm:ss", or empty. */
        var vipexpiretime: String? = null
    }
}
