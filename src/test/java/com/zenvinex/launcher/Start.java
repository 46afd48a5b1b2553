/*
 * Drives a launch end to end: TestCdn is up before SplashActivity is built, so the API client gets
 * the loopback address, and the run then prints the privacy dialog if one shows, waits for the
 * splash to settle and prints it.
 */
package com.zenvinex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvinex.game.R;
import com.zenvinex.launcher.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the launcher as its icon does, with the permissions granted, against stubs/cdn served on
 * this machine, and prints each screen on which the app waits for the user. On the privacy dialog it
 * answers OK, as a user would. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Must come before the splash is built, because ApiService reads its base URL only when it
        // is first created.
        TestCdn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();

        Dialog privacy = ShadowDialog.getLatestDialog();
        // A missing or hidden dialog is skipped and the run goes straight on to the splash.
        if (privacy != null && privacy.isShowing()) {
            print("Privacy dialog", privacy.getWindow().getDecorView());
            privacy.findViewById(R.id.ok).performClick();
        }
        // Either outcome ends the wait: another activity was started or the install button became
        // visible; if neither happens within 20 s, the run fails.
        TestCdn.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null
                || splash.findViewById(R.id.button_install).getVisibility() == View.VISIBLE);
        print("Splash screen", splash.getWindow().getDecorView());
        // peekNextStartedActivity leaves the intent in place, so it can be checked and then read
        // again.
        if (shadowOf(app).peekNextStartedActivity() != null) {
            System.out.println("-> opens " + shadowOf(app).peekNextStartedActivity().getComponent().getShortClassName());
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, so text inside gone layouts isn't
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews too, so their labels print as well; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
