/*
 * Lets the user search for a city and hands the chosen one to the weather screen. Each text change
 * runs searchKey, which fills the result list from CityManager under the zh_CN language or
 * otherwise by scanning a bundled CSV of global cities. A grid of hot cities is offered only under
 * zh_CN. A picked city goes either to the presenter, whose showAddressName callback supplies the
 * resolved city, or straight to addCityWeather when it already has coordinates. addCityWeather
 * finishes back to WeatherActivity and posts a CityEvent over EventBus.
 */
package com.lorvetro.module.ui.activity

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.elmemex.base.bean.locate.AddressBean
import com.elmemex.base.bean.locate.City
import com.elmemex.base.util.BarUtils
import com.lorvetro.module.CityManager
import com.lorvetro.module.R
import com.lorvetro.module.adapter.HotCityAdapter
import com.lorvetro.module.adapter.SearchCityAdapter
import com.lorvetro.module.base.Constants
import com.lorvetro.module.bean.CityEvent
import com.lorvetro.module.mvp.SearchContract
import com.lorvetro.module.mvp.SearchPresenter
import com.lorvetro.module.other.WeatherBaseMvpActivity
import com.lorvetro.module.weatherutil.ActivityUtils

import java.util.Scanner

import kotlinx.android.synthetic.main.activity_search_city.*

import org.greenrobot.eventbus.EventBus

class SearchCityActivity : WeatherBaseMvpActivity<SearchPresenter>(), SearchContract.View {

    private lateinit var cityManager: CityManager
    private lateinit var searchCityAdapter: SearchCityAdapter
    private lateinit var hotCityAdapter: HotCityAdapter

    private lateinit var addressList: List<AddressBean>
    /**
     * Latest text of the search field, kept so the keyboard's search action can rerun the same
     * query.
     */
    private var key: String? = null
    override fun createPresenter(): SearchPresenter = SearchPresenter()

    override fun getLayoutId(): Int = R.layout.activity_search_city

    @SuppressLint("WrongConstant")
    override fun initView() {
        // Outside zh_CN the hot-city section stays hidden, and clearing the field does not bring
        // it back.
        if (language != Language.zh_CN){
            findViewById<LinearLayout>(R.id.ll_hot).visibility = View.GONE
        }
        BarUtils.setStatusBarColor(this, resources.getColor(R.color.theme))
        BarUtils.addMarginTopEqualStatusBarHeight(rl_root)
        cityManager = CityManager(this)
        // Expects the starting intent to carry a serializable list under "addresses", otherwise
        // this cast throws.
        addressList = intent.getSerializableExtra("addresses") as List<AddressBean>

        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Non-empty input shows the search results; empty input clears them and shows the hot cities again
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                key = s.toString()
                if (!TextUtils.isEmpty(key)) {
                    iv_clear.visibility = View.VISIBLE
                    tv_text.visibility = View.INVISIBLE
                    rv_hot.visibility = View.INVISIBLE
                    rv_search.visibility = View.VISIBLE
                    searchKey(key!!)
                }else{
                    iv_clear.visibility = View.GONE
                    searchCityAdapter.data.clear()
                    searchCityAdapter.notifyDataSetChanged()
                    tv_text.visibility = View.VISIBLE
                    if (language == Language.zh_CN){
                        rv_hot.visibility = View.VISIBLE
                    }
                    rv_search.visibility = View.GONE

                }
            }
        })

        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(key))
                searchKey(key!!)
            // Returning false leaves the action unconsumed, so the keyboard still gets its default
            // handling.
            false
        }

        iv_back.setOnClickListener { onBackPressed() }
        // Hot cities are laid out in four vertical columns.
        rv_hot.layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        hotCityAdapter = HotCityAdapter(Constants.hotCity)
        // Starts empty and is only filled by searchKey.
        searchCityAdapter = SearchCityAdapter(arrayListOf())
        rv_hot.adapter = hotCityAdapter
        rv_search.layoutManager = LinearLayoutManager(this)
        rv_search.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        searchCityAdapter.bindToRecyclerView(rv_search)

        hotCityAdapter.setOnItemClickListener { adapter, view, position ->
            val city = adapter.data[position] as City
            presenter.getAddressAndLocation(city)
        }

        searchCityAdapter.setOnItemClickListener { adapter, view, position ->
            val city = adapter.data[position] as City
            if (language == Language.zh_CN) {
                presenter.getAddressAndLocation(city)
            } else {
                // A city is only added when both coordinates are non-zero, so latitude 0.0 with
                // longitude 32.5 makes the click do nothing.
                if (city.latitude != 0.0 && city.longitude != 0.0) {
                    addCityWeather(city)
                }
            }
        }
        iv_clear.setOnClickListener { et_search.setText("") }
        hideKeyboard()
    }

    // Hides the soft keyboard for the search field
    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(et_search.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private fun searchKey(key: String) {
        // Clearing first keeps results from piling up across keystrokes, because every character
        // typed triggers a new search.
        searchCityAdapter.data.clear()
        searchCityAdapter.notifyDataSetChanged()
        if (language == Language.zh_CN) {
            val addresses = cityManager.searchCity(key)
            searchCityAdapter.addData(addresses)
        } else {
            // Each search reopens the asset and scans it line by line, so one lookup costs a full
            // pass over the file.
            val stream = resources.assets.open("globalcities.csv")
            val scanner = Scanner(stream)
            while (scanner.hasNextLine()) {
                val nextLine = scanner.nextLine()
                // Columns are read by position: 0 becomes the city code, 1 is the English name, 2
                // the Chinese name, 4 and 5 latitude and longitude.
                val split = nextLine.split(',')
                val eng = split[1]
                val chs = split[2]
                // Case-insensitive substring match on either name, so key "par" matches "Paris".
                if (eng.toLowerCase().contains(key.toLowerCase()) || chs.toLowerCase().contains(key.toLowerCase())){
                    val city = City(chs, eng, chs, split[0], "0")
                    // Coordinates are parsed here, which lets a non-zh_CN click skip the presenter
                    // later.
                    city.latitude = split[4].toDouble()
                    city.longitude = split[5].toDouble()
                    searchCityAdapter.addData(city)
                }
            }
            scanner.close()
        }

    }

    override fun showAddressName(cities: List<City>) {
        // Only the first returned city is used, so the presenter must return at least one.
        addCityWeather(cities[0])
    }


    private fun addCityWeather(city: City) {
        // Returns to the existing WeatherActivity before the event is posted.
        ActivityUtils.finishToActivity(WeatherActivity::class.java, false)
        //通知天气界面刷新
        EventBus.getDefault().post(CityEvent(city))
    }
}
