/*
 * Launcher home screen with three buttons and a fragment area. The donate button opens App's
 * donate URL in a browser. The play button starts the GTASA activity and closes this screen. The
 * settings button swaps in SettingsFragment on the back stack. onCreate also creates the downloads
 * directory if it is missing.
 */
package com.zenvinex.launcher.activities;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zenvinex.game.GTASA;
import com.zenvinex.game.R;
import com.zenvinex.launcher.App;
import com.zenvinex.launcher.Config;
import com.zenvinex.launcher.fragments.HomeFragment;
import com.zenvinex.launcher.fragments.SettingsFragment;

import java.io.File;

@SuppressWarnings("FieldCanBeLocal")
public class MainActivity extends AppCompatActivity {

    private Button[] buttons = new Button[3];


    private GLSurfaceView glSurfaceView;
    private FrameLayout root;
    @SuppressWarnings("FieldCanBeLocal")
    private String renderer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        buttons[0] = findViewById(R.id.btn_donate);
        buttons[1] = findViewById(R.id.btn_play);
        buttons[2] = findViewById(R.id.btn_settings);

        // Each button plays the click animation before acting.
        buttons[0].setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.btn_click));
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.getInstance().URL_DONATE)));
        });

        buttons[1].setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.btn_click));
            startActivity(new Intent(this, GTASA.class));
            finish();
        });

        buttons[2].setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.btn_click));
            loadFragment(new SettingsFragment());
        });

        final File dir = new File(Config.PATH_DOWNLOADS);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        // HomeFragment is added only on a fresh start, because after a restore the fragment
        // manager brings back the fragment that was showing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();
        }
    }

    /**
     * Adding to the back stack lets Back return from settings to the previous fragment instead of
     * closing the activity.
     */
    private void loadFragment(final Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
