package com.gx.xtcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gx.menu.SlidingMenu;

import org.junit.Test;

public class MenuTest extends AppHarness {

    /** Job 3: logged out the menu asks to log in; after login from its portrait it shows the user. */
    @Test
    public void menuAsksToLogInThenShowsTheUser() {
        MainActivity main = startMain();
        String phone = register();
        click(main, R.id.MainMenuBtn);
        assertTrue(((SlidingMenu) main.findViewById(R.id.id_menu)).isOpen);
        assertEquals("请登录", text(main, R.id.textViewNiceName));
        assertEquals("", text(main, R.id.textIntegral));

        click(main, R.id.imageViewUser);
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        LoginActivity login = start(LoginActivity.class, toLogin);
        type(login, R.id.editTextUserPhone, phone);
        type(login, R.id.editTextUserPassword, "pass1234");
        click(login, R.id.LoginBtn);
        waitFor(login::isFinishing);
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);

        // A new user: nickname 用户 + the phone's last four digits, 60 credit for registering.
        waitFor(() -> !text(main, R.id.textViewNiceName).equals("请登录"));
        assertEquals("用户" + phone.substring(7), text(main, R.id.textViewNiceName));
        assertEquals("0.0公里", text(main, R.id.textTripList));
        assertEquals("0分", text(main, R.id.textIntegral));
        assertEquals("0张", text(main, R.id.textCoupon));
        assertEquals("未审核", text(main, R.id.textVerify));
        assertEquals("未缴纳押金", text(main, R.id.textDeposit));
        assertEquals("60分", text(main, R.id.textCredit));
    }

    /** Job 7: signing in needs a login, adds the day's points once, and says 已签到 the second time. */
    @Test
    public void signInAddsPointsOnceADay() {
        MainActivity main = startMain();
        click(main, R.id.MainMenuBtn);
        clickForToast(main, R.id.SignBtn, "您未登录系统,请点击左侧头像登录");

        login(register(), "pass1234");
        clickForToast(main, R.id.SignBtn, "操作成功");
        main.LoadUserInfo();
        waitFor(() -> text(main, R.id.textIntegral).equals("10分")); // signPoints in the data file
        clickForToast(main, R.id.SignBtn, "已签到");
    }
}
