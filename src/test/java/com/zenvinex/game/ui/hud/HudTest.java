/*
 * Robolectric tests of the game HUD: each builds the game activity, drives Hud through its update
 * and toggle methods and reads the resulting views back. A shadow replaces Hud's button-send
 * method, so button codes land in a list instead of reaching the engine.
 */
package com.zenvinex.game.ui.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvinex.game.GTASA;
import com.zenvinex.game.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HudTest.ShadowHud.class)
public class HudTest {
    /** The engine's side of the buttons: records the codes that Hud sends. */
    @Implements(Hud.class)
    public static class ShadowHud {
        /**
         * Static, so it outlives each test and setUp has to clear it.
         */
        static final List<Integer> sent = new ArrayList<>();

        @Implementation
        protected void sendClickSampButt(int type) {
            sent.add(type);
        }
    }

    private GTASA game;
    private Hud hud;

    @Before
    public void setUp() {
        ShadowHud.sent.clear();
        // setup() runs create, start and resume, so onCreate has already built the Hud.
        game = Robolectric.buildActivity(GTASA.class).setup().get();
        hud = game.hud;
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private int litStars() {
        int lit = 0;
        // Counts stars whose drawable came from ic_star_on; any other drawable counts as unlit.
        for (ImageView star : hud.mStarsList) {
            if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_on) lit++;
        }
        return lit;
    }

    @Test
    public void gameShowsTheHudThatTheEngineUpdates() {
        hud.show();
        // As the assertions read the arguments: health 75, armour 40, money 1234567, stars 3, ammo
        // 30 of 90; the fourth argument isn't checked.
        hud.updateHud(75, 40, 1234567, 24, 3, 30, 90);
        assertEquals(View.VISIBLE, game.findViewById(R.id.main_hud).getVisibility());
        assertEquals(75, ((ProgressBar) game.findViewById(R.id.hp_progress)).getProgress());
        assertEquals(40, ((ProgressBar) game.findViewById(R.id.armour_progress)).getProgress());
        // Built with the test's default locale, e.g. 1,234,567 ₽ under US rules.
        assertEquals(String.format("%,d ₽", 1234567L), text(R.id.hud_money));
        assertEquals(3, litStars());
        assertEquals("30/90", text(R.id.hud_ammo));

        game.findViewById(R.id.hud_weapon).performClick();
        // The weapon click is observed only through the first log entry under the engine
        // activity's tag.
        assertEquals("onWeaponChanged", ShadowLog.getLogsForTag("NvEventQueueActivity").get(0).msg);

        hud.toggleLogo(true);
        hud.updateLogoText(7, "Zen_Vinex_RP");
        assertEquals(View.VISIBLE, game.findViewById(R.id.hud_logo_layout).getVisibility());
        // Underscores in the name come out as spaces, and the text starts with the ID line.
        assertTrue(text(R.id.hud_logo_text).startsWith("ID 7: Zen Vinex RP\n"));
        hud.toggleSampButtons(false);
        assertEquals(View.GONE, game.findViewById(R.id.samp_buttons_layout).getVisibility());
        hud.hide();
        assertEquals(View.GONE, game.findViewById(R.id.main_hud).getVisibility());
    }

    @Test
    public void starsAreClampedAndResetOnEachUpdate() {
        // A level of 9 lights 6 stars, so levels are capped; the next update with 2 must switch 4
        // of them back off.
        hud.updateHud(100, 0, 0, 0, 9, 0, 0);
        assertEquals(6, litStars());
        hud.updateHud(100, 0, 0, 0, 2, 0, 0);
        assertEquals(2, litStars());
    }

    @Test
    public void ammoMaximumIsKeptUntilTheCountReachesZero() {
        // The maximum comes from the first update: 29 with 60 still shows 29/90, and only after
        // the count reaches 0 does 12 with 60 show 12/60.
        hud.updateHud(100, 0, 0, 31, 0, 30, 90);
        hud.updateHud(100, 0, 0, 31, 0, 29, 60);
        assertEquals("29/90", text(R.id.hud_ammo));
        hud.updateHud(100, 0, 0, 31, 0, 0, 60);
        hud.updateHud(100, 0, 0, 31, 0, 12, 60);
        assertEquals("12/60", text(R.id.hud_ammo));
    }

    @Test
    public void buttonsToggleAndSendTheirCodes() {
        // Spoiler shows or hides the extra layout and swaps its arrow text on each click.
        View extra = game.findViewById(R.id.button_samp_dop_layout);
        game.findViewById(R.id.button_samp_spoiler).performClick();
        assertEquals(View.VISIBLE, extra.getVisibility());
        assertEquals("«", text(R.id.button_samp_spoiler));
        game.findViewById(R.id.button_samp_spoiler).performClick();
        assertEquals(View.GONE, extra.getVisibility());
        assertEquals("»", text(R.id.button_samp_spoiler));

        // Tab sends code 0 both when it opens, switching its text to X, and when it closes; alt, y
        // and n send 1, 2 and 3.
        game.findViewById(R.id.button_samp_tab).performClick();
        assertEquals("X", text(R.id.button_samp_tab));
        game.findViewById(R.id.button_samp_alt).performClick();
        game.findViewById(R.id.button_samp_y).performClick();
        game.findViewById(R.id.button_samp_n).performClick();
        game.findViewById(R.id.button_samp_tab).performClick();
        assertEquals("tab", text(R.id.button_samp_tab));
        assertEquals(Arrays.asList(0, 1, 2, 3, 0), ShadowHud.sent);
    }
}
