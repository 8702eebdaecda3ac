package com.elmemex

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import java.io.File

/** Robolectric's ContextImpl on a device whose external storage can't be had: no external cache. */
@Implements(className = "android.app.ContextImpl")
class NoExternalCache : ShadowContextImpl() {

    /**
     * Null tells every caller on this context that there is no external cache directory, so the
     * app's fallback path runs.
     */
    @Implementation
    protected fun getExternalCacheDir(): File? = null
}
