package com.elmemex.base.bean.ad

/** One ad placement's config, stored as JSON under the placement's key. */
class TypeBean {
    /**
     * Null when the JSON lacks banner_screen. No ad is then shown.
     */
    var banner_screen: StatusBean? = null
}
