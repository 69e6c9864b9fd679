/*
 * Covers the profile screens: editing name and sex, choosing a portrait from the camera or the
 * gallery, changing the password, and refusing an upload that is not a picture. openProfile opens
 * the profile from the side menu and waits for the server's portrait to replace pers_0.
 * newPortrait drives PersonalInfo_ImageActivity and lets a callback answer the camera or gallery
 * request. It then uploads and passes the image screen's result back to the profile by hand.
 * Gallery is a content provider registered under GALLERY that answers every query with one photo
 * path.
 */
package com.gx.xtcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

public class ProfileTest extends AppHarness {
    /**
     * The authority Gallery is registered under; the pick result points at a content URI with this
     * authority.
     */
    private static final String GALLERY = "com.gx.xtcx.test.gallery";

    /** Job 13: the profile shows name and sex; edits are saved on the server and shown after a new login. */
    @Test
    public void profileShowsAndSavesNameAndSex() {
        MainActivity main = startLoggedIn();
        String phone = app().getUserHolder().telephone;
        PersonalInfoActivity profile = openProfile(main);
        assertEquals("用户" + phone.substring(7), text(profile, R.id.textViewName));
        // A new user has no sex set, so the field is empty.
        assertEquals("", text(profile, R.id.textViewSexual));

        click(profile, R.id.EditInfoBtn);
        PersonalInfo_EditActivity edit = next(profile, PersonalInfo_EditActivity.class);
        assertEquals("用户" + phone.substring(7), text(edit, R.id.editText_Name));
        type(edit, R.id.editText_Name, "小明");
        type(edit, R.id.editText_Sexual, "男");
        clickForToast(edit, R.id.SaveInfoBtn, "操作成功");

        MainActivity again = startMain(); // the app started afresh: all from the server
        login(phone, "pass1234");
        // LoadUserInfo fetches the user after the new login, and the nickname 小明 shows that the
        // edit reached the server.
        again.LoadUserInfo();
        waitFor(() -> text(again, R.id.textViewNiceName).equals("小明"));
        PersonalInfoActivity reopened = openProfile(again);
        assertEquals("小明", text(reopened, R.id.textViewName));
        assertEquals("男", text(reopened, R.id.textViewSexual));
    }

    /** Job 13: a portrait from the camera, then one from the gallery, is uploaded and shown on the profile. */
    @Test
    public void portraitFromCameraOrGalleryIsUploadedAndShown() {
        // Registers Gallery so the content URI in the pick result resolves when the image screen
        // queries it.
        Robolectric.setupContentProvider(Gallery.class, GALLERY);
        PersonalInfoActivity profile = openProfile(startLoggedIn());
        newPortrait(profile, R.id.PhotoBtn, AppHarness::answerCamera);
        String cameraPhoto = app().getUserHolder().photo;
        // An uploaded portrait comes back with a path containing /upload/.
        assertTrue(cameraPhoto.contains("/upload/"));

        newPortrait(profile, R.id.AlbumBtn, image -> {
            Intent pick = shadowOf(image).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            Intent picked = new Intent().setData(Uri.parse("content://" + GALLERY + "/images/1"));
            shadowOf(image).receiveResult(pick, Activity.RESULT_OK, picked);
        });
        assertTrue(app().getUserHolder().photo.contains("/upload/"));
        // The gallery upload must store a different path from the camera one, which shows the
        // second photo was really uploaded.
        assertNotEquals(cameraPhoto, app().getUserHolder().photo);
    }

    /** Job 13: the password change needs the old password and a matching repeat; then login works with the new one. */
    @Test
    public void passwordChangeNeedsTheOldPassword() {
        MainActivity main = startLoggedIn();
        String phone = app().getUserHolder().telephone;
        PersonalInfoActivity profile = openProfile(main);
        click(profile, R.id.ModifyPasswordRow);
        PersonalInfo_PasswordActivity password = next(profile, PersonalInfo_PasswordActivity.class);
        type(password, R.id.editText_OldPassCode, "wrong999");
        type(password, R.id.editText_NewPassCode, "newpass77");
        type(password, R.id.editText_ConfPassCode, "newpass77");
        // Each attempt changes one field, so each toast ties to one rule: wrong old password, then
        // a repeat that does not match, then success.
        clickForToast(password, R.id.DonePassBtn, "旧密码错误");
        type(password, R.id.editText_OldPassCode, "pass1234");
        type(password, R.id.editText_ConfPassCode, "newpass78");
        // The expected mismatch message is shared with AccountTest, so both screens are held to
        // the same text.
        clickForToast(password, R.id.DonePassBtn, AccountTest.MISMATCH);
        type(password, R.id.editText_ConfPassCode, "newpass77");
        clickForToast(password, R.id.DonePassBtn, "操作成功");

        login(phone, "newpass77");
        // A login with the new password succeeding shows the change was stored.
        assertTrue(app().getStatus());
    }

    /** Rules: Done before any photo asks for one; a camera file that is not a picture is refused with 图片格式错误. */
    @Test
    public void uploadThatIsNotAPictureIsRefused() {
        PersonalInfoActivity profile = openProfile(startLoggedIn());
        click(profile, R.id.PersonalImageBtn);
        PersonalInfo_ImageActivity image = next(profile, PersonalInfo_ImageActivity.class);
        clickForToast(image, R.id.DoneImageBtn, "请先拍照或从相册选择照片");
        // The refusal keeps the image screen open.
        assertFalse(image.isFinishing());
        click(image, R.id.PhotoBtn);
        Intent camera = shadowOf(image).getNextStartedActivityForResult().intent;
        // The camera intent names its output file in EXTRA_OUTPUT; text is written there so the
        // image screen reads something that is not an image.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(output.getPath()), "not a picture");
        shadowOf(image).receiveResult(camera, Activity.RESULT_OK, new Intent());

        clickForToast(image, R.id.DoneImageBtn, "图片格式错误");
        // After the refusal no result is set, so the code stays at RESULT_CANCELED, an activity's
        // default.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(image).getResultCode());
    }

    /** Opens the profile from the side menu, once its portrait has loaded. */
    private static PersonalInfoActivity openProfile(MainActivity main) {
        click(main, R.id.MainMenuBtn);
        click(main, R.id.PersonalInfoRow);
        PersonalInfoActivity profile = next(main, PersonalInfoActivity.class);
        // Waiting here keeps later bitmap checks from seeing the built-in drawable.
        waitForPortrait(profile.findViewById(R.id.PersonalImageBtn));
        return profile;
    }

    /** Chooses a new portrait on the image screen, uploads it and hands the result to the profile. */
    private static void newPortrait(PersonalInfoActivity profile, int button,
            Consumer<PersonalInfo_ImageActivity> answer) {
        click(profile, R.id.PersonalImageBtn);
        // The same intent both builds the image screen and later carries its result back to the
        // profile.
        Intent toImage = shadowOf(profile).getNextStartedActivityForResult().intent;
        PersonalInfo_ImageActivity image = start(PersonalInfo_ImageActivity.class, toImage);
        ImageView portrait = image.findViewById(R.id.imageViewPortrait);
        waitForPortrait(portrait);
        click(image, button);
        answer.accept(image);
        // A width of 128 shows the chosen photo was cut to size before upload.
        assertEquals(128, bitmap(portrait).getWidth()); // the photo, cut to 128 x 128

        clickForToast(image, R.id.DoneImageBtn, "操作成功");
        assertTrue(image.isFinishing());
        // The two activities were started separately by the test, so the image screen's code and
        // data are handed to the profile with receiveResult.
        shadowOf(profile).receiveResult(toImage, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
        // assertSame requires the profile to show the very Bitmap object the image screen made,
        // not a copy loaded again.
        assertSame(bitmap(portrait), bitmap(profile.findViewById(R.id.PersonalImageBtn)));
    }

    /** Waits until the user's portrait has come from the server in place of the built-in one. */
    private static void waitForPortrait(ImageView view) {
        // Drawables from the same resource share a ConstantState, so a different state means
        // another image has been set.
        Drawable.ConstantState builtIn = view.getContext().getDrawable(R.drawable.pers_0).getConstantState();
        waitFor(() -> view.getDrawable().getConstantState() != builtIn);
    }

    private static Bitmap bitmap(ImageView view) {
        // Expects a BitmapDrawable; any other drawable fails the test with a ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }



    private static void write(File file, String content) {
        try {
            // An IOException is rethrown as an AssertionError, so callers need no throws clause.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The gallery: one photo, found through MediaStore's DATA column as the image screen asks. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A single DATA column, from which the image screen reads the file path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // Every query returns this one row with the test photo's path, whatever the URI,
            // projection or selection.
            cursor.addRow(new Object[] {photoFile().getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed as JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
