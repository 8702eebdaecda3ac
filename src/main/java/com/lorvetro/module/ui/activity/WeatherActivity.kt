package com.lorvetro.module.ui.activity

import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.baidu.location.BDLocation
import com.elmemex.base.BaseApplication
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.bean.locate.City
import com.elmemex.base.util.BaiduLocationHelper
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.IntentUtils
import com.elmemex.base.util.SPUtil
import com.lorvetro.module.R
import com.lorvetro.module.bean.CityEvent
import com.lorvetro.module.bean.event.SpeakEvent
import com.lorvetro.module.ui.fragment.WeatherFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

/**
 * The weather pages: the located city's first, then each saved city's; CityEvents add, remove
 * and open pages, and the saved cities are kept under the "weather_cities" setting.
 */
class WeatherActivity : BaseActivity() {

    private val failed = City(FAILED, FAILED, FAILED)
    private val cities = mutableListOf(failed)
    private val pages = mutableListOf(WeatherFragment.newInstance(failed))
    private var locationHelper: BaiduLocationHelper? = null
    private lateinit var viewPager: ViewPager
    /** The city whose report is being read aloud. */
    private var speaking: String? = null

    /** Reads the weather aloud. */
    val speaker = Speaker()

    inner class Speaker {
        private var tts: TextToSpeech? = null
        private var pending: String? = null

        fun speak(text: String) {
            val engine = tts
            if (engine == null) {
                pending = text
                tts = TextToSpeech(this@WeatherActivity) { status ->
                    if (status == TextToSpeech.SUCCESS) pending?.let { speak(it) }
                    pending = null
                }.apply {
                    language = Locale.CHINA
                    setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                        override fun onStart(utteranceId: String?) {}
                        override fun onDone(utteranceId: String?) = finished(utteranceId)
                        @Deprecated("Deprecated in Java")
                        override fun onError(utteranceId: String?) = finished(utteranceId)
                    })
                }
                return
            }
            engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, speaking)
        }

        fun stop() {
            tts?.stop()
        }

        fun shutdown() {
            tts?.shutdown()
            tts = null
        }

        private fun finished(city: String?) {
            EventBus.getDefault().post(SpeakEvent(city, true))
        }
    }

    override fun getLayoutId() = R.layout.activity_weather

    override fun initView() {
        EventBus.getDefault().register(this)
        viewPager = findViewById(R.id.viewPager)
        savedCities().forEach { addPage(it) }
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = pages[position]
            override fun getCount() = pages.size
            override fun getItemPosition(item: Any) = pages.indexOf(item).takeIf { it >= 0 } ?: PagerAdapter.POSITION_NONE
        }
        // Every page is kept, so each saved city's page loads its weather for the city list.
        viewPager.offscreenPageLimit = pages.size
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                findViewById<TextView>(R.id.tv_city).text = cities[position].name
            }
        })
        findViewById<TextView>(R.id.tv_city).text = failed.name
        findViewById<View>(R.id.iv_manage).setOnClickListener {
            val addresses = ArrayList(pages.map { it.getAddressBean() })
            IntentUtils.toActivity(this, AddressActivity::class.java, mapOf("addresses" to addresses))
        }
        startLocation()
    }

    /** Locates the user; the first page shows the located city once it is known. */
    fun startLocation() {
        locationHelper?.stop()
        locationHelper = BaiduLocationHelper(this, object : BaiduLocationHelper.LocationListener {
            override fun receiveLocation(location: BDLocation) {
                locationHelper?.stop()
                val city = City(location.district ?: location.city, location.province ?: "", location.city).apply {
                    isLocate = true
                    latitude = location.latitude
                    longitude = location.longitude
                }
                cities[0] = city
                if (pages[0].view != null) {
                    pages[0].updateLocateWeather(city)
                } else {
                    pages[0] = WeatherFragment.newInstance(city)
                    viewPager.adapter?.notifyDataSetChanged()
                }
                if (viewPager.currentItem == 0) findViewById<TextView>(R.id.tv_city).text = city.name
            }
        }).apply { start() }
    }

    private fun savedCities(): List<City> {
        val json = SPUtil.getInstance().getString(SAVED)
        if (json.isEmpty()) return emptyList()
        return GsonUtils.parseObject(json, Array<City>::class.java).toList()
    }

    private fun save() = SPUtil.getInstance().putString(SAVED, GsonUtils.toJson(cities.drop(1)))

    private fun addPage(city: City) {
        cities.add(city)
        pages.add(WeatherFragment.newInstance(city))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCityEvent(event: CityEvent) {
        val city = event.city ?: return
        val at = if (city.isLocate) 0 else cities.indexOfFirst { it.name == city.name }
        if (event.isDelete) {
            if (at <= 0) return
            cities.removeAt(at)
            pages.removeAt(at)
        } else if (at < 0) {
            addPage(city)
        }
        save()
        viewPager.adapter?.notifyDataSetChanged()
        viewPager.offscreenPageLimit = pages.size
        if (!event.isDelete) viewPager.currentItem = if (at < 0) pages.size - 1 else at
    }

    /** Fades the toolbar as the page scrolls. */
    fun setToolBarAlpha(alpha: Float) {
        findViewById<View>(R.id.toolbar).alpha = alpha
    }

    /** The other pages stop their report's animation: [cityName]'s is read now. */
    fun stopOther(cityName: String) {
        speaking = cityName
        EventBus.getDefault().post(SpeakEvent(cityName, false))
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        locationHelper?.stop()
        speaker.shutdown()
        super.onDestroy()
    }

    private companion object {
        const val FAILED = "定位失败"
        const val SAVED = "weather_cities"
    }
}
