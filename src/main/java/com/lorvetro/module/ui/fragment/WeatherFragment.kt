/*
 * Shows one city's current weather, forecast, air quality, wind and sun times, and reads a summary
 * aloud on request. initView takes the city from the fragment arguments, wires the title bar,
 * pull-to-refresh, speaker button and ad, and then starts a refresh. Refreshes, the location
 * update and the page becoming visible each ask the presenter for real-time and forecast data for
 * the city's coordinates. The View callbacks write those results into the widgets and into
 * headerBean, which the spoken summary and getAddressBean later read. isPlaying, anim and
 * resetSpeaker hold the speaker state, which the button, a timed reset and EventBus SpeakEvents
 * all change.
 */
package com.lorvetro.module.ui.fragment

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.ad.manager.AdController
import com.elmemex.base.bean.locate.AddressBean
import com.elmemex.base.bean.locate.City
import com.elmemex.base.bean.locate.HeaderBean
import com.elmemex.base.util.BarUtils
import com.elmemex.base.util.lg
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.lorvetro.module.R
import com.lorvetro.module.adapter.ThreeDayAdapter
import com.lorvetro.module.base.Constants
import com.lorvetro.module.bean.AqiInfoBean
import com.lorvetro.module.bean.FutureDayWeather
import com.lorvetro.module.bean.HourForeCast
import com.lorvetro.module.bean.SunInfo
import com.lorvetro.module.bean.WindInfoBean
import com.lorvetro.module.bean.event.SpeakEvent
import com.lorvetro.module.bean.forecast.ForecastBeanResult
import com.lorvetro.module.bean.forecast.ForecastResult
import com.lorvetro.module.bean.realtime.RealTimeResult
import com.lorvetro.module.mvp.WeatherMainContract
import com.lorvetro.module.mvp.WeatherPresenter
import com.lorvetro.module.other.WeatherMvpFragment
import com.lorvetro.module.ui.activity.WeatherActivity
import com.lorvetro.module.widget.AqiView
import com.lorvetro.module.widget.DrawableCenterTextView
import com.lorvetro.module.widget.HourForeCastView
import com.lorvetro.module.widget.MyScrollView
import com.lorvetro.module.widget.SunRiseView
import com.lorvetro.module.widget.WindmillView
import com.lorvetro.module.widget.background.SkyView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.jvm.JvmStatic

class WeatherFragment : WeatherMvpFragment<WeatherPresenter>(), WeatherMainContract.View {

    /**
     * Assigned in initView from the arguments and replaced by updateLocateWeather; the methods
     * that dereference it with !! need initView to have run first.
     */
    private var currentCity: City? = null
    /**
     * Filled piecemeal: showRealTime sets temperature and AQI, showFutureWeather sets address,
     * weather and keypoint, and showForecast sets only the keypoint. speakWeather and
     * getAddressBean read it.
     */
    private var headerBean = HeaderBean()
    private var adController: AdController? = null
    private var mAddressBean: AddressBean? = null
    /**
     * The speaker icon's frame animation; it is started on play and stopped by the button, the
     * timed reset or a SpeakEvent.
     */
    private var anim: AnimationDrawable? = null
    private var isPlaying: Boolean = false
    /**
     * The pending reset posted on the speaker view; it is kept so a later tap can cancel it with
     * removeCallbacks.
     */
    private var resetSpeaker: Runnable? = null

    companion object {
        @JvmStatic
        fun newInstance(city: City): WeatherFragment {
            // The city travels as a Serializable under the key "city", which initView reads back
            // with the same key and casts to City.
            val fragment = WeatherFragment()
            val bundle = Bundle()
            bundle.putSerializable("city", city)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun createPresenter(): WeatherPresenter {
        return WeatherPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_weather
    }

    override fun initView() {
        lg("WeatherFragment initView")
        // Throws if the fragment was not built through newInstance, since the arguments or the key
        // would then be missing.
        currentCity = requireArguments()["city"] as City

        BarUtils.setStatusBarAlpha(mContext, 0)
        BarUtils.addMarginTopEqualStatusBarHeight(view!!.findViewById<ConstraintLayout>(R.id.title_bar))

        invisible(
            view!!.findViewById<ImageView>(R.id.iv_back),
            view!!.findViewById<TextView>(R.id.tv_title)
        )

        visible(view!!.findViewById<TextView>(R.id.tv_center_title))
        view!!.findViewById<TextView>(R.id.tv_center_title).setTextColor(resources.getColor(R.color.text_light_gray))
        view!!.findViewById<TextView>(R.id.tv_center_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)

        view!!.findViewById<ConstraintLayout>(R.id.title_bar)
            .setBackgroundColor(resources.getColor(R.color.theme))
        // The title bar starts fully transparent; the scroll listener below changes the activity's
        // toolbar alpha as the page moves.
        view!!.findViewById<ConstraintLayout>(R.id.title_bar).alpha = 0f

        view!!.findViewById<MyScrollView>(R.id.scroll_view)
            .setOnScrollChanged { _: Int, _: Int, _: Int, _: Int ->
                setStatusBarDynamic()
            }

        // One listener serves both the user's pull and the autoRefresh call further down. With no
        // city it just ends the spinner after 100 ms. Otherwise it relocates on the
        // location-failure marker or requests both data sets.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener { _: RefreshLayout ->
                if (currentCity != null) {
                    // 定位失败时重新发起定位
                    if (currentCity!!.affiliation == "定位失败") {
                        (mContext as WeatherActivity).startLocation()
                    } else {
                        presenter.getRealTime(
                            currentCity!!.latitude.toString(),
                            currentCity!!.longitude.toString()
                        )
                        presenter.getWeatherForecast(
                            currentCity!!.latitude.toString(),
                            currentCity!!.longitude.toString()
                        )
                    }
                } else {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(100)
                }
            }

      view!!.findViewById<TextView>(R.id.address).text = currentCity?.name
      // Starts the first load by triggering the refresh listener, so the data requests run from
      // here rather than from a separate call.
      view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()

        view!!.findViewById<ImageView>(R.id.speaker_normal).setBackgroundResource(R.drawable.play)
        // The cast needs R.drawable.play to be a frame animation; any other drawable type makes it
        // throw ClassCastException.
        anim = view!!.findViewById<ImageView>(R.id.speaker_normal).background as AnimationDrawable
        view!!.findViewById<ImageView>(R.id.speaker_normal).apply {
            setOnClickListener {
                if (!isPlaying) {
                    anim?.start()
                    speakWeather()
                    // The animation is reset after 15 seconds even if speech is still running, so
                    // the icon cannot stay stuck in the playing state when no finish event
                    // arrives.
                    // An earlier play's reset is dropped first, so it cannot end this one early.
                    removeCallbacks(resetSpeaker)
                    resetSpeaker = Runnable {
                        isPlaying = false
                        anim?.stop()
                    }
                    postDelayed(resetSpeaker, 15000L)
                    isPlaying = true
                } else {
                    // Cancelling the pending reset first keeps it from firing after a later play
                    // has started.
                    removeCallbacks(resetSpeaker)
                    anim?.stop()
                    stopSpeakWeather()
                    isPlaying = false
                }
            }
        }

        // The ad controller is bound to the FrameLayout container and shown at once; onDestroy
        // releases it.
        adController = AdController.Builder(requireActivity(), "weather")
            .setContainer(view!!.findViewById<FrameLayout>(R.id.ll_native_ad))
            .create()
        adController?.show()
    }

    private fun speakWeather() {
        // Builds the sentence from whatever headerBean holds at the moment. Before any response
        // has arrived, the null-safe weather lookup is interpolated as the text null.
        val content = StringBuilder("为你播报最新天气，")
        content.append(headerBean.address).append("当前天气为${headerBean.weather?.weather}，")
        content.append("温度为${headerBean.currTemp}摄氏度，")
        content.append("空气质量指数为${headerBean.aqi}，${headerBean.aqiStr}，")
        content.append(headerBean.hourForecast)

        // Any speech in progress is stopped and the activity is given this city's name before the
        // new text is spoken, so the order of these three calls matters.
        lg(content.toString())
        (mContext as WeatherActivity).speaker.stop()
        (mContext as WeatherActivity).stopOther(currentCity!!.name)
        (mContext as WeatherActivity).speaker.speak(content.toString())
    }

    private fun stopSpeakWeather() {
        (mContext as WeatherActivity).speaker.stop()
    }

    /**
     * Runs on the main thread because it touches the animation. An event for another city always
     * resets this page's icon, as does a finish event for this city. Only an unfinished event for
     * this same city leaves it playing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun stopAnim(event: SpeakEvent) {
        lg("stopAnim == $event")
        if (event.cityName != currentCity!!.name) {
            lg("stopAnim == ${currentCity!!.name}")
            isPlaying = false
            anim?.stop()
        }
        if(event.isFinish && event.cityName == currentCity!!.name){
            lg("stopAnim == isFinish")
            isPlaying = false
            anim?.stop()
        }
    }

    /**
     * Rebuilds the layout manager and adapter on every call rather than updating the old ones.
     * list must be non-empty, because list[0] supplies the weather kept for speech, and an empty
     * list throws IndexOutOfBoundsException.
     */
    @SuppressLint("SetTextI18n")
    override fun showFutureWeather(bean: ForecastBeanResult, sunInfo: SunInfo, list: List<FutureDayWeather>, hours: List<HourForeCast>) {
        lg("showFutureWeather list==$list")
        val linearLayoutManager = LinearLayoutManager(context)

        view!!.findViewById<RecyclerView>(R.id.threeDayRecycler).layoutManager = linearLayoutManager
        val threeDayAdapter = ThreeDayAdapter(requireContext(), list)
        view!!.findViewById<RecyclerView>(R.id.threeDayRecycler).adapter = threeDayAdapter

        view!!.findViewById<HourForeCastView>(R.id.hourForecast).setHourForeCasts(hours)

        // Ends the pull-to-refresh spinner after 100 ms once the forecast has been shown.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(100)

        view!!.findViewById<DrawableCenterTextView>(R.id.tips_rain).text =
            bean.result.forecast_keypoint
        view!!.findViewById<SunRiseView>(R.id.view_sun).setSunRiseDownTime(
            sunInfo.sunrise,
            sunInfo.sunset
        )
        headerBean.hourForecast = bean.result.forecast_keypoint
        headerBean.address = currentCity?.name
        headerBean.weather = list[0].weather
    }

    /**
     * Both lookups in Constants.map throw IllegalStateException through error() when the skycon
     * code has no entry, so an unknown sky condition stops this update before the AQI and wind
     * views are filled.
     */
    @SuppressLint("SetTextI18n")
    override fun showRealTime(
        realTime: RealTimeResult,
        windInfoBean: WindInfoBean,
        aqiInfoBean: AqiInfoBean
    ) {
        // toInt truncates toward zero, so 23.7 is stored and shown as 23 and -0.5 as 0.
        headerBean.currTemp = realTime.result.temperature.toInt()
        view!!.findViewById<TextView>(R.id.curr_temp).text = realTime.result.temperature.toInt().toString()
        view!!.findViewById<TextView>(R.id.curr_weather).setText(
            Constants.map[realTime.result.skycon] ?: error("找不到与${realTime.result.skycon}对应的天气现象")
        )

        view!!.findViewById<SkyView>(R.id.skyView).setWeather(
            Constants.map[realTime.result.skycon] ?: error("找不到与${realTime.result.skycon}对应的天气现象")
        )
        lg("showRealTime temperature==${realTime.result.temperature.toInt()} realTime==$realTime, windInfoBean==$windInfoBean")


        headerBean.aqi = aqiInfoBean.aqiProgress
        headerBean.aqiStr = aqiInfoBean.aqiMsg

        view!!.findViewById<AqiView>(R.id.view_aqi).setProgressAndLabel(aqiInfoBean.aqiProgress, aqiInfoBean.aqiMsg)
        view!!.findViewById<TextView>(R.id.tv_pm25).text = aqiInfoBean.pm25.toString() + " μg/m³"
        view!!.findViewById<TextView>(R.id.tv_pm10).text = aqiInfoBean.pm10.toString() + " μg/m³"
        view!!.findViewById<TextView>(R.id.tv_so2).text = aqiInfoBean.so2.toString() + " μg/m³"
        view!!.findViewById<TextView>(R.id.tv_no2).text = aqiInfoBean.no2.toString() + " μg/m³"
        view!!.findViewById<TextView>(R.id.tv_c0).text = aqiInfoBean.co.toString() + " μg/m³"
        view!!.findViewById<TextView>(R.id.tv_ultraviolet).text = String.format(resources.getString(R.string.tv_ultraviolet), aqiInfoBean.ultravioletIndex.toString() ,aqiInfoBean.ultravioletMsg )

        view!!.findViewById<TextView>(R.id.tv_windDire).text = windInfoBean.dir
        view!!.findViewById<TextView>(R.id.tv_windSpeed).text = String.format(resources.getString(R.string.tv_windSpeed), windInfoBean.speed.toString() )
        // Humidity arrives as a fraction and is scaled to a percentage for both the bar and the
        // label. For example, 0.635 gives 63.5, which truncates to 63.
        view!!.findViewById<ProgressBar>(R.id.pb_humidity).progress = (windInfoBean.humidity*100).toInt()
        view!!.findViewById<TextView>(R.id.tv_humidity).text = (windInfoBean.humidity*100).toInt().toString()

        // Both windmills get the same speed before their animations start, so each starts at the
        // new speed.
        view!!.findViewById<WindmillView>(R.id.windViewBig).setWindSpeedDegree(windInfoBean.speed)
        view!!.findViewById<WindmillView>(R.id.windViewSmall).setWindSpeedDegree(windInfoBean.speed)
        view!!.findViewById<WindmillView>(R.id.windViewBig).startAnim()
        view!!.findViewById<WindmillView>(R.id.windViewSmall).startAnim()
    }

    /**
     * A reduced form of showFutureWeather: it ends the refresh and updates the keypoint and sun
     * times, but leaves headerBean's address and weather unchanged.
     */
    override fun showForecast(bean: ForecastResult, sunInfo: SunInfo) {
        lg("showForecast bean==$bean")
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(100)

        view!!.findViewById<DrawableCenterTextView>(R.id.tips_rain).text = bean.result.forecast_keypoint
        headerBean.hourForecast = bean.result.forecast_keypoint
        view!!.findViewById<SunRiseView>(R.id.view_sun).setSunRiseDownTime(sunInfo.sunrise, sunInfo.sunset)
    }


    /**
     * Replaces the city, so later refreshes and visibility reloads use the new coordinates. On the
     * location-failure name it only shows a hint and ends the spinner, without any request.
     */
    fun updateLocateWeather(city: City) {
        currentCity = city
        if (currentCity!!.name == "定位失败") {
            view!!.findViewById<TextView>(R.id.address).text = "请开启定位权限或网络连接"
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(100)
        } else {
            // For a located city the label shows its affiliation, while initView shows the name.
            view!!.findViewById<TextView>(R.id.address).text = city.affiliation
            presenter.getRealTime(
                currentCity!!.latitude.toString(),
                currentCity!!.longitude.toString()
            )
            presenter.getWeatherForecast(
                currentCity!!.latitude.toString(),
                currentCity!!.longitude.toString()
            )
        }
    }

    /*
        返回当前城市及头部天气信息
     */
    fun getAddressBean(): AddressBean {
        // The same AddressBean instance is reused and returned on every call. Its header is the
        // live headerBean object, so fields filled later show through it.
        if (mAddressBean == null) {
            mAddressBean = AddressBean()
        }
        mAddressBean!!.city = currentCity
        mAddressBean!!.header = headerBean
        return mAddressBean!!
    }

    /**
     * ScrollView 滚动后标题栏透明度同步改变
     */
    @SuppressLint("NewApi")
    private fun setStatusBarDynamic() {
        // A pager can set the visibility hint before the view exists; there is no bar to fade then.
        val scrollView = view?.findViewById<MyScrollView>(R.id.scroll_view)
        if (scrollView != null) {
            val y = scrollView.scrollY
            val activity = mContext as WeatherActivity
            // Scroll offsets 0..9 give full opacity, 10..199 go through the computed value, and
            // 200 or more give zero.
            if (y in 0..9) {
                activity.setToolBarAlpha(1f)
            } else if (y in 10..199) {
                val progress = Math.floor((y / 255).toDouble()).toFloat()
                activity.setToolBarAlpha(progress)
            } else {
                activity.setToolBarAlpha(0f)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

//刷新失败的时候
    override fun onError(errorMsg: String) {
        lg("onError errorMsg==$errorMsg")
        // Ends the spinner so a failed request does not leave the page stuck refreshing.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(100)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the page becomes visible after the presenter exists, both data sets are
        // requested again for the current city.
        if (isVisibleToUser && presenter != null) {
            presenter.getRealTime(
                currentCity!!.latitude.toString(),
                currentCity!!.longitude.toString()
            )
            presenter.getWeatherForecast(
                currentCity!!.latitude.toString(),
                currentCity!!.longitude.toString()
            )
        }
        // Runs whether or not the page became visible, so the toolbar alpha follows this page's
        // scroll position.
        setStatusBarDynamic()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the ad created in initView; the safe call covers a fragment destroyed before
        // initView ran.
        adController?.destroy()
    }
}
