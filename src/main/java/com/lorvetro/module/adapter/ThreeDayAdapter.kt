/*
 * Binds one forecast row per future day through SuperAdapter. The first line's wording depends on
 * the shared language value, which is read again on each bind.
 */
package com.lorvetro.module.adapter

import android.content.Context
import com.lorvetro.module.R
import com.lorvetro.module.bean.FutureDayWeather
import com.lorvetro.module.ui.activity.Language
import com.lorvetro.module.ui.activity.language
import org.byteam.superadapter.SuperAdapter
import org.byteam.superadapter.SuperViewHolder

class ThreeDayAdapter(context: Context, list: List<FutureDayWeather>) : SuperAdapter<FutureDayWeather>(context, list, R.layout.item_three_day2) {
    override fun onBind(holder: SuperViewHolder?, viewType: Int, layoutPosition: Int, item: FutureDayWeather?) {
        // Only under zh_CN is the air condition appended after the day, joined by a middle dot.
        if (language == Language.zh_CN) {
            holder?.setText(R.id.weather_msg, String.format("%s · %s ", item?.day, item?.airCondition))
        } else {
            holder?.setText(R.id.weather_msg, item?.day)
        }
        // Minimum comes first, so min 3 and max 12 give "3 / 12 ℃".
        holder?.setText(R.id.weather_temp, String.format("%s / %s ℃", item?.minTemp, item?.maxTemp))
        // The item and its weather must both be non-null here, because the !! throws otherwise.
        holder?.setImageResource(R.id.weather_img, item?.weather!!.iconRes)
        holder?.setText(R.id.weather_status, item?.weather?.weather)
    }

}
