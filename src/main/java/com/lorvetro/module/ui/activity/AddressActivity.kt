/*
 * Lists the AddressBean entries passed in the launching intent under the addresses key, using a
 * vertical LinearLayoutManager on the addressRecycler list. Both the action bar's right icon and
 * the floating add button open SearchCityActivity with the list this screen received, under the
 * same key.
 */
package com.lorvetro.module.ui.activity

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.elmemex.base.bean.locate.AddressBean
import com.elmemex.base.util.IntentUtils
import com.elmemex.base.util.lg
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorvetro.module.R
import com.lorvetro.module.adapter.AddressAdapter
import com.lorvetro.module.other.ActionBarActivity

class AddressActivity : ActionBarActivity() {

    private var itemTouchHelper: ItemTouchHelper? = null

    override fun getLayoutId(): Int = R.layout.activity_address

    override fun initView() {
        setTitleText(R.string.cityManage)
        // The extra must be present: a missing extra returns null, which fails the cast to a
        // non-null List.
        val list = intent.getSerializableExtra("addresses") as List<AddressBean>
        lg("initView list==$list")
        findViewById<RecyclerView>(R.id.addressRecycler).layoutManager = LinearLayoutManager(this)
        val adapter = AddressAdapter(list)
        adapter.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {}
            override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {}
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {}
        })
        findViewById<RecyclerView>(R.id.addressRecycler).adapter = adapter
        // Same destination and arguments as the floating button below, giving two entry points to
        // the city search.
        setRightIcon(R.mipmap.add) {
            IntentUtils.toActivity(this, SearchCityActivity::class.java, mapOf("addresses" to list))
        }
        findViewById<FloatingActionButton>(R.id.fb_add).setOnClickListener {
            IntentUtils.toActivity(this, SearchCityActivity::class.java, mapOf("addresses" to list))
        }
    }


}
