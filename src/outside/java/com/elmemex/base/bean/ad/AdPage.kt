/*
 * Groups nullable per-screen ad settings, each a TypeBean, plus one Advertisement_ holding key
 * values seeded from ADConstants. Nothing here fills the screen slots, so each starts null and
 * readers must null-check it.
 */
package com.elmemex.base.bean.ad

class AdPage {

    var start_page: TypeBean? = null     //开机页
    var exit_page: TypeBean? = null    //退出页
    /**
     * Unlike the screen slots, this holds key strings rather than a TypeBean.
     */
    var Advertisement: Advertisement_? = null
    var home_page: TypeBean? = null    //首页
    var weather: TypeBean? = null
    var list_page: TypeBean? = null

    var housingLoan: TypeBean? = null   //房贷计算器

    var compass: TypeBean? = null   //指南针
    var altitude_page: TypeBean? = null   //海拔计
    var decibel_meter: TypeBean? = null   //分贝仪
    var playback_recording_page: TypeBean? = null  //分贝仪回放
    var setting_page: TypeBean? = null

    /**
     * Prints only five slots; home_page, Advertisement, compass, altitude_page, decibel_meter,
     * playback_recording_page and setting_page never appear in the output.
     */
    override fun toString(): String {
        return "AdPage(start_page=$start_page, exit_page=$exit_page, housingLoan=$housingLoan, weather=$weather, list_page=$list_page)"
    }


    /**
     * Each key defaults to its matching ADConstants value, and being a var it can be overwritten
     * on an instance.
     */
    class Advertisement_ {
        //广告入口
        var kTouTiaoAppKey = ADConstants.kTouTiaoAppKey
        var kTouTiaoKaiPing = ADConstants.kTouTiaoKaiPing
        var kTouTiaoBannerKey = ADConstants.kTouTiaoBannerKey
        var kTouTiaoChaPingKey = ADConstants.kTouTiaoChaPingKey
        var kTouTiaoJiLiKey = ADConstants.kTouTiaoJiLiKey
        var kTouTiaoSeniorKey = ADConstants.kTouTiaoSeniorKey

        var kGDTMobSDKAppKey = ADConstants.kGDTMobSDKAppKey
        var kGDTMobSDKChaPingKey = ADConstants.kGDTMobSDKChaPingKey
        var kGDTMobSDKKaiPingKey = ADConstants.kGDTMobSDKKaiPingKey
        var kGDTMobSDKBannerKey = ADConstants.kGDTMobSDKBannerKey
        var kGDTMobSDKNativeKey = ADConstants.kGDTMobSDKNativeKey
        var kGDTMobSDKJiLiKey = ADConstants.kGDTMobSDKJiLiKey
    }
}
