package com.lorvetro.module.mvp

import com.elmemex.base.bean.locate.City

interface SearchContract {
    interface View {
        fun showAddressName(cities: List<City>)
    }
}
