/*
 * Buys a coupon with points. Signing in gives 10 points, which pay for the first offer but leave
 * too few for the 50-point one. The bought coupon then shows on My coupons, valid for 30 days from
 * today.
 */
package com.gx.xtcx;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class PointsTest extends AppHarness {
    /** Jobs 15 and 16: the sign-in's 10 points buy the 10-point coupon, not the 50-point one; My coupons lists it. */
    @Test
    public void pointsBuyACouponThatMyCouponsLists() {
        MainActivity main = startLoggedIn();
        click(main, R.id.SignBtn);
        waitForToast("操作成功");

        click(main, R.id.IntegralRow);
        IntegralActivity points = next(main, IntegralActivity.class);
        ListView offers = list(points, R.id.listViewStream);
        assertEquals("10", text(points, R.id.textMyIntegral));
        // There are three offers: row 0 costs 10 points and row 1 costs 50.
        assertEquals(3, offers.getAdapter().getCount());
        View five = row(offers, 0);
        assertEquals("¥ 5.0", text(five, R.id.textIntegralPrice));
        assertEquals("兑换花费10积分", text(five, R.id.textIntegralValue));
        // The 30 here matches the 30-day span that the bought coupon shows below.
        assertEquals("30", text(five, R.id.textPromotionDate));

        five.findViewById(R.id.ExchangeBtn).performClick();
        // The balance drops from 10 to 0 once the exchange reply has been applied.
        waitFor(() -> text(points, R.id.textMyIntegral).equals("0"));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("兑换花费50积分", text(row(offers, 1), R.id.textIntegralValue));
        row(offers, 1).findViewById(R.id.ExchangeBtn).performClick();
        waitForToast("积分不足");
        assertEquals("0", text(points, R.id.textMyIntegral));

        click(main, R.id.CouponRow);
        CouponActivity coupons = next(main, CouponActivity.class);
        ListView mine = list(coupons, R.id.listViewStream);
        assertEquals(1, mine.getAdapter().getCount());
        View coupon = row(mine, 0);
        assertEquals("5元用车券", text(coupon, R.id.textCouponPriceTitle));
        assertEquals("¥5.0", text(coupon, R.id.textCouponPrice));
        LocalDate today = LocalDate.now();
        // LocalDate prints as year-month-day, so the expected text is today, 至, then today plus 30
        // days.
        assertEquals(today + " 至 " + today.plusDays(30), text(coupon, R.id.textCouponDate));
        // An unused coupon shows no status text.
        assertEquals("", text(coupon, R.id.textCouponStatus));
    }
}
