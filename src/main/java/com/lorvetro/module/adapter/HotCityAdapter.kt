/*
 * Renders each hot-city cell as a text view. The located entry shows a fixed label with the locate
 * icon on its right, and other cities show their name. The checked state then decides the final
 * text colour.
 */
package com.lorvetro.module.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elmemex.base.bean.locate.City
import com.lorvetro.module.R

class HotCityAdapter(data: List<City>)
    : BaseQuickAdapter<City, BaseViewHolder>(R.layout.item_hot_city, data) {
    override fun convert(helper: BaseViewHolder, item: City) {
        val tvCity = helper.getView<TextView>(R.id.tv_name)
        if (item.isLocate) {
            tvCity.text = "定位"
            tvCity.setTextColor(Color.parseColor("#2397f0"))
            tvCity.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    mContext.resources.getDrawable(R.mipmap.icon_locate), null)
        } else {
            // Clears the locate icon a recycled cell may still carry.
            tvCity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tvCity.text = item.name
        }

        // This runs after the branch above and overrides its colour, so a located city that is not
        // checked ends up in text_black.
        if (item.isChecked) {
            tvCity.setTextColor(Color.parseColor("#2397f0"))
        } else {
            tvCity.setTextColor(mContext.resources.getColor(R.color.text_black))
        }
    }
}
