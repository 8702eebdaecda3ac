/*
 * Sends a signed form POST asynchronously through OkHttp and reports the outcome through
 * RequestCallback. The caller's parameters are ordered by value, and their values are
 * concatenated. That string is hashed with MD5 together with a salt, a timestamp, a nonce and the
 * service name. The timestamp, nonce, signature and service are then added to the same map, and
 * every entry becomes a form field. The target URL comes from preferences, and the callbacks run
 * on OkHttp's background thread.
 */
package com.elmemex.utils;

import com.elmemex.base.util.LogUtils;
import com.elmemex.base.util.MD5Utlis;
import com.elmemex.base.util.SPUtil;
import com.elmemex.base.util.maputils.MapUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    public static void getData(Map<String,String> maps, String service, final HttpUtils.RequestCallback callback){
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The nonce is a random integer from 0 to 9999, turned into text.
        String nonce = "" + (int) (Math.random() * 10000);

        StringBuilder sortedValues = new StringBuilder();
        // The signature depends on the order MapUtils returns, so the server must concatenate
        // values in that same order.
        Map<String,String> sortMap= MapUtils.sortMapByValue(maps);

        if (sortMap != null) {
            for (Map.Entry<String, String> entry : sortMap.entrySet()) {
                sortedValues.append(entry.getValue());
            }
        }

        // signature = md5(salt + timestamp + nonce + service + values sorted by value)
        String source="YOUR_SIGNATURE_SALT"+timestamp+nonce+service+sortedValues;
        LogUtils.INSTANCE.e( "拼接的字符串--------------->",timestamp+nonce+service+sortedValues);
        // The signature is computed before the four extra fields are added, so their values are
        // not part of the signed string.
        String signature = MD5Utlis.md5(source);
        sortMap.put("timestamp",timestamp);
        sortMap.put("nonce",nonce);
        sortMap.put("signature",signature);
        sortMap.put("service",service);


        OkHttpClient client = new OkHttpClient();

        FormBody.Builder builder = new FormBody.Builder();


        // The query string is built only for the log line; the request itself sends the fields as
        // a form body.
        StringBuilder queryBuilder=new StringBuilder();
        if (sortMap != null) {
            for (Map.Entry<String, String> entry : sortMap.entrySet()) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                builder.add(entry.getKey(), entry.getValue());
                queryBuilder.append(entry.getKey()+"="+entry.getValue()+"&");
            }
        }
        // Drops the trailing ampersand, so "a=1&b=2&" becomes "a=1&b=2".
        String query = queryBuilder.substring(0, queryBuilder.lastIndexOf("&"));
        // The stored "backend_url" overrides the built-in default address.
        String url = SPUtil.getInstance().getString("backend_url", "https://www.backend.example/api.php");
        LogUtils.INSTANCE.e( "请求的网址为------------------>" + url + "?" + query);




        FormBody requestBody = builder.build();

        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures pass an empty message along with the IOException.
                callback.onFailure("",e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-2xx status is reported as "Not Found" with a null exception, whatever
                // the actual code. The response is closed first, because its body is never read.
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body().string());
                } else {
                    response.close();
                    callback.onFailure("Not Found",null);
                }
            }
        });
    }

    /**
     * Exactly one method is called per request, on OkHttp's worker thread.
     */
    public interface RequestCallback {

        void onSuccess(String result);
        void onFailure(String result, Exception e);
    }
}
