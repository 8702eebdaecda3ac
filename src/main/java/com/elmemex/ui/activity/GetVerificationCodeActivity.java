/*
 * Requests a verification code for the phone number passed in, runs a 30-second resend countdown,
 * gathers a code from five single-character fields and checks it with the server before opening
 * SetPwdActivity. initView reads the extras, selectMode picks the "add" or "reset" request (both
 * use "passport.regcode"), and countDown starts the timer. Timer ticks and request results post
 * integer codes through msg to the handler, whose showTip dismisses the loading dialog and then
 * either advances the countdown or shows a toast. A single TextWatcher shared by all five fields
 * moves focus between them via focusNum and submits through checkCode once they are all filled.
 */
package com.elmemex.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmemex.base.baseclass.BaseActivity;
import com.elmemex.base.util.GsonUtils;
import com.elmemex.base.util.KeyBoardUtlis;
import com.elmemex.base.util.SPUtil;
import com.elmemex.bean.DataBean;
import com.elmemex.measure.R;
import com.elmemex.utils.HttpUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 获取验证码
 * Verification
 *
 * */
public class GetVerificationCodeActivity extends BaseActivity implements View.OnClickListener {
    //    全局变量
    private String phoneNum, workType, errMsg;
    private TextWatcher watcher;
    private int downNum, focusNum;
    private EditText editText1, editText2, editText3, editText4, editText5;
    private TextView tvPhoneNum, tvTime, tvTimeTip, tvRegetCode;
    private ImageView ivNext;
    /**
     * Request fields for the add-mode code request: "mobile" and "package" (the app's process
     * name); the TreeMap keeps the keys in sorted order.
     */
    Map map;
    Boolean codeFlag = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_get_verification_code;
    }

    @Override
    protected void initView() {
        //基本变量赋值
        downNum = 30;

        //控件赋值
        editText1 = findViewById(R.id.et_num_1);
        editText2 = findViewById(R.id.et_num_2);
        editText3 = findViewById(R.id.et_num_3);
        editText4 = findViewById(R.id.et_num_4);
        editText5 = findViewById(R.id.et_num_5);
        ivNext = findViewById(R.id.iv_next);
        ivNext.setOnClickListener(this);
        tvPhoneNum = findViewById(R.id.tv_photo_num);
        tvTime = findViewById(R.id.tv_time);
        tvTimeTip = findViewById(R.id.tv_time_tip);
        tvRegetCode = findViewById(R.id.tv_reget_code);
        tvRegetCode.setOnClickListener(this);
        setWatcher();
        editText1.addTextChangedListener(watcher);
        editText2.addTextChangedListener(watcher);
        editText3.addTextChangedListener(watcher);
        editText4.addTextChangedListener(watcher);
        editText5.addTextChangedListener(watcher);
        // 1-based index of the field that should hold focus; reFocus maps it to a view.
        focusNum = 1;
        map = new TreeMap<String, String>();

        //获取上个页面数据
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        workType = intent.getStringExtra("workType");
        tvPhoneNum.setText(phoneNum);
        map.put("mobile", phoneNum);
        map.put("package", getApplicationInfo().processName);
        selectMode();

        //开始倒计时
        countDown();
        //自动弹出键盘
        KeyBoardUtlis.autoShowKeyBoard(editText1);
    }

    /**
     * 选择模式，是新增用户模式，还是修改密码模式
     */
    private void selectMode() {
        switch (workType) {
            case "add":
                getVerificationCodeForAddUser();
                break;
            case "reset":
                getVerificationCodeByFindPwd();
                break;
        }
    }

    /**
     * 显示倒计时
     */
    private void showDownTime() {
        // Each tick shows downNum and then decrements it, so ticks show 30 down to 1. The tick
        // that finds 0 resets it to 30, shows the resend link, sets the text to 30 and decrements
        // to 29, so a restart from the resend link first shows 29.
        if (downNum == 0) {
            downNum = 30;
            // A cancelled Timer cannot schedule again, so it is set to null; countDown then builds
            // a new one on restart, and the null also stops the reschedule below.
            timer.cancel();
            timer = null;
            SPUtil.getInstance().putBoolean("iscode", false);
            tvTime.setVisibility(View.GONE);
            tvTimeTip.setVisibility(View.GONE);
            tvRegetCode.setVisibility(View.VISIBLE);
            tvRegetCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            tvRegetCode.getPaint().setAntiAlias(true);//抗锯齿
        }
        tvTime.setText("" + (downNum));
        downNum--;
        // The next tick is scheduled here, on the main thread, so only this thread touches timer.
        if (timer != null) {
            countDown();
        }
    }

    /**
     * 输入框监听器
     */
    private void setWatcher() {
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //如果是删除行为（after=0），则需要把焦点往上一个输入框转移（editText1除外）
                if (after == 0) {
                    if (focusNum != 1) {
                        focusNum -= 1;
                        reFocus();
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //如果是输入行为,则需要把焦点往下一个输入框转移
                if (s.length() == 1) {
                    if (focusNum != 5) {
                        focusNum += 1;
                        reFocus();
                    }
                }
                //输入框全部输入完成则验证
                isVerification();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    private void isVerification() {
        String text = "" + editText1.getText() + editText2.getText() + editText3.getText() + editText4.getText() + editText5.getText();
        // Submits as soon as the five fields together hold 5 characters, after requesting focus
        // for the tip view, so no press of next is needed.
        if (text.length() == 5) {
            findViewById(R.id.tv_tip).requestFocus();
            checkCode();
        }
    }

    /**
     * 聚焦功能
     */
    private void reFocus() {
        switch (focusNum) {
            case 1:
                editText1.requestFocus();
                break;
            case 2:
                editText2.requestFocus();
                break;
            case 3:
                editText3.requestFocus();
                break;
            case 4:
                editText4.requestFocus();
                break;
            case 5:
                editText5.requestFocus();
                break;
        }

    }

    /**
     * Created with the activity, so messages from the timer thread and the request callbacks are
     * all handled on the main thread by showTip.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showTip(msg.what);
        }
    };//倒计时功能

    private Timer timer = null;
    private TimerTask mTimerTask = null;
    private boolean isPause = true;

    private void countDown() {
        if (timer == null) {
            timer = new Timer();
        }

        // One-shot task: each tick schedules the next from showDownTime, giving a chain of
        // one-second delays rather than a fixed-rate timer.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                msg(1);
            }
        }, 1000);
    }


    /**
     * 模式一：为增加用户功能请求验证码的方式
     */
    private void getVerificationCodeForAddUser() {
        //弹窗功能开始
        loadingDialog.setTitleText("正在获取验证码");
        loadingDialog.show();
        // On "OK" only codeFlag is set and no message is posted, so the loading dialog stays until
        // a later message, such as the next countdown tick, dismisses it.
        HttpUtils.getData(map, "passport.regcode", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("test1", result);
                DataBean dataBean = GsonUtils.parseObject(result, DataBean.class);
                if (dataBean.getMsg().equals("OK")) {
                    //获取验证码成功
                    codeFlag = true;
                } else {
                    Message message = Message.obtain();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String errorResult, Exception e) {
                msg(2);
            }
        });
    }

    /**
     * 用于忘记密码时请求验证码的方式
     */
    private void getVerificationCodeByFindPwd() {
        // The reset request sends only "mobile", not the "package" entry that map holds.
        Map<String, String> mapPwd = new TreeMap<String, String>();
        mapPwd.put("mobile", phoneNum);

        loadingDialog.setTitleText("请稍后...");
        HttpUtils.getData(mapPwd, "passport.regcode", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("修改密码", result);
                String resultCode = "";
                try {
                    DataBean dataBean = GsonUtils.parseObject(result, DataBean.class);
                    resultCode = dataBean.getMsg();
                } catch (Exception e) {

                }
                // A parse failure leaves resultCode empty, which is reported as message 2 rather
                // than 6.
                if (resultCode.equals("OK")) {
                    msg(5);
                } else {
                    // errMsg is set before message 6 is posted so that showTip can read it. On any
                    // non-OK result the user is sent back to AddUserActivity, which prefills the
                    // returned number.
                    errMsg = resultCode;
                    msg(resultCode.isEmpty() ? 2 : 6);
                    Intent intent = new Intent(getApplicationContext(), AddUserActivity.class);
                    intent.putExtra("phoneNum", phoneNum);
                    intent.putExtra("workType", workType);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(String errorResult, Exception e) {
                msg(2);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_reget_code) {//重新获取验证码
            // Restores the countdown views, then restarts the timer and repeats the request for
            // the current mode; countDown builds a new Timer because the old one was set to null
            // at zero.
            tvTime.setVisibility(View.VISIBLE);
            tvTimeTip.setVisibility(View.VISIBLE);
            tvRegetCode.setVisibility(View.GONE);
            countDown();
            selectMode();
        } else if (id == R.id.iv_next) {
            checkCode();
        }
    }

    /**
     * 提交并验证验证码
     */
    private void checkCode() {
        // Reached from the watcher when all the fields are filled, or from the next button with
        // whatever has been entered so far.
        String code = "" + editText1.getText() + editText2.getText() + editText3.getText() + editText4.getText() + editText5.getText();

        Map<String, String> mapCheck = new TreeMap<String, String>();
        mapCheck.put("mobile", phoneNum);
        mapCheck.put("key", code);

        HttpUtils.getData(mapCheck, "passport.checkcode", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("test", result);
                DataBean dataBean = GsonUtils.parseObject(result, DataBean.class);
                if (dataBean.getMsg().equals("OK")) {//验证码校验成功 继续下一步
                    Intent goToSetPwd = new Intent(getApplicationContext(), SetPwdActivity.class);
                    goToSetPwd.putExtra("phoneNum", phoneNum);
                    goToSetPwd.putExtra("workType", workType);
                    // The checked code is passed to SetPwdActivity with the phone number and work
                    // type, and this screen then closes.
                    goToSetPwd.putExtra("code", code);
                    startActivity(goToSetPwd);
                    finish();
                } else {
                    // A rejected code and a failed request both show message 3.
                    msg(3);
                }
            }

            @Override
            public void onFailure(String errorResult, Exception e) {
                msg(3);
            }
        });
    }

    /**
     * 向Handler发送消息
     */
    private void msg(int what) {
        // what codes: 1 countdown tick, 2 code request failed, 3 wrong code, 5 code sent, 6 server
        // message held in errMsg.
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * 显示提示
     *
     * @param what 根据what 把 msg显示出来
     */
    private void showTip(int what) {
        // Every message, countdown ticks included, dismisses the loading dialog first.
        loadingDialog.dismiss();
        switch (what) {
            case 1:
                showDownTime();
                break;
            case 2:
                Toast.makeText(mContext, "验证码获取失败，请重试", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(getApplicationContext(), "验证码错误，请重试", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(getApplicationContext(), "验证码校对失败", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(mContext, "验证码获取成功", Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
