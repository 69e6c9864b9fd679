/*
 * Drives the credit screen end to end. A second registered user keeps the starting score, and the
 * logged-in user gains points by authorising on the ZhiMa screen. The credit screen must then show
 * the score, the share of users beaten and the records. The share depends on the server's users,
 * so the test reads it from the server's own reply through creditReply, which sends the same
 * encrypted token and user id as the screen.
 */
package com.gx.xtcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class CreditTest extends AppHarness {
    /** Job 19: the score, the share of users it beats and the records, newest first. */
    @Test
    public void creditShowsScoreBeatRateAndRecords() throws Exception {
        MainActivity main = startLoggedIn();
        // A second user on 60 gives the logged-in user, at 65, someone to beat, so the share is
        // above zero.
        register();                                     // another user, who keeps the starting 60
        ZhiMaCreditActivity zhima = start(ZhiMaCreditActivity.class);
        type(zhima, R.id.editTextName, "李四");
        type(zhima, R.id.editTextUserIDNumber, "11010519491231002X");
        click(zhima, R.id.ConfirmEmpowerBtn);           // +5: our user now beats that one
        // The ZhiMa pager reaching page 1 shows the authorisation has finished.
        waitFor(() -> ((ViewPager) zhima.findViewById(R.id.zhimaViewPager)).getCurrentItem() == 1);

        click(main, R.id.CreditRow);
        CreditActivity credit = next(main, CreditActivity.class);
        ListView records = credit.findViewById(R.id.listViewStream);
        // Waiting for the adapter makes sure the screen's reply has been applied before its texts
        // are read.
        waitFor(() -> records.getAdapter() != null);
        assertEquals("65分", text(credit, R.id.textViewCreditValue));
        // The reply's "points" field is the share beaten; comparing with the same reply keeps the
        // check independent of how many users the server holds.
        int beaten = new JSONObject(creditReply()).getInt("points");
        assertTrue(beaten > 0);
        assertEquals("打败了" + beaten + "%的用户", text(credit, R.id.textViewBeatCount));
        // There are two records, newest first: the 5 from authorising, then the 60 from
        // registering, which add up to the 65 shown.
        assertEquals(2, records.getAdapter().getCount());
        assertRecord(records, 0, "芝麻信用授权", "5");
        assertRecord(records, 1, "注册账户", "60");
    }

    private static void assertRecord(ListView records, int position, String name, String score) {
        // The row is built straight from the adapter, so no layout pass is needed before reading
        // its texts.
        View row = records.getAdapter().getView(position, null, records);
        assertEquals(name, ((TextView) row.findViewById(R.id.textViewCreditName)).getText().toString());
        assertEquals(score, ((TextView) row.findViewById(R.id.textViewCreditValue)).getText().toString());
    }

    /** The server's own credit reply for the logged-in user, as the screen asks for it. */
    private static String creditReply() {
        Map<String, String> params = new HashMap<>();
        params.put("token", AESUtils.AESEncrypt(app().getToken(), app().getTransmitKey()));
        params.put("userUUID", AESUtils.AESEncrypt(app().getUserUUID(), app().getTransmitKey()));
        // A one-element array lets the callback store the reply, because locals captured by a
        // lambda must be effectively final.
        String[] reply = {null};
        AsyncThread.connServerThread(0, null, NetInterface.findCreditRecordListUrl, params, r -> reply[0] = r);
        waitFor(() -> reply[0] != null);
        return reply[0];
    }
}
