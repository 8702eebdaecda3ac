/*
 * Runs the VIP purchase screen. It lists four fixed plans, lets the user pick one of two payment
 * types and requires the membership agreement box to be ticked. A tapped plan is checked against
 * login and VIP state before buyVip starts payment through PayUtils. After a fixed wait, a dialog
 * leads to checkVip, which logs in again with the stored credentials to learn whether the user is
 * now VIP. Network callbacks report back through msg and a main-looper handler that shows the
 * toasts and closes the loading dialog.
 */
package com.elmemex.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.base.BaseApplication;
import com.elmemex.base.WebViewActivity;
import com.elmemex.base.baseclass.BaseActivity;
import com.elmemex.base.util.GsonUtils;
import com.elmemex.base.util.LogUtils;
import com.elmemex.base.util.PackageUtils;
import com.elmemex.base.util.SPUtil;
import com.elmemex.base.util.ToastUtils;
import com.elmemex.base.widget.loaddialog.LoadingDialog;
import com.elmemex.bean.DataBean;
import com.elmemex.bean.PayBean;
import com.elmemex.bean.UserBean;
import com.elmemex.measure.R;
import com.elmemex.ui.adapter.VipRecylerViewAdapter;
import com.elmemex.ui.dialog.ConfirmPaymentDialog;
import com.elmemex.utils.GetDataUtils;
import com.elmemex.utils.HttpUtils;
import com.elmemex.utils.PayUtils;
import com.elmemex.widget.SmoothCheckBox;
import com.just.agentweb.AgentWeb;
import com.tencent.mm.opensdk.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class PayActivity extends BaseActivity implements View.OnClickListener {


    RecyclerView recyclerView;
    LinearLayout webLayout;
    LinearLayout llAli;
    LinearLayout llWeChat;
    CheckBox ckAliPay;
    CheckBox ckWeChatPay;
    SmoothCheckBox smoothCheckBox;
    TextView agreeText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    List<PayBean> list;
    /**
     * Kept in step with the two checkboxes by toggleChecking, but buyVip reads ckAliPay's checked
     * state rather than this field.
     */
    int payType;//0 为支付宝 1为微信
    int showDialog = 0;

    @Override
    protected void initView() {
        // Copies the base activity's context into a static field, which checkState uses for its
        // toast.
        context = mContext;
        recyclerView = findViewById(R.id.recyclerView);
        webLayout = findViewById(R.id.web);
        llAli = findViewById(R.id.ll_ali);
        llWeChat = findViewById(R.id.ll_wechat);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ckAliPay = findViewById(R.id.ck_ali_pay);
        ckWeChatPay = findViewById(R.id.ck_wechat_pay);
        smoothCheckBox = findViewById(R.id.smooth_check_box);
        agreeText = findViewById(R.id.agree_text);
        // Pay type 0 is the default, so its checkbox starts checked to match payType set below.
        ckAliPay.setChecked(true);
        ckAliPay.setOnClickListener(this);
        ckWeChatPay.setOnClickListener(this);
        llAli.setOnClickListener(this);
        llWeChat.setOnClickListener(this);
        payType = 0;

        addDataForlist();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Plans show in list order. A tap goes straight to checkState only if the agreement box is
        // ticked; otherwise ConfirmPaymentDialog runs its callback, which ticks the box first and
        // then continues the same way.
        recyclerView.setAdapter(new VipRecylerViewAdapter(list, new VipRecylerViewAdapter.ItemClickCallBack() {
            @Override
            public void ItemClick(PayBean bean) {
                if (smoothCheckBox.isChecked()) {
                    checkState(bean);
                } else {
                    new ConfirmPaymentDialog(PayActivity.this, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            smoothCheckBox.setChecked(true);
                            checkState(bean);
                            return null;
                        }
                    }).show();
                }
            }
        }));

        setTitleText("VIP购买");
        setShowBackImg(true);
        // Without LinkMovementMethod the ClickableSpan in the agreement text would not respond to
        // taps.
        agreeText.setMovementMethod(new LinkMovementMethod());
        agreeText.setText(getAgreeText());
        // Lets the user close the loading dialog by hand, for example while waiting on the payment
        // delay or a login request.
        loadingDialog.setClickListener(new LoadingDialog.clickListener() {
            @Override
            public void click() {
                showDialog = 0;
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * A user who is not logged in is sent to LoginActivity, and the purchase is not resumed
     * afterwards. A logged-in VIP only gets a toast.
     */
    private void checkState(PayBean bean) {
        if (SPUtil.getInstance().getBoolean("islogin", false)) {
            if (!GetDataUtils.isVip()) {
                buyVip(bean);
            } else {
                Toast.makeText(context, "您已是VIP", Toast.LENGTH_SHORT).show();
            }
        } else {
            startActivity(new Intent(PayActivity.this, LoginActivity.class));
        }
    }

    private SpannableStringBuilder getAgreeText() {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        SpannableString temp = new SpannableString("《会员协议》");
        // The click and colour spans both cover the whole bracketed title, from 0 to its length,
        // so only that part of the sentence is a link.
        temp.setSpan(new ClickableSpan() {//建立超链接
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(PayActivity.this, WebViewActivity.class);
                // Type 2 is passed to WebViewActivity through type_key.
                intent.putExtra("type_key", 2);
                startActivity(intent);
            }
        }, 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        temp.setSpan(new ForegroundColorSpan(Color.parseColor("#FBDA93")), 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.append("我已阅读并同意").append(temp).append("。");
        return spannableString;
    }

    /**
     * Makes the two checkboxes act like radio buttons. Clicking one sets payType, and this
     * unchecks the other. Clicking an already checked box would otherwise untick it, but this sets
     * it back.
     */
    private void toggleChecking() {
        if (payType == 0) {
            ckAliPay.setChecked(true);
            ckWeChatPay.setChecked(false);
        } else {
            ckAliPay.setChecked(false);
            ckWeChatPay.setChecked(true);
        }
    }

    private void addDataForlist() {
        list = new ArrayList<>();
        // The plan id, label and price set here are what a tap passes to buyVip and on to
        // PayUtils.
        list.add(new PayBean("VIP13", "永久卡", 21.99, true, PackageUtils.getAppName(this) + "永久VIP", PackageUtils.getAppName(this) + "永久VIP"));
        list.add(new PayBean("VIP1", "一个月", 18.99, false, PackageUtils.getAppName(this) + "一个月VIP", PackageUtils.getAppName(this) + "一个月VIP"));
        list.add(new PayBean("VIP3", "三个月", 19.99, false, PackageUtils.getAppName(this) + "三个月VIP", PackageUtils.getAppName(this) + "三个月VIP"));
        list.add(new PayBean("VIP12", "一年", 20.99, false, PackageUtils.getAppName(this) + "一年VIP", PackageUtils.getAppName(this) + "一年VIP"));
    }


    @Override
    protected boolean isActionBar() {
        return true;
    }


    @Override
    public void onClick(View view) {
        // Each checkbox and its surrounding row pick the same pay type, so tapping either one has
        // the same effect.
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ck_ali_pay) {
            payType = 0;
            toggleChecking();
        } else if (id == R.id.ck_wechat_pay) {
            payType = 1;
            toggleChecking();
        } else if (id == R.id.ll_ali) {
            payType = 0;
            toggleChecking();
        } else if (id == R.id.ll_wechat) {
            payType = 1;
            toggleChecking();
        }
    }

    boolean isPaying = false;

    private void buyVip(PayBean bean) {
        isPaying = true;
        showDialog = 0;
        Log.e("支付测试----->", "开始执行充值" + "事件");
        String type;
        // ckAliPay checked maps to "ALI", and anything else maps to "WX". This relies on
        // toggleChecking keeping exactly one box checked.
        if (ckAliPay.isChecked()) {
            type = "ALI";
        } else {
            type = "WX";
        }
        loadingDialog.show();
        // PayUtils receives webLayout and returns an AgentWeb. The AgentWeb is kept so the dialog
        // buttons below can destroy it.
        AgentWeb agentWeb = PayUtils.payByWXOrALI(this, webLayout, bean, type);
        // The result dialog appears after a fixed 8000 ms, whether or not the payment has actually
        // finished. It cannot be cancelled, so the user must press one of the two buttons.
        BaseApplication.handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                loadingDialog.dismiss();

                new AlertDialog.Builder(PayActivity.this).setTitle("提示").setMessage("支付完成支付")
                        .setCancelable(false)
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both buttons do the same thing: tear down the web view and
                                // re-check VIP status from the server.
                                agentWeb.destroy();
                                checkVip();
                            }
                        })
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                agentWeb.destroy();
                                checkVip();
                            }
                        }).show();
            }
        }, 8000);

    }

    /**
     * The loading dialog shown here is closed only by the handler, once one of the login callbacks
     * calls msg. If the stored flag says the last login was third-party, that path is repeated;
     * otherwise the stored mobile and password are used.
     */
    private void checkVip() {
        loadingDialog.show();
        if (SPUtil.getInstance().getBoolean("isloginbythird")) {
            otherLogin();
        } else {
            login();
        }
    }


    public static Context context;

    /**
     * Bound to the main looper, so toasts and loadingDialog.dismiss run on the UI thread whatever
     * thread the HTTP callbacks come from. Codes: 1 means logged in but not VIP, 2 means VIP, 3
     * means the request or parsing failed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();
            if (msg.what == 1) {
                Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
                ToastUtils.getInstance(mContext).showShortToast("请求失败，请重试");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ispaying", isPaying + "");
        // If the stored isvip flag is set, returning to this screen, for example from
        // LoginActivity, closes it.
        if (SPUtil.getInstance().getBoolean("isvip")) {
            finish();
        }

    }

    private void otherLogin() {
        // TreeMap keeps the parameters sorted by key, here "openId" before "type".
        Map<String, String> map = new TreeMap<>();

        map.put("openId", SPUtil.getInstance().getString("openid"));
        map.put("type", SPUtil.getInstance().getString("logintype"));


        HttpUtils.getData(map, "passport.loginThird", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.e("支付后--------->" + result);

                // The response is parsed first as UserBean, then as DataBean. If both parses
                // throw, code 3 is posted and nothing else happens.
                String message = "";
                try {
                    message = GsonUtils.parseObject(result, UserBean.class).getMsg();
                } catch (Exception e) {
                    try {
                        message = GsonUtils.parseObject(result, DataBean.class).getMsg();
                    } catch (Exception e1) {
                        msg(3);
                        return;
                    }
                }
                try {
                    // If getMsg returned null, equals throws NullPointerException, which the catch
                    // below turns into code 3. For a message other than "OK", nothing is posted.
                    if (message.equals("OK")) {
                        // The raw response is stored as the new userbean before
                        // GetDataUtils.isVip() is asked. On VIP, code 2 is posted and the screen
                        // closes; otherwise code 1 is posted.
                        SPUtil.getInstance().putString("userbean", result);
                        SPUtil.getInstance().putBoolean("isloginbythird", true);
                        if (GetDataUtils.isVip()) {
                            msg(2);
                            finish();
                        } else {
                            msg(1);
                        }
                    }
                } catch (Exception e1) {
                    msg(3);
                }

            }

            @Override
            public void onFailure(String msg, Exception e) {
                msg(3);
            }
        });
    }

    private void login() {
        Map<String, String> map = new TreeMap<>();

        map.put("mobile", SPUtil.getInstance().getString("username"));
        // Logs in again with the mobile number and password stored in SPUtil.
        map.put("password", SPUtil.getInstance().getString("userpwd"));


        HttpUtils.getData(map, "passport.loginMobile", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.e("支付后--------->" + result);

                String message = "";
                try {
                    message = GsonUtils.parseObject(result, UserBean.class).getMsg();
                } catch (Exception e) {
                    try {
                        message = GsonUtils.parseObject(result, DataBean.class).getMsg();
                    } catch (Exception e1) {
                        msg(3);
                        return;
                    }
                }
                try {
                    // Same handling as otherLogin, except the isloginbythird flag is left
                    // unchanged.
                    if (message.equals("OK")) {
                        SPUtil.getInstance().putString("userbean", result);
                        if (GetDataUtils.isVip()) {
                            msg(2);
                            finish();
                        } else {
                            msg(1);
                        }
                    }
                } catch (Exception e1) {
                    msg(3);
                }

            }

            @Override
            public void onFailure(String msg, Exception e) {
                msg(3);
            }
        });
    }

    /**
     * Message.obtain takes a message from the shared pool, so no new Message object needs to be
     * allocated for each result.
     */
    private void msg(int what) {
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

}
