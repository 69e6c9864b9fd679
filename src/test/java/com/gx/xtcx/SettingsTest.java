/*
 * Covers the settings screen: its three web pages load addresses under the server's URL, About
 * shows the company details and starts a dial intent, and logout clears the session. The logout
 * test then sends the old session again to check that the server refuses it.
 */
package com.gx.xtcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

public class SettingsTest extends AppHarness {
    /** Job 21: the three pages open at the server's addresses; About shows the company and dials its phone. */
    @Test
    public void pagesAndAboutComeFromTheServer() {
        MainActivity main = startMain();
        click(main, R.id.SettingsRow);
        SettingsActivity settings = next(main, SettingsActivity.class);
        // The rows, titles and paths are parallel arrays, matched by index.
        int[] rows = {R.id.InstructionsRow, R.id.CostCalcRow, R.id.LawClauseRow};
        String[] titles = {"使用说明", "计费信息", "法律条款"};
        String[] paths = {"/pages/instructions.html", "/pages/charging.html", "/pages/law.html"};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            // The page starts only after the server has answered, so the test waits for any
            // started intent before taking it.
            waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
            WebURLActivity page = next(settings, WebURLActivity.class);
            assertEquals(titles[i], text(page, R.id.webViewTitle));
            WebView web = page.findViewById(R.id.myWebView);
            assertEquals(server.url() + paths[i], shadowOf(web).getLastLoadedUrl());
        }

        click(settings, R.id.AboutRow);
        AboutActivity about = next(settings, AboutActivity.class);
        // The company details arrive from the server, so the test waits for the name before
        // checking the other fields.
        waitFor(() -> text(about, R.id.textViewCopName).equals("行通出行汽车租赁有限公司"));
        assertEquals("xtcx_chuxing", text(about, R.id.textViewWXNumber));
        assertEquals("400-000-0000", text(about, R.id.textViewPhoneNumber));
        click(about, R.id.PhoneRow);
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    /** Job 21: logout returns the menu to 请登录. Rule: the ended session is refused (用户没有登录，不允许操作). */
    @Test
    public void logoutEndsTheSession() {
        MainActivity main = startLoggedIn();
        assertTrue(text(main, R.id.textViewNiceName).startsWith("用户"));
        String uuid = app().getUserUUID(), key = app().getTransmitKey();
        click(main, R.id.SettingsRow);
        // The intent that opened settings is kept so that the result can be delivered back to the
        // main screen later.
        Intent toSettings = shadowOf(main).peekNextStartedActivity();
        SettingsActivity settings = next(main, SettingsActivity.class);
        click(settings, R.id.LogoutBtn);
        waitFor(settings::isFinishing);
        // The main screen refreshes its menu only when it receives this result, so the 请登录 check
        // depends on it.
        shadowOf(main).receiveResult(toSettings, Activity.RESULT_CANCELED, null);
        assertFalse(app().getStatus());
        assertEquals("请登录", text(main, R.id.textViewNiceName));

        app().setUserUUID(uuid);                        // the old session, as a stale client would send it
        app().setTransmitKey(key);
        app().setStatus(true);
        // Signing in is a server request, so the stale session restored above gets the
        // not-logged-in refusal.
        click(main, R.id.SignBtn);
        waitForToast("用户没有登录，不允许操作");
    }
}
