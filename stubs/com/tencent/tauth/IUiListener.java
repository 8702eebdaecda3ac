// Stand-in for the QQ SDK (com.tencent.tauth), which no registry here serves: a plain sign-in
// stand-in with the members this app calls.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
