/*
 * Collects a phone number, spaces it as it is typed, and passes it with a work type to
 * GetVerificationCodeActivity. initView reads the "workType" and optional "phoneNum" extras, lets
 * showTip set the tip and prefill the field, then attaches the watcher from initTextWatch. The
 * watcher inserts spaces after the third and eighth characters and calls goNext as soon as the
 * field holds 13 characters, and the next arrow calls goNext directly. goNext accepts the number
 * only when getPhoneNum validates it; otherwise it shows a toast, and getPhoneNum has already
 * cleared the field.
 */
package com.elmemex.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elmemex.base.baseclass.BaseActivity;
import com.elmemex.base.util.KeyBoardUtlis;
import com.elmemex.base.util.RegularUtils;
import com.elmemex.measure.R;

/**
 * 添加用户
 */
public class AddUserActivity extends BaseActivity implements View.OnClickListener {
    //     全局变量
    String[] areaCodes = {"86"};
    ImageView imageView;
    EditText editText;
    TextView textView, tvTip;
    Spinner spinner;
    private String mPhoneNum;
    private String workType;
    /**
     * TextWatcher监听
     */
    TextWatcher mTextWatcher;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_user;
    }

    @Override
    protected void initView() {
        //控件赋值
        textView = findViewById(R.id.text);
        tvTip = findViewById(R.id.tv_tip);
        editText = findViewById(R.id.et_phone_num);
        imageView = findViewById(R.id.iv_next);
        imageView.setOnClickListener(this);
        KeyBoardUtlis.autoShowKeyBoard(editText);
        //获取上个页面传递的数值
        Intent intent = getIntent();
        workType = intent.getStringExtra("workType");
        try {
            mPhoneNum = intent.getStringExtra("phoneNum");
        } catch (Exception e) {
            mPhoneNum = null;
        }

        //显示提示文字
        showTip();

        //spinner下拉框配置
        spinner = findViewById(R.id.spinner);
        ArrayAdapter<String> areaCodeAdapter = new ArrayAdapter<>(this,
                R.layout.item_adduser_spinner,
                areaCodes);
        spinner.setAdapter(areaCodeAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                textView.setText(areaCodes[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        initTextWatch();
        editText.addTextChangedListener(mTextWatcher);
    }

    /**
     * 监听手机号输入
     */
    private void initTextWatch() {
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //删除时，不需要处理
                if (count == 1) {
                    //输入长度为3或者8时添加空格
                    int len = s.toString().length();
                    // count is 1 only when a single character was just inserted, so deletions (0)
                    // and pastes (more than 1) get no spacing. Typing the third digit turns "138"
                    // into "138 ", and the eighth character gives "138 0013 ". The replacing
                    // setText fires this method again with count equal to the whole new length, 4
                    // or 9, so it does not recurse.
                    if (len == 3 || len == 8) {
                        editText.setText(s + " ");
                        editText.setSelection(editText.getText().toString().length());
                    }
                }
                //手机号验证
                isGoNext();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * 判断是否可以进入下一个页面
     */
    private void isGoNext() {
        // 13 is 11 digits plus the two inserted spaces.
        if (editText.getText().toString().length() == 13) {
            goNext();
        }
    }

    /**
     * 显示提示标题
     */
    private void showTip() {
        // workType must be present, since switching on a null String throws NullPointerException;
        // any value other than "reset" or "add" leaves the tip as the layout set it.
        switch (workType) {
            case "reset":
                tvTip.setText("输入想找回密码的账号");
                break;
            case "add":
                tvTip.setText("手机号即为用户账号");
                break;
        }

        if (mPhoneNum != null) {
            // In the field's own "138 0013 8000" form, as the watcher spaces what is typed.
            editText.setText(mPhoneNum.replaceAll("(\\d{3})(\\d{4})(\\d{4})", "$1 $2 $3"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_next) {
            goNext();
        }
    }


    /**
     * 进入下一个页面
     */
    private void goNext() {
        // The spaced field text is stored, and getPhoneNum strips the spaces; both calls below
        // return the same number when valid, because a valid call leaves the field unchanged.
        mPhoneNum = editText.getText().toString();
        if (getPhoneNum().equals("")) {
            Toast.makeText(this, "手机号填写错误", Toast.LENGTH_SHORT).show();
            return;
        }
        //启动获取验证码页面
        Intent intent = new Intent(this, GetVerificationCodeActivity.class);
        intent.putExtra("phoneNum", getPhoneNum());
        intent.putExtra("workType", workType);
        startActivity(intent);
        finish();
    }


    /**
     * 校验手机号格式
     * @return 手机号
     */
    private String getPhoneNum() {
        String phoneNum = mPhoneNum.replace(" ", "");

        // Both the 13-character length and RegularUtils.validatePhoneNumber must pass. Clearing
        // the field fires the watcher with empty text, which does not reach goNext again.
        if (editText.getText().length() == 13 && RegularUtils.validatePhoneNumber(phoneNum)) {
            return phoneNum;
        }
        //手机号错误，清空手机号
        editText.setText("");
        return "";
    }
}
