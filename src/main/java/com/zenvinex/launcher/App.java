/*
 * Application subclass that holds process-wide state behind a static singleton. It keeps a GPU
 * tag, fixed install-type codes, and public mutable fields for sizes, URLs and target versions
 * that this class never assigns. onCreate first starts a logcat capture under Config.APP_PATH,
 * then publishes the instance and creates the server list. Static helpers check access to external
 * storage and which package installed the app.
 */
package com.zenvinex.launcher;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.zenvinex.launcher.network.Server;
import com.zenvinex.launcher.network.ServerListener;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

public class App extends MultiDexApplication {
    /**
     * Assigned in onCreate only after initLogger returns, so getInstance gives null until then,
     * including inside initLogger.
     */
    private static App instance;

    private String currentGPU;
    /**
     * Texture-format tag strings per GPU family; ETC and MALI hold the same value.
     */
    public static final String ETC = "etc";
    public static final String ADRENO_TEGRA = "dxt";
    public static final String POWER_VR = "pvr";
    public static final String MALI = "etc";

    /**
     * Boxed integer codes for install kinds, numbered 1 through 5.
     */
    public static final Integer INSTALL_TYPE_CLIENT = 1;
    public static final Integer INSTALL_TYPE_GAMEFILES = 2;
    public static final Integer INSTALL_TYPE_UPDATE_GAMEFILES = 3;
    public static final Integer INSTALL_TYPE_GRAPHICS = 4;
    public static final Integer INSTALL_TYPE_LAUNCHER = 5;

    /**
     * Boxed so it can be null, which is its starting value.
     */
    public Integer downloadID = null;
    public boolean CheckingFiles = false;

    public int SIZE_GTA3;
    public int SIZE_GTAINT;
    public int SIZE_PED_IFP;
    public int SIZE_WATER;
    public int SIZE_WATER1;
    public int SIZE_GTA3_IMG;
    public int SIZE_GTAINT_IMG;

    public String URL_GAME_FILES;
    public String URL_GAME_FILES_UPDATE;
    public String URL_GAME_FILES_GRAPH;
    public String URL_LAUNCHER;
    public String URL_CLIENT;
    public String URL_DONATE;
    public String URL_DOWNLOAD_APK;
    public String URL_FORUM;

    public Integer targetClientVersion;
    public Integer targetGameFilesVersion;
    public ArrayList<Server> serverList;
    public ServerListener serverListener;

    @Override
    public void onCreate() {
        super.onCreate();

        initLogger();
        instance = this;
        // Until this runs, getServerList returns null.
        serverList = new ArrayList<>();
    }

    /**
     * Deletes and recreates logcat.txt on every start, then spawns a logcat process that writes
     * into it. A failure is logged and skipped, so startup continues.
     */
    private void initLogger() {
        try {
            File APP_DIR = new File(Config.APP_PATH);
            if (!APP_DIR.exists()) APP_DIR.mkdirs();

            File file = new File(Config.APP_PATH + "/logcat.txt");

            if (file.exists()) file.delete();

            file.createNewFile();

            // Stream logcat output into the log file
            Runtime.getRuntime().exec("logcat -f " + file.getAbsolutePath());
        } catch (Exception e) {
            // exec returns without waiting for the child process, which keeps writing to the file
            // while it runs.
            Utils.writeLog(instance,'e',"InitLogger error: " + e.getMessage());
        }
        try {
            // Kept in its own try so a logger failure does not skip it, and its own exceptions are
            // discarded.
            ConnectivityManager connection = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            connection.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        } catch (Exception ignored) {
        }
    }

    public static App getInstance() {
        return instance;
    }

    public void setGPU(String gpu) {
        currentGPU = gpu;
    }

    public String getGPU() {
        return currentGPU;
    }

    public ArrayList<Server> getServerList() {
        return serverList;
    }

    /**
     * Returns true once getExternalFilesDir(null) yields a path. If it returns null, the
     * dereference throws, and the catch shows an error toast and returns false.
     */
    public static boolean isExternalStorageAvailable(Activity activity) {
        boolean available = false;
        try {
            activity.getExternalFilesDir(null).getAbsolutePath();
            available = true;
        } catch (Exception e) {
            Toasty.error(activity,"нет доступа к хранилищу!",Toast.LENGTH_LONG).show();
        }
        return available;
    }

    /**
     * A null installer name yields false, as does any name that differs from the given package.
     */
    public static boolean isAppInstalledFromMarket(String storeLinkPkgName) {
        String installer = getInstance().getPackageManager().getInstallerPackageName(getInstance().getPackageName());
        return installer != null && installer.equals(storeLinkPkgName);
    }
}
