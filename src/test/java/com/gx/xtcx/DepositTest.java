/*
 * Covers the deposit screen's pager: page 0 shows the state, page 1 the choice of payment, page 2
 * the outcome and page 3 the return by SMS code. The first test pays while unpaid and expects a
 * failure whether Alipay or WeChat is used. The second test runs with PaidAlipay shadowing the pay
 * task, so it pays first, then returns the deposit. It checks a wrong code, a success, and the
 * refusal of a second return while one is pending. openDeposit and openReturnPage each open a new
 * DepositActivity from the menu row.
 */
package com.gx.xtcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.CheckedTextView;

import com.gx.xtcx.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 18: the deposit screen (DepositActivity, from the menu's deposit row). */
public class DepositTest extends AppHarness {

    @Test
    public void payingByAlipayOrWeChatUnpaidShowsTheFailure() {
        MainActivity main = startLoggedIn();
        DepositActivity alipay = openDeposit(main);
        assertEquals("未缴纳", text(alipay, R.id.textDepositValue));
        click(alipay, R.id.DepositBtn);
        waitFor(() -> page(alipay) == 1);
        // The order shows 299.0, and Alipay is the option checked by default.
        assertEquals("299.0", text(alipay, R.id.OrderAmount));
        assertTrue(((CheckedTextView) alipay.findViewById(R.id.checkedAliPay)).isChecked());
        click(alipay, R.id.ConfirmPayBtn);
        waitFor(() -> page(alipay) == 2);
        assertEquals("缴纳押金失败!", text(alipay, R.id.textViewComplete));
        assertEquals("支付宝", text(alipay, R.id.textViewPayFlag));
        click(alipay, R.id.CompleteBtn);
        assertTrue(alipay.isFinishing());

        DepositActivity weChat = openDeposit(main);
        click(weChat, R.id.DepositBtn);
        waitFor(() -> page(weChat) == 1);
        click(weChat, R.id.checkedWxPay);
        assertFalse(((CheckedTextView) weChat.findViewById(R.id.checkedAliPay)).isChecked());
        click(weChat, R.id.ConfirmPayBtn);
        // Choosing WeChat starts another activity, and the test waits for that start to be
        // recorded.
        waitFor(() -> shadowOf(weChat).peekNextStartedActivity() != null);
        // The started WXPayEntryActivity must finish by itself, after which the deposit screen
        // shows page 2 with the cancel message.
        assertTrue(next(weChat, WXPayEntryActivity.class).isFinishing());
        assertEquals(2, page(weChat));
        assertEquals("用户取消支付!", text(weChat, R.id.textViewComplete));
        assertEquals("微信支付", text(weChat, R.id.textViewPayFlag));
    }

    /** With the rules of a return: a wrong SMS code, and a second return while one is under way. */
    @Test
    @Config(shadows = PaidAlipay.class)
    public void paidDepositIsReturnedWithTheSmsCodeOnce() {
        MainActivity main = startLoggedIn();
        PaidAlipay.payDeposit(main);
        String phone = app().getUserHolder().telephone;
        DepositActivity deposit = openDeposit(main);
        assertEquals("299.0", text(deposit, R.id.textDepositValue));
        assertEquals("退押金", text(deposit, R.id.DepositBtn));
        click(deposit, R.id.DepositBtn);
        assertEquals(3, page(deposit));
        // The phone is shown masked: the first three digits, four stars, then the digits from the
        // eighth on; for example 13812345678 gives 138****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(deposit, R.id.textViewYouPhone));
        clickForToast(deposit, R.id.getCodeBtn, "请求已发送,请注意查看短信");
        String code = server.smsCode(phone);
        // Picks a code sure to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        type(deposit, R.id.editTextCode, code.equals("000000") ? "111111" : "000000");
        clickForToast(deposit, R.id.UntreadDepositeBtn, "短信验证码错误");

        // A new screen on page 3 takes the right code.
        DepositActivity again = openReturnPage(main);
        type(again, R.id.editTextCode, code);
        clickForToast(again, R.id.UntreadDepositeBtn, "操作成功");
        assertTrue(again.isFinishing());

        DepositActivity twice = openReturnPage(main);
        type(twice, R.id.editTextCode, code);
        // A second return with the same code is refused while the first refund is under way.
        clickForToast(twice, R.id.UntreadDepositeBtn, "正在处理退款");

        main.LoadUserInfo();
        // LoadUserInfo refreshes the user that the screen reads, and depositState 2 marks a return
        // that has been requested.
        waitFor(() -> app().getUserHolder().depositState == 2);
        DepositActivity refunding = openDeposit(main);
        assertEquals("已申请押金退回", text(refunding, R.id.textDepositValue));
        assertEquals("正在申请押金退回", text(refunding, R.id.DepositBtn));
    }

    private static DepositActivity openDeposit(MainActivity main) {
        click(main, R.id.DepositRow);
        return next(main, DepositActivity.class);
    }

    private static DepositActivity openReturnPage(MainActivity main) {
        DepositActivity deposit = openDeposit(main);
        click(deposit, R.id.DepositBtn);
        // With the deposit paid, DepositBtn jumps straight to page 3, so no wait is needed, unlike
        // the pay flow.
        assertEquals(3, page(deposit));
        return deposit;
    }

    private static int page(DepositActivity deposit) {
        // Returns the deposit pager's current page index, 0 to 3 as used above.
        return ((ViewPager) deposit.findViewById(R.id.depositViewPager)).getCurrentItem();
    }
}
