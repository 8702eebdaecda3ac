package com.elmemex.base

/** Where the splash hands on to; the app sets its home screen here. */
object Jump {
    /**
     * Left null, the splash closes without opening any screen.
     */
    @JvmStatic
    var homeActivityCls: Class<*>? = null
}
