/*
 * Runs a login screen with three ways in: phone number and password sent to the server through
 * HttpUtils, or a QQ or WeChat login handed to those SDKs. Each of the three login buttons does
 * nothing but show a toast until the checkbox is ticked. Server and timer callbacks report results
 * through msg(), which posts codes 1 to 4 to a main-looper Handler that dismisses the loading
 * dialog and shows the matching toast. Login state and credentials are kept in SPUtil. onResume
 * reads them to refill and resubmit the form, and after a third-party attempt it checks a flag
 * once, three seconds later.
 */
package com.elmemex.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmemex.base.WebViewActivity;
import com.elmemex.base.baseclass.BaseActivity;
import com.elmemex.base.util.GsonUtils;
import com.elmemex.base.util.KeyBoardUtlis;
import com.elmemex.base.util.LogUtils;
import com.elmemex.base.util.MD5Utlis;
import com.elmemex.base.util.RegularUtils;
import com.elmemex.base.util.SPUtil;
import com.elmemex.base.util.ToastUtils;
import com.elmemex.bean.DataBean;
import com.elmemex.bean.UserBean;
import com.elmemex.measure.R;
import com.elmemex.utils.BaseUiListener;
import com.elmemex.utils.HttpUtils;
import com.elmemex.widget.SmoothCheckBox;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvLogin1, tvLogin2, tvAddUser, tvResetPwd;
    private EditText etUserName, etUserPwd;
    private TextWatcher watcher;
    private IWXAPI api;
    private SmoothCheckBox smoothCheckBox;
    private TextView yinsi, xieyi;
    private ImageView ivLoginByQQ, ivLoginByWX;
    private BaseUiListener mIUiListener;
    private Tencent mTencent;
    /**
     * Set to true only when a QQ or WeChat login starts, and never reset here, so every later
     * resume schedules the third-party check.
     */
    private boolean otherLoginFlag = false;
    /**
     * Server message from a rejected login, written on the callback path just before msg(2) so
     * that handler case 2 can show it.
     */
    private String errmsg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        initImmersionBar(R.color.transparent);
        mImmersionBar.statusBarDarkFont(true).init();
        // Must run before any WeChat click, because loginByWX uses the api field it assigns.
        regToWx();
        tvLogin1 = findViewById(R.id.tv_login_1);
        tvLogin2 = findViewById(R.id.tv_login_2);
        tvAddUser = findViewById(R.id.tv_add_user);
        tvResetPwd = findViewById(R.id.tv_reset_pwd);
        etUserName = findViewById(R.id.tv_user_name);
        etUserPwd = findViewById(R.id.et_user_pwd);
        smoothCheckBox = findViewById(R.id.smooth_check_box);
        yinsi = findViewById(R.id.yinsi);
        xieyi = findViewById(R.id.xieyi);

        ivLoginByQQ = findViewById(R.id.iv_login_qq);
        ivLoginByWX = findViewById(R.id.iv_login_wx);

        initWatch();

        tvLogin2.setOnClickListener(this);
        tvAddUser.setOnClickListener(this);
        tvResetPwd.setOnClickListener(this);
        ivLoginByQQ.setOnClickListener(this);
        ivLoginByWX.setOnClickListener(this);
        yinsi.setOnClickListener(this);
        xieyi.setOnClickListener(this);

        // The Tencent instance is built once here and reused by every loginByQQ call.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());

        // The watcher must already exist, so initWatch has to run before these two calls.
        etUserName.addTextChangedListener(watcher);
        etUserPwd.addTextChangedListener(watcher);
    }

    private void initWatch() {
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only tvLogin2 has a click listener, so the login button works only when both
                // fields hold text; for example, a name of "138" with an empty password shows the
                // inert tvLogin1.
                if (etUserName.getText().length() > 0 && etUserPwd.getText().length() > 0) {
                    gone(tvLogin1);
                    visible(tvLogin2);
                } else {
                    gone(tvLogin2);
                    visible(tvLogin1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login_2:
                // The keyboard is dismissed before the checkbox test, so it closes even when the
                // tap is refused.
                KeyBoardUtlis.autoDismissKeyBoard(etUserName,etUserPwd);
                if (smoothCheckBox.isChecked()) {
                    login();
                } else {
                    ToastUtils.getInstance(LoginActivity.this).showShortToast("请勾选下方按钮");
                }

                break;
            case R.id.tv_add_user:
                Intent addUser = new Intent(LoginActivity.this, RegisterOrFindActivity.class);
                addUser.putExtra("workType", "add");
                startActivity(addUser);
                break;
            case R.id.tv_reset_pwd:
                Intent findPwd = new Intent(LoginActivity.this, RegisterOrFindActivity.class);
                findPwd.putExtra("workType", "reset");
                startActivity(findPwd);
                break;
            case R.id.iv_login_qq:
                if (smoothCheckBox.isChecked()) {
                    // The flag is set before the SDK login starts, so the onResume that follows
                    // the return from QQ or WeChat schedules the result check.
                    otherLoginFlag = true;
                    loginByQQ();
                } else {
                    ToastUtils.getInstance(LoginActivity.this).showShortToast("请勾选下方按钮");
                }
                break;
            case R.id.iv_login_wx:
                if (smoothCheckBox.isChecked()) {
                    otherLoginFlag = true;
                    loginByWX();
                } else {
                    ToastUtils.getInstance(LoginActivity.this).showShortToast("请勾选下方按钮");
                }
                break;
            case R.id.xieyi:
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                // The two links open the same WebViewActivity, which is told apart only by
                // type_key: 0 for xieyi and 1 for yinsi.
                intent.putExtra("type_key", 0);
                startActivity(intent);
                break;
            case R.id.yinsi:
                Intent intent1 = new Intent(LoginActivity.this, WebViewActivity.class);
                intent1.putExtra("type_key", 1);
                startActivity(intent1);
                break;
        }
    }

    private void loginByWX() {
        // Without an installed client only a toast appears, and neither the auth request nor the
        // loading dialog is sent or shown.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo"; // 应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
            // The SDK returns this state string with the auth response.
            req.state = "wechat_sdk_demo_test";

            api.sendReq(req);

            // The result does not come back to this method; the timer in onResume checks for it.
            loadingDialog.show();
            loadingDialog.laterDismiss();

        }

    }

    private void loginByQQ() {
        mIUiListener = new BaseUiListener(getApplicationContext());
        // The SDK answers through onActivityResult, which passes the result to the mIUiListener
        // created just above.
        mTencent.login(LoginActivity.this,"all",mIUiListener);
        loadingDialog.show();
        loadingDialog.laterDismiss();
    }

    private void login() {
        // A remembered password is stored only as its MD5, the form the server takes.
        String pwd = etUserPwd.getText().toString();
        // A remembered value is the stored hash that onResume puts back into the field, so it
        // matches here and is sent unchanged; a typed plain password differs, so it must pass
        // isPassword and is hashed before it is sent.
        boolean remembered = pwd.equals(SPUtil.getInstance().getString("userpwd"));
        if (RegularUtils.validatePhoneNumber(etUserName.getText().toString()) && (remembered || RegularUtils.isPassword(pwd))) {
            // A TreeMap keeps the keys in sorted order, so "mobile" always comes before
            // "password".
            Map<String, String> params = new TreeMap<>();
            params.put("mobile", etUserName.getText().toString());
            params.put("password", remembered ? pwd : MD5Utlis.md5(pwd));

            loadingDialog.setTitleText("请稍后...");
            loadingDialog.show();
            HttpUtils.getData(params, "passport.loginMobile", new HttpUtils.RequestCallback() {
                @Override
                public void onSuccess(String ret) {
                    Log.e("test", ret);
                    // msg starts empty, so a reply that fails to parse falls into the rejection
                    // branch instead of throwing here.
                    String msg = "";
                    try {
                        msg = GsonUtils.parseObject(ret, UserBean.class).getMsg();
                    } catch (Exception e) {
                    }
                    try {
                        if (msg.equals("OK")) {
                            // Success is posted before finish() so the handler can still show its
                            // toast.
                            msg(1);
                            SPUtil.getInstance().putBoolean("islogin", true);
                            SPUtil.getInstance().putBoolean("isrememberuser", true);
                            SPUtil.getInstance().putBoolean("isrememberpwd", true);
                            SPUtil.getInstance().putString("username", etUserName.getText().toString());
                            // This stores the value that was sent, which is already hashed, so the
                            // next resume can resubmit it as a remembered password.
                            SPUtil.getInstance().putString("userpwd", params.get("password"));
                            SPUtil.getInstance().putString("userbean", ret);
                            finish();
                        } else {
                            // A reply that DataBean cannot parse throws here and ends up as code
                            // 3.
                            errmsg = GsonUtils.parseObject(ret, DataBean.class).getMsg();
                            msg(2);
                            SPUtil.getInstance().putBoolean("islogin", false);
                            // Clearing the remember flags stops onResume from logging in again on
                            // its own with the rejected credentials.
                            SPUtil.getInstance().putBoolean("isrememberuser", false);
                            SPUtil.getInstance().putBoolean("isrememberpwd", false);
                            SPUtil.getInstance().putString("username", "");
                            SPUtil.getInstance().putString("userpwd", "");

                        }

                    } catch (Exception e) {
                        // Any exception in either branch, including one from the success writes,
                        // is reported as a failed request.
                        msg(3);

                    }


                }

                @Override
                public void onFailure(String ret, Exception e) {
                    msg(3);

                }
            });


        } else {
            ToastUtils.getInstance(mContext).showShortToast("请输入正确的账号或密码");
        }
    }

    /**
     * Bound to the main looper, so codes posted from the HTTP callback or the Timer thread show
     * their toasts on the UI thread; every code, including 4, dismisses the loading dialog first.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 1:
                    ToastUtils.getInstance(mContext).showShortToast("登录成功");
                    break;
                case 2:
                    ToastUtils.getInstance(mContext).showShortToast(errmsg);
                    break;
                case 3:
                    ToastUtils.getInstance(mContext).showShortToast("请求失败,请重试");
                    break;
                case 4:
                    break;
            }
        }
    };

    private void msg(int what) {
        // Message.obtain takes a message from the system pool instead of allocating a new one each
        // time.
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendMessage(msg);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume after initView. With both flags set, the form is
        // filled and login() is called directly, without a button tap or a checkbox check.
        if (SPUtil.getInstance().getBoolean("isrememberuser", false)) {
            etUserName.setText(SPUtil.getInstance().getString("username"));
            if (SPUtil.getInstance().getBoolean("isrememberpwd", false)) {
                etUserPwd.setText(SPUtil.getInstance().getString("userpwd"));
                login();
            }
        }
        if (otherLoginFlag){
            // TimerTask.run executes on the Timer's own thread, which is why its results go
            // through msg().
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LogUtils.INSTANCE.e("第三方登录返回时情况------------->"+SPUtil.getInstance().getBoolean("isloginbythird", false));
                    // If isloginbythird is true 3000 ms after the resume, the user is marked as
                    // logged in, the username is cleared, and the screen closes with code 1.
                    if (SPUtil.getInstance().getBoolean("isloginbythird", false)){
                        SPUtil.getInstance().putBoolean("islogin", true);
                        SPUtil.getInstance().putString("username", "");
                        finish();
                        msg(1);
                        LogUtils.INSTANCE.e("------------------------------------------------------------第三方登录成功--------------------------------------------------------");
                    }

                    // Posted whether or not the check succeeded, so the loading dialog is always
                    // dismissed after the check.
                    msg(4);
                    // One check per resume: its thread ends here.
                    timer.cancel();
                }
            },3000);

        }


    }

    /**
     * The SDK instance is created and the app id registered in one step; initView calls this
     * before wiring any clicks.
     */
    private void regToWx() {

        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        //将应用的appId注册到微信
        api.registerApp("YOUR_WX_APP_ID");


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login request code
        if (requestCode == 11101) {
            // mIUiListener is assigned only in loginByQQ, so it is still null here if no QQ login
            // was started from this screen.
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }
        // The superclass call runs for every request code, including the QQ one.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
