/*
 * Checks the verification screens: the driving-licence form with its three photos, the ZhiMa
 * credit page and the form's input rules. fillIn puts in values that pass the date checks, so each
 * rule test changes one field and expects that field's message. A passing form goes to review, and
 * the main screen's verify label then reads 审核中 after LoadUserInfo.
 */
package com.gx.xtcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VerifyTest extends AppHarness {
    private static final String NAME = "张三", ID = "11010519491231002X";   // a valid ID number

    /** Job 17: the licence goes in for review (menu 审核中), then ZhiMa shows the server's score. */
    @Test
    public void licenceGoesToReviewAndZhiMaShowsTheScore() {
        MainActivity main = startLoggedIn();
        // A fresh account starts as 未审核.
        assertEquals("未审核", text(main, R.id.textVerify));
        click(main, R.id.VerifyRow);
        VerifyActivity verify = next(main, VerifyActivity.class);

        click(verify, R.id.CarVerifyRow);
        DrivingLicenseActivity licence = next(verify, DrivingLicenseActivity.class);
        fillIn(licence);
        for (int button : new int[] {R.id.AddPictureBtn1, R.id.AddPictureBtn2, R.id.AddPictureBtn3}) {
            click(licence, button);
            answerCamera(licence);
        }
        click(licence, R.id.SubmitDriverInfoBtn);
        waitFor(licence::isFinishing);
        // The success toast is read after the form finishes, so it must come from this submission.
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The verify label changes only after the user info is reloaded from the server.
        main.LoadUserInfo();
        waitFor(() -> text(main, R.id.textVerify).equals("审核中"));

        click(verify, R.id.ZhiMaVerifyRow);
        ZhiMaCreditActivity zhima = next(verify, ZhiMaCreditActivity.class);
        type(zhima, R.id.editTextName, NAME);
        type(zhima, R.id.editTextUserIDNumber, ID);
        click(zhima, R.id.ConfirmEmpowerBtn);
        ViewPager pages = zhima.findViewById(R.id.zhimaViewPager);
        // The pager moves to page 1 once the server has returned a score.
        waitFor(() -> pages.getCurrentItem() == 1);
        // credit 60 (account) + 10 (licence) + 5 (ZhiMa) = 75: 500 + 2 * 75 + 30 (in review) + 40 (valid ID)
        assertEquals("720", text(zhima, R.id.textViewZhiMaValue));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    /** Rule: photos whose camera was cancelled are no pictures: 图片格式错误, and the form stays open. */
    @Test
    public void cancelledPhotosAreRefused() {
        startLoggedIn();
        DrivingLicenseActivity licence = start(DrivingLicenseActivity.class);
        fillIn(licence);
        // Each pair is a photo button and the label that stays on while that slot has no picture.
        int[][] photos = {{R.id.AddPictureBtn1, R.id.pictureTextView1}, {R.id.AddPictureBtn2, R.id.pictureTextView2},
                {R.id.AddPictureBtn3, R.id.pictureTextView3}};
        for (int[] photo : photos) {
            click(licence, photo[0]);
            Intent camera = shadowOf(licence).getNextStartedActivityForResult().intent;
            shadowOf(licence).receiveResult(camera, Activity.RESULT_CANCELED, null);
            // A cancelled camera leaves the slot's label visible, meaning no picture was taken.
            assertEquals(View.VISIBLE, licence.findViewById(photo[1]).getVisibility());
        }
        click(licence, R.id.SubmitDriverInfoBtn);
        // The cancelled slots fail at submission with 图片格式错误, not with the missing-photo message.
        waitForToast("图片格式错误");
        assertFalse(licence.isFinishing());
    }

    /** Rule: an unreadable validity or start date, or a missing photo, is told and nothing is sent. */
    @Test
    public void licenceFormNeedsReadableDatesAndAllPhotos() {
        startLoggedIn();
        DrivingLicenseActivity licence = start(DrivingLicenseActivity.class);
        fillIn(licence);
        // An empty validity is refused before the start date is checked.
        type(licence, R.id.textDriveEndDate, "");
        clickForToast(licence, R.id.SubmitDriverInfoBtn, "请输入正确的有效年限");
        type(licence, R.id.textDriveEndDate, "6");
        type(licence, R.id.textDriveBeginDate, "2015-01-01");
        // The start date must use slashes; fillIn's 01/15/2010 passes, so the dash form is what
        // fails here.
        clickForToast(licence, R.id.SubmitDriverInfoBtn, "请输入正确的初次领证日期，如 2015/01/01");
        type(licence, R.id.textDriveBeginDate, "2015/01/01");
        click(licence, R.id.AddPictureBtn1);
        answerCamera(licence);
        // One photo out of three is refused with the same message as none.
        clickForToast(licence, R.id.SubmitDriverInfoBtn, "请先拍照");
        assertFalse(licence.isFinishing());
    }

    private static void fillIn(DrivingLicenseActivity licence) {
        type(licence, R.id.textDriveName, NAME);
        type(licence, R.id.textDrivePersonalID, ID);
        // This driver number differs from the personal ID typed above, so the two fields must not
        // be swapped.
        type(licence, R.id.textDriverID, "110105194912310021");
        type(licence, R.id.textDriveBeginDate, "01/15/2010");
        type(licence, R.id.textDriveEndDate, "6");
    }
}
