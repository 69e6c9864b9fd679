/*
 * Runs the deposit screen as a ViewPager with four pages that only code can switch: deposit
 * status, order confirmation, payment result and deposit refund. Paying goes in steps: create an
 * order, fetch a pay string for the chosen method, then hand it to the Alipay SDK on a worker
 * thread or to the WeChat SDK. The Alipay result comes back through mHandler and the WeChat result
 * through an EventBus event, and a success is checked with the server before the result page shows
 * it. A refund first requests a verification code and then posts it. Every server call signs its
 * plain values with SHA-256, AES-encrypts identifiers under the session's transmit key, and sends
 * the request through AsyncThread; session data comes from the shared XTApp.
 */
package com.gx.xtcx;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gx.lvAdapter.MyViewPageAdapter;
import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pages are addressed by their index in viewList order: 0 status, 1 order confirmation, 2 payment
 * result, 3 refund. Every setCurrentItem call in the class relies on that order.
 */
public class DepositActivity extends AppCompatActivity {

    /**
     * Application object that holds the session (token, userUUID, transmit key, user holder). Each
     * method fetches it again from getApplicationContext before using it.
     */
    private XTApp xtapp;
    /**
     * WeChat payment API. It is created and registered in onCreate, before a payment request can
     * reach WxPayProgram.
     */
    private IWXAPI WxPayApi;
    private ImageView BackMenuBtn;
    private ViewPager depositViewPager;
    private TextView textDepositValue;
    private TextView textViewUnit;
    private Button DepositBtn;
    private CheckedTextView checkedAliPay;
    private CheckedTextView checkedWxPay;
    private TextView OrderNumber;
    private TextView OrderAmount;
    private Button ConfirmPayBtn;

    private TextView textViewSmallTital;
    private TextView textViewComplete;
    private TextView textViewPayFlag;
    private TextView textViewPayAmount;
    private TextView textViewPayTime;
    private Button CompleteBtn;

    private TextView textViewYouPhone;
    private EditText editTextCode;
    private Button getCodeBtn;
    private Button UntreadDepositeBtn;

    /**
     * The four inflated pages handed to the adapter; their order in the list fixes the page
     * indices.
     */
    private ArrayList<View> viewList;
    private View view_deposit;
    private View view_deposit_confirm;
    private View view_deposit_complete;
    private View view_deposit_untread;

    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries the result map from PayTask.payV2, and
     * SDK_AUTH_FLAG carries an authorization result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by payV2, wrapped so its status and result text
                    // can be read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A success status on the client is not treated as final. The result info
                        // is sent to the server, and the result page is filled from the server's
                        // reply.
                        CheckAliPayResult(resultInfo);
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Both non-success outcomes go straight to the result page with no
                            // server round trip; blResult is false, so no pay time is shown.
                            ShowPayResult(false, "支付状态", "支付结果确认中");
                        } else {
                            ShowPayResult(false, "支付失败", "缴纳押金失败!");
                        }
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        PubVoidUtil.ShowToastMessage(DepositActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()));
                    } else {
                        // 其他状态值则为授权失败
                        PubVoidUtil.ShowToastMessage(DepositActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Fills page 0 from the cached user holder. depositState decides the value shown, whether the
     * unit is visible and the button caption; the button's click handler reads the same state to
     * choose its action.
     */
    private void ShowDeposit() {
        xtapp = (XTApp) getApplicationContext();
        xtcxJsonPacker.UserHolder userHolder = xtapp.getUserHolder();
        double deposit = userHolder.deposit;
        switch (userHolder.depositState) {
            case 0:    //未缴纳
                textDepositValue.setText("未缴纳");
                textViewUnit.setVisibility(View.GONE);
                DepositBtn.setText("缴纳押金");
                break;
            case 1:    //已缴纳
                // The masked phone number is written onto the refund page only when a deposit is
                // paid, and that is the only state from which the refund page can be reached.
                String phoneNumeber = PubVoidUtil.PhoneNumberEn(userHolder.telephone);
                textViewYouPhone.setText(phoneNumeber);
                textDepositValue.setText(String.valueOf(deposit));
                textViewUnit.setVisibility(View.VISIBLE);
                DepositBtn.setText("退押金");
                break;
            case 2:    //已申请退回
                textDepositValue.setText("已申请押金退回");
                textViewUnit.setVisibility(View.GONE);
                DepositBtn.setText("正在申请押金退回");
                // State 2 only looks disabled because the background is swapped. The click
                // handler's default branch is what makes taps do nothing.
                Drawable drawable = getResources().getDrawable(R.drawable.button_style_disabled);
                DepositBtn.setBackgroundDrawable(drawable);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the refund request with the code typed on page 3. Token and userUUID travel
     * AES-encrypted under the transmit key, while the code travels plain and is also covered by
     * the sign.
     */
    private void returnDepositProc() {
        xtapp = (XTApp) getApplicationContext();
        String time = PubVoidUtil.getCurrentMillis();
        String token = xtapp.getToken();
        String userUUID = xtapp.getUserUUID();
        String verificationCode = editTextCode.getText().toString();
        // Worked example with time "1000", token "t", userUUID "u" and code "42": the hashed text
        // is "time1000tokentuserUUIDuverificationCode42123456".
        String strSign = "time" + time + "token" + token + "userUUID" + userUUID + "verificationCode" + verificationCode + "123456";
        String verifyCode = SHA256Utils.getVerifyCode(strSign);
        String transmitKey = xtapp.getTransmitKey();
        String encToken = AESUtils.AESEncrypt(token, transmitKey);
        String encUserUUID = AESUtils.AESEncrypt(userUUID, transmitKey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", encToken);
        params.put("time", time);
        params.put("userUUID", encUserUUID);
        params.put("verificationCode", verificationCode);
        params.put("verifyCode", verifyCode);
        AsyncThread.connServerThread(0, DepositActivity.this, NetInterface.returnDepositUrl, params, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String strReturn) {
                try {
                    // The server's message is toasted for every reply. A code of -1 keeps the
                    // screen open so the user can retry; any other code closes it.
                    xtcxJsonPacker.standardHolder ptrHolder = xtcxJsonPacker.returnDeposit(strReturn);
                    PubVoidUtil.ShowToastMessage(DepositActivity.this, ptrHolder.strInfo);
                    if (ptrHolder.code != -1)
                        finish();
                } catch (Exception e) {
                    // A parse failure is only logged, so the user gets no toast and stays on the
                    // refund page.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests a refund verification code for the phone number in the user holder. The telephone
     * is signed as plain text and sent encrypted.
     */
    private void sendReturnDepositCode() {
        xtapp = (XTApp) getApplicationContext();
        xtcxJsonPacker.UserHolder holder = xtapp.getUserHolder();
        String telephone = holder.telephone;
        String time = PubVoidUtil.getCurrentMillis();
        String token = xtapp.getToken();
        String userUUID = xtapp.getUserUUID();
        String strSign = "telephone" + telephone + "time" + time + "token" + token + "userUUID" + userUUID + "123456";
        String verifyCode = SHA256Utils.getVerifyCode(strSign);
        String transmitKey = xtapp.getTransmitKey();
        String encToken = AESUtils.AESEncrypt(token, transmitKey);
        String encUserUUID = AESUtils.AESEncrypt(userUUID, transmitKey);
        String encTelephone = AESUtils.AESEncrypt(telephone, transmitKey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", encToken);
        params.put("time", time);
        params.put("userUUID", encUserUUID);
        params.put("telephone", encTelephone);
        params.put("verifyCode", verifyCode);
        AsyncThread.connServerThread(0, this, NetInterface.sendReturnDepositCodeUrl, params, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String strReturn) {
                try {
                    xtcxJsonPacker.standardHolder ptrHolder = xtcxJsonPacker.sendReturnDepositCode(strReturn);
                    // On success a fixed notice replaces the server text; any other code shows the
                    // server's own message.
                    if (ptrHolder.code == 1) {
                        PubVoidUtil.ShowToastMessage(DepositActivity.this, "请求已发送,请注意查看短信");
                    } else {
                        PubVoidUtil.ShowToastMessage(DepositActivity.this, ptrHolder.strInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * First step of paying: asks the server to create a deposit order. On code 1 the confirmation
     * page gets the order number and amount, Alipay is preselected and the pager moves to page 1.
     * Any other code, or a parse error, leaves the user on page 0 with no message.
     */
    private void CreateDepositOrder() {
        xtapp = (XTApp) getApplicationContext();
        String time = PubVoidUtil.getCurrentMillis();
        String token = xtapp.getToken();
        String userUUID = xtapp.getUserUUID();
        // The sign text is the parameter names in alphabetical order, each followed by its plain
        // value, then the fixed suffix. Every request in this class builds its sign this way
        // before encrypting the identifiers.
        String strSign = "time" + time + "token" + token + "userUUID" + userUUID + "123456";
        String verifyCode = SHA256Utils.getVerifyCode(strSign);
        String transmitKey = xtapp.getTransmitKey();
        String encToken = AESUtils.AESEncrypt(token, transmitKey);
        String encUserUUID = AESUtils.AESEncrypt(userUUID, transmitKey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", encToken);
        params.put("time", time);
        params.put("userUUID", encUserUUID);
        params.put("verifyCode", verifyCode);
        AsyncThread.connServerThread(0, this, NetInterface.createDepositOrderUrl, params, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String strReturn) {
                try {
                    // Unlike the other replies, this one is parsed with the transmit key as well.
                    xtcxJsonPacker.DepositOrder depositOrderHolder = xtcxJsonPacker.createDepositOrder(strReturn, xtapp.getTransmitKey());
                    if (depositOrderHolder.code == 1) {
                        OrderNumber.setText(depositOrderHolder.depositOrderCode);
                        OrderAmount.setText(String.valueOf(depositOrderHolder.amount));
                        // Preselecting Alipay means exactly one pay method is checked when the
                        // page opens. GetDepositOrderString and ShowPayResult later read that
                        // choice.
                        setCheckedPay(0);
                        depositViewPager.setCurrentItem(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Second step of paying: sends the order number from page 1 and the chosen method as payType,
     * and gets back the pay string for that method's SDK.
     */
    private void GetDepositOrderString() {
        String depositOrderCode = OrderNumber.getText().toString();
        String payType = "";
        // payType is the visible text of the checked view, so that label is both what the server
        // receives and what is signed.
        if (checkedAliPay.isChecked()) {
            payType = checkedAliPay.getText().toString();
        } else if (checkedWxPay.isChecked()) {
            payType = checkedWxPay.getText().toString();
        }
        xtapp = (XTApp) getApplicationContext();
        String time = PubVoidUtil.getCurrentMillis();
        String token = xtapp.getToken();
        String userUUID = xtapp.getUserUUID();
        String strSign = "depositOrderCode" + depositOrderCode + "payType" + payType + "time" + time + "token" + token + "userUUID" + userUUID + "123456";
        String verifyCode = SHA256Utils.getVerifyCode(strSign);
        String transmitKey = xtapp.getTransmitKey();
        String encToken = AESUtils.AESEncrypt(token, transmitKey);
        String encUserUUID = AESUtils.AESEncrypt(userUUID, transmitKey);
        // Of the order fields, only the order code is encrypted. payType goes plain but is still
        // covered by the sign.
        String encDepositOrderCode = AESUtils.AESEncrypt(depositOrderCode, transmitKey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", encToken);
        params.put("time", time);
        params.put("userUUID", encUserUUID);
        params.put("depositOrderCode", encDepositOrderCode);
        params.put("payType", payType);
        params.put("verifyCode", verifyCode);
        AsyncThread.connServerThread(0, DepositActivity.this, NetInterface.getDepositOrderStringUrl, params, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String strReturn) {
                // The button is re-enabled first, so any reply lets the user tap again, including
                // one that carries an error code or fails to parse.
                ConfirmPayBtn.setEnabled(true);
                try {
                    xtcxJsonPacker.DepositOrderString depositOrderStringHolder = xtcxJsonPacker.getDepositOrderString(strReturn);
                    if (depositOrderStringHolder.code == 1) {
                        // The check boxes are read again when the reply arrives, to pick which of
                        // the two pay strings to use.
                        if (checkedAliPay.isChecked()) {
                            AliPayProgram(depositOrderStringHolder.alipayOrderString);
                        } else if (checkedWxPay.isChecked()) {
                            WxPayProgram(depositOrderStringHolder.wxPayOrderString);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map
     * is posted to mHandler instead of touching views from that thread.
     */
    private void AliPayProgram(final String alipayOrderStringx) {
        final String OrderString = alipayOrderStringx;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(DepositActivity.this);
                Map<String, String> result = alipay.payV2(OrderString, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Sends the Alipay result info to the server. Code 1 with result 1 shows success, and code 1
     * with any other result shows failure. Any other code only toasts the server text, and the
     * pager stays where it is.
     */
    private void CheckAliPayResult(String payResultx) {
        xtapp = (XTApp) getApplicationContext();
        String time = PubVoidUtil.getCurrentMillis();
        String token = xtapp.getToken();
        String userUUID = xtapp.getUserUUID();
        String strSign = "payResult" + payResultx + "time" + time + "token" + token + "userUUID" + userUUID + "123456";
        String verifyCode = SHA256Utils.getVerifyCode(strSign);
        String transmitKey = xtapp.getTransmitKey();
        String encToken = AESUtils.AESEncrypt(token, transmitKey);
        String encUserUUID = AESUtils.AESEncrypt(userUUID, transmitKey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", encToken);
        params.put("time", time);
        params.put("userUUID", encUserUUID);
        // The result info is sent plain but is part of the sign, where it comes first in
        // alphabetical order.
        params.put("payResult", payResultx);
        params.put("verifyCode", verifyCode);
        AsyncThread.connServerThread(0, DepositActivity.this, NetInterface.alipayResultCheckUrl, params, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String strReturn) {
                try {
                    xtcxJsonPacker.CheckPayStatusHolder ptrHolder = xtcxJsonPacker.alipayResultCheck(strReturn);
                    if (ptrHolder.code == 1) {
                        if (ptrHolder.result == 1) {
                            ShowPayResult(true, "支付成功", "您已成功缴纳押金!");
                        } else {
                            ShowPayResult(false, "支付失败", "缴纳押金失败!");
                        }
                    } else {
                        PubVoidUtil.ShowToastMessage(DepositActivity.this, ptrHolder.strInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills page 2 and switches to it. It reads the pay method and amount from page 1, so its
     * output depends on CreateDepositOrder having filled that page. The pay time is stamped only
     * when blResult is true and is cleared otherwise.
     */
    private void ShowPayResult(boolean blResult, String status, String strResult) {
        textViewSmallTital.setText(status);
        textViewComplete.setText(strResult);
        if (checkedAliPay.isChecked()) {
            textViewPayFlag.setText(checkedAliPay.getText());
        } else if (checkedWxPay.isChecked()) {
            textViewPayFlag.setText(checkedWxPay.getText());
        }
        textViewPayAmount.setText(OrderAmount.getText());
        if (blResult) {
            textViewPayTime.setText(PubVoidUtil.getCurrentDateTime());
        } else {
            textViewPayTime.setText("");
        }
        depositViewPager.setCurrentItem(2);
    }

    /**
     * Builds the WeChat PayReq from fields parsed out of the server's pay string and hands it to
     * the SDK. The outcome is not returned here; it arrives later as a Constants.WxPayResult event
     * handled by onEventMainThread. A parse failure is only logged, leaving page 1 on screen with
     * the button enabled.
     */
    private void WxPayProgram(String wxPayOrderStringx) {
        try {
            xtcxJsonPacker.WxPayReq wxPayReqHolder = xtcxJsonPacker.getWxPayReq(wxPayOrderStringx);
            PayReq req = new PayReq();
            req.appId = "WX_APP_ID_PLACEHOLDER";
            req.partnerId = wxPayReqHolder.partnerId;        //商户号
            req.prepayId = wxPayReqHolder.prepayId;    //预支付交易会话ID
            req.packageValue = wxPayReqHolder.packageValue;//扩展字段
            req.nonceStr = wxPayReqHolder.nonceStr;        //随机字符串
            req.timeStamp = wxPayReqHolder.timeStamp;    //时间戳
            req.sign = wxPayReqHolder.sign;                //签名
            // sendReq hands control to the WeChat app. The signed fields are passed on exactly as
            // the server sent them.
            WxPayApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the status of a WeChat order and maps the result onto page 2: 0 pending,
     * -1 failed, 1 paid. A result outside these three changes nothing, and a code other than 1
     * only shows a toast.
     */
    private void CheckWxPayResult(String orderCodeX) {
        xtapp = (XTApp) getApplicationContext();
        xtcxJsonPacker.UserHolder userHolder = xtapp.getUserHolder();
        String time = PubVoidUtil.getCurrentMillis();
        String token = xtapp.getToken();
        String userUUID = xtapp.getUserUUID();
        String orderCode = orderCodeX;
        String strSign = "orderCode" + orderCode + "time" + time + "token" + token + "userUUID" + userUUID + "123456";
        String verifyCode = SHA256Utils.getVerifyCode(strSign);
        String transmitKey = xtapp.getTransmitKey();
        String encToken = AESUtils.AESEncrypt(token, transmitKey);
        String encUserUUID = AESUtils.AESEncrypt(userUUID, transmitKey);
        String encOrderCode = AESUtils.AESEncrypt(orderCode, transmitKey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", encToken);
        params.put("time", time);
        params.put("userUUID", encUserUUID);
        params.put("orderCode", encOrderCode);
        params.put("verifyCode", verifyCode);
        AsyncThread.connServerThread(0, DepositActivity.this, NetInterface.wxpayResultCheckUrl, params, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String strReturn) {
                try {
                    xtcxJsonPacker.CheckPayStatusHolder ptrHolder = xtcxJsonPacker.alipayResultCheck(strReturn);
                    if (ptrHolder.code == 1) {
                        switch (ptrHolder.result) {
                            case 0:
                                ShowPayResult(false, "支付状态", "交易正在处理中");
                                break;
                            case -1:
                                ShowPayResult(false, "支付失败", "缴纳押金失败!");
                                break;
                            case 1:
                                ShowPayResult(true, "支付成功", "您已成功缴纳押金!");
                                break;
                        }
                    } else {
                        PubVoidUtil.ShowToastMessage(DepositActivity.this, ptrHolder.strInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inflates the four pages, binds their widgets and wires every click. It must run before
     * ShowDeposit, which writes into these widgets.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        BackMenuBtn = (ImageView) findViewById(R.id.BackMenuBtn);
        depositViewPager = (ViewPager) findViewById(R.id.depositViewPager);
        view_deposit = View.inflate(this, R.layout.layout_deposit, null);
        view_deposit_confirm = View.inflate(this, R.layout.layout_deposit_confirm, null);
        view_deposit_complete = View.inflate(this, R.layout.layout_deposit_complete, null);
        view_deposit_untread = View.inflate(this, R.layout.layout_deposit_untread, null);
        viewList = new ArrayList<View>();
        viewList.add(view_deposit);
        viewList.add(view_deposit_confirm);
        viewList.add(view_deposit_complete);
        viewList.add(view_deposit_untread);
        MyViewPageAdapter myViewPageAdapter = new MyViewPageAdapter(viewList);
        depositViewPager.setAdapter(myViewPageAdapter);// 添加适配器
        depositViewPager.setCurrentItem(0);  //默认选项卡
        textDepositValue = (TextView) view_deposit.findViewById(R.id.textDepositValue);
        textViewUnit = (TextView) view_deposit.findViewById(R.id.textViewUnit);
        DepositBtn = (Button) view_deposit.findViewById(R.id.DepositBtn);

        OrderNumber = (TextView) view_deposit_confirm.findViewById(R.id.OrderNumber);
        OrderAmount = (TextView) view_deposit_confirm.findViewById(R.id.OrderAmount);
        checkedAliPay = (CheckedTextView) view_deposit_confirm.findViewById(R.id.checkedAliPay);
        checkedWxPay = (CheckedTextView) view_deposit_confirm.findViewById(R.id.checkedWxPay);
        ConfirmPayBtn = (Button) view_deposit_confirm.findViewById(R.id.ConfirmPayBtn);

        textViewSmallTital = (TextView) view_deposit_complete.findViewById(R.id.textViewSmallTital);
        textViewComplete = (TextView) view_deposit_complete.findViewById(R.id.textViewComplete);
        textViewPayFlag = (TextView) view_deposit_complete.findViewById(R.id.textViewPayFlag);
        textViewPayAmount = (TextView) view_deposit_complete.findViewById(R.id.textViewPayAmount);
        textViewPayTime = (TextView) view_deposit_complete.findViewById(R.id.textViewPayTime);
        CompleteBtn = (Button) view_deposit_complete.findViewById(R.id.CompleteBtn);

        textViewYouPhone = (TextView) view_deposit_untread.findViewById(R.id.textViewYouPhone);
        editTextCode = (EditText) view_deposit_untread.findViewById(R.id.editTextCode);

        getCodeBtn = (Button) view_deposit_untread.findViewById(R.id.getCodeBtn);
        UntreadDepositeBtn = (Button) view_deposit_untread.findViewById(R.id.UntreadDepositeBtn);

        BackMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 禁止手动滑动切换页面
        depositViewPager.setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes every touch, so swiping cannot change pages; only
            // setCurrentItem calls move between them.
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        DepositBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xtapp = (XTApp) getApplicationContext();
                xtcxJsonPacker.UserHolder userHolder = xtapp.getUserHolder();
                // Uses the same state switch as ShowDeposit. State 0 starts a new order and
                // re-enables the confirm button left over from any earlier attempt; state 1 opens
                // the refund page; state 2 or any other state does nothing.
                switch (userHolder.depositState) {
                    case 0:
                        ConfirmPayBtn.setEnabled(true);
                        CreateDepositOrder();
                        break;
                    case 1:
                        depositViewPager.setCurrentItem(3);
                        break;
                    default:
                        break;
                }
            }
        });
        checkedAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle is followed by setCheckedPay, which checks the tapped item and unchecks
                // the other whatever toggle did. A second tap on a checked item therefore leaves
                // it checked, so the two items act as a radio pair.
                checkedAliPay.toggle();
                setCheckedPay(0);
            }
        });
        checkedWxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkedWxPay.toggle();
                setCheckedPay(1);
            }
        });
        ConfirmPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmPayDeposit();
            }
        });
        CompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendReturnDepositCode();
            }
        });
        UntreadDepositeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnDepositProc();
            }
        });
    }


    private void ConfirmPayDeposit() {
        // The button stays disabled until the pay order reply has come, so one tap starts one
        // payment.
        ConfirmPayBtn.setEnabled(false);
        GetDepositOrderString();
    }

    /**
     * 0 selects Alipay and 1 selects WeChat Pay; any other value leaves both boxes as they are.
     */
    private void setCheckedPay(int payType) {
        switch (payType) {
            case 0:    //支付宝
                checkedAliPay.setChecked(true);
                checkedWxPay.setChecked(false);
                break;
            case 1:    //微信支付
                checkedAliPay.setChecked(false);
                checkedWxPay.setChecked(true);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        WxPayApi = WXAPIFactory.createWXAPI(this, null);
        // Registers the same app id string that WxPayProgram later puts into PayReq.appId.
        WxPayApi.registerApp("WX_APP_ID_PLACEHOLDER");
        initView();
        // Runs after initView because it writes into the page widgets bound there.
        ShowDeposit();
        // Registering lets onEventMainThread receive WeChat pay results. It is paired with
        // unregister in onDestroy, so a destroyed activity gets no events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives the WeChat pay outcome from EventBus, which calls onEventMainThread handlers on the
     * main thread. Only success goes to the server for confirmation; fail, cancel and error go
     * straight to page 2 with their own failure text.
     */
    public void onEventMainThread(Constants.WxPayResult event) {
        if (this == null) {
            return;
        }
        switch (event) {
            case success:
                CheckWxPayResult("");
                break;
            case fail:
                ShowPayResult(false, "支付失败", "缴纳押金失败!");
                break;
            case cancle:
                ShowPayResult(false, "支付失败", "用户取消支付!");
                break;
            case error:
                ShowPayResult(false, "支付失败", "未知错误!");
                break;

            default:
                break;
        }
    }


}
