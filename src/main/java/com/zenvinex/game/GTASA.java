/*
 * Starts the engine's activity, then puts the HUD layout on screen and builds the Hud that drives
 * it.
 */
package com.zenvinex.game;

import android.os.Bundle;

import com.nvidia.devtech.NvEventQueueActivity;
import com.zenvinex.game.ui.hud.Hud;

/**
 * The game activity: the engine runs in NvEventQueueActivity, the HUD overlay lies on top of it.
 */
public class GTASA extends NvEventQueueActivity {
    public Hud hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hud);
        // Built after setContentView, once the HUD layout is in place.
        hud = new Hud(this);
    }
}
