/*
 * Checks the weather module against a local WeatherServer that each test starts in setUp and stops
 * in tearDown, with the weather_url preference pointed at it. Reverse geocoding goes through the
 * PlaceGeocoder shadow, so a test chooses the place a located page names by setting
 * PlaceGeocoder.address. The test instance subscribes itself to EventBus and collects every
 * CityEvent into events, which lets tests see what a screen posted. Expected numbers are read from
 * the same server through raw(), so the assertions follow its data. Answers that arrive on other
 * threads are awaited with waitFor.
 */
package com.elmemex

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elmemex.base.bean.locate.AddressBean
import com.elmemex.base.bean.locate.City
import com.elmemex.base.bean.locate.HeaderBean
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.stubserver.WeatherServer
import com.google.gson.JsonParser
import com.lorvetro.module.R
import com.lorvetro.module.adapter.AddressAdapter
import com.lorvetro.module.bean.AqiInfoBean
import com.lorvetro.module.bean.CityEvent
import com.lorvetro.module.bean.FutureDayWeather
import com.lorvetro.module.bean.HourForeCast
import com.lorvetro.module.bean.SunInfo
import com.lorvetro.module.bean.WindInfoBean
import com.lorvetro.module.bean.forecast.ForecastBeanResult
import com.lorvetro.module.bean.forecast.ForecastResult
import com.lorvetro.module.bean.realtime.RealTimeResult
import com.lorvetro.module.mvp.WeatherMainContract
import com.lorvetro.module.mvp.WeatherPresenter
import com.lorvetro.module.ui.activity.AddressActivity
import com.lorvetro.module.ui.activity.SearchCityActivity
import com.lorvetro.module.ui.activity.WeatherActivity
import com.lorvetro.module.ui.fragment.WeatherFragment
import com.lorvetro.module.weatherutil.WeatherUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlaceGeocoder::class])
class WeatherTest {

    private lateinit var server: WeatherServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<CityEvent>()
    /**
     * Captured at construction so that tearDown can undo the Locale.setDefault calls in search().
     */
    private val defaultLocale = Locale.getDefault()

    /**
     * Called by EventBus for each CityEvent posted while this instance is registered.
     */
    @Subscribe
    fun onCity(event: CityEvent) {
        events += event
    }

    @Before
    fun setUp() {
        server = WeatherServer.start()
        SPUtil.getInstance().putString("weather_url", server.url())
        // The shadow's address is static, so a place set by an earlier test is cleared here.
        PlaceGeocoder.address = null
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        // Unregistering keeps this instance from receiving events that later tests post.
        EventBus.getDefault().unregister(this)
        Locale.setDefault(defaultLocale)
        server.stop()
    }

    /**
     * Fetches the server's JSON for one point and returns its result object. The path puts
     * longitude before latitude.
     */
    private fun raw(lat: Double, lng: Double, what: String) =
        JsonParser.parseString(URL("${server.url()}/$lng,$lat/$what.json").readText()).asJsonObject["result"].asJsonObject

    /**
     * The name is passed as both the first and the third constructor argument, with an empty
     * second argument, and the coordinates are set afterwards.
     */
    private fun city(name: String, lat: Double, lng: Double) = City(name, "", name).apply { latitude = lat; longitude = lng }

    @Test
    fun presenterMapsTheForecastAndTheRealTimeWeather() {
        var days = listOf<FutureDayWeather>()
        var hours = listOf<HourForeCast>()
        var wind: WindInfoBean? = null
        var aqi: AqiInfoBean? = null
        val presenter = WeatherPresenter()
        presenter.attachView(object : WeatherMainContract.View {
            override fun showFutureWeather(bean: ForecastBeanResult, sunInfo: SunInfo, list: List<FutureDayWeather>, hours2: List<HourForeCast>) {
                days = list
                hours = hours2
            }
            override fun showRealTime(realTime: RealTimeResult, windInfoBean: WindInfoBean, aqiInfoBean: AqiInfoBean) {
                wind = windInfoBean
                aqi = aqiInfoBean
            }
            override fun showForecast(bean: ForecastResult, sunInfo: SunInfo) {}
            override fun onError(errorMsg: String) {}
        })
        presenter.getWeatherForecast("39.9042", "116.4074")
        presenter.getRealTime("39.9042", "116.4074")
        // Both requests answer on other threads, so the loop drives the main looper until the day
        // list and the wind info have arrived.
        waitFor { days.isNotEmpty() && wind != null }
        val weekdays = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so subtracting Monday's 1
        // indexes the list from 0. If today is Friday, two days ahead is Sunday: 7 − 1 = 6, the
        // last entry.
        val third = weekdays[LocalDate.now().plusDays(2).dayOfWeek.value - DayOfWeek.MONDAY.value]
        assertEquals(listOf("今天", "明天", third), days.map { it.day })
        assertEquals(24, hours.size)
        // Each hour label is a space followed by a two-digit hour on the hour, such as " 08:00".
        assertTrue(hours[0].hour.matches(Regex(" \\d\\d:00")))
        assertTrue(hours.all { it.weatherCondition.isNotEmpty() })

        val now = raw(39.9042, 116.4074, "realtime")
        // Expected values come from WeatherUtils applied to the raw server fields, so these lines
        // check the presenter's mapping rather than the helpers.
        assertEquals(WeatherUtils.getWindSpeed(now["wind"].asJsonObject["speed"].asDouble), wind!!.speed)
        assertEquals(WeatherUtils.getWindDirection(now["wind"].asJsonObject["direction"].asInt), wind!!.dir)
        assertEquals(now["aqi"].asInt, aqi!!.aqiProgress)
        assertEquals(WeatherUtils.getAqi(now["aqi"].asInt), aqi!!.aqiMsg)
        assertEquals(now["pm25"].asInt, aqi!!.pm25)
    }

    @Test
    fun weatherUtilsMeetAtTheirBorders() {
        // The wind level changes exactly at 1.0, 6.0 and 250.0, and NaN lands on the top level,
        // 18.
        assertEquals(listOf(0, 1, 1, 2, 17, 18, 18), listOf(0.99, 1.0, 5.9, 6.0, 249.9, 250.0, Double.NaN).map { WeatherUtils.getWindSpeed(it) })
        // 15 still counts as north and 16 starts the next sector. 345 is in the last sector, and
        // 346 wraps back to north.
        assertEquals(listOf("北风", "东北风", "东风", "西北风", "北风"), listOf(15, 16, 76, 345, 346).map { WeatherUtils.getWindDirection(it) })
        // 50 and anything below it, even −5, fall in the best band, and 51 starts the next one.
        // 300 and 301 sit on either side of the top border.
        assertEquals(listOf("优", "优", "良", "重度", "严重"), listOf(-5, 50, 51, 300, 301).map { WeatherUtils.getAqi(it) })
        // Day number 8 wraps around to Monday.
        assertEquals(app.getString(R.string.monday), app.getString(WeatherUtils.getWeek(8)))
        val night = WeatherUtils.getWeatherStatus("CLEAR_NIGHT")
        assertEquals("晴" to R.mipmap.icon_sunny, night.weather to night.iconRes)
        // FOG gets icon resource 0.
        assertEquals(0, WeatherUtils.getWeatherStatus("FOG").iconRes)
    }

    /**
     * Builds WeatherActivity with location either fully available or fully off. When off, no
     * permission, fix or address is set, so the first page fails to locate.
     */
    private fun weather(located: Boolean): WeatherActivity {
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, located)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, located)
        if (located) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 39.9042; longitude = 116.4074
            })
            PlaceGeocoder.address = address("北京市", "北京市", "东城区")
        }
        return Robolectric.buildActivity(WeatherActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    /**
     * Root view of the at-th WeatherFragment among the activity's fragments.
     */
    private fun page(activity: WeatherActivity, at: Int = 0): View =
        activity.supportFragmentManager.fragments.filterIsInstance<WeatherFragment>()[at].requireView()

    @Test
    fun locatedCityShowsTheServersTemperature() {
        val activity = weather(true)
        val page = page(activity)
        // The server's temperature truncated to an integer: 23.8 becomes "23".
        val temperature = raw(39.9042, 116.4074, "realtime")["temperature"].asDouble.toInt().toString()
        waitFor { page.findViewById<TextView>(R.id.curr_temp).text.toString() == temperature }
        assertEquals("东城区", page.findViewById<TextView>(R.id.address).text.toString())
        assertEquals("东城区", activity.findViewById<TextView>(R.id.tv_city).text.toString())
        // The three-day list fills separately from the temperature, so it gets its own wait.
        waitFor { page.findViewById<RecyclerView>(R.id.threeDayRecycler).adapter?.itemCount == 3 }
    }

    @Test
    fun failedLocationPageLocatesAgainOnRefresh() {
        val activity = weather(false)
        val page = page(activity)
        // With the providers off, the failure text is shown at once, without waiting.
        assertEquals("定位失败", page.findViewById<TextView>(R.id.address).text.toString())
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2304; longitude = 121.4737
        })
        PlaceGeocoder.address = address("上海市", "上海市", "黄浦区")
        val refresh = page.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout)
        // Advances the main looper's clock by one second, running what was posted for that span,
        // before the refresh starts.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        refresh.autoRefresh()
        ShadowLooper.idleMainLooper()
        // The refresh locates again with GPS now enabled and names the page by the geocoded city.
        assertEquals("上海市", page.findViewById<TextView>(R.id.address).text.toString())
    }

    @Test
    fun cityEventsAddAndRemovePages() {
        val activity = weather(false)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        EventBus.getDefault().post(CityEvent(city("杭州", 30.2741, 120.1551)))
        ShadowLooper.idleMainLooper()
        // A new city adds a page after the located one and moves the pager to it, at index 1.
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        assertEquals("杭州", activity.findViewById<TextView>(R.id.tv_city).text.toString())
        // The same city flagged isDelete removes its page. The saved city list is then an empty
        // JSON array.
        EventBus.getDefault().post(CityEvent(city("杭州", 30.2741, 120.1551)).apply { isDelete = true })
        ShadowLooper.idleMainLooper()
        assertEquals(1, pager.adapter!!.count)
        assertEquals("[]", SPUtil.getInstance().getString("weather_cities"))
    }

    @Test
    fun aPageTakesTheVisibilityHintBeforeItsView() {
        // Passes as long as setting the hint on a fragment whose view does not exist yet throws
        // nothing.
        WeatherFragment.newInstance(city("杭州", 30.27, 120.15)).setUserVisibleHint(true)
    }

    @Test
    fun recycledAddressRowsTakeTheirOwnCitysButtonsAndTemperature() {
        fun entry(city: City) = AddressBean().apply { this.city = city; header = HeaderBean().apply { currTemp = 21 } }
        val located = entry(city("东城区", 39.9, 116.4).apply { isLocate = true })
        val list = listOf(located, entry(city("杭州", 30.27, 120.15)), AddressBean().apply { city = City("定位失败", "", "定位失败") })
        val adapter = AddressAdapter(list)
        // A single holder is rebound to each position in turn, so any state left from an earlier
        // bind shows up.
        val row = adapter.onCreateViewHolder(android.widget.FrameLayout(app), 0)
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.history_del).visibility)
        adapter.onBindViewHolder(row, 2)
        assertEquals("", row.itemView.findViewById<TextView>(R.id.tv_temperature).text.toString())
        // The failed-location row must have a blank temperature and no click listeners, though the
        // same holder had them from rows 0 and 1.
        assertFalse(row.itemView.findViewById<View>(R.id.history_del).hasOnClickListeners())
        assertFalse(row.itemView.findViewById<View>(R.id.ll_address).hasOnClickListeners())
    }

    @Test
    fun addressListShowsEverySavedCityDeletesAndSelects() {
        // Saves two cities before the screen opens, so it builds three pages: the located one plus
        // these two.
        SPUtil.getInstance().putString("weather_cities", GsonUtils.toJson(listOf(city("杭州", 30.27, 120.15), city("上海", 31.23, 121.47))))
        val weather = weather(true)
        // Waits until every page's header has both weather and AQI text, so the address list has
        // data to show.
        waitFor {
            val pages = weather.supportFragmentManager.fragments.filterIsInstance<WeatherFragment>()
            pages.size == 3 && pages.all { it.getAddressBean().header!!.let { h -> h.weather != null && h.aqiStr != null } }
        }
        weather.findViewById<View>(R.id.iv_manage).performClick()
        // Starts AddressActivity with the intent that the manage button launched.
        val activity = Robolectric.buildActivity(AddressActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.addressRecycler)
        // Measuring and laying out the list in a 1000 × 1000 box makes it create holders, so
        // findViewHolderForAdapterPosition can return rows.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 1000)
        fun row(at: Int) = rows.findViewHolderForAdapterPosition(at)!!.itemView
        assertEquals(listOf("东城区", "杭州", "上海"), (0..2).map { row(it).findViewById<TextView>(R.id.tv_address).text.toString() })
        val temperature = raw(31.23, 121.47, "realtime")["temperature"].asDouble.toInt()
        assertEquals("$temperature℃", row(2).findViewById<TextView>(R.id.tv_temperature).text.toString())
        val first = row(0)
        // The located first row has its delete button hidden but keeping its space.
        assertEquals(View.INVISIBLE, first.findViewById<View>(R.id.history_del).visibility)
        row(2).findViewById<View>(R.id.history_del).performClick()
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, rows.adapter!!.itemCount)
        // Exactly one delete event is posted, naming the deleted city, and the weather screen
        // drops that page, going from three pages to two.
        assertEquals("上海", events.single { it.isDelete }.city!!.name)
        assertEquals(2, weather.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        // Choosing a row closes the list and posts that row's city as the latest event.
        first.findViewById<View>(R.id.ll_address).performClick()
        assertTrue(activity.isFinishing)
        assertEquals("东城区", events.last().city!!.name)
        activity.findViewById<View>(R.id.fb_add).performClick()
        assertEquals(SearchCityActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    private fun search(locale: Locale): SearchCityActivity {
        // Changes the JVM default locale, which tearDown restores, and opens the screen with an
        // empty address list.
        Locale.setDefault(locale)
        return Robolectric.buildActivity(SearchCityActivity::class.java,
            Intent(app, SearchCityActivity::class.java).putExtra("addresses", arrayListOf<AddressBean>())).setup().get()
    }

    private fun results(activity: SearchCityActivity, key: String): List<String> {
        activity.findViewById<EditText>(R.id.et_search).setText(key)
        val rows = activity.findViewById<RecyclerView>(R.id.rv_search)
        rows.measure(0, 0)
        // A 1000 × 2000 box lets every result row get a holder.
        rows.layout(0, 0, 1000, 2000)
        // Reads each result row's text, with each row's view taken as a TextView.
        return (0 until rows.adapter!!.itemCount).map {
            (rows.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString()
        }
    }

    @Test
    fun searchFindsCitiesInBothLocalesAndHotCitiesOpenPages() {
        val zh = search(Locale.CHINA)
        assertEquals(listOf("浙江 - 杭州"), results(zh, "杭"))
        // Clearing the search brings the hot-city list back into view.
        zh.findViewById<View>(R.id.iv_clear).performClick()
        assertEquals(View.VISIBLE, zh.findViewById<View>(R.id.rv_hot).visibility)
        val hot = zh.findViewById<RecyclerView>(R.id.rv_hot)
        hot.measure(0, 0)
        hot.layout(0, 0, 1000, 1000)
        // Tapping hot city 1 opens the weather screen with CLEAR_TOP set and posts one event for
        // that city.
        hot.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val back = shadowOf(app).nextStartedActivity
        assertEquals(WeatherActivity::class.java.name, back.component!!.className)
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertEquals("北京" to 39.9042, events.single().city!!.let { it.name to it.latitude })

        val en = search(Locale.US)
        // Under a US locale, the hot-city block is hidden, and results show the English name
        // first.
        assertEquals(View.GONE, en.findViewById<View>(R.id.ll_hot).visibility)
        // "to" matches the capitalised "To" of two names, so matching ignores case; "tok" narrows
        // the results to one.
        assertEquals(listOf("Tokyo - 东京", "Toronto - 多伦多"), results(en, "to"))
        assertEquals(listOf("Tokyo - 东京"), results(en, "tok"))
    }

    @Test
    fun spokenReportStopsTheOtherPages() {
        val activity = weather(false)
        // A second page is added, so there is another page besides the failed-location one.
        EventBus.getDefault().post(CityEvent(city("杭州", 30.2741, 120.1551)))
        ShadowLooper.idleMainLooper()
        val speaker = page(activity).findViewById<ImageView>(R.id.speaker_normal)
        // The speaker's background animation is what shows that a report is playing.
        val anim = speaker.background as android.graphics.drawable.AnimationDrawable
        speaker.performClick()
        assertTrue(anim.isRunning)
        // The page shown has the failed-location name, not the one passed, so stopOther is
        // expected to stop its animation.
        activity.stopOther("杭州")
        ShadowLooper.idleMainLooper()
        assertFalse(anim.isRunning)

        speaker.performClick()
        assertTrue(anim.isRunning)
        // Calling the latest TextToSpeech's init listener with SUCCESS lets the report actually be
        // spoken.
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        // The animation is expected to stop on its own once speaking ends. The spoken text is then
        // checked by its opening words.
        waitFor { !anim.isRunning }
        assertTrue(shadowOf(tts).lastSpokenText.startsWith("为你播报最新天气"))
    }
}
