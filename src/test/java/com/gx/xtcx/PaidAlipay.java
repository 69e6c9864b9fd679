package com.gx.xtcx;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * The Alipay stand-in answering paid, as Alipay does: resultStatus 9000 and a result that carries
 * the signed order string back. Only tests that need a paid deposit use it, through
 * {@code @Config(shadows = PaidAlipay.class)}.
 */
@Implements(PayTask.class)
public class PaidAlipay {

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "9000");
        result.put("result", orderInfo);
        result.put("memo", "");
        return result;
    }

    /**
     * Pays the logged-in user's deposit by Alipay on the deposit screen opened from the menu, then
     * reloads the user as the launcher does after a login (the app itself does not reload it).
     */
    static void payDeposit(MainActivity main) {
        main.findViewById(R.id.DepositRow).performClick();
        DepositActivity deposit = AppHarness.next(main, DepositActivity.class);
        ViewPager pages = deposit.findViewById(R.id.depositViewPager);
        deposit.findViewById(R.id.DepositBtn).performClick();
        AppHarness.waitFor(() -> pages.getCurrentItem() == 1);
        deposit.findViewById(R.id.ConfirmPayBtn).performClick();
        AppHarness.waitFor(() -> pages.getCurrentItem() == 2);
        assertEquals("您已成功缴纳押金!",
                ((TextView) deposit.findViewById(R.id.textViewComplete)).getText().toString());
        deposit.findViewById(R.id.CompleteBtn).performClick();
        main.LoadUserInfo();
        AppHarness.waitFor(() -> AppHarness.app().getUserHolder().depositState == 1);
    }
}
