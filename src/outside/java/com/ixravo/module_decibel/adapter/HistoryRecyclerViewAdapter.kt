/*
 * Shows saved DecibelInfo records in a RecyclerView, plus one trailing row holding adView whenever
 * it is set. Records are kept in the adapter's own LinkedList, and insert, modification and
 * removed change it and notify the affected positions. modification and removed find records by
 * dateTime. Taps on a row or its decibelView are passed to clickProcessing.
 */
package com.ixravo.module_decibel.adapter

import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.module_decibel.R
import com.ixravo.module_decibel.custom.DecibelInfo
import com.elmemex.base.baseclass.BaseViewHolder
import java.text.DateFormat
import java.text.NumberFormat
import java.util.LinkedList

class HistoryRecyclerViewAdapter(decibelInfo: List<DecibelInfo>) :
    RecyclerView.Adapter<BaseViewHolder>() {

    companion object {
        // "未知"的类型
        private const val UN_KNOW_TYPE = -1
    }

    /**
     * Copies the constructor list, so later changes go only through this adapter's methods;
     * LinkedList gives a cheap addFirst.
     */
    private val decibelInfoData = LinkedList(decibelInfo)
    /**
     * Always one fractional digit in the default locale, e.g. 42f becomes "42.0".
     */
    private val numberFormat = NumberFormat.getInstance().apply {
        maximumFractionDigits = 1
        minimumFractionDigits = 1
    }
    private val dateFormat = DateFormat.getInstance()
    var clickProcessing: OnClickProcessing? = null
    var adView: FrameLayout? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

        // The trailing ad row gets a fresh FrameLayout instead of the item layout.
        return if (viewType == UN_KNOW_TYPE) {
            FrameLayout(parent.context)
                .apply { layoutParams = ViewGroup.LayoutParams(-1, -2) }
                .also { layout ->
                    adView?.let {
                        (it.parent as? ViewGroup)?.removeAllViews()
                        // Converts 300dp to pixels, e.g. 600px at density 2.
                        val width = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            300f,
                            parent.context.resources.displayMetrics
                        ).toInt()
                        it.layoutParams =
                            FrameLayout.LayoutParams(width, -2, Gravity.CENTER_HORIZONTAL)
                        // adView was first detached from any previous parent, because addView
                        // throws when a view already has one.
                        layout.addView(it)
                    }
                }
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
        }.let {
            BaseViewHolder(it)
        }
    }

    override fun getItemCount(): Int {
        // Adds one position for the ad row when adView is set.
        return decibelInfoData.size + if (adView == null) 0 else 1
    }

    override fun getItemViewType(position: Int): Int {
        // Positions past the records are the ad row; record rows keep the default type.
        return if (position >= decibelInfoData.size) UN_KNOW_TYPE
        else super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The ad row has no record to bind.
        if (position >= decibelInfoData.size) return

        decibelInfoData[position].let {
            holder.setText(R.id.currentDecibel, it.remark)
            holder.setText(R.id.decibelDes, it.des)
            holder.setText(R.id.realTimeDate, dateFormat.format(it.dateTime))
            holder.setText(R.id.maxDecibelValue, numberFormat.format(it.maxDecibel))
            holder.setText(R.id.minDecibelValue, numberFormat.format(it.minDecibel))
            holder.setText(R.id.averageDecibelValue, numberFormat.format(it.avgDecibel))
            // Rounds milliseconds to the nearest second, e.g. 1499 gives "1s" and 1500 gives "2s".
            holder.setText(R.id.decibelCountTime, "${(it.duration + 500) / 1000}s")
            // Listeners are set again on every bind, so a recycled holder reports its current
            // record.
            holder.getView<View>(R.id.decibelView).setOnClickListener { _ ->
                clickProcessing?.onPlay(it)
            }

            holder.itemView.setOnClickListener { _ ->
                clickProcessing?.onModification(it)
            }
        }
    }


    /**
     * 插入数据，默认将新数据插入到头部
     * @param decibelInfo 新的数据
     */
    fun insert(decibelInfo: DecibelInfo) {
        // The newest record goes to position 0, and the ad row stays last.
        decibelInfoData.addFirst(decibelInfo)
        notifyItemInserted(0)
    }

    /**
     * 更新数据
     * @param decibelInfo 更新后的信息
     */
    fun modification(decibelInfo: DecibelInfo) {
        // dateTime serves as the record identity; the first match is used, and with no match
        // nothing changes.
        var info = decibelInfoData.find {
            it.dateTime == decibelInfo.dateTime
        } ?: return

        val indexOf = decibelInfoData.indexOf(info)
        decibelInfoData[indexOf] = decibelInfo
        notifyItemChanged(indexOf)
    }

    /**
     * 删除数据
     * @param decibelInfo 删除的数据
     */
    fun removed(decibelInfo: DecibelInfo) {
        // Matches by dateTime like modification does, removing only the first match.
        var info = decibelInfoData.find {
            it.dateTime == decibelInfo.dateTime
        } ?: return
        val indexOf = decibelInfoData.indexOf(info)
        decibelInfoData.removeAt(indexOf)
        notifyItemRemoved(indexOf)
    }

    /**
     * Clears only the records; the ad row stays while adView is set.
     */
    fun removedAll() {
        decibelInfoData.clear()
        notifyDataSetChanged()
    }

    interface OnClickProcessing {
        fun onPlay(decibelInfo: DecibelInfo)
        fun onModification(decibelInfo: DecibelInfo)
    }
}
