/*
 * Checks that the car and news list adapters fill their row views from maps of keys to values,
 * using the Robolectric application context and a ListView as parent. Rows are built with a null
 * convertView, so each call inflates a new view, and the text helper reads a field back by view
 * id.
 */
package com.gx.lvAdapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.xtcx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ListView parent = new ListView(context);

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a car map with the keys findNearbyCarList yields, plus carType; only carId and
     * carNumber vary between calls.
     */
    private static Map<String, Object> car(int carId, String carNumber) {
        Map<String, Object> car = new HashMap<String, Object>();
        car.put("carId", carId);
        car.put("carImgs", "[]");
        car.put("carType", "e5");
        car.put("carNumber", carNumber);
        car.put("longitude", 116.404);
        car.put("latitude", 39.915);
        car.put("electricity", 80.0);
        car.put("address", "东长安街");
        return car;
    }

    @Test
    public void carRowsShowTheChangedListOnceNotified() {
        // The test expects the adapter to read from this same list, so replacing the first entry
        // shows up in the next row built after notifyDataSetChanged.
        List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
        cars.add(car(1, "京A·D1001"));
        lvCarRentalListAdapter adapter = new lvCarRentalListAdapter(context, cars);
        assertEquals("京A·D1001", text(adapter.getView(0, null, parent), R.id.textPlateNumber));
        cars.set(0, car(2, "京A·D1002"));
        adapter.notifyDataSetChanged();
        assertEquals("京A·D1002", text(adapter.getView(0, null, parent), R.id.textPlateNumber));
    }

    @Test
    public void vehicleRowsShowHeadlineAndTime() {
        Map<String, Object> news = new HashMap<String, Object>();
        news.put("NewsHeadline", "新车上线");
        news.put("NewsTime", "2026-12-17");
        // NewsPicUrl is given empty text so the key is present even though no picture is checked.
        news.put("NewsPicUrl", "");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(news);
        View row = new lvVehicleAdapter(context, list).getView(0, null, parent);
        assertEquals("新车上线", text(row, R.id.item_NewsHeadline));
        assertEquals("2026-12-17", text(row, R.id.item_NewsTime));
    }
}
