package com.lorvetro.module.mvp

import com.elmemex.base.BaseApplication
import com.elmemex.base.bean.locate.City
import com.lorvetro.module.CityManager
import com.lorvetro.module.other.WeatherBasePresenter

/** Finds where a chosen city is, from the city data, before its page is added. */
class SearchPresenter : WeatherBasePresenter<CityManager, SearchContract.View>() {

    override fun createModule() = CityManager(BaseApplication.application)

    fun getAddressAndLocation(city: City) {
        if (city.isLocate || city.latitude != 0.0 || city.longitude != 0.0) {
            view.showAddressName(listOf(city))
            return
        }
        val found = module.searchCity(city.name).filter { it.name == city.name }
        if (found.isNotEmpty()) view.showAddressName(found)
    }
}
