/*
 * Derives the user's membership status, expiry and level from the user JSON cached under
 * "userbean" in SPUtil preferences. It also reads the login flag and the home-page banner switch
 * from other preference keys. Any parse failure or missing nested object is swallowed, so the
 * methods fall back to 0 or an empty string.
 */
package com.elmemex.utils;

import android.text.TextUtils;

import com.elmemex.base.bean.ad.TypeBean;
import com.elmemex.base.util.GsonUtils;
import com.elmemex.base.util.SPUtil;
import com.elmemex.bean.UserBean;

public class GetDataUtils {

    public static boolean isVip() {
        int vip = 0;//默认是非vip
        try {
            String userbean = SPUtil.getInstance().getString("userbean");
            // A missing key, bad JSON or null data throws here and leaves vip at 0, so the user is
            // treated as a non-member.
            vip = GsonUtils.parseObject(userbean, UserBean.class).getData().getVip();

        } catch (Exception e) {

        }
        // As a side effect, every call refreshes the cached "isvip" flag with the freshly derived
        // value.
        SPUtil.getInstance().putBoolean("isvip", vip != 0);

        return vip != 0;//不等于0就返回true
    }

    public static String vipExpireTime() {
        String vipexpiretime = "";
        try {
            String userbean = SPUtil.getInstance().getString("userbean");
            vipexpiretime = GsonUtils.parseObject(userbean, UserBean.class).getData().getVipexpiretime();
        } catch (Exception e) {
        }
        return vipexpiretime;
    }

    public static int vipLevel() {
        int vip = 0;
        try {
            String userbean = SPUtil.getInstance().getString("userbean");
            vip = GsonUtils.parseObject(userbean, UserBean.class).getData().getVip();

        } catch (Exception e) {

        }


        // Returns the raw value, so callers can tell levels apart; 0 means either no membership or
        // unreadable data.
        return vip;
    }

    public static boolean isAd() {
        String ad = SPUtil.getInstance().getString("home_page");
        TypeBean bean = null;
        // An empty or missing "home_page" string skips parsing, and the method then returns false.
        if (!TextUtils.isEmpty(ad)) {
            bean = GsonUtils.parseObject(ad, TypeBean.class);
        }

        if (bean == null) {
            return false;
        } else {
            return bean.getBanner_screen().getStatus();
        }
    }

    public static boolean isLogin() {
        return SPUtil.getInstance().getBoolean("islogin", false);
    }
}
