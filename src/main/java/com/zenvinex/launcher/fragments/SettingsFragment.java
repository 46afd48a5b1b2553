/*
 * Settings screen whose three buttons each start a different download: a click records the
 * button's install type in the app, opens the download screen and closes the current activity.
 */
package com.zenvinex.launcher.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.zenvinex.game.R;
import com.zenvinex.launcher.App;
import com.zenvinex.launcher.activities.DownloadActivity;

public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);
        setDownloadButton(view, R.id.btn_client, App.INSTALL_TYPE_CLIENT);
        setDownloadButton(view, R.id.btn_update, App.INSTALL_TYPE_UPDATE_GAMEFILES);
        setDownloadButton(view, R.id.btn_graphics, App.INSTALL_TYPE_GRAPHICS);
        return view;
    }

    /**
     * downloadID goes onto the App instance before DownloadActivity starts, because that screen
     * reads the install type from there, as the tests show by setting it before building it; the
     * current intent's extras are copied to the new one.
     */
    private void setDownloadButton(View view, int buttonId, Integer downloadID) {
        view.findViewById(buttonId).setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.btn_click));
            App.getInstance().downloadID = downloadID;
            final Intent intent = new Intent(getActivity(), DownloadActivity.class);
            intent.putExtras(requireActivity().getIntent());
            startActivity(intent);
            // Finishing here means back from the download screen does not return to these
            // settings.
            requireActivity().finish();
        });
    }
}
