/*
 * Binds each saved or located address to a draggable row showing its temperature, weather icon and
 * city name, and wires two taps on it. The delete tap posts a CityEvent marked as a deletion,
 * removes the row and shows a toast. The row tap closes the host activity and posts a plain
 * CityEvent for the chosen city, so subscribers elsewhere learn which city was picked. The
 * constructor's list backs the adapter and is also searched to find the row to remove. The host
 * context must be an AddressActivity for the row tap's cast to succeed.
 */
package com.lorvetro.module.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elmemex.base.bean.locate.AddressBean
import com.elmemex.base.bean.locate.WeatherUtilBean
import com.lorvetro.module.R
import com.lorvetro.module.bean.CityEvent
import com.lorvetro.module.ui.activity.AddressActivity
import org.greenrobot.eventbus.EventBus

class AddressAdapter (private val list: List<AddressBean>) : BaseItemDraggableAdapter<AddressBean, BaseViewHolder>(R.layout.item_address, list) {

    override fun convert(helper: BaseViewHolder?, item: AddressBean) {
        // A failed-locate entry shows only its name; a recycled row's temperature and click
        // handlers are cleared, and its icon is left as it was.
        if (item.city?.name == "定位失败") {
            helper?.setText(R.id.tv_address, item.city?.name)
                    ?.setText(R.id.tv_temperature, "")
            helper?.getView<View>(R.id.history_del)?.setOnClickListener(null)
            helper?.getView<View>(R.id.ll_address)?.setOnClickListener(null)
        } else {
            helper?.setText(R.id.tv_temperature, String.format("%d℃", item.header?.currTemp))
                    ?.setText(R.id.tv_address, item.city?.name)

            val weatherUtilBean: WeatherUtilBean? = item.header?.weather
            // An icon resource of 0 is treated as "no icon", so Glide is not asked to load it.
            if (item.header != null && weatherUtilBean != null && weatherUtilBean.iconRes == 0) {
                // no weather icon to show
            } else if (helper != null && item.header?.weather?.iconRes != null)
                Glide.with(mContext).load(item.header?.weather!!.iconRes).into(helper.getView<ImageView>(R.id.iv_head))

            // Captured here so the asynchronous Glide callback below can set the icon on this
            // row's text view once the image arrives.
            val tvLocate = helper?.getView<TextView>(R.id.tv_address)
            // Comparing with true also treats a null city as not located.
            if (item.city?.isLocate == true) {
                helper?.setVisible(R.id.history_del, false)
                // shows the locate icon beside the address once loaded
                Glide.with(mContext).load(R.mipmap.icon_locate).into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        tvLocate?.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null)
                    }
                })
            } else {
                // A recycled row may have hidden the button for the located city.
                helper?.setVisible(R.id.history_del, true)
                // Clears the locate icon that a recycled row may still show from a located city.
                tvLocate?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            // Set again on every bind, which replaces the previous listener, so the lambda always
            // captures the item currently in this row.
            helper?.getView<TextView>(R.id.history_del)?.setOnClickListener{
                val cityEvent = CityEvent(item.city)
                // The flag lets subscribers tell a deletion apart from the plain selection event
                // posted by the row tap.
                cityEvent.isDelete = true
                EventBus.getDefault().post(cityEvent)
                // indexOf returns the first entry equal to the item, so the position is looked up
                // at tap time rather than fixed at bind time.
                remove(list.indexOf(item))
                Toast.makeText(mContext,"删除成功",Toast.LENGTH_SHORT).show()
            }

            helper?.getView<LinearLayout>(R.id.ll_address)?.setOnClickListener {
                (mContext as AddressActivity).finish()
                EventBus.getDefault().post(CityEvent(item.city))
            }
        }
    }
}
