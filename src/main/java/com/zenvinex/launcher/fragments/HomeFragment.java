/*
 * Shows the app's server list as one text line per server and redraws it whenever the app reports
 * that the list has changed.
 */
package com.zenvinex.launcher.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zenvinex.game.R;
import com.zenvinex.launcher.App;
import com.zenvinex.launcher.network.Server;

public class HomeFragment extends Fragment {

    /**
     * Created once in onCreateView and refilled in place, so the ListView keeps the same adapter
     * across updates.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.server_list)).setAdapter(adapter);

        // SplashActivity's loadServers replaces the list later and calls onChange.
        App.getInstance().serverListener = this::showServers;
        // Fills the list now from what the app already holds; the listener covers later
        // replacements.
        showServers();
        return view;
    }

    private void showServers() {
        // Clearing first keeps repeated calls from stacking duplicate rows; a row reads e.g. "One
        // 5/100", with three spaces before the counts.
        adapter.clear();
        for (Server server : App.getInstance().getServerList()) {
            adapter.add(server.getName() + "   " + server.getOnline() + "/" + server.getMaxOnline());
        }
    }
}
