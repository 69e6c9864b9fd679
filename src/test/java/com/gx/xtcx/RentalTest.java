/*
 * Drives the rental screens against the stub server and asserts on their texts, toasts and the
 * user holder's lease flag. Each test clicks a button, then follows the intent that the click
 * started. The helpers chain together: rent opens a car's details with photos and confirms,
 * waitForNext waits for the server's reply to start the next screen, and giveBack moves the car
 * onto a return point and confirms there. The server's car and lease state is shared across tests,
 * so a car left rented would make later rentals of it fail.
 */
package com.gx.xtcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Jobs 8-12 and 14: the rental list, renting a car, the renting screen, returning the car, the
 * trip list and the repair report. Cars (stubs/server/data.json): 1-3 free within 600 m of the
 * location fix, 4 in repair, 5 about 1.4 km away; every test that rents a car returns it.
 */
public class RentalTest extends AppHarness {
    /**
     * giveBack and the photo test move a car to this return point so that the server accepts the
     * return.
     */
    private static final double POINT1_LAT = 39.9182, POINT1_LNG = 116.4001;   // 灯市口还车点

    @Test
    public void rentalListShowsTheCarsNearTheCurrentPosition() {
        MainActivity main = startMain();
        click(main, R.id.CarRentalBtn);
        CarRentalListActivity list = next(main, CarRentalListActivity.class);
        // The list screen receives the current fix in the "myLocation" bundle, not just a car
        // list.
        assertEquals(39.9150, list.getIntent().getBundleExtra("myLocation").getDouble("latitude"), 1e-9);
        ListView listView = list.findViewById(R.id.listViewStream);
        waitFor(() -> listView.getAdapter() != null);
        View car2 = null;
        Adapter rows = listView.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, listView);
            // Car 5 is outside the search radius, so no row may show its plate.
            assertFalse(text(row, R.id.textPlateNumber).equals("京A·D1005"));
            if (text(row, R.id.textPlateNumber).equals("京A·D1002")) {
                car2 = row;
            }
        }
        assertNotNull("car 2 is not listed", car2);
        assertEquals("e5", text(car2, R.id.textCarName));
        assertEquals("东城区东长安街停车带", text(car2, R.id.textAddress));
        ImageView picture = car2.findViewById(R.id.imageViewCar);
        Drawable.ConstantState layoutPicture = list.getDrawable(R.drawable.img_1).getConstantState();
        // Drawables loaded from the same resource share one ConstantState, so this waits until the
        // row's placeholder has been replaced by the car's own picture.
        waitFor(() -> picture.getDrawable().getConstantState() != layoutPicture);
        car2.findViewById(R.id.doRentalBtn).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(CarRentalDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen is told which car to show only through the "carId" extra.
        assertEquals(2, details.getIntExtra("carId", 0));
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void rentingNeedsAPaidDepositThenOpensTheRentingScreen() {
        MainActivity main = startLoggedIn();
        CarRentalDetailsActivity details = detailsWithPhotos(1);
        click(details, R.id.RepairBtn);
        Intent repair = shadowOf(details).getNextStartedActivity();
        assertEquals(RepairReportActivity.class.getName(), repair.getComponent().getClassName());
        assertEquals(1, repair.getIntExtra("carId", 0));
        // Before any deposit the server refuses the rental, and this message is shown.
        clickForToast(details, R.id.ConfirmCarRentalBtn, "没有缴纳押金，不允许租赁");

        PaidAlipay.payDeposit(main);
        click(details, R.id.ConfirmCarRentalBtn);
        RentingCarActivity renting = waitForNext(details, RentingCarActivity.class);
        // A successful rental sets the lease flag, which makes the main screen's rental button
        // open the renting screen instead of the list.
        assertTrue(app().getUserHolder().leaseCarOrderFlag);
        click(main, R.id.CarRentalBtn);
        next(main, RentingCarActivity.class);
        // Returning the car leaves no lease open for the next test.
        giveBack(renting, 1);
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void rentingScreenShowsTheOrderAndAnswersCommands() {
        MainActivity main = startLoggedIn();
        PaidAlipay.payDeposit(main);
        RentingCarActivity renting = rent(2);
        // A renting screen whose order has not loaded yet refuses key commands with the loading
        // message.
        clickForToast(opening(RentingCarActivity.class, null), R.id.OpenKeyBtn, "订单信息加载中，请稍后再试");
        // The begin time is filled only once the order has loaded, so the assertions below wait
        // for it.
        waitFor(() -> !text(renting, R.id.textViewBeginRentalTime).isEmpty());
        assertEquals("比亚迪e5", text(renting, R.id.textCarName));
        assertEquals(64, ((ProgressBar) renting.findViewById(R.id.eProgressBar)).getProgress());
        assertEquals("东城区东长安街停车带", text(renting, R.id.textViewBeginRentalAddress));
        assertEquals("1", text(renting, R.id.textViewCumulRentalTime));
        assertTrue(text(renting, R.id.textViewBeginRentalTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
        clickForToast(renting, R.id.OpenKeyBtn, "操作成功");
        clickForToast(renting, R.id.CloseKeyBtn, "操作成功");
        clickForToast(renting, R.id.WhistleBtn, "操作成功");
        giveBack(renting, 2);
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void returningTheCarEndsTheLeaseAndListsTheTrip() {
        MainActivity main = startLoggedIn();
        PaidAlipay.payDeposit(main);
        RentingCarActivity renting = rent(5);
        // Opening the menu while renting shows 我的租车; the second click closes the menu again.
        click(main, R.id.MainMenuBtn);
        assertEquals("我的租车", text(main, R.id.CarRentalBtn));
        click(main, R.id.MainMenuBtn);
        // The car's end position becomes the trip's end address checked below.
        server.moveCar(5, 39.9105, 116.4120);   // to 东单还车点
        click(renting, R.id.GiveBackCarBtn);
        GiveBackCarActivity giveBack = waitForNext(renting, GiveBackCarActivity.class);
        String cost = text(giveBack, R.id.textViewAmountOfMoney);
        assertTrue(Double.parseDouble(cost) > 0.5);
        takePhotos(giveBack);
        // Choosing WeChat pay clears the Alipay choice, so the two options exclude each other.
        click(giveBack, R.id.checkedWxPay);
        assertFalse(((CheckedTextView) giveBack.findViewById(R.id.checkedAliPay)).isChecked());
        clickForToast(giveBack, R.id.ConfirmGiveBackCarBtn, "操作成功");
        // On success the return screen finishes, the lease flag is cleared and the menu label goes
        // back to 租车.
        assertTrue(giveBack.isFinishing());
        assertFalse(app().getUserHolder().leaseCarOrderFlag);
        click(main, R.id.MainMenuBtn);
        assertEquals("租车", text(main, R.id.CarRentalBtn));

        click(main, R.id.TripListRow);
        TripListActivity trips = next(main, TripListActivity.class);
        ListView listView = trips.findViewById(R.id.listViewStream);
        waitFor(() -> listView.getAdapter() != null);
        // Exactly one row is expected, so this account must have no other finished trip.
        assertEquals(1, listView.getAdapter().getCount());
        View trip = listView.getAdapter().getView(0, null, listView);
        assertEquals("东城区东四南大街路边", text(trip, R.id.textBegAddress));
        assertEquals("东城区东单北大街5号 东单还车点", text(trip, R.id.textEndAddress));
        assertEquals("1", text(trip, R.id.textMinuteValue));
        assertTrue(Double.parseDouble(text(trip, R.id.textMileageValue)) > 1);
        // The trip's cost is compared as a string with the amount shown at return, so both must
        // use the same formatting.
        assertEquals(cost, text(trip, R.id.textCostValue));
    }

    @Test
    public void repairReportListsTheReasonsAndIsTakenOncePerCar() {
        startLoggedIn();
        RepairReportActivity repair = openRepairReport(5);
        Adapter reasons = ((Spinner) repair.findViewById(R.id.spinnerFaultReason)).getAdapter();
        assertEquals(5, reasons.getCount());
        assertTrue(reasons.getItem(0).toString().contains("车辆无法启动"));
        ((Spinner) repair.findViewById(R.id.spinnerFaultReason)).setSelection(2);
        // Phone and description are filled so that only the reason and the photos decide whether
        // the report is taken.
        type(repair, R.id.textViewPhoneNumber, "13900000001");
        type(repair, R.id.textViewFaultDesc, "左前轮没气");
        takePhotos(repair);
        click(repair, R.id.FaultReportBtn);
        // The report screen finishes once the server has accepted the report.
        waitFor(repair::isFinishing);

        // A second report for the same car is refused with 已提交报修单, and the screen stays open.
        RepairReportActivity again = openRepairReport(5);
        takePhotos(again);
        clickForToast(again, R.id.FaultReportBtn, "已提交报修单");
        assertFalse(again.isFinishing());
    }

    /** Renting and returning ask for the four photos first; a retake whose camera was cancelled keeps the earlier one. */
    @Test
    @Config(shadows = PaidAlipay.class)
    public void photosAreAskedForAndACancelledRetakeKeepsTheEarlierOne() {
        MainActivity main = startLoggedIn();
        PaidAlipay.payDeposit(main);
        Intent intent = new Intent(app(), CarRentalDetailsActivity.class).putExtra("carId", 1);
        CarRentalDetailsActivity details = start(CarRentalDetailsActivity.class, intent);
        // Confirming with no photos is refused before anything is sent.
        clickForToast(details, R.id.ConfirmCarRentalBtn, "请先拍照");
        takePhotos(details);
        // The cancelled retake must not clear photo 1, or the confirmation below would be refused
        // again.
        retakeCancelled(details);
        click(details, R.id.ConfirmCarRentalBtn);
        RentingCarActivity renting = waitForNext(details, RentingCarActivity.class);

        // Car 1 is moved onto a return point so that only the photo rule can refuse the return.
        server.moveCar(1, POINT1_LAT, POINT1_LNG);
        click(renting, R.id.GiveBackCarBtn);
        GiveBackCarActivity giveBack = waitForNext(renting, GiveBackCarActivity.class);
        clickForToast(giveBack, R.id.ConfirmGiveBackCarBtn, "请先拍照");
        takePhotos(giveBack);
        retakeCancelled(giveBack);
        clickForToast(giveBack, R.id.ConfirmGiveBackCarBtn, "操作成功");
        assertTrue(giveBack.isFinishing());
    }

    /** A repair report asks for its reason, then its four photos; a cancelled retake keeps the earlier photo. */
    @Test
    public void repairReportAsksForTheReasonAndThePhotosFirst() {
        startLoggedIn();
        Intent intent = new Intent(app(), RepairReportActivity.class).putExtra("carId", 2);
        RepairReportActivity repair = opening(RepairReportActivity.class, intent);
        // This click comes before the reasons have loaded, so no reason is chosen yet.
        clickForToast(repair, R.id.FaultReportBtn, "请选择故障原因");
        waitFor(() -> ((Spinner) repair.findViewById(R.id.spinnerFaultReason)).getAdapter() != null);
        // Once the reasons have loaded, the spinner's selection counts as a reason and the photo
        // rule is the next one to refuse.
        clickForToast(repair, R.id.FaultReportBtn, "请先拍照");
        takePhotos(repair);
        retakeCancelled(repair);
        click(repair, R.id.FaultReportBtn);
        waitFor(repair::isFinishing);
    }

    /** Renting and returning rules, each shown as the server's message on the screen that asked. */
    @Test
    @Config(shadows = PaidAlipay.class)
    public void leaseRulesShowTheirMessages() {
        MainActivity main = startLoggedIn();
        // The renter's phone is kept so that the test can log back in as this user.
        String renter = app().getUserHolder().telephone;
        PaidAlipay.payDeposit(main);
        RentingCarActivity renting = rent(3);
        // Car 4 is also under maintenance, yet the in-use message appears, so the server checks
        // the renter's open lease first.
        clickForToast(detailsWithPhotos(4), R.id.ConfirmCarRentalBtn, "用户正在用车，不允许再租赁其他车辆");
        // This position is off every return point, so the return is refused as not at a parking
        // point.
        server.moveCar(3, 39.9300, 116.4300);
        clickForToast(renting, R.id.GiveBackCarBtn, "车辆不在停车点");
        server.moveCar(3, 39.9200, 116.4100);   // 金宝街还车点, full
        clickForToast(renting, R.id.GiveBackCarBtn, "没有空车位");

        // A second, newly registered user tries the same cars; LoadUserInfo reloads the holder,
        // and the wait confirms the switch.
        login(register(), "pass1234");
        main.LoadUserInfo();
        waitFor(() -> !app().getUserHolder().telephone.equals(renter));
        // The new user pays a deposit so that the deposit rule cannot hide the car rules below.
        PaidAlipay.payDeposit(main);
        clickForToast(detailsWithPhotos(3), R.id.ConfirmCarRentalBtn, "车辆已被别人租用，不允许租赁");
        clickForToast(detailsWithPhotos(4), R.id.ConfirmCarRentalBtn, "车辆维护中，不允许租赁");

        // The lease belongs to the first user, so the return below must be made as that user.
        login(renter, "pass1234");
        main.LoadUserInfo();
        waitFor(() -> app().getUserHolder().telephone.equals(renter));
        giveBack(renting, 3);
    }

    /** The details screen of a car, with its four photos taken. */
    private static CarRentalDetailsActivity detailsWithPhotos(int carId) {
        // start is called directly here, unlike the rental list, which starts the details screen
        // through a click.
        Intent intent = new Intent(app(), CarRentalDetailsActivity.class).putExtra("carId", carId);
        CarRentalDetailsActivity details = start(CarRentalDetailsActivity.class, intent);
        takePhotos(details);
        return details;
    }

    private static RentingCarActivity rent(int carId) {
        CarRentalDetailsActivity details = detailsWithPhotos(carId);
        // The renting screen starts only after the server's reply, hence waitForNext instead of
        // next.
        click(details, R.id.ConfirmCarRentalBtn);
        return waitForNext(details, RentingCarActivity.class);
    }

    /** Returns the rented car at 灯市口还车点 through the return screen. */
    private static void giveBack(RentingCarActivity renting, int carId) {
        // The car is moved to the return point first, or the return would be refused as not at a
        // parking point.
        server.moveCar(carId, POINT1_LAT, POINT1_LNG);
        click(renting, R.id.GiveBackCarBtn);
        GiveBackCarActivity giveBack = waitForNext(renting, GiveBackCarActivity.class);
        takePhotos(giveBack);
        click(giveBack, R.id.ConfirmGiveBackCarBtn);
        // The return screen finishes only after the server accepts the return.
        waitFor(giveBack::isFinishing);
    }

    private static RepairReportActivity openRepairReport(int carId) {
        // The report screen is reached through the details screen's repair button, as a user would
        // reach it.
        Intent intent = new Intent(app(), CarRentalDetailsActivity.class).putExtra("carId", carId);
        CarRentalDetailsActivity details = start(CarRentalDetailsActivity.class, intent);
        click(details, R.id.RepairBtn);
        RepairReportActivity repair = next(details, RepairReportActivity.class);
        // Callers read and set the reason spinner, so its adapter must have loaded before the
        // screen is returned.
        waitFor(() -> ((Spinner) repair.findViewById(R.id.spinnerFaultReason)).getAdapter() != null);
        return repair;
    }

    private static void takePhotos(Activity screen) {
        // Each photo button starts a camera, and answerCamera answers it before the next button is
        // clicked.
        for (int id : new int[] {R.id.photoImgBtn1, R.id.photoImgBtn2, R.id.photoImgBtn3, R.id.photoImgBtn4}) {
            click(screen, id);
            answerCamera(screen);
        }
    }

    /** Starts the camera again for the first photo, and cancels it. */
    private static void retakeCancelled(Activity screen) {
        click(screen, R.id.photoImgBtn1);
        // getNextStartedActivityForResult consumes the camera intent, and receiveResult hands it
        // back as cancelled with no data.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
    }

    /** Waits until the screen has started the given one (after a server reply), then starts it. */
    private static <T extends Activity> T waitForNext(Activity from, Class<T> screen) {
        waitFor(() -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            // The intent is peeked rather than taken, so next can still take it. The component is
            // checked for null because implicit intents, such as a camera's, have none.
            return intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(screen.getName());
        });
        return next(from, screen);
    }
}
