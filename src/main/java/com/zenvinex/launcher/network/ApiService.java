/*
 * Builds one Retrofit client for the CDN's three JSON files and hands it out through a lazily
 * created singleton; each call's JSON is parsed with Gson and its callback runs on the main
 * thread.
 */
package com.zenvinex.launcher.network;

import android.os.Handler;
import android.os.Looper;

import com.zenvinex.launcher.Config;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class ApiService {
    /**
     * The CDN's address; the system property "launcher.api" replaces it (the README's start points it
     * at stubs/cdn on this machine).
     */
    public static final String API_LINK_PROPERTY = "launcher.api";

    /**
     * Created on the first getInstance, so the base URL is read only once: setting the property
     * afterwards changes nothing for this process.
     */
    private static ApiService instance;
    private final Api api;

    /**
     * The paths are relative to the base URL, which therefore has to end in a slash.
     */
    public interface Api {
        @GET("links.json")
        Call<Links> getLinks();

        @GET("files.json")
        Call<Files> getFiles();

        @GET("servers.json")
        Call<ArrayList<Server>> getServers();
    }

    private ApiService() {
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty(API_LINK_PROPERTY, Config.API_LINK))
                .addConverterFactory(GsonConverterFactory.create())
                // Answers come back on the UI thread, as Retrofit does on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(Api.class);
    }

    public static ApiService getInstance() {
        if (instance == null) instance = new ApiService();
        return instance;
    }

    public Api getApiService() {
        return api;
    }
}
