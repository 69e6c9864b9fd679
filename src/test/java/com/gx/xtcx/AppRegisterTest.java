/*
 * Checks that the WeChat refresh broadcast makes the app register APP_ID with WXAPIFactory: the id
 * is unregistered before the broadcast and registered once the main looper has delivered it.
 */
package com.gx.xtcx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {
    /** The app id AppRegister registers with WeChat. */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    @Test
    public void weChatRefreshBroadcastRegistersTheApp() {
        // Without this precondition, a registration made elsewhere could let the final assertion
        // pass.
        assertFalse(WXAPIFactory.isRegistered(APP_ID));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Robolectric queues the broadcast on the main looper, and idling it runs the receiver
        // before the second check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WXAPIFactory.isRegistered(APP_ID));
    }
}
