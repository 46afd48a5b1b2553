/*
 * Confirmation screen for a launcher update. Its yes button stores the launcher install type in
 * App and then opens DownloadActivity with this screen's extras.
 */
package com.zenvinex.launcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvinex.game.R;
import com.zenvinex.launcher.App;

public class UpdateClient extends AppCompatActivity {

    private Button yes;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_client);

        yes = findViewById(R.id.btn_yes);

        yes.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(UpdateClient.this, R.anim.btn_click));
            // The id must be set before DownloadActivity starts, because its onCreate reads it and
            // does nothing when it is null.
            App.getInstance().downloadID = App.INSTALL_TYPE_LAUNCHER;
            final Intent intent = new Intent(UpdateClient.this, DownloadActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();

        });
    }
}
