/*
 * Tests the parser for user replies that carry result 1 or 0 and an Information field holding
 * either a message or an object; session checks add a sessionout flag. Each case builds the reply
 * text by hand and reads back a holder whose f-prefixed fields carry the status and user data.
 */
package com.gx.lvAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserJsonPackerTest {

    @Test
    public void sessionLoginAndRegisterReplies() {
        // sessionout 1 with result 1 is the live case; Info then comes from Information and msg is
        // ignored.
        userJsonPacker.SessionHolder live = userJsonPacker.CheckedSessionStatus(
                "{\"sessionout\":1,\"result\":1,\"Information\":\"ok\",\"msg\":\"m\"}");
        assertTrue(live.fStatus);
        assertEquals("ok", live.Info);
        userJsonPacker.SessionHolder refused = userJsonPacker.CheckedSessionStatus(
                "{\"sessionout\":1,\"result\":0,\"Information\":\"denied\"}");
        assertFalse(refused.fStatus);
        assertEquals("denied", refused.Info);
        // sessionout 0 wins over result 1: status is false and Info comes from msg instead of
        // Information.
        userJsonPacker.SessionHolder out = userJsonPacker.CheckedSessionStatus(
                "{\"sessionout\":0,\"result\":1,\"Information\":\"ok\",\"msg\":\"timed out\"}");
        assertFalse(out.fStatus);
        assertEquals("timed out", out.Info);

        // On success Information is an object whose seven fields land in the matching holder
        // fields checked below.
        userJsonPacker.LoginHolder login = userJsonPacker.GetLoginStatus("{\"result\":1,\"Information\":"
                + "{\"user_id\":\"7\",\"session_id\":\"s7\",\"user_name\":\"zhang\",\"consignee\":\"张三\","
                + "\"mobile\":\"13900000007\",\"email\":\"z@x.cn\",\"address\":\"北京\"}}");
        assertTrue(login.fStatus);
        assertEquals("7|s7|zhang|张三|13900000007|z@x.cn|北京", login.fUserID + "|" + login.fSessionID + "|"
                + login.fUserName + "|" + login.fConsignee + "|" + login.fMobile + "|" + login.fEMail
                + "|" + login.fAddress);
        // On failure Information is plain text and the user fields stay null, unlike
        // setUserRegister, which leaves an empty string.
        userJsonPacker.LoginHolder badLogin =
                userJsonPacker.GetLoginStatus("{\"result\":0,\"Information\":\"wrong password\"}");
        assertFalse(badLogin.fStatus);
        assertNull(badLogin.fUserID);

        // On success fInfo is empty rather than the object's text.
        userJsonPacker.RegisterHolder registered =
                userJsonPacker.setUserRegister("{\"result\":1,\"Information\":{\"user_id\":\"42\"}}");
        assertTrue(registered.fStatus);
        assertEquals("42", registered.fUserID);
        assertEquals("", registered.fInfo);
        userJsonPacker.RegisterHolder taken =
                userJsonPacker.setUserRegister("{\"result\":0,\"Information\":\"mobile taken\"}");
        assertFalse(taken.fStatus);
        assertEquals("", taken.fUserID);
        assertEquals("mobile taken", taken.fInfo);

        // Text that is not JSON gives a holder with false status rather than an exception.
        assertFalse(userJsonPacker.setUserRegister("not json").fStatus);
    }
}
