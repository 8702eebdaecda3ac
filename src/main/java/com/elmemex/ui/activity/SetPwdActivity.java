/*
 * Final step of the phone sign-up and password-reset flows. It reads the phone number,
 * verification code and mode from the launching Intent, checks the typed password, and sends
 * either a registration request or a reset request through HttpUtils. Each callback stores any
 * error text in errMsg and sends a numeric code to the handler, which closes the loading dialog
 * and shows a toast. On success, the login data is saved in SPUtil and the activity finishes.
 * getIntentData must run before showTip and before any click, because both switch on workType.
 */
package com.elmemex.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmemex.base.BaseApplication;
import com.elmemex.base.baseclass.BaseActivity;
import com.elmemex.base.util.GsonUtils;
import com.elmemex.base.util.KeyBoardUtlis;
import com.elmemex.base.util.MD5Utlis;
import com.elmemex.base.util.PackageUtils;
import com.elmemex.base.util.RegularUtils;
import com.elmemex.base.util.SPUtil;
import com.elmemex.bean.DataBean;
import com.elmemex.measure.R;
import com.elmemex.utils.HttpUtils;

import java.util.Map;
import java.util.TreeMap;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPwd;
    private ImageView ivNext;
    private TextView tvTip;
    /**
     * Mode from the Intent: "add" means registration and "reset" means password reset. Any other
     * value leaves the tip text unchanged and makes the Next button do nothing.
     */
    private String workType;
    private String phoneNum;
    /**
     * Verification code from the earlier step, passed unchanged to the server in both requests.
     */
    private String code;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_pwd;
    }

    @Override
    protected void initView() {


        etPwd = findViewById(R.id.et_set_pwd);
        ivNext = findViewById(R.id.iv_next);
        tvTip = findViewById(R.id.tv_top_tip);

        KeyBoardUtlis.autoShowKeyBoard(etPwd);
        // Must come before showTip, which switches on the workType filled in here.
        getIntentData();
        showTip();

        ivNext.setOnClickListener(this);
    }

    private void showTip() {
        switch (workType) {
            case "add":
                tvTip.setText("设置密码");
                break;
            case "reset":
                tvTip.setText("设置新密码");
                break;
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        workType = intent.getStringExtra("workType");
        code = intent.getStringExtra("code");
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_next) {
            // Picks the request from the mode, so the same button either registers or resets.
            switch (workType) {
                case "add":
                    addUser();
                    break;
                case "reset":
                    reSetPwd();
                    break;
            }
        }
    }

    private void reSetPwd() {

        // If the format check fails, only a toast is shown: no request is sent and the loading
        // dialog stays hidden.
        if (!RegularUtils.isPassword(etPwd.getText().toString())) {
            Toast.makeText(mContext, "密码格式错误", Toast.LENGTH_SHORT).show();
        } else {
            // A TreeMap, so HttpUtils gets the parameters sorted by key (code, mobile, password).
            Map<String, String> params = new TreeMap<>();
            params.put("mobile", phoneNum);
            params.put("code", code);
            // The password is sent as the MD5 of the typed text, and the same digest is what gets
            // stored locally on success.
            params.put("password", MD5Utlis.md5(etPwd.getText().toString()));
            loadingDialog.setTitleText("修改密码中...");
            loadingDialog.show();

            HttpUtils.getData(params, "passport.setPassByFind", new HttpUtils.RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    DataBean bean = GsonUtils.parseObject(result, DataBean.class);

                    String str = bean.getMsg();
                    Log.e("重置密码", result + "          str=" + str);

                    // Success depends only on the response msg being exactly "OK". Any other msg
                    // is shown to the user as the error.
                    if (str.equals("OK")) {
                        msg(3);
                        // Saves the phone as username and the MD5 password, and turns on
                        // isrememberuser, so the next login can be prefilled.
                        SPUtil.getInstance().putString("username", phoneNum);
                        SPUtil.getInstance().putString("userpwd", MD5Utlis.md5(etPwd.getText().toString()));
                        SPUtil.getInstance().putBoolean("isrememberuser", true);
                        finish();
                    } else {
                        errMsg = GsonUtils.parseObject(result, DataBean.class).getMsg();
                        msg(4);
                    }
                }

                @Override
                public void onFailure(String msg, Exception e) {
                    // Network failures use fixed retry text and the same code 4 as server-side
                    // errors.
                    errMsg = "请求失败，请重试";
                    msg(4);
                }
            });

        }

    }

    private void addUser() {
        if (!RegularUtils.isPassword(etPwd.getText().toString())) {
            Toast.makeText(mContext, "密码格式错误", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new TreeMap<>();
            params.put("mobile", phoneNum);
            params.put("code", code);
            // The process name fills the package field, and the CHANNEL meta-data value fills
            // platform.
            params.put("package", getApplicationInfo().processName);

            params.put("password", etPwd.getText().toString());
            params.put("platform", PackageUtils.getAppMetaData(BaseApplication.application, "CHANNEL"));
            loadingDialog.setTitleText("注册账号中...");
            loadingDialog.show();
            HttpUtils.getData(params, "passport.registerByMobile", new HttpUtils.RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.e("test", result);
                    DataBean bean = GsonUtils.parseObject(result, DataBean.class);
                    String msg = bean.getMsg();
                    if (msg.equals("OK")) {
                        msg(1);
                        // Registration also sets isrememberpwd, which the reset path does not.
                        SPUtil.getInstance().putBoolean("isrememberpwd", true);
                        SPUtil.getInstance().putString("username", phoneNum);
                        SPUtil.getInstance().putString("userpwd", MD5Utlis.md5(etPwd.getText().toString()));
                        SPUtil.getInstance().putBoolean("isrememberuser", true);
                        finish();
                    } else {
                        Log.e("test", GsonUtils.parseObject(result, DataBean.class).getMsg());
                        errMsg = GsonUtils.parseObject(result, DataBean.class).getMsg();
                        msg(2);
                    }
                }

                @Override
                public void onFailure(String msg, Exception e) {
                    errMsg = "请求失败，请重试";
                    msg(2);
                }
            });
        }
    }

    /**
     * Wraps a result code in a pooled Message for the handler. Codes: 1 means registration
     * succeeded, 2 registration failed, 3 reset succeeded, 4 reset failed.
     */
    private void msg(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Uses the no-argument constructor, so it is bound to the looper of the thread that creates
     * the activity. For every code it first dismisses the loading dialog, then shows the matching
     * toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();

            if (msg.what == 1) {
                Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
                Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 4) {
                Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
            }

        }
    };
    /**
     * Written by the callbacks just before they send code 2 or 4, and read by the handler to fill
     * those toasts.
     */
    private String errMsg;

}
