/*
 * getInstance gives null before any onCreate and keeps the last created activity.
 */
package com.nvidia.devtech;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the game engine's activity, which can't be had here. It only keeps the running game
 * activity and logs the calls that the engine would act on.
 */
public class NvEventQueueActivity extends Activity {
    private static NvEventQueueActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public static NvEventQueueActivity getInstance() {
        return instance;
    }

    /** Stands for the engine's weapon switch. */
    public void onWeaponChanged() {
        Log.i("NvEventQueueActivity", "onWeaponChanged");
    }
}
