/*
 * Drives the login, registration and password-reset screens end to end against the harness's local
 * server, checking the toast each step shows. The before step starts the launcher and waits for
 * the server's public key before any screen sends. Registration and reset read the SMS code from
 * the server side, so a step must ask for a code before the test reads it. Each test registers its
 * own phone, so tests share no account.
 */
package com.gx.xtcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

public class AccountTest extends AppHarness {
    /**
     * Toast shown once the server accepts an SMS code request.
     */
    private static final String SENT = "请求已发送,请注意查看短信";
    /**
     * Package-private rather than private; it is the toast for a repeated password that differs.
     */
    static final String MISMATCH = "两次输入的密码不一致";

    @Before
    public void serverKey() {
        startMain();
    }

    /** Job 4: a wrong password is refused with a toast, the right one logs in. */
    @Test
    public void loginRefusesAWrongPasswordThenLogsIn() {
        // register leaves a new account with password pass1234, so wrong999 is sure to be refused.
        String phone = register();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editTextUserPhone, phone);
        type(login, R.id.editTextUserPassword, "wrong999");
        clickForToast(login, R.id.LoginBtn, "账号或密码错误");
        // A refused login keeps the screen open and the app's logged-in status false.
        assertFalse(login.isFinishing());
        assertFalse(app().getStatus());

        type(login, R.id.editTextUserPassword, "pass1234");
        click(login, R.id.LoginBtn);
        // Success shows as the screen finishing, after which the app status is true.
        waitFor(login::isFinishing);
        assertTrue(app().getStatus());
    }

    /** Job 5: the agreement page opens; registering needs the SMS code and a matching repeat; the new account logs in. */
    @Test
    public void registerWithTheSmsCode() {
        String phone = newPhone();
        RegisterActivity register = start(RegisterActivity.class);
        // The agreement link starts WebURLActivity; next checks that it is the screen asked for
        // and starts it with the same intent.
        click(register, R.id.UserProtocolBtn);
        WebURLActivity agreement = next(register, WebURLActivity.class);
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.webViewTitle)).getText().toString());

        type(register, R.id.editTextUserPhone, phone);
        clickForToast(register, R.id.VerifyCodeBtn, SENT);
        String code = server.smsCode(phone);
        // Picks a code that surely differs from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        type(register, R.id.editTextVerifyCode, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.editTextPassword, "pass1234");
        type(register, R.id.editTextPasswordAgent, "pass1234");
        clickForToast(register, R.id.UserRegistryBtn, "短信验证码错误");
        assertFalse(register.isFinishing());

        type(register, R.id.editTextVerifyCode, code);
        // With the right code in place, a differing repeat is still refused with the mismatch
        // toast.
        type(register, R.id.editTextPasswordAgent, "pass4321");
        clickForToast(register, R.id.UserRegistryBtn, MISMATCH);
        assertFalse(register.isFinishing());
        type(register, R.id.editTextPasswordAgent, "pass1234");
        clickForToast(register, R.id.UserRegistryBtn, "操作成功");
        assertTrue(register.isFinishing());
        login(phone, "pass1234");
        assertTrue(app().getStatus());
    }

    /** Job 6: a forgotten password is reset with the SMS code and a matching repeat; only the new one works. */
    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        String phone = register();
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        // The reset screen is a paged view; a correct code moves it from page 0 to page 1.
        ViewPager pages = forget.findViewById(R.id.resetPasswordViewPager);
        type(forget, R.id.editTextUserPhone, phone);
        clickForToast(forget, R.id.VerifyCodeBtn, SENT);
        type(forget, R.id.editTextVerifyCode, server.smsCode(phone));
        click(forget, R.id.NextBtn);
        assertEquals(1, pages.getCurrentItem());
        type(forget, R.id.editTextNewPass, "newpass99");
        type(forget, R.id.editTextNewPassAgent, "newpass98");
        clickForToast(forget, R.id.CompleteResetBtn, MISMATCH);
        assertFalse(forget.isFinishing());
        type(forget, R.id.editTextNewPassAgent, "newpass99");
        clickForToast(forget, R.id.CompleteResetBtn, "操作成功");
        assertTrue(forget.isFinishing());

        // After the reset the old password is refused, and the new one then logs in.
        LoginActivity old = start(LoginActivity.class);
        type(old, R.id.editTextUserPhone, phone);
        type(old, R.id.editTextUserPassword, "pass1234");
        clickForToast(old, R.id.LoginBtn, "账号或密码错误");
        login(phone, "newpass99");
        assertTrue(app().getStatus());
    }

    /** Rules: a registered phone, a code asked again too soon, an unregistered phone at login and reset. */
    @Test
    public void accountRulesShowTheServersMessage() {
        String registered = register();
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.editTextUserPhone, registered);
        // A code request for a registered phone is refused. For a new phone, a second request
        // right after a successful one is refused as too frequent.
        clickForToast(register, R.id.VerifyCodeBtn, "手机号已注册");
        type(register, R.id.editTextUserPhone, newPhone());
        clickForToast(register, R.id.VerifyCodeBtn, SENT);
        clickForToast(register, R.id.VerifyCodeBtn, "短信验证码请求频繁");

        // A freshly made phone, never registered, is refused both at login and when asking for a
        // reset code.
        String stranger = newPhone();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editTextUserPhone, stranger);
        type(login, R.id.editTextUserPassword, "pass1234");
        clickForToast(login, R.id.LoginBtn, "手机号未注册");
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        type(forget, R.id.editTextUserPhone, stranger);
        clickForToast(forget, R.id.VerifyCodeBtn, "手机号未注册");
    }
}
