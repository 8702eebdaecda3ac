/*
 * Shows each search result as one row: the province, a spaced dash, then the city name, so
 * province P with city C reads "P - C".
 */
package com.lorvetro.module.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elmemex.base.bean.locate.City
import com.lorvetro.module.R

class SearchCityAdapter(list: List<City>)
    : BaseQuickAdapter<City, BaseViewHolder>(R.layout.item_search_city, list) {
    override fun convert(helper: BaseViewHolder, item: City) {
        helper.setText(R.id.tv_address, String.format("%s - %s"
                , item.province, item.name))
    }
}
