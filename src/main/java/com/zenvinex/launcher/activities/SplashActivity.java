/*
 * Splash screen that sorts the device GPU by vendor, obtains storage and audio permissions, shows
 * a one-time privacy dialog, then sends the user to the main launcher, the download screen or the
 * client updater. Control runs onCreate → Init → privacyPolicy or loadAPI → loadFiles (which also
 * starts loadServers) → CheckingFiles → initAll, with the network steps chained through Retrofit
 * callbacks. Server answers are stored on the App singleton, and initAll reads them there.
 * CheckingFiles sets the static install flag, update code and checkingEnd, and initAll uses them
 * to choose a screen.
 */
package com.zenvinex.launcher.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.zenvinex.game.R;
import com.zenvinex.launcher.App;
import com.zenvinex.launcher.Config;
import com.zenvinex.launcher.Preferences;
import com.zenvinex.launcher.Utils;
import com.zenvinex.launcher.network.ApiService;
import com.zenvinex.launcher.network.Files;
import com.zenvinex.launcher.network.Links;
import com.zenvinex.launcher.network.Server;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.ini4j.Wini;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements EasyPermissions callbacks to learn the permission outcome, and GLSurfaceView.Renderer
 * so the activity itself draws the hidden probe surface that reveals the GPU name.
 */
public class SplashActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, GLSurfaceView.Renderer {
    private ConstraintLayout root;
    /**
     * Exists only to create a GL context so GL_RENDERER can be read; it is removed from the layout
     * once onSurfaceCreated has read the name.
     */
    private GLSurfaceView glSurfaceView;
    private Button btnGameInstall;
    /**
     * Index 0 is the main status line (info_text), index 1 the clickable server_rules link, and
     * index 2 the error-detail text (textView2); showError and initAll write by these indices.
     */
    private final TextView[] infoTexts = new TextView[3];
    private Handler handler;
    /**
     * Update code read by initAll: 3 means the local game-files version differs from the server
     * target, 4 means a water or ped file is missing or the wrong size, and 0 is set by the
     * install button handlers. Being static, it keeps its value for the whole process, across
     * activity instances.
     */
    private static int m_UpdateCode;
    /**
     * True when at least one checked game file is missing or has the wrong size, meaning an
     * install is needed. CheckingFiles only sets it to true; only the install button handlers
     * clear it.
     */
    private static boolean m_Installed;
    private static final int MAIN_PERMISSIONS_REQUEST_CODE = 300;
    /**
     * GL_RENDERER string in lower case with all whitespace removed, e.g. "Adreno (TM) 640" becomes
     * "adreno(tm)640", so the vendor checks can use plain contains().
     */
    private String renderer;
    String[] main_permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};
    /**
     * Chooses the "update" wording (true) or the "install" wording (false) in initAll. A texdb
     * size mismatch sets it true, but a later water or ped problem sets it back to false, so the
     * last check that fails decides.
     */
    private boolean checkingEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets FileDownloader's connect and read timeouts to 15 seconds here, before any later
        // screen starts a download through it.
        FileDownloader.setupOnApplicationOnCreate(getApplication())
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                ))
                .commit();
        setContentView(R.layout.splashscreen);
        root = findViewById(R.id.surface_test_container);
        // A 1x1 GLSurfaceView is attached so its render thread starts and calls onSurfaceCreated;
        // this size keeps it from affecting the layout.
        glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setRenderer(this);
        glSurfaceView.setLayoutParams(new LinearLayout.LayoutParams(1,1));
        root.addView(glSurfaceView);

        btnGameInstall = findViewById(R.id.button_install);

        infoTexts[0] = findViewById(R.id.info_text);
        infoTexts[1] = findViewById(R.id.server_rules);
        infoTexts[2] = findViewById(R.id.textView2);

        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so every postDelayed in this class runs on the UI thread.
        handler = new Handler();

        // With all three permissions already granted the flow continues at once; otherwise Init
        // waits until onPermissionsGranted confirms the full set.
        if (EasyPermissions.hasPermissions(this, main_permissions)) {
            // Already have permission, do the thing
            Utils.writeLog(this, 'i', "launcher sucessfully started!");
            Init();
        } else {
            Utils.writeLog(this, 'i', "app not have full permissions!!!");
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.error_rg),
                    MAIN_PERMISSIONS_REQUEST_CODE, main_permissions);
        }
    }

    /**
     * Runs on the GL thread. It reads the renderer name there, then moves the view removal and the
     * GPU classification to the UI thread, because views may only be changed on the main thread.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0.5f, 0.5f, 0.5f, 1f);
        renderer = gl.glGetString(GL10.GL_RENDERER).toLowerCase()
                .replaceAll("\\s+", "");

        runOnUiThread(() -> {
            root.removeView(glSurfaceView);

            // Checks run in order, so the first match wins: "adreno" or "tegra", then "powervr",
            // then "mali"; anything else, e.g. "mali-g76" → MALI but "intel" → ETC, falls through
            // to ETC.
            if(renderer.contains("adreno") || renderer.contains("tegra")){
                App.getInstance().setGPU(App.ADRENO_TEGRA);
            } else if(renderer.contains("powervr")){
                App.getInstance().setGPU(App.POWER_VR);
            } else if (renderer.contains("mali")) {
                App.getInstance().setGPU(App.MALI);
            } else{
                App.getInstance().setGPU(App.ETC);
            }
        });
    }

    /**
     * Nothing depends on the surface size, so resize events are ignored.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clears to the grey colour set in onSurfaceCreated; the view is removed soon after it is
        // created, so few frames are drawn.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    //███████████ Process ███████████████

    private void initAll() {
        // Client targets at or below 121 stay in this launcher's own install/update flow; higher
        // targets go to UpdateClient instead. For example, if only gta3.img is 5000 bytes off,
        // install is true, checkingEnd is true and the update code stays 0, so control reaches the
        // else branch and shows the "update the game" prompt.
        if(App.getInstance().targetClientVersion <= 121){
            // If Utils.isGameInstalled reports false, none of the file flags are consulted and
            // only the install prompt at the end of this method is shown.
            if(Utils.isGameInstalled()){
               if(getUpdate()==3) {
                   if(getInstall()) {
                       if(checkingEnd) {
                           infoTexts[0].setText("Для продолжения обновите игру");
                           btnGameInstall.setVisibility(View.VISIBLE);
                           // Each install button plays the click animation, marks the download as
                           // game files and calls startInstall. Because startInstall defers its
                           // work by one second, the flag resets that follow run before the
                           // download screen opens.
                           btnGameInstall.setOnClickListener(v -> {
                               v.startAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.btn_click));
                               App.getInstance().downloadID =  App.INSTALL_TYPE_GAMEFILES;
                               startInstall();
                               setInstall(false);
                               setUpdate(0);

                           });
                       } else {
                           infoTexts[0].setText("Для продолжения установите игру");
                           btnGameInstall.setVisibility(View.VISIBLE);
                           btnGameInstall.setOnClickListener(v -> {
                               v.startAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.btn_click));
                               App.getInstance().downloadID = App.INSTALL_TYPE_GAMEFILES;
                               startInstall();
                               setInstall(false);
                               setUpdate(0);

                           });
                       }
                   } else {
                       infoTexts[0].setText("Для продолжения обновите игру");
                       btnGameInstall.setVisibility(View.VISIBLE);
                       btnGameInstall.setOnClickListener(v -> {
                           v.startAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.btn_click));
                           App.getInstance().downloadID = App.INSTALL_TYPE_GAMEFILES;
                           startInstall();
                           setInstall(false);
                           setUpdate(0);
                       });
                   }
               } else if(getUpdate()==4){
                   infoTexts[0].setText("Для продолжения установите игру");
                   btnGameInstall.setVisibility(View.VISIBLE);
                   btnGameInstall.setOnClickListener(v -> {
                       v.startAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.btn_click));
                       App.getInstance().downloadID = App.INSTALL_TYPE_GAMEFILES;
                       startInstall();
                       setInstall(false);
                       setUpdate(0);

                   });
               } else {
                   if(getInstall()) {
                       if(checkingEnd) {
                           infoTexts[0].setText("Для продолжения обновите игру");
                           btnGameInstall.setVisibility(View.VISIBLE);
                           btnGameInstall.setOnClickListener(v -> {
                               v.startAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.btn_click));
                               App.getInstance().downloadID = App.INSTALL_TYPE_GAMEFILES;
                               startInstall();
                           });
                       } else {
                           infoTexts[0].setText("Для продолжения установите игру");
                           btnGameInstall.setVisibility(View.VISIBLE);
                           btnGameInstall.setOnClickListener(v -> {
                               v.startAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.btn_click));
                               App.getInstance().downloadID = App.INSTALL_TYPE_GAMEFILES;
                               startInstall();
                           });
                       }
                   } else {
                       // Reached when the update code is neither 3 nor 4 and no file problem was
                       // flagged, including when the server disabled file checking; the main
                       // launcher opens after one second.
                       startLauncher();
                   }
               }
            } else {
                infoTexts[0].setText("Для продолжения установите игру");
                btnGameInstall.setVisibility(View.VISIBLE);
                btnGameInstall.setOnClickListener(v -> {
                    v.startAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.btn_click));
                    App.getInstance().downloadID = App.INSTALL_TYPE_GAMEFILES;
                    startInstall();
                });
            }

        } else {
            // Forwards this activity's incoming extras to UpdateClient, and finish() takes the
            // splash off the back stack.
            Intent intent = new Intent(SplashActivity.this, UpdateClient.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        }
    }

    //███████████ Init ███████████████

    private void Init() {

        // Attached before the privacy check, so the link works while the dialog is pending and
        // after it is accepted; it opens the URL in an external viewer.
        infoTexts[1].setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.btn_click));
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/launcher-bonus")));
        });

        // Until PRIVACY is stored as true, the network chain waits for the user to accept the
        // dialog, which then calls loadAPI itself.
        if (Preferences.getBoolean(SplashActivity.this, "PRIVACY") == false) {
            privacyPolicy();
            Utils.writeLog(SplashActivity.this, 'i', "privacy policy");
        } else {
            loadAPI();
        }

    }

    /**
     * Hides the install button so no install can start from an error state. Note the argument
     * order: the first argument goes to the detail text (index 2) and the second to the main
     * status line (index 0).
     */
    private void showError(String err, String h){
        btnGameInstall.setVisibility(View.GONE);

        infoTexts[2].setText(err);
        infoTexts[0].setText(h);
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user must choose. Cancel closes the
     * activity, and OK stores acceptance and starts loadAPI; both wait 200 ms so the click
     * animation can play.
     */
    private void privacyPolicy() {
        Dialog dialog = new Dialog(SplashActivity.this);
        dialog.setContentView(R.layout.item_dialog_privacy);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.background_dialog_full);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView vk_confidential_url = dialog.findViewById(R.id.message_privacy);
        String privacyText = getResources().getString(R.string.privacyPolicy2);
        // Html.fromHtml is used only to underline the resource text so that it looks like a link;
        // tapping it opens the privacy page.
        vk_confidential_url.setText(Html.fromHtml("<u>" + privacyText + "</u>"));

        vk_confidential_url.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/privacy")));
        });

        TextView cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.button_click));
            handler.postDelayed(()->{
                dialog.dismiss();
                finish();
            }, 200);
        });

        TextView ok = dialog.findViewById(R.id.ok);
        ok.setText("Ок");
        ok.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.button_click));
            handler.postDelayed(() -> {
                    dialog.dismiss();
                    // Storing PRIVACY=true before loadAPI means later launches skip the dialog and
                    // go straight to loadAPI from Init.
                    Preferences.putBoolean(SplashActivity.this, "PRIVACY", true);
                loadAPI();
            }, 200);
        });
        dialog.show();
    }

    /**
     * Retrofit delivers enqueue callbacks on Android's main thread, so the views can be changed
     * here directly. A successful response with a body copies the versions and URLs into App and
     * chains loadFiles. A successful response with a null body, or any failure, ends the chain
     * with no initAll, leaving the splash on its current text.
     */
    private void loadAPI() {
        ApiService.getInstance().getApiService().getLinks().enqueue(new Callback<Links>() {
            @Override
            public void onResponse(Call<Links> call, Response<Links> response) {
                if (response.isSuccessful()) {
                    // initAll later reads targetClientVersion set here, so loadFiles, and through
                    // it initAll, must not run before this copy.
                    if (response.body() != null) {
                        App.getInstance().targetClientVersion = response.body().getTargetClientVersion();
                        App.getInstance().targetGameFilesVersion = response.body().getTargetGameFilesVersion();
                        App.getInstance().URL_CLIENT = response.body().getUrlClient();
                        App.getInstance().URL_LAUNCHER = response.body().getUrlLauncher();
                        App.getInstance().URL_GAME_FILES = response.body().getUrlFiles();
                        App.getInstance().URL_GAME_FILES_UPDATE = response.body().getUrlFilesUpdate();
                        App.getInstance().URL_GAME_FILES_GRAPH = response.body().getUrlFilesGraph();
                        App.getInstance().URL_FORUM = response.body().getUrlForum();
                        App.getInstance().URL_DONATE= response.body().getUrlDonate();


                        loadFiles();

                    }
                } else {
                    showError("Ошибка получения данных с сервера", "Код ошибки: "+response.code());
                    Toasty.error(SplashActivity.this, "Не получается установить соединение с сервером NORTHWIND GAMES. Попробуйте позднее.", Toast.LENGTH_LONG).show();
                    Utils.writeLog(SplashActivity.this, 'e', "Ошибка загрузки списка API: " + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<Links> call, Throwable t) {
                Utils.writeLog(SplashActivity.this, 'e', "Ошибка загрузки списока API: " + t.getMessage());
                // Utils.isInternetConnected separates "device offline" from "server unreachable"
                // so the user sees the matching message.
                if (!Utils.isInternetConnected(SplashActivity.this)) {
                    showError("Ошибка", "Нет подключения к интернету. Включите интернет и перезайдите.");
                    Toasty.error(SplashActivity.this, "У вас нет подключения к интернету.", Toast.LENGTH_LONG).show();
                } else {
                    showError("", "Ошибка подключения к серверу. Сервер недоступен.");
                    Toasty.error(SplashActivity.this, "Ошибка подключения к серверу. Сервер недоступен.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fetches expected file sizes, the CheckingFiles switch and the APK URL. On success
     * CheckingFiles runs and ends in initAll. On an HTTP error or a network failure, initAll still
     * runs, using the install and update flags as they already stand, after the error text is
     * shown.
     */
    private void loadFiles() {

        ApiService.getInstance().getApiService().getFiles().enqueue(new Callback<Files>() {
            @Override
            public void onResponse(Call<Files> call, Response<Files> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        App.getInstance().SIZE_WATER = response.body().getSizeWater();
                        App.getInstance().SIZE_WATER1 = response.body().getSizeWater1();
                        App.getInstance().SIZE_GTAINT_IMG = response.body().getSizeGtaIntIMG();
                        App.getInstance().SIZE_GTAINT = response.body().getSizeGtaInt();
                        App.getInstance().SIZE_GTA3_IMG = response.body().getSizeGta3IMG();
                        App.getInstance().SIZE_GTA3 = response.body().getSizeGta3();
                        App.getInstance().SIZE_PED_IFP = response.body().getSizePedIFP();
                        // When the server sends false, CheckingFiles skips every size and version
                        // check and goes straight to initAll.
                        App.getInstance().CheckingFiles  = response.body().getCheckingFiles();
                        App.getInstance().URL_DOWNLOAD_APK = response.body().getUrlDownloadAPK();

                        CheckingFiles();
                        System.out.println("ya ebanaya huinya");

                    }
                } else {
                    showError("Ошибка получения данных с сервера", "Код ошибки (loadFiles): "+response.code());
                    Toasty.error(SplashActivity.this, "Не получается установить соединение с сервером. Попробуйте позднее.", Toast.LENGTH_LONG).show();
                    Utils.writeLog(SplashActivity.this, 'e', "Ошибка загрузки списка API: " + response.errorBody());
                    runOnUiThread(() -> { initAll(); });
                }
            }

            @Override
            public void onFailure(Call<Files> call, Throwable t) {
                Utils.writeLog(SplashActivity.this, 'e', "Ошибка загрузки списка API: " + t.getMessage());
                if (!Utils.isInternetConnected(SplashActivity.this)) {
                    showError("Ошибка", "Нет подключения к интернету. Включите интернет и перезайдите.");
                    Toasty.error(SplashActivity.this, "У вас нет подключения к интернету.", Toast.LENGTH_LONG).show();
                    runOnUiThread(() -> { initAll(); });
                } else {
                    showError("Ошибка получения данных с сервера", "Код ошибки (loadFiles): "+t.getMessage());
                    runOnUiThread(() -> { initAll(); });
                }
            }
        });
        // Called right after getFiles is enqueued, not in its callback, so both requests run at
        // the same time and the server list may arrive before or after initAll.
        loadServers();
    }

    /**
     * Compares each game file with the server's expected size, allowing 1000 bytes either way. A
     * missing file sets the install flag. For example, with 50,000,000 expected, a size of
     * 50,000,800 passes, while 49,998,500 fails because 50,000,000 > 49,999,500. Math.toIntExact
     * throws ArithmeticException for files larger than Integer.MAX_VALUE bytes.
     */
    public void CheckingFiles() {

       if (App.getInstance().CheckingFiles) {

           // gta_int.img
           File sd = new File(Config.GAME_PATH + "texdb/gta_int.img");
           if (sd.exists()) {

               int size = Math.toIntExact(sd.length());

               // A texdb file that exists but has the wrong size counts as an update (checkingEnd
               // true); one that is missing only sets the install flag.
               if (App.getInstance().SIZE_GTAINT_IMG < size-1000 || App.getInstance().SIZE_GTAINT_IMG > size+1000) {
                   setInstall( true);
                   checkingEnd = true;
               }
               System.out.println("gta_int.img " + sd.length());
           } else {
               setInstall( true);
           }

           // gta_int.txt
           File sd2 = new File(Config.GAME_PATH + "texdb/gta_int/gta_int.txt");
           if (sd2.exists()) {

               int size = Math.toIntExact(sd2.length());

               if (App.getInstance().SIZE_GTAINT < size-1000 || App.getInstance().SIZE_GTAINT > size+1000) {
                   setInstall( true);
                   checkingEnd = true;
               }
               System.out.println("gta_int.txt " + sd2.length());
           } else {
               setInstall( true);
           }

           // gta3.img
           File sd3 = new File(Config.GAME_PATH + "texdb/gta3.img");
           if (sd3.exists()) {

               int size = Math.toIntExact(sd3.length());

               if (App.getInstance().SIZE_GTA3_IMG < size-1000 || App.getInstance().SIZE_GTA3_IMG > size+1000) {
                   setInstall( true);
                   checkingEnd = true;
               }
               System.out.println("gta3.img " + sd3.length());
           } else {
               setInstall( true);
           }

           // gta3.txt
           File sd4 = new File(Config.GAME_PATH + "texdb/gta3/gta3.txt");
           if (sd4.exists()) {

               int size = Math.toIntExact(sd4.length());

               if (App.getInstance().SIZE_GTA3 < size-1000 || App.getInstance().SIZE_GTA3 > size+1000) {
                   setInstall( true);
                   checkingEnd = true;
               }
               System.out.println("gta3.txt " + sd4.length());
           } else {
               setInstall( true);
           }

           // Runs after the four texdb checks and before the water and ped checks. It applies only
           // when no texdb problem was found, and a server target of 0 turns it off. Because
           // getVersion returns 0 on any read problem, a missing version.txt with target 5 still
           // gives code 3.
           if (!getInstall() && App.getInstance().targetGameFilesVersion != 0
                   && App.getInstance().targetGameFilesVersion != getVersion()) {
               setUpdate( 3);


           }

           // water.dat
           File sd5 = new File(Config.GAME_PATH + "data/water.dat");
           // Water and ped problems set code 4 and clear checkingEnd, replacing any earlier code 3
           // or true value, so initAll shows the install prompt.
           if (sd5.exists()) {

               int size = Math.toIntExact(sd5.length());

               if (App.getInstance().SIZE_WATER < size-1000 || App.getInstance().SIZE_WATER > size+1000) {
                   setInstall( true);
                   setUpdate( 4); // Обновление
                   checkingEnd = false;
               }
               System.out.println("water " + size);
           } else {
               setInstall( true);
               setUpdate( 4); // Обновление
               checkingEnd = false;
           }

           // water1.dat
           File sd6 = new File(Config.GAME_PATH + "data/water1.dat");
           if (sd6.exists()) {

               int size = Math.toIntExact(sd6.length());

               if (App.getInstance().SIZE_WATER1 < size-1000 || App.getInstance().SIZE_WATER1 > size+1000) {
                   setInstall( true);
                   setUpdate( 4); // Обновление
                   checkingEnd = false;
               }
               System.out.println("water1 " + sd6.length());
           } else {
               setInstall( true);
               setUpdate( 4); // Обновление
               checkingEnd = false;
           }

           // ped.ifp
           File sd7 = new File(Config.GAME_PATH + "anim/ped.ifp");
           if (sd7.exists()) {

               int size = Math.toIntExact(sd7.length());

               if (App.getInstance().SIZE_PED_IFP < size-1000 || App.getInstance().SIZE_PED_IFP > size+1000) {
                   setInstall( true);
                   setUpdate( 4);
                   checkingEnd = false;
               }
               System.out.println("ped.ifp "+ sd7.length());
           } else {
               setInstall( true);
               setUpdate( 4); // Обновление
               checkingEnd = false;
           }
       }

       // initAll runs after every check, whether or not checking was enabled, so the screen
       // decision always uses the flags set above.
       runOnUiThread(() -> { initAll(); });
   }

    /**
     * Reads key "version" from section [VERSION_NUMBER] of version.txt in INI form. It returns 0
     * when the file is missing, shorter than 10 bytes, lacks the key, holds a non-integer value or
     * cannot be read. For example, "[VERSION_NUMBER]\nversion=5" is 26 bytes and returns 5.
     */
    public int getVersion() {
        Wini iniClient;
        String version;
        int versionNumber = 0;

        File sd = new File(Config.GAME_PATH + "version.txt");
        if (sd.exists()) {

            if (sd.length() < 10) {
                return versionNumber;
            }

            try {

                iniClient = new Wini(new File(Config.GAME_PATH + "version.txt"));

                // 1 Получаем версию
                version = iniClient.get("VERSION_NUMBER", "version");

                try {
                    versionNumber = Integer.parseInt(version);
                } catch (NullPointerException | NumberFormatException ex) {}

                // 2 Сохраняем данные для работы с ini файлом
                iniClient.store();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return versionNumber;
    }

    public static boolean getInstall() {
        return m_Installed;
    }

    public static void setInstall(boolean installed) {
        m_Installed = installed;
    }

    public static int getUpdate() {
        return m_UpdateCode;
    }

    public static void setUpdate(int updateCode) {
        m_UpdateCode = updateCode;
    }

    /**
     * Replaces the whole App.serverList with the response and then notifies serverListener if one
     * is registered, so another screen can refresh. Errors here call showError without initAll;
     * since this runs at the same time as loadFiles, whichever callback updates the status line
     * last decides what the user sees.
     */
    private void loadServers() {
        ApiService.getInstance().getApiService().getServers().enqueue(new Callback<ArrayList<Server>>() {
            @Override
            public void onResponse(Call<ArrayList<Server>> call, Response<ArrayList<Server>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        App.getInstance().serverList.clear();
                        App.getInstance().serverList.addAll(response.body());
                        if (App.getInstance().serverListener != null) {
                            App.getInstance().serverListener.onChange();
                        }
                    }
                } else {
                    showError("Ошибка получения данных с сервера", "Код ошибки: " + response.code());
                    Utils.writeLog(SplashActivity.this, 'e', "Ошибка загрузки списка серверов: " + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Server>> call, Throwable t) {
                Utils.writeLog(SplashActivity.this, 'e', "Ошибка загрузки списока серверов: " + t.getMessage());
                if (!Utils.isInternetConnected(SplashActivity.this)) {
                    showError("Ошибка", "Нет подключения к интернету. Включите интернет и перезайдите.");
                    Toasty.error(SplashActivity.this, "У вас нет подключения к интернету.", Toast.LENGTH_LONG).show();
                } else {
                    showError("Ошибка подключения к серверу. Сервер недоступен.", "Код ошибки: 001");
                    Toasty.error(SplashActivity.this, "Ошибка подключения к серверу. Сервер недоступен.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Opens MainActivity after one second with the incoming extras forwarded, then finishes the
     * splash.
     */
    private void startLauncher() {
        handler.postDelayed(() -> {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);

            intent.putExtras(getIntent());
            startActivity(intent);

            Utils.writeLog(SplashActivity.this, 'i', "Стартанула главная страница лаунчера!");
            finish();
        }, 1000);
    }

    /**
     * Hides the button at once so repeated taps cannot queue more installs. After one second, if
     * Utils.getFreeMemory() is below 2400, a warning dialog is shown and the splash stays open
     * with the button hidden; otherwise DownloadActivity opens with the extras forwarded.
     */
    private void startInstall() {
        btnGameInstall.setVisibility(View.GONE);
        handler.postDelayed(()->{
            if(Utils.getFreeMemory() < 2_400L) {
                handler.postDelayed(()-> {
                    Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.item_dialog_settings);
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.background_dialog_full);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    // The message view is looked up by an id from Toasty's R class, so
                    // item_dialog_settings must declare a view with that id for the text to be
                    // set.
                    TextView message = dialog.findViewById(es.dmoral.toasty.R.id.message);
                    message.setText("У вас осталось мало памяти, установка невозможна.");

                    TextView ok = dialog.findViewById(R.id.ok);
                    ok.setOnClickListener(v -> {
                        v.startAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.button_click));
                        handler.postDelayed(() -> {
                            dialog.dismiss();
                        }, 200);
                    });
                    dialog.show();

                },200);

                Utils.writeLog(SplashActivity.this, 'i', "мало памяти");

                return;
            }
            Intent intent = new Intent(SplashActivity.this, DownloadActivity.class);

            intent.putExtras(getIntent());
            startActivity(intent);

            Utils.writeLog(SplashActivity.this, 'i', "Запущено скачивание!");
            finish();
        }, 1000);
    }
    //███████████ Permissions ███████████

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result on to EasyPermissions, which then calls onPermissionsGranted and/or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // EasyPermissions can report granted and denied permissions in the same result. Init runs
        // only when all of them were granted; onPermissionsDenied reports the rest.
        if (requestCode == MAIN_PERMISSIONS_REQUEST_CODE && EasyPermissions.hasPermissions(this, main_permissions))
            Init();
    }

    /**
     * On denial the flow stops: the install button is hidden and the user is told to restart and
     * grant every permission, since Init never runs.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == MAIN_PERMISSIONS_REQUEST_CODE) {
            Utils.writeLog(SplashActivity.this, 'i', "ошибка выдачи разрешений");

            showError("Приложению необходимо иметь все разрешения. Перезайдите и примите все разрешения.","ERR_PERMISSION_REQUEST");
            Toasty.error(SplashActivity.this, "Приложению необходимо иметь все разрешения, которое оно запрашивает!!!", Toast.LENGTH_LONG).show();
        }
    }

    //███████████ /Permissions ███████████
}
