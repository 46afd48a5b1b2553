/*
 * Robolectric tests of the download screen against TestCdn: each test points one App URL at a
 * served file or override, sets downloadID to an install type, builds DownloadActivity and runs
 * the looper until a toast, text or started activity shows the outcome. Robolectric does not run
 * started services by itself, so the local waitUntil creates and starts the downloader service
 * whenever the app requests it; tearDown removes the game and download folders so files don't
 * carry over.
 */
package com.zenvinex.launcher.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zenvinex.game.R;
import com.zenvinex.launcher.App;
import com.zenvinex.launcher.Config;
import com.zenvinex.launcher.TestCdn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadActivity activity;

    @Before
    public void setUp() throws Exception {
        // Fixes the external storage root, which the installer test's expected content URI depends
        // on.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        TestCdn.start();
        // SplashActivity sets FileDownloader up before any download screen opens.
        FileDownloader.setupOnApplicationOnCreate(app);
    }

    @After
    public void tearDown() {
        TestCdn.delete(new File(Config.GAME_PATH));
        TestCdn.delete(new File(Config.PATH_DOWNLOADS));
    }

    /** Runs the app until done holds; as Android would, it creates the download service that the app starts. */
    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        TestCdn.waitUntil(() -> {
            Intent service = shadowOf(app).getNextStartedService();
            // A started service is only queued as an intent; building it and sending startCommand
            // is what lets the download actually run.
            if (service != null) Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
            return done.getAsBoolean();
        });
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void gameArchiveIsDownloadedAndUnpacked() throws Exception {
        // Graphics, game files and their update take the same path; graphics once saved a .zip that was never unpacked.
        App.getInstance().URL_GAME_FILES_GRAPH = TestCdn.url() + "game.7z";
        byte[] game = Files.readAllBytes(Paths.get(TestCdn.STUBS, "game.7z"));
        // Throttled to 128 bytes per 100 ms so the download is still running when the progress
        // text is checked.
        TestCdn.answer("game.7z", new MockResponse().setBody(new Buffer().write(game)).throttleBody(128, 100, TimeUnit.MILLISECONDS));
        App.getInstance().downloadID = App.INSTALL_TYPE_GRAPHICS;
        activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // Waiting for " из " in the size text proves progress was reported before the label is
        // checked.
        waitUntil(() -> text(R.id.download_mb).contains(" из "));
        assertEquals("Загрузка графики...", text(R.id.download_text));
        waitUntil(() -> "Игра установлена!".equals(ShadowToast.getTextOfLatestToast()));

        // Checks the unpacking as well as the download: a file from inside the archive with its
        // size, the version file, and an empty downloads folder, since the archive is removed
        // afterwards.
        assertEquals(2500, new File(Config.GAME_PATH, "anim/ped.ifp").length());
        assertTrue(new File(Config.GAME_PATH, "version.txt").exists());
        assertEquals(0, new File(Config.PATH_DOWNLOADS).list().length);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateClientYesDownloadsTheLauncherAndHandsItToTheInstaller() throws Exception {
        App.getInstance().URL_LAUNCHER = TestCdn.url() + "launcher.apk";
        TestCdn.answer("launcher.apk", new MockResponse().setBody("apk"));
        UpdateClient update = Robolectric.buildActivity(UpdateClient.class).setup().get();
        // Yes sets the launcher install type and opens the download screen, whose intent is then
        // used to build it.
        update.findViewById(R.id.btn_yes).performClick();
        assertEquals(App.INSTALL_TYPE_LAUNCHER, App.getInstance().downloadID);
        Intent downloads = nextStarted();
        assertEquals(DownloadActivity.class.getName(), downloads.getComponent().getClassName());

        activity = Robolectric.buildActivity(DownloadActivity.class, downloads).setup().get();
        // Any started activity ends the wait; getNextStartedActivity consumes each intent, so the
        // two reads below see different ones.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The installer comes last, over MainActivity.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The APK is handed to the installer through the app's content provider, not as a file
        // path.
        assertEquals("content://com.zenvinex.game.provider/external/Android/data/com.zenvinex.game/files/downloads/launcher.apk",
                install.getData().toString());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void downloadBrokenOffShowsItsErrorAndClearsItsNotification() throws Exception {
        App.getInstance().URL_GAME_FILES = TestCdn.url() + "broken.7z";
        // 4096 zero bytes, throttled and cut off mid-body, so the failure happens during the
        // transfer rather than at connect.
        TestCdn.answer("broken.7z", new MockResponse().setBody(new Buffer().write(new byte[4096]))
                .throttleBody(256, 100, TimeUnit.MILLISECONDS).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        App.getInstance().downloadID = App.INSTALL_TYPE_GAMEFILES;
        activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка: "));
        // No notification may remain after the failure.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void archiveThatWillNotUnpackIsReportedAsAnError() throws Exception {
        App.getInstance().URL_GAME_FILES = TestCdn.url() + "corrupt.7z";
        // The body downloads fine but isn't a 7z archive, so the failure comes from unpacking, and
        // the toast carries the extractor's result code.
        TestCdn.answer("corrupt.7z", new MockResponse().setBody("not an archive"));
        App.getInstance().downloadID = App.INSTALL_TYPE_GAMEFILES;
        activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Ошибка распаковки: 2", ShadowToast.getTextOfLatestToast());
        // After an unpack failure the app still returns to MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
