/*
 * Tests the favourites list. addCar saves a car through the same server call the app uses, sending
 * an encrypted token and user id, the time, and a verify code from SHA256Utils, then returns the
 * message xtcxJsonPacker parses from the reply. The first test saves two cars and checks the list.
 * It then swipes the first row left to reveal its remove view, clicks it, and reopens the screen
 * to see that the removal was kept. The second test checks that saving a duplicate is refused.
 */
package com.gx.xtcx;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class FavoriteTest extends AppHarness {
    /** Job 20: the saved cars are listed; swiping a row left shows 删除, which removes it for good. */
    @Test
    public void favouritesAreListedAndDeleted() throws Exception {
        MainActivity main = startLoggedIn();
        assertEquals("操作成功", addCar(1));
        assertEquals("操作成功", addCar(4));

        click(main, R.id.FavoriteRow);
        ListView list = list(next(main, FavoriteActivity.class), R.id.listViewStream);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("北汽EU260", text(first, R.id.textCarName));
        assertEquals("京A·D1001", text(first, R.id.textPlateNumber));
        assertEquals("维修中", text(row(list, 1), R.id.textCarState));

        // A drag of 100 pixels to the left, from x=200 to x=100 over 50 ms, is the swipe that
        // reveals the remove view.
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 10, 0));
        View remove = first.findViewById(R.id.itemRemove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        // The removal goes through the server, and the list shrinks to one row once the reply is
        // applied.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("京A·D1004", text(row(list, 0), R.id.textPlateNumber));

        // A new FavoriteActivity loads the list again, which shows the removal was stored and not
        // only hidden.
        ListView again = list(start(FavoriteActivity.class), R.id.listViewStream);
        assertEquals(1, again.getAdapter().getCount());
        assertEquals("京A·D1004", text(row(again, 0), R.id.textPlateNumber));
    }

    /** Rule: a car already saved is refused with 车辆已在收藏列表. */
    @Test
    public void sameCarTwiceIsRefused() throws Exception {
        startLoggedIn();
        assertEquals("操作成功", addCar(2));
        assertEquals("车辆已在收藏列表", addCar(2));
    }

    /** Saves a car as FavoriteActivity.AddCarToFavorite would; the reply's message as the app reads it. */
    private static String addCar(int carId) throws Exception {
        XTApp app = app();
        String time = PubVoidUtil.getCurrentMillis();
        Map<String, String> params = new HashMap<>();
        params.put("token", AESUtils.AESEncrypt(app.getToken(), app.getTransmitKey()));
        params.put("time", time);
        params.put("userUUID", AESUtils.AESEncrypt(app.getUserUUID(), app.getTransmitKey()));
        params.put("carId", String.valueOf(carId));
        // The string joins each key and value in alphabetical key order (carId, time, token,
        // userUUID), using the token and user id unencrypted, and ends with 123456.
        params.put("verifyCode", SHA256Utils.getVerifyCode("carId" + carId + "time" + time + "token"
                + app.getToken() + "userUUID" + app.getUserUUID() + "123456"));
        String[] reply = {null};
        AsyncThread.connServerThread(0, null, NetInterface.addCarCollectionUrl, params, r -> reply[0] = r);
        waitFor(() -> reply[0] != null);
        // strInfo is the reply's message as the app's parser reads it.
        return xtcxJsonPacker.addCarCollection(reply[0]).strInfo;
    }
}
