/*
 * Robolectric tests of the launcher's main screen: the home fragment's server list, the donate,
 * settings and play buttons, back navigation between fragments, and a settings download button.
 * Each test builds MainActivity with setup(), clicks views directly and idles the main looper
 * wherever a fragment change has to commit.
 */
package com.zenvinex.launcher.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zenvinex.game.GTASA;
import com.zenvinex.game.R;
import com.zenvinex.launcher.App;
import com.zenvinex.launcher.fragments.HomeFragment;
import com.zenvinex.launcher.fragments.SettingsFragment;
import com.zenvinex.launcher.network.Server;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Server[] servers(String json) {
        // Gson's fromJson reads leniently, so the unquoted keys and single-quoted strings in these
        // tests' JSON are accepted.
        return new Gson().fromJson(json, Server[].class);
    }

    @Test
    public void homeListShowsTheServersAndRedrawsWhenTheListIsReplaced() {
        // The list is filled before the activity exists, so HomeFragment shows it on first draw
        // without any change notice.
        App.getInstance().serverList.addAll(Arrays.asList(servers(
                "[{name: 'One', online: 5, maxOnline: 100}, {name: 'Two', online: 0, maxOnline: 50}]")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter list = ((ListView) activity.findViewById(R.id.server_list)).getAdapter();
        assertEquals(2, list.getCount());
        assertEquals("One   5/100", list.getItem(0));

        // The list is changed in place and the listener is called by hand; the same adapter must
        // then hold only the new row.
        App.getInstance().serverList.clear();
        App.getInstance().serverList.addAll(Arrays.asList(servers("[{name: 'Three', online: 7, maxOnline: 70}]")));
        App.getInstance().serverListener.onChange();
        assertEquals(1, list.getCount());
        assertEquals("Three   7/70", list.getItem(0));
    }

    @Test
    public void donatePlayAndSettingsOpenTheirScreens() {
        App.getInstance().URL_DONATE = "https://donate.example/";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.btn_donate).performClick();
        Intent donate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        // Donate opens the stored URL unchanged through an ACTION_VIEW intent.
        assertEquals("https://donate.example/", donate.getDataString());

        activity.findViewById(R.id.btn_settings).performClick();
        // A fragment replacement commits asynchronously, so the looper is idled before the
        // container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof SettingsFragment);

        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(GTASA.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Play starts the game activity and closes the launcher.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheHomeScreenClosesTheLauncherAlsoAfterRecreation() {
        // Recreated once, so the back handling is also checked on a rebuilt activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.btn_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first back pops Settings and returns to Home without finishing; the second, from
        // Home, closes the launcher.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsButtonStartsItsDownload() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The graphics button records its install type before it opens the download screen.
        activity.findViewById(R.id.btn_graphics).performClick();
        assertEquals(App.INSTALL_TYPE_GRAPHICS, App.getInstance().downloadID);
        assertEquals(DownloadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
