/*
 * Builds a WeChat payment request and reports its result. The constructor registers the app ID
 * with WxApiWrapper and subscribes this builder to the default EventBus. The setters store the
 * order bean and the callback. pay posts the order fields as a form asynchronously with OkHttp.
 * The result arrives as a BaseResp event on the main thread in onPayResponse, which calls the
 * callback, then drops the context and callback and unsubscribes.
 */
package com.elmemex.pay.wechat;

import android.content.Context;

import com.elmemex.bean.PayBean;
import com.elmemex.pay.PayCallback;
import com.elmemex.utils.PayUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.utils.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微信支付
 */
public class WxPayBuilder {

    private Context mContext;
    private String mAppId;
    private PayBean mBean;
    private PayCallback mPayCallback;

    public WxPayBuilder(Context context, String appId) {
        mContext = context;
        mAppId = appId;
        WxApiWrapper.getInstance().setAppID(appId);
        // This registration is paired with the unregister in onPayResponse; EventBus requires at
        // least one @Subscribe method, here onPayResponse.
        EventBus.getDefault().register(this);
    }

    public WxPayBuilder setCoinBean(PayBean bean) {
        mBean = bean;
        return this;
    }

    public WxPayBuilder setPayCallback(PayCallback payCallback) {
        mPayCallback = new WeakReference<>(payCallback).get();
        return this;
    }

    /**
     * 请求支付订单,支付结果在onPayResponse里监听
     */
    public void pay() {

        OkHttpClient client = new OkHttpClient();
        // setCoinBean must be called first, because every field except subject is read from mBean.
        FormBody requestBody = new FormBody.Builder()
                .add("trade", PayUtils.getTrade(mBean, "WX"))
                .add("subject", "test")
                .add("price", mBean.getMoney() + "")
                .add("body", mBean.getBody())
                .build();

        Request request = new Request.Builder()
                .url("https://www.pay-server.example/pay/wxh5/dafa.php?")
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                WxApiWrapper.getInstance().getWxApi();
            }
        });
    }

    /**
     * 支付结果回调
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResponse(BaseResp baseResp) {
        //错误码为0表示支付成功，其余按失败处理
        Log.e("resp---微信支付回调---->", baseResp.errStr);
        // errCode 0 counts as success and any other value as failure; with no callback set, the
        // result is only logged.
        if (mPayCallback != null) {
            if (baseResp.errCode == 0) {
                mPayCallback.onSuccess();
            } else {
                mPayCallback.onFailed();
            }
        }
        // Clearing the fields and unregistering after the first result means this builder reacts
        // to only one payment response.
        mContext = null;
        mPayCallback = null;
        EventBus.getDefault().unregister(this);
    }
}
