package com.lorvetro.module.other

import android.os.Bundle
import com.elmemex.base.baseclass.BaseActivity

/** An activity with a presenter that shows its answers in it, made before initView. */
abstract class WeatherBaseMvpActivity<P : WeatherBasePresenter<*, *>> : BaseActivity() {

    protected lateinit var presenter: P

    protected abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = createPresenter()
        (presenter as WeatherBasePresenter<*, Any>).attachView(this)
        super.onCreate(savedInstanceState)
    }
}
