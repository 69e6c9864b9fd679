/*
 * Checks the main map screen. map waits until cars, return points and charging points have all
 * been drawn, with the marker titles "1", "2" and "3" giving the kind. titles returns those titles
 * sorted so that lists can be compared, and only builds the expected list for a single kind. The
 * tests cover the zoom and location buttons, the filter panel, taps on markers, and how the back
 * key treats the side menu and the exit dialog.
 */
package com.gx.xtcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.gx.menu.SlidingMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainScreenTest extends AppHarness {

    /** Job 2: zoom in and out, and my location centres on the fix keeping the zoom. */
    @Test
    public void zoomButtonsAndMyLocation() {
        MainActivity main = startMain();
        BaiduMap map = map(main);
        float zoom = map.getMapStatus().zoom;
        click(main, R.id.EnlaregBtn);
        // Each zoom button steps the level by one; the 0.01 tolerance absorbs float error.
        assertEquals(zoom + 1, map.getMapStatus().zoom, 0.01);
        click(main, R.id.NarrowBtn);
        click(main, R.id.NarrowBtn);
        // One step in and two steps out leave the starting level minus one.
        assertEquals(zoom - 1, map.getMapStatus().zoom, 0.01);

        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.95, 116.45))); // panned away
        click(main, R.id.MyLocationBtn);
        // After the pan, MyLocationBtn must recentre on this fix while keeping the zoom unchanged.
        assertEquals(new LatLng(39.9150, 116.4040), map.getMapStatus().target);
        assertEquals(zoom - 1, map.getMapStatus().zoom, 0.01);
    }

    /** Job 2: the filter panel redraws only the chosen kind of place. */
    @Test
    public void filterPanelRedrawsOnlyTheChosenKind() {
        MainActivity main = startMain();
        BaiduMap map = map(main);
        View panel = main.findViewById(R.id.FilterLayout);
        assertEquals(View.GONE, panel.getVisibility());
        click(main, R.id.FilterBtn);
        assertEquals(View.VISIBLE, panel.getVisibility());

        List<String> all = titles(map);
        click(main, R.id.VehicleClassify);
        // only keeps as many "1" titles as the full map had, so a filter that drops or duplicates
        // cars fails; for example, all = [1, 1, 2, 3] gives [1, 1].
        assertEquals(only(all, "1"), titles(map));
        click(main, R.id.RevertClassify);
        assertEquals(only(all, "2"), titles(map));
        click(main, R.id.ChargeClassify);
        assertEquals(only(all, "3"), titles(map));
        click(main, R.id.AllClassify);
        assertEquals(all, titles(map));
    }

    /** Job 2: the filter buttons, tapped before the places have come, let them in when they come. */
    @Test
    public void filtersTappedBeforeThePlacesComeLetThemIn() {
        // The screen is taken without waiting for places, so each filter is tapped while the map
        // may still be empty.
        MainActivity main = opening(MainActivity.class, null);
        for (int id : new int[] {R.id.AllClassify, R.id.VehicleClassify, R.id.RevertClassify, R.id.ChargeClassify}) {
            click(main, id);
        }
        // The check is that map still finds all three kinds after the early taps.
        map(main);
    }

    /** Job 2: tapping a car, a return point or a charging point shows its text. */
    @Test
    public void tappingAMarkerShowsItsText() {
        BaiduMap map = map(startMain());
        Bundle car = tap(map, "1");
        // Each toast joins the marker's extra info fields, with no separators, in the order shown
        // here.
        assertEquals(car.getString("carBrand") + car.getString("carType") + car.getString("carNumber")
                + car.getString("address"), ShadowToast.getTextOfLatestToast());
        Bundle point = tap(map, "2");
        assertEquals(point.getInt("returnCarPointId") + point.getString("address")
                + point.getInt("freeParkingCount"), ShadowToast.getTextOfLatestToast());
        Bundle charging = tap(map, "3");
        assertEquals(charging.getInt("chargingId") + charging.getString("chargingPointCode")
                + charging.getString("address"), ShadowToast.getTextOfLatestToast());
    }

    /** Job 22: the back key closes an open menu, otherwise asks before leaving; 确定 leaves. */
    @Test
    public void backKeyClosesTheMenuFirstThenAsksBeforeLeaving() {
        MainActivity main = startMain();
        SlidingMenu menu = main.findViewById(R.id.id_menu);
        click(main, R.id.MainMenuBtn);
        assertTrue(menu.isOpen);
        back(main);
        assertFalse(menu.isOpen);
        // The first back press only closes the menu, and no dialog has appeared yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        back(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
        assertFalse(main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that any work the button posts runs before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** The map, once the cars, return points and charging points have all come. */
    private static BaiduMap map(MainActivity main) {
        BaiduMap map = ((MapView) main.findViewById(R.id.baiduMapView)).getMap();
        // containsAll needs at least one marker of each kind and allows any others.
        waitFor(() -> titles(map).containsAll(List.of("1", "2", "3")));
        return map;
    }

    /** The kinds of the markers on the map, sorted: "1" car, "2" return point, "3" charging point. */
    private static List<String> titles(BaiduMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // Sorting makes the comparisons ignore the order in which markers were drawn.
        Collections.sort(titles);
        return titles;
    }

    private static List<String> only(List<String> all, String kind) {
        // frequency counts the copies of kind in all, and nCopies rebuilds that many; a list of
        // one value is already sorted, so it compares directly with titles.
        return Collections.nCopies(Collections.frequency(all, kind), kind);
    }

    private static Bundle tap(BaiduMap map, String kind) {
        for (Marker marker : map.getMarkers()) {
            if (kind.equals(marker.getTitle())) {
                // The map must report the click as handled.
                assertTrue(map.performMarkerClick(marker));
                // Returns the extra info of the first matching marker, which the test uses to
                // build the expected toast.
                return marker.getExtraInfo();
            }
        }
        // Reached only when no marker carries the kind.
        throw new AssertionError("no marker of kind " + kind);
    }

    private static void back(MainActivity main) {
        // Calls onKeyDown directly, so the activity's own back handling is what the test
        // exercises.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
