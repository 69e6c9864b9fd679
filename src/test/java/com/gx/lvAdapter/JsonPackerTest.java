/*
 * Tests how the reply parser turns server JSON into status codes, user messages and holder
 * objects, and how sealed fields are opened. Every reply carries a status object with a code. The
 * status helper builds that envelope, and enc seals a value with AES under KEY. The tests expect
 * fields to be read only when the code is 1; other codes leave holders at empty defaults. Login is
 * where RSA comes in: the transmit key arrives sealed with the app's public key, and the user id
 * is then opened with that transmit key.
 */
package com.gx.lvAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.gx.utils.AESUtils;
import com.gx.utils.RSAUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonPackerTest {
    /**
     * The session's transmit key in these tests: enc seals with it, and the parser calls below
     * receive it as the key for opening fields.
     */
    private static final String KEY = "session-transmit-key";

    /**
     * Builds the envelope every reply shares, {"status":{"code":code}}, which callers extend with
     * put.
     */
    private static JSONObject status(int code) throws Exception {
        return new JSONObject().put("status", new JSONObject().put("code", code));
    }

    /**
     * String.valueOf turns numbers and booleans into text before sealing, so 12.5 is sealed as
     * "12.5" and true as "true". The parser must parse the opened text back.
     */
    private static String enc(Object value) {
        return AESUtils.AESEncrypt(String.valueOf(value), KEY);
    }

    @Test
    public void statusCodesBecomeUserMessages() throws Exception {
        // Each pair is a code and the message sendRegistCode must give; 0 and -777 share the
        // fallback message for unknown codes.
        String[][] cases = {{"1", "操作成功"}, {"-10", "短信验证码请求频繁"}, {"-9", "短信验证码错误"},
                {"-1002", "手机号已注册"}, {"-1", "系统错误"}, {"0", "未知错误"}, {"-777", "未知错误"}};
        for (String[] c : cases) {
            xtcxJsonPacker.standardHolder holder = xtcxJsonPacker.sendRegistCode(status(Integer.parseInt(c[0])).toString());
            assertEquals(Integer.parseInt(c[0]), holder.code);
            // The code text is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], holder.strInfo);
        }
        // No status parsed: code -1 with no message, not the "系统错误" that -1 maps to.
        for (String bad : new String[] {"<html>", "{\"code\":1}"}) {
            assertEquals(-1, xtcxJsonPacker.UserRegistry(bad).code);
            assertEquals("", xtcxJsonPacker.UserRegistry(bad).strInfo);
        }
        // UserLogout returns the bare code, -1 on unreadable text. Sign returns only the message,
        // empty on bad text, while updatePassword gives the unknown-error message instead.
        assertEquals(-1003, xtcxJsonPacker.UserLogout(status(-1003).toString()));
        assertEquals(-1, xtcxJsonPacker.UserLogout("<html>"));
        assertEquals("已签到", xtcxJsonPacker.Sign(status(-1001).toString()));
        assertEquals("", xtcxJsonPacker.Sign("<html>"));
        assertEquals("未知错误", xtcxJsonPacker.updatePassword("<html>"));
    }

    @Test
    public void userLoginOpensTransmitKeyWithTheAppKeyThenTheUuid() throws Exception {
        // Both halves of a fresh pair are Base64 with DEFAULT flags, which wraps lines, the form
        // the parser is given.
        KeyPair app = RSAUtils.generateRSAKeyPair();
        String publicKey = new String(Base64.encode(app.getPublic().getEncoded(), Base64.DEFAULT));
        String privateKey = new String(Base64.encode(app.getPrivate().getEncoded(), Base64.DEFAULT));
        // The transmit key is RSA-sealed under the public half, and the user id is AES-sealed
        // under that transmit key. The parser must open the RSA field first to get the key for the
        // second.
        String reply = status(1).put("transmitKey", RSAUtils.RSAEncrypt(KEY, publicKey))
                .put("userUUID", enc("uuid-0042")).toString();

        xtcxJsonPacker.LoginHolder ok = xtcxJsonPacker.UserLogin(reply, privateKey);
        assertEquals(1, ok.code);
        assertEquals("操作成功", ok.strInfo);
        assertEquals(KEY, ok.transmitKey);
        assertEquals("uuid-0042", ok.userUUID);

        // Same sealed fields but code -1005: the message changes and both fields stay empty, so
        // nothing is opened on failure.
        String refused = new JSONObject(reply).put("status", new JSONObject().put("code", -1005)).toString();
        xtcxJsonPacker.LoginHolder no = xtcxJsonPacker.UserLogin(refused, privateKey);
        assertEquals("账号或密码错误", no.strInfo);
        assertEquals("", no.transmitKey);
        assertEquals("", no.userUUID);
        // Unreadable login text gives code 0, unlike UserLogout and createReturnCarOrder, which
        // give -1.
        assertEquals(0, xtcxJsonPacker.UserLogin("<html>", privateKey).code);

        // A private key from a different pair must make UserLogin throw rather than return a
        // holder.
        String otherKey = new String(Base64.encode(
                RSAUtils.generateRSAKeyPair().getPrivate().getEncoded(), Base64.DEFAULT));
        try {
            xtcxJsonPacker.UserLogin(reply, otherKey);
            fail("a key sealed for another app was opened");
        } catch (Exception expected) {
        }
    }

    @Test
    public void getUserDecryptsItsSealedFieldsOnlyOnSuccess() throws Exception {
        // Sealed fields are nickname, trip, points, creditScore, leaseCarOrderCode, telephone and
        // ZMCreditFlag. Plain fields are photo, infoAuditState, depositState, leaseCarOrderFlag,
        // sex and hasUnreadMsg.
        JSONObject reply = status(1).put("nickname", enc("小明")).put("photo", "/img/a.png")
                .put("trip", enc(12.5)).put("points", enc(3.0)).put("creditScore", enc(88))
                .put("infoAuditState", 2).put("depositState", "").put("leaseCarOrderFlag", true)
                .put("leaseCarOrderCode", enc("L100")).put("telephone", enc("13900000001"))
                .put("sex", "女").put("ZMCreditFlag", enc(true)).put("hasUnreadMsg", "TRUE");
        xtcxJsonPacker.UserHolder user = xtcxJsonPacker.getUser(reply.toString(), KEY);
        assertEquals("小明", user.nickname);
        assertEquals("/img/a.png", user.photo);
        assertEquals(12.5, user.trip, 0);
        assertEquals(0, user.points);            // "3.0" is not whole-number text
        assertEquals(88, user.creditScore);
        assertEquals(0, user.couponCount);       // missing
        assertEquals(0, user.depositState);      // empty
        assertEquals("", user.IDCode);           // missing
        assertEquals(2, user.infoAuditState);
        assertEquals("L100", user.leaseCarOrderCode);
        assertTrue(user.leaseCarOrderFlag);
        assertEquals("13900000001|女", user.telephone + "|" + user.sex);
        assertTrue(user.ZMCreditFlag);
        // hasUnreadMsg is the capitalised text TRUE and still reads as true.
        assertTrue(user.hasUnreadMsg);

        // Under a wrong key each sealed field opens to empty text and falls to its default (empty
        // string, 0 or false), with no exception escaping.
        xtcxJsonPacker.UserHolder wrongKey = xtcxJsonPacker.getUser(reply.toString(), "stale-key");
        assertEquals("", wrongKey.nickname);
        assertEquals(0, wrongKey.creditScore);
        assertFalse(wrongKey.ZMCreditFlag);

        // Code -2 blanks plain fields too, such as leaseCarOrderFlag, not just the sealed ones.
        reply.put("status", new JSONObject().put("code", -2));
        xtcxJsonPacker.UserHolder loggedOut = xtcxJsonPacker.getUser(reply.toString(), KEY);
        assertEquals("", loggedOut.nickname);
        assertEquals("", loggedOut.telephone);
        assertFalse(loggedOut.leaseCarOrderFlag);
    }

    @Test
    public void orderRepliesCarryDataOnlyOnSuccess() throws Exception {
        // The order code is sealed while cost is sent plain.
        xtcxJsonPacker.ReturnCarOrderHolder order = xtcxJsonPacker.createReturnCarOrder(
                status(1).put("returnCarOrderCode", enc("R7")).put("cost", 23.5).toString(), KEY);
        assertEquals("R7", order.returnCarOrderCode);
        assertEquals(23.5, order.cost, 0);
        // Code -2005 with the same fields yields only the message; the order code stays empty and
        // cost stays 0.
        xtcxJsonPacker.ReturnCarOrderHolder notAtPoint = xtcxJsonPacker.createReturnCarOrder(
                status(-2005).put("returnCarOrderCode", enc("R7")).put("cost", 23.5).toString(), KEY);
        assertEquals("车辆不在停车点", notAtPoint.strInfo);
        assertEquals("", notAtPoint.returnCarOrderCode);
        assertEquals(0, notAtPoint.cost, 0);
        assertEquals(-1, xtcxJsonPacker.createReturnCarOrder("<html>", KEY).code);

        // points is sealed as 150 and read back as an int; under -1007 it stays 0, with the
        // message for that code.
        assertEquals(150, xtcxJsonPacker.exchangeCoupon(status(1).put("points", enc(150)).toString(), KEY).points);
        xtcxJsonPacker.ExchangeHolder poor =
                xtcxJsonPacker.exchangeCoupon(status(-1007).put("points", enc(150)).toString(), KEY);
        assertEquals("积分不足", poor.strInfo);
        assertEquals(0, poor.points);

        // The payment request is plain JSON with no status envelope, and its package key lands in
        // packageValue.
        xtcxJsonPacker.WxPayReq pay = xtcxJsonPacker.getWxPayReq("{\"partnerId\":\"p1\",\"prepayId\":\"wxD1\","
                + "\"package\":\"Sign=WXPay\",\"nonceStr\":\"n\",\"timeStamp\":\"1700000000\",\"sign\":\"s\"}");
        assertEquals("p1|wxD1|Sign=WXPay|n|1700000000|s", pay.partnerId + "|" + pay.prepayId + "|"
                + pay.packageValue + "|" + pay.nonceStr + "|" + pay.timeStamp + "|" + pay.sign);
        // Bad text still gives a holder, whose prepayId is null.
        assertNull(xtcxJsonPacker.getWxPayReq("<html>").prepayId);
    }

    @Test
    public void nearbyCarListReadsRowsUpToTotal() throws Exception {
        // address is left out of the row so its default can be checked.
        JSONObject car = new JSONObject().put("carId", 3).put("longitude", 116.41).put("latitude", 39.91)
                .put("carImgs", new org.json.JSONArray().put("a.jpg")).put("carNumber", "京A1")
                .put("electricity", 80.5);
        JSONObject reply = status(1).put("total", 2)
                .put("rows", new org.json.JSONArray().put(car).put(new JSONObject(car.toString()).put("carId", 4)));
        List<Map<String, Object>> cars = xtcxJsonPacker.findNearbyCarList(reply.toString());
        assertEquals(2, cars.size());
        assertEquals(3, cars.get(0).get("carId"));
        assertEquals(116.41, (Double) cars.get(0).get("longitude"), 0);
        // carImgs comes out as the array's JSON text, not a list, and the missing address becomes
        // empty text.
        assertEquals("[\"a.jpg\"]", cars.get(0).get("carImgs"));
        assertEquals("", cars.get(0).get("address"));
        assertEquals(4, cars.get(1).get("carId"));
        // A total beyond the rows keeps the rows read; a failure status or bad text gives none.
        assertEquals(2, xtcxJsonPacker.findNearbyCarList(reply.put("total", 5).toString()).size());
        assertTrue(xtcxJsonPacker.findNearbyCarList(reply.put("status", new JSONObject().put("code", -2)).toString()).isEmpty());
        assertTrue(xtcxJsonPacker.findNearbyCarList("<html>").isEmpty());
    }
}
