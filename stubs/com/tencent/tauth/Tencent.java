// Stand-in for the QQ SDK (com.tencent.tauth), which no registry here serves: a plain sign-in
// stand-in with the members this app calls. QQ can't be had here, so a login always reports that
// QQ is not available.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ不可用", "QQ is not available"));
        return -1;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // This stub always gives false, whereas the QQ SDK hands a login result to the listener.
        return false;
    }
}
