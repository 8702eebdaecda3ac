/*
 * Drives one screen that either registers a new account or resets a forgotten password, chosen by
 * the "workType" intent extra ("add" or "reset"). Text watchers switch between disabled-looking
 * and active copies of the code and submit buttons, and a Timer shows a 30-second countdown for
 * resending the SMS code. Submitting first checks the code with "passport.checkcode", and only an
 * "OK" reply leads to "passport.registerByMobile" or "passport.setPassByFind". Network callbacks
 * and timer ticks never touch views directly: they post integer codes through msg() to a
 * main-looper Handler, which shows toasts, runs the next request or updates the countdown.
 */
package com.elmemex.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.elmemex.base.BaseApplication;
import com.elmemex.base.WebViewActivity;
import com.elmemex.base.baseclass.BaseActivity;
import com.elmemex.base.util.GsonUtils;
import com.elmemex.base.util.KeyBoardUtlis;
import com.elmemex.base.util.LogUtils;
import com.elmemex.base.util.MD5Utlis;
import com.elmemex.base.util.PackageUtils;
import com.elmemex.base.util.RegularUtils;
import com.elmemex.base.util.SPUtil;
import com.elmemex.base.util.ToastUtils;
import com.elmemex.bean.DataBean;
import com.elmemex.measure.R;
import com.elmemex.utils.HttpUtils;
import com.elmemex.widget.SmoothCheckBox;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * @description 注册和忘记密码的共同页面
 */
public class RegisterOrFindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each action has two views swapped by visibility: tvGetCode1 and tvBtn1 are the inactive
     * versions (tvBtn1 has no click listener), while tvGetCode2 and tvBtn2 are shown once the
     * input is good enough to act on.
     */
    private TextView tvGetCode1, tvGetCode2, tvBtn1, tvBtn2, tvTitle;
    private EditText etRegisterPhone, etRegisterCode, etRegisterPwd;
    private LinearLayout bottomView;
    /**
     * type is read once in initView and picks the screen text and the request made after the code
     * check; errMsg carries the server's "msg" from a callback to the handler's case 5 toast.
     */
    private String type, errMsg;
    /**
     * timer is created lazily by countDown and set back to null when the countdown ends or the
     * screen is destroyed; downNum is the number the next tick will show.
     */
    private Timer timer = null;
    private int downNum;

    SmoothCheckBox smoothCheckBox;
    TextView agreeText;

    private TextWatcher watcher, phoneWatcher;
    /**
     * Runs on the main looper so every view update and toast happens on the UI thread, whichever
     * thread posted the code; 1 is a countdown tick, 2/5/9 are errors, 4/6 are successes, 7/8
     * continue after a passed code check.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every code except the countdown tick ends a request, so the loading dialog is
            // dismissed for all of them, including code 3, which has no case of its own.
            if (msg.what != 1) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    showDownTime();
                    break;
                case 2:
                    ToastUtils.getInstance(mContext).showShortToast("请求失败，请重试");
                    // Zeroing downNum makes the next countdown tick, if a timer is running, end
                    // the countdown and turn the button back into "重新获取".
                    downNum = 0;
                    break;
                case 4:
                    ToastUtils.getInstance(mContext).showShortToast("注册成功");

                    break;
                case 5:
                    ToastUtils.getInstance(mContext).showShortToast(errMsg);
                    break;
                case 6:
                    ToastUtils.getInstance(mContext).showShortToast("密码修改成功");
                    break;
                case 7:
                    // Reached only after "passport.checkcode" answered "OK" with type "add"; case
                    // 8 is the same for "reset".
                    registerByPhone();
                    break;
                case 8:
                    findPwd();
                    break;
                case 9:
                    ToastUtils.getInstance(mContext).showShortToast("请求错误");
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_or_find;
    }

    @Override
    protected void initView() {
        mImmersionBar.statusBarDarkFont(true).init();
        tvGetCode1 = findViewById(R.id.tv_getcode_1);
        tvGetCode2 = findViewById(R.id.tv_getcode_2);
        tvBtn1 = findViewById(R.id.tv_register_btn_1);
        tvBtn2 = findViewById(R.id.tv_register_btn_2);
        tvTitle = findViewById(R.id.tv_register_title);

        etRegisterPhone = findViewById(R.id.et_register_phone);
        etRegisterCode = findViewById(R.id.et_register_code);
        etRegisterPwd = findViewById(R.id.et_register_pwd);

        smoothCheckBox = findViewById(R.id.smooth_check_box);

        agreeText = findViewById(R.id.agree_text);
        bottomView = findViewById(R.id.bottomView);

        tvGetCode1.setOnClickListener(this);
        tvGetCode2.setOnClickListener(this);
        tvBtn2.setOnClickListener(this);

        // 设置效验
        setWatcher();
        // phoneWatcher handles the code button and the countdown, while watcher, also added to the
        // code and password fields, handles the submit buttons.
        etRegisterPhone.addTextChangedListener(phoneWatcher);
        etRegisterPhone.addTextChangedListener(watcher);
        etRegisterCode.addTextChangedListener(watcher);
        etRegisterPwd.addTextChangedListener(watcher);
        // 设置点击
        agreeText.setMovementMethod(new LinkMovementMethod());
        agreeText.setText(getAgreeText());

        // 设置标题
        type = getIntent().getStringExtra("workType");
        setTextTip();
        KeyBoardUtlis.autoShowKeyBoard(etRegisterPhone);
    }

    private void setTextTip() {
        switch (type) {
            // 注册
            case "add":
                tvTitle.setText("新用户注册");
                tvBtn1.setText("注册");
                tvBtn2.setText("注册");
                etRegisterPwd.setHint("输入密码");
                // bottomView holds the agreement checkbox, so only registration makes the user
                // accept the terms before submitting.
                visible(bottomView);
                break;
            // 忘记密码
            case "reset":
                tvTitle.setText("忘记密码");
                etRegisterPwd.setHint("输入新密码");
                tvBtn1.setText("确定修改");
                tvBtn2.setText("确定修改");
                gone(bottomView);
                break;
        }
    }

    private SpannableStringBuilder getAgreeText() {
        SpannableStringBuilder style = new SpannableStringBuilder("");
        SpannableString privateP = new SpannableString("《服务协议》");
        SpannableString protect = new SpannableString("《隐私协议》");
        ClickableSpan clickableSpanPrivate = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterOrFindActivity.this, WebViewActivity.class);
                // type_key tells WebViewActivity which page to open: 0 for the service agreement
                // here, 1 for the privacy agreement below.
                intent.putExtra("type_key", 0);
                startActivity(intent);
            }
        };
        ClickableSpan clickableSpanProtect = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterOrFindActivity.this, WebViewActivity.class);
                intent.putExtra("type_key", 1);
                startActivity(intent);
            }
        };
        privateP.setSpan(clickableSpanPrivate, 0, privateP.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protect.setSpan(clickableSpanProtect, 0, protect.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privateP.setSpan(new ForegroundColorSpan(Color.parseColor("#FBDA93")), 0, privateP.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protect.setSpan(new ForegroundColorSpan(Color.parseColor("#FBDA93")), 0, protect.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Builds "我已阅读并同意《服务协议》和《隐私协议》。", where each bracketed title is colored and opens its own
        // page.
        return style.append("我已阅读并同意").append(privateP)
                .append("和").append(protect).append("。");
    }

    private void setWatcher() {
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // tvBtn2, the one that can submit, appears only when all three fields hold at
                // least one character; clearing any field brings back tvBtn1.
                if (etRegisterPhone.getText().length() > 0 & etRegisterCode.getText().length() > 0
                        & etRegisterPwd.getText().length() > 0) {
                    visible(tvBtn2);
                    gone(tvBtn1);
                } else {
                    visible(tvBtn1);
                    gone(tvBtn2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an 11-character number is checked; a number of that length that fails the
                // check leaves the inactive button and shows a toast instead.
                if (s.length() == 11) {
                    if (RegularUtils.validatePhoneNumber(etRegisterPhone.getText().toString())) {
                        tvGetCode1.setVisibility(View.GONE);
                        tvGetCode2.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.getInstance(mContext).showShortToast("手机号填写有误");
                    }
                } else {
                    tvGetCode1.setVisibility(View.VISIBLE);
                    tvGetCode2.setVisibility(View.GONE);
                    // Editing the number during a countdown ends it early: downNum = 1 makes
                    // showDownTime show "1" and schedule one more tick, and that tick, finding 0,
                    // cancels the timer and resets the button.
                    if (timer != null) {
                        downNum = 1;
                        showDownTime();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 验证码
            case R.id.tv_getcode_2:
                // With downNum = 30 the first tick comes after one second and shows 30, then 29
                // and so on down to 1; the tick after that resets the button, about 31 seconds
                // after the tap.
                downNum = 30;
                countDown();
                getRegisterCode();
                tvGetCode2.setClickable(false);
                break;
            // 注册、修改密码
            case R.id.tv_register_btn_2:
                KeyBoardUtlis.autoDismissKeyBoard(etRegisterPwd);
                // The agreement box is required only when bottomView is visible, which is only in
                // "add" mode.
                if (bottomView.getVisibility() == View.VISIBLE && !smoothCheckBox.isChecked()) {
                    ToastUtils.getInstance(this).showShortToast("请先勾选下方按钮");
                    return;
                }
                checkCode();
                break;
            case R.id.tv_getcode_1:
                ToastUtils.getInstance(mContext).showShortToast("手机号填写有误");
                break;
        }

    }

    /**
     * 显示倒计时
     */
    private void showDownTime() {
        LogUtils.INSTANCE.e("" + downNum);
        // At zero the countdown ends: the timer is cancelled and cleared so the next countDown
        // makes a new one, and downNum returns to 30; otherwise the current number is shown and
        // the next one-second tick is scheduled.
        if (downNum <= 0) {
            downNum = 30;
            timer.cancel();
            timer = null;
            // The "iscode" flag in shared preferences is cleared whenever a countdown finishes.
            SPUtil.getInstance().putBoolean("iscode", false);
            tvGetCode2.setText("重新获取");
            tvGetCode2.setClickable(true);
            loadingDialog.dismiss();
        } else {
            tvGetCode2.setText(downNum + "");
            downNum--;
            countDown();
        }

    }

    /**
     * 倒计时方法
     */
    private void countDown() {
        // Each call schedules a single one-shot task one second ahead on the shared timer, so the
        // countdown continues only because showDownTime calls back here after each tick.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own background thread, so the tick goes
                // through the handler to reach the views.
                msg(1);
                LogUtils.INSTANCE.e("发送消息成功");
            }

        }, 1000);// 1秒
    }

    /**
     * 修改密码接口
     */
    private void findPwd() {
        // The request goes out when either the phone number or the password passes its check; the
        // toast below appears only when both fail.
        if (RegularUtils.validatePhoneNumber(etRegisterPhone.getText().toString())
                || RegularUtils.isPassword(etRegisterPwd.getText().toString())) {
            Map<String, String> map = new TreeMap<>();
            map.put("mobile", etRegisterPhone.getText().toString());
            map.put("code", etRegisterCode.getText().toString());
            // For a reset the password is sent as its MD5 hash, and the same hash is saved as
            // "userpwd" on success.
            map.put("password", MD5Utlis.md5(etRegisterPwd.getText().toString()));
            loadingDialog.setTitleText("修改密码中...");
            loadingDialog.show();
            HttpUtils.getData(map, "passport.setPassByFind", new HttpUtils.RequestCallback() {
                @Override
                public void onSuccess(String s) {
                    try {
                        DataBean dataBean = GsonUtils.parseObject(s, DataBean.class);
                        String str = dataBean.getMsg();
                        Log.e("重置密码", s + "          str=" + str);
                        // Only a "msg" of exactly "OK" counts as success; any other text is shown
                        // to the user through errMsg and code 5, and a parse failure becomes code
                        // 2.
                        if (str.equals("OK")) {
                            msg(6);
                            SPUtil.getInstance().putString("username", etRegisterPhone.getText().toString());
                            SPUtil.getInstance().putString("userpwd", MD5Utlis.md5(etRegisterPwd.getText().toString()));
                            SPUtil.getInstance().putBoolean("isrememberuser", true);
                            // Saving the phone and hashed password with "isrememberuser" set to
                            // true, then closing, leaves the credentials in preferences for
                            // whatever screen reads them next.
                            finish();
                        } else {
                            errMsg = GsonUtils.parseObject(s, DataBean.class).getMsg();
                            msg(5);
                        }
                    } catch (Exception e) {
                        msg(2);
                    }
                }

                @Override
                public void onFailure(String s, Exception e) {
                    msg(2);
                }
            });
        } else {
            ToastUtils.getInstance(mContext).showShortToast("手机号或密码格式错误");
        }
    }

    /**
     * 注册接口
     */
    private void registerByPhone() {
        LogUtils.INSTANCE.e("-------------------" + RegularUtils.validatePhoneNumber(etRegisterPhone.getText().toString())
                + "-------" + RegularUtils.isPassword(etRegisterPwd.getText().toString()));
        // Unlike the reset path, registration needs both the phone number and the password to pass
        // their checks.
        if (RegularUtils.validatePhoneNumber(etRegisterPhone.getText().toString())
                && RegularUtils.isPassword(etRegisterPwd.getText().toString())) {
            Map<String, String> map = new TreeMap<>();
            map.put("mobile", etRegisterPhone.getText().toString());
            map.put("code", etRegisterCode.getText().toString());
            map.put("package", getApplicationInfo().processName);
            // Registration sends the password as typed; only the copy saved in preferences after
            // success is MD5-hashed.
            map.put("password", etRegisterPwd.getText().toString());
            // The platform value is the "CHANNEL" entry from the app's manifest meta-data.
            map.put("platform", PackageUtils.getAppMetaData(BaseApplication.application, "CHANNEL"));
            loadingDialog.setTitleText("注册账号中...");
            loadingDialog.show();
            HttpUtils.getData(map, "passport.registerByMobile", new HttpUtils.RequestCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.e("注册账号----------->", s);
                    try {
                        DataBean dataBean = GsonUtils.parseObject(s, DataBean.class);
                        String str = dataBean.getMsg();
                        if (str.equals("OK")) {
                            msg(4);
                            SPUtil.getInstance().putBoolean("isrememberpwd", true);
                            SPUtil.getInstance().putString("username", etRegisterPhone.getText().toString());
                            SPUtil.getInstance().putString("userpwd", MD5Utlis.md5(etRegisterPwd.getText().toString()));
                            SPUtil.getInstance().putBoolean("isrememberuser", true);
                            finish();
                        } else {
                            Log.e("test", GsonUtils.parseObject(s, DataBean.class).getMsg());
                            errMsg = GsonUtils.parseObject(s, DataBean.class).getMsg();
                            msg(5);
                        }
                    } catch (Exception e) {
                        msg(2);
                    }
                }

                @Override
                public void onFailure(String s, Exception e) {
                    msg(2);
                }
            });
        } else {
            ToastUtils.getInstance(mContext).showShortToast("手机号或密码格式错误");
        }

    }

    /**
     * 获取注册码接口
     */
    private void getRegisterCode() {
        if (!RegularUtils.validatePhoneNumber(etRegisterPhone.getText().toString())) {
            ToastUtils.getInstance(mContext).showShortToast("手机号或密码格式错误");
        } else {
            loadingDialog.setTitleText("正在获取验证码");
            loadingDialog.show();
            Map<String, String> map = new TreeMap<>();
            map.put("mobile", etRegisterPhone.getText().toString());
            map.put("package", getApplicationInfo().processName);
            HttpUtils.getData(map, "passport.regcode", new HttpUtils.RequestCallback() {
                @Override
                public void onSuccess(String s) {
                    LogUtils.INSTANCE.e("获取验证码---------->" + s);
                    try {
                        DataBean dataBean = GsonUtils.parseObject(s, DataBean.class);
                        String str = dataBean.getMsg();
                        // "OK" posts code 3, which the handler only uses to dismiss the loading
                        // dialog; any other reply shows "请求错误" through code 9.
                        if (str.equals("OK"))
                            msg(3);
                        else
                            msg(9);
                    } catch (Exception e) {
                        msg(2);
                    }
                }

                @Override
                public void onFailure(String s, Exception e) {
                    msg(2);
                }
            });
        }

    }

    /**
     * 校验验证码接口
     */
    private void checkCode() {
        String code = etRegisterCode.getText().toString();
        // A code shorter than five characters, for example "1234", is rejected locally and never
        // sent.
        if (TextUtils.isEmpty(code) || code.length() < 5) {
            ToastUtils.getInstance(mContext).showShortToast("验证码错误");
        } else {
            if (RegularUtils.validatePhoneNumber(etRegisterPhone.getText().toString())
                    && RegularUtils.isPassword(etRegisterPwd.getText().toString())) {
                Map<String, String> map = new TreeMap<>();
                map.put("mobile", etRegisterPhone.getText().toString());
                map.put("key", code);
                loadingDialog.setTitleText("正在验证...");
                loadingDialog.show();
                HttpUtils.getData(map, "passport.checkcode", new HttpUtils.RequestCallback() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.INSTANCE.e("校验验证码", s);
                        try {
                            DataBean datamodel = GsonUtils.parseObject(s, DataBean.class);
                            String str = datamodel.getMsg();
                            if (str.equals("OK")) {
                                // The code check only unlocks the next step; the account request
                                // itself is made by the handler on the main thread through case 7
                                // or 8.
                                switch (type) {
                                    case "add":
                                        msg(7);
                                        break;
                                    case "reset":
                                        msg(8);
                                        break;
                                }
                            } else {
                                errMsg = GsonUtils.parseObject(s, DataBean.class).getMsg();
                                msg(5);
                            }
                        } catch (Exception e) {
                            msg(2);
                        }
                    }

                    @Override
                    public void onFailure(String s, Exception e) {
                        msg(2);
                    }
                });
            } else {
                ToastUtils.getInstance(mContext).showShortToast("手机号或密码格式错误");
            }
        }
    }

    /**
     * Message.obtain() reuses a pooled message, and sendMessage queues it on the main-looper
     * handler, so this is safe to call from any thread.
     */
    private void msg(int what) {
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        // Stops the code countdown so no tick reaches this screen's views after it is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Cancelling the timer does not remove ticks it has already posted, so queued code-1
        // messages are dropped here as well.
        handler.removeMessages(1);
        super.onDestroy();
    }
}
