package com.lorvetro.module.net.callback

/** The answer to one request: onSuccess (success tells the service's own status) or onFailure, then onCompleted. */
abstract class OnResultObjectCallBack<T> {
    abstract fun onSuccess(success: Boolean, code: Int, msg: String?, tag: Any?, response: T)
    abstract fun onCompleted()
    abstract fun onFailure(tag: Any?, e: Exception?)
}
