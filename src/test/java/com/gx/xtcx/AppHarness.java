package com.gx.xtcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the backend stand-in, started once on loopback, with
 * the app pointed at it through the xtcx.server setting. Screens are driven as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static StubServer server;
    private static int phoneCounter = (int) (System.nanoTime() % 1000000);

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("xtcx.server", server.url());
        }
    }

    /** The phone has its storage mounted, where the screens put the camera's photos. */
    @Before
    public void storageMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    protected static XTApp app() {
        return (XTApp) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: the replies come from the server's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen as it opens: created, before any of its first server replies has been handled. */
    protected static <T extends Activity> T opening(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).create().get();
    }

    /** Starts the screen that the given one asked for last, checking that it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** The launcher screen, once the server's public key has come. */
    protected static MainActivity startMain() {
        MainActivity main = start(MainActivity.class);
        waitFor(() -> !app().getSPublicKey().isEmpty());
        return main;
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The screen's list, once its adapter is set. */
    protected static ListView list(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks and waits for the next toast, which must have this text. */
    protected static void clickForToast(Activity screen, int id, String toast) {
        int shown = ShadowToast.shownToastCount();
        click(screen, id);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String newPhone() {
        return String.format("139%08d", ++phoneCounter % 100000000);
    }

    /** Registers a new user through the register screen and returns the phone; password "pass1234". */
    protected static String register() {
        String phone = newPhone();
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.editTextUserPhone, phone);
        click(register, R.id.VerifyCodeBtn);
        waitFor(() -> server.smsCode(phone) != null);
        type(register, R.id.editTextVerifyCode, server.smsCode(phone));
        type(register, R.id.editTextPassword, "pass1234");
        type(register, R.id.editTextPasswordAgent, "pass1234");
        click(register, R.id.UserRegistryBtn);
        waitFor(register::isFinishing);
        return phone;
    }

    /** Logs in through the login screen. */
    protected static void login(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editTextUserPhone, phone);
        type(login, R.id.editTextUserPassword, password);
        click(login, R.id.LoginBtn);
        waitFor(login::isFinishing);
    }

    /** A small JPEG photo file, as the camera or the gallery would give. */
    protected static File photoFile() {
        try {
            File file = File.createTempFile("photo", ".jpg");
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            image.setRGB(10, 10, 0xFF8800);
            ImageIO.write(image, "jpg", file);
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the camera that the screen started: writes a photo where it asked and returns RESULT_OK. */
    protected static void answerCamera(Activity screen) {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(photoFile().renameTo(new File(output.getPath())));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /** The launcher screen with a newly registered user logged in and loaded. */
    protected static MainActivity startLoggedIn() {
        MainActivity main = startMain();
        login(register(), "pass1234");
        main.LoadUserInfo();
        waitFor(() -> !app().getUserHolder().telephone.isEmpty());
        return main;
    }
}
