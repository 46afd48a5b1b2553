/*
 * Runs SplashActivity under Robolectric against TestCdn and checks each place it can route:
 * MainActivity, UpdateClient, DownloadActivity, or an install or update prompt in info_text. It
 * also covers the permission, privacy-consent, CDN-error and GPU texture-format paths. setUp calls
 * TestCdn.start, removes the game directory and clears SplashActivity's static install and update
 * flags, which would otherwise carry over between tests. launch grants the permissions and builds
 * the activity, and waitForRoute polls until an activity start is queued or the install button
 * shows. route wraps both around one change to a freshly laid game, so each assertion sees a
 * single difference.
 */
package com.zenvinex.launcher.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenvinex.game.R;
import com.zenvinex.launcher.App;
import com.zenvinex.launcher.Config;
import com.zenvinex.launcher.Preferences;
import com.zenvinex.launcher.TestCdn;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The prompts SplashActivity writes into info_text when the game must be installed or updated;
     * route returns this text whenever no activity was started.
     */
    private static final String INSTALL = "Для продолжения установите игру";
    private static final String UPDATE = "Для продолжения обновите игру";
    /**
     * A single Application for the whole test, so its shadow keeps granted permissions and queued
     * activity starts across every launch in one test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SplashActivity activity;

    @Before
    public void setUp() throws Exception {
        TestCdn.start();
        TestCdn.delete(new File(Config.GAME_PATH));
        SplashActivity.setInstall(false);
        SplashActivity.setUpdate(0);
    }

    @After
    public void tearDown() {
        TestCdn.delete(new File(Config.GAME_PATH));
    }

    /**
     * Because the permissions are granted before setup, a launch skips the permission result and
     * goes straight to the privacy dialog, or past it when PRIVACY is stored, as
     * privacyOkStoresConsentAndLoadsTheData shows; each call replaces the activity field without
     * finishing the previous one.
     */
    private SplashActivity launch() {
        // A bare SplashActivity is built here only to read its main_permissions array, because
        // that array is an instance field.
        shadowOf(app).grantPermissions(new SplashActivity().main_permissions);
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * peek does not remove the start from the queue, so an earlier start stays visible until
     * clearNextStartedActivities runs.
     */
    private Intent nextStarted() {
        return shadowOf(app).peekNextStartedActivity();
    }

    /**
     * Either outcome ends the wait, so the same helper serves routes that start an activity and
     * routes that stop at the install prompt.
     */
    private void waitForRoute() throws InterruptedException {
        TestCdn.waitUntil(() -> nextStarted() != null
                || activity.findViewById(R.id.button_install).getVisibility() == View.VISIBLE);
    }

    @Test
    public void installedGameWithMatchingFilesOpensMainActivity() throws Exception {
        TestCdn.layGame();
        Preferences.putBoolean(app, "PRIVACY", true);
        launch();
        // Routing completes after setup returns, so the test waits instead of asserting at once.
        TestCdn.waitUntil(() -> nextStarted() != null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionsShowTheirErrorAndToast() {
        // Built without granting anything, so the permission result below is the only thing that
        // drives the activity.
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(300, activity.main_permissions, denied);
        assertEquals("ERR_PERMISSION_REQUEST", text(R.id.info_text));
        assertEquals("Приложению необходимо иметь все разрешения, которое оно запрашивает!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedPermissionsAskPrivacyConsentAndCancelCloses() {
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No consent dialog exists before the granted result arrives, which shows the dialog
        // depends on that result.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(app).grantPermissions(activity.main_permissions);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(300, activity.main_permissions, granted);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        // Advances the main looper 200 ms so work posted by the cancel click runs before the
        // dialog and finishing checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(Preferences.getBoolean(app, "PRIVACY"));
    }

    @Test
    public void privacyOkStoresConsentAndLoadsTheData() throws Exception {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        waitForRoute();
        assertTrue(Preferences.getBoolean(app, "PRIVACY"));
        assertEquals(INSTALL, text(R.id.info_text));
        TestCdn.waitUntil(() -> App.getInstance().getServerList().size() == 2);

        // Clears the recorded dialogs so the null check below proves that the second launch, with
        // PRIVACY now stored, shows no consent dialog.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        waitForRoute();
    }

    @Test
    public void cdnErrorsShowTheirCodesAndNoNetworkItsOwnHeading() throws Exception {
        Preferences.putBoolean(app, "PRIVACY", true);
        // A 500 on links.json is expected to set the server-error heading in textView2 and the
        // status code in info_text.
        TestCdn.answer("links.json", new MockResponse().setResponseCode(500));
        launch();
        TestCdn.waitUntil(() -> text(R.id.info_text).equals("Код ошибки: 500"));
        assertEquals("Ошибка получения данных с сервера", text(R.id.textView2));

        // With the game installed and no file check, initAll leaves the loadFiles heading.
        TestCdn.layGame();
        // Restarts the CDN, as setUp does; the expected loadFiles heading then shows that this
        // launch gets past links.json and fails on files.json.
        TestCdn.start();
        TestCdn.answer("files.json", new MockResponse().setResponseCode(404));
        launch();
        TestCdn.waitUntil(() -> text(R.id.info_text).equals("Код ошибки (loadFiles): 404"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, together with a connection dropped at start, is what the
        // no-internet text and toast are expected for.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestCdn.answer("links.json", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        launch();
        TestCdn.waitUntil(() -> text(R.id.info_text).equals("Нет подключения к интернету. Включите интернет и перезайдите."));
        assertEquals("У вас нет подключения к интернету.", ShadowToast.getTextOfLatestToast());
    }

    /** Lays the stubs' game, lets change alter it, launches and returns where the splash routes. */
    private String route(Callable<?> change) throws Exception {
        // Resets the static flags, the queue of started activities and the game directory before
        // every call; otherwise a start left from the previous call would end waitForRoute at
        // once.
        SplashActivity.setInstall(false);
        SplashActivity.setUpdate(0);
        shadowOf(app).clearNextStartedActivities();
        TestCdn.delete(new File(Config.GAME_PATH));
        TestCdn.layGame();
        change.call();
        launch();
        waitForRoute();
        // Gives the started activity's class name when there is one, else the info_text prompt, so
        // a single assertEquals covers both kinds of route.
        return nextStarted() != null ? nextStarted().getComponent().getClassName() : text(R.id.info_text);
    }

    private static File game(String name) {
        return new File(Config.GAME_PATH, name);
    }

    /**
     * Returns Void so that a method reference fits the Callable that route takes; setLength either
     * truncates the file or pads it.
     */
    private static Void resize(String name, long length) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(game(name), "rw")) {
            file.setLength(length);
        }
        return null;
    }

    private static Void version(String text) throws Exception {
        Files.write(game("version.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        return null;
    }

    @Test
    public void gameCheckRoutesBySizesFilesAndVersions() throws Exception {
        Preferences.putBoolean(app, "PRIVACY", true);
        // Sizes pass within 1000 bytes of the CDN's (gta3.img: 4000).
        assertEquals(MainActivity.class.getName(), route(() -> resize("texdb/gta3.img", 5000)));
        assertEquals(UPDATE, route(() -> resize("texdb/gta3.img", 2999)));
        // A size mismatch on gta3.img sets the install flag but leaves update at 0.
        assertTrue(SplashActivity.getInstall());
        assertEquals(0, SplashActivity.getUpdate());
        assertEquals(INSTALL, route(() -> game("texdb/gta3.img").delete()));

        // A different version number, another section and another key all give UPDATE with update
        // set to 3.
        assertEquals(UPDATE, route(() -> version("[VERSION_NUMBER]\nversion = 2\n")));
        assertEquals(3, SplashActivity.getUpdate());
        assertEquals(UPDATE, route(() -> version("[A]\nb=1\n")));
        assertEquals(3, SplashActivity.getUpdate());
        assertEquals(UPDATE, route(() -> version("[VERSION_NUMBER]\nbuild = 1\n")));
        assertEquals(3, SplashActivity.getUpdate());

        // Missing or truncated files here give INSTALL with update 4, unlike gta3.img, whose size
        // mismatch gave UPDATE with 0.
        assertEquals(INSTALL, route(() -> game("data/water.dat").delete()));
        assertEquals(4, SplashActivity.getUpdate());
        assertEquals(INSTALL, route(() -> resize("anim/ped.ifp", 100)));
        assertEquals(4, SplashActivity.getUpdate());

        // links.json is served with targetClientVersion changed from 121 to 122, and route(() ->
        // null) lays an unchanged game, so only the client version differs.
        TestCdn.answer("links.json", "\"targetClientVersion\": 121", "\"targetClientVersion\": 122");
        assertEquals(UpdateClient.class.getName(), route(() -> null));
    }

    @Test
    public void installButtonWarnsOnLowStorageElseOpensDownloads() throws Exception {
        Preferences.putBoolean(app, "PRIVACY", true);
        launch();
        waitForRoute();
        activity.findViewById(R.id.button_install).performClick();
        // Waits 1200 ms for the work posted by the click; with no StatFs stats registered, the
        // low-memory dialog shows, downloadID is still set and no activity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(App.INSTALL_TYPE_GAMEFILES, App.getInstance().downloadID);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("У вас осталось мало памяти, установка невозможна.",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertNull(nextStarted());

        // Registers a million total, free and available blocks for external storage so the storage
        // check passes on the next launch.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        launch();
        waitForRoute();
        activity.findViewById(R.id.button_install).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(DownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void rendererStringPicksTheTextureFormat() {
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[][] cases = {{"Adreno (TM) 640", "dxt"}, {"NVIDIA Tegra X1", "dxt"},
                {"PowerVR Rogue GE8320", "pvr"}, {"Mali-G52", "etc"}};
        for (String[] gpu : cases) {
            // The proxy answers every glGetString call with the renderer text, whatever name is
            // asked for, and returns null from all other methods.
            GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                    (proxy, method, args) -> method.getName().equals("glGetString") ? gpu[0] : null);
            activity.onSurfaceCreated(gl, null);
            // Idles the main looper so work posted from onSurfaceCreated has set the GPU before
            // the assertion.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(gpu[1], App.getInstance().getGPU());
        }
    }
}
