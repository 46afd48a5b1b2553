/*
 * Downloads one file picked by the id stored in App, shows its progress on screen and in a
 * notification, then either hands an APK to the system installer or extracts a 7z archive in the
 * background. onCreate reads the id and calls startDownload, which first deletes earlier downloads
 * and then starts the FileDownloader task built by createDownloadTask. That task's listener drives
 * the progress views, the Utils downloading flag and the single notification. On completion,
 * archives go to UnZipTask, which runs P7ZipApi, deletes the downloads and returns to
 * MainActivity, while APKs are opened through installAPK. The listener and UnZipTask both write to
 * texts and downloadProgress, so onCreate must bind those views before any download starts.
 */
package com.zenvinex.launcher.activities;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.hzy.libp7zip.P7ZipApi;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.zenvinex.game.R;
import com.zenvinex.launcher.App;
import com.zenvinex.launcher.Config;
import com.zenvinex.launcher.Utils;

import es.dmoral.toasty.Toasty;

import java.io.File;

public class DownloadActivity extends AppCompatActivity {

    private ProgressBar downloadProgress;
    /**
     * Index 0 holds the status line, 1 the percentage and 2 the "done of total" size text, both
     * during download and during extraction.
     */
    private TextView[] texts = new TextView[3];

    /**
     * Holds the id returned by FileDownloader's start(), not the install type; it stays 0 until a
     * task has started.
     */
    public int downloadId = 0;
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();

        setContentView(R.layout.activity_download);
        texts[0] = findViewById(R.id.download_text);
        texts[1] = findViewById(R.id.download_percent);
        texts[2] = findViewById(R.id.download_mb);
        downloadProgress = findViewById(R.id.download_progressbar);

        // The install type is read from the App singleton, which the opening screen sets before
        // starting this activity (UpdateClient does so). If it is null, only a log entry is
        // written and the screen stays without a download.
        if (App.getInstance().downloadID == null) {
            Utils.writeLog(this, 'e', "error, downloadid is null");
            return;
        }
        // The boxed id is unboxed here into startDownload's int parameter.
        startDownload(App.getInstance().downloadID);

    }

    @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
    private void startDownload(final int downloadID) {

        try {

            // Deleting first ensures that none of the five known file names is left over from an
            // earlier run before the new task writes its file.
            clearDownloadsPath();

            // Any exception is only logged, including the IllegalStateException thrown for an
            // unknown id, so a bad id leaves the screen idle without a toast.
            downloadId = createDownloadTask(downloadID).start();

        } catch (Exception e) {
            Utils.writeLog(this, 'e', "Ошибка startDownload: " + e.getMessage());
        }
    }

    /**
     * Maps ids 1 to 5 to a URL field of App and a fixed file name. The names must match those that
     * clearDownloadsPath deletes and that UnZipZip and installAPK rebuild. The file name is
     * appended straight onto Config.PATH_DOWNLOADS, so that path must end with a separator.
     */
    private BaseDownloadTask createDownloadTask(final int downloadID) {
        String URL = "";
        String localFilePath = "";
        switch (downloadID) {
            case 1:
                URL = App.getInstance().URL_CLIENT;
                localFilePath = Config.PATH_DOWNLOADS + "client.apk";
                break;
            case 2:
                URL = App.getInstance().URL_GAME_FILES;
                localFilePath = Config.PATH_DOWNLOADS + "game.7z";
                break;
            case 3:
                URL = App.getInstance().URL_GAME_FILES_UPDATE;
                localFilePath = Config.PATH_DOWNLOADS + "files_upd.7z";
                break;
            case 4:
                URL = App.getInstance().URL_GAME_FILES_GRAPH;
                localFilePath = Config.PATH_DOWNLOADS + "files_graph.7z";
                break;
            case 5:
                URL = App.getInstance().URL_LAUNCHER;
                localFilePath = Config.PATH_DOWNLOADS + "launcher.apk";
                break;
            // Any id outside 1 to 5 lands here, and startDownload catches the exception.
            default:
                throw new IllegalStateException("Unexpected value: " + downloadID);
        }
        // setPath with false treats localFilePath as the target file rather than a directory. The
        // task then allows at most 300 progress callbacks and updates its speed at least 400 ms
        // apart.
        return FileDownloader.getImpl().create(URL)
                .setPath(localFilePath, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);

                    }

                    @SuppressLint({"DefaultLocale", "SetTextI18n"})
                    @Override
                    protected void progress(BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);

                        // The division is done in float to avoid integer truncation. For example,
                        // 52428800 of 104857600 bytes gives 0.5 × 100 = 50.
                        final int progressPercent = (int) (soFarBytes / (float) totalBytes * 100);
                        downloadProgress.setIndeterminate(false);
                        downloadProgress.setMax(100);
                        // Animated progress needs API 24 (N); older devices get the plain setter.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            downloadProgress.setProgress(progressPercent, true);
                        } else {
                            downloadProgress.setProgress(progressPercent);
                        }
                        // This generic text and notification stay only for the full game-files
                        // download. Each other install type overwrites them in one of the blocks
                        // below.
                        texts[0].setText("Загрузка файлов игры...");
                        texts[1].setText(progressPercent + "%");
                        texts[2].setText(Utils.formatFileSize(soFarBytes) + " из " + Utils.formatFileSize(totalBytes));
                        // task.getSpeed() is multiplied by 1024 before formatting. Every call
                        // reposts the same notification id, so the entry is updated in place
                        // rather than stacked.
                        createNotification("Загрузка файлов игры... - " + progressPercent + "%\n" +
                                Utils.formatFileSize(soFarBytes) + "/" + Utils.formatFileSize(totalBytes)
                                +" Скорость: "+ Utils.formatFileSize(task.getSpeed()*1024));
                        // These branches compare against App.INSTALL_TYPE_* constants while
                        // createDownloadTask switches on the literals 1 to 5, so an id has to be
                        // valid in both places to get its own labels.
                        if (downloadID == App.INSTALL_TYPE_CLIENT) {
                            texts[0].setText("Обновляем клиент...");
                            texts[1].setText(progressPercent + "%");
                            texts[2].setText(Utils.formatFileSize(soFarBytes) + " из " + Utils.formatFileSize(totalBytes));
                            createNotification("Обновляем клиент... - " + progressPercent + "%\n" +
                                    Utils.formatFileSize(soFarBytes) + "/" + Utils.formatFileSize(totalBytes)
                                    +" Скорость: "+ Utils.formatFileSize(task.getSpeed()*1024));
                        }
                        if (downloadID == App.INSTALL_TYPE_UPDATE_GAMEFILES) {
                            texts[0].setText("Обновляем файлы игры...");
                            texts[1].setText(progressPercent + "%");
                            texts[2].setText(Utils.formatFileSize(soFarBytes) + " из " + Utils.formatFileSize(totalBytes));
                            createNotification("Обновляем файлы игры... - " + progressPercent + "%\n" +
                                    Utils.formatFileSize(soFarBytes) + "/" + Utils.formatFileSize(totalBytes)
                                    +" Скорость: "+ Utils.formatFileSize(task.getSpeed()*1024));
                        }
                        if (downloadID == App.INSTALL_TYPE_GRAPHICS) {
                            texts[0].setText("Загрузка графики...");
                            texts[1].setText(progressPercent + "%");
                            texts[2].setText(Utils.formatFileSize(soFarBytes) + " из " + Utils.formatFileSize(totalBytes));
                            createNotification("Скачиваем улучшенную графику... - " + progressPercent + "%\n" +
                                    Utils.formatFileSize(soFarBytes) + "/" + Utils.formatFileSize(totalBytes)
                                    +" Скорость: "+ Utils.formatFileSize(task.getSpeed()*1024));
                        }
                        if (downloadID == App.INSTALL_TYPE_LAUNCHER) {
                            texts[0].setText("Обновляем лаунчер...");
                            texts[1].setText(progressPercent + "%");
                            texts[2].setText(Utils.formatFileSize(soFarBytes) + " из " + Utils.formatFileSize(totalBytes));
                            createNotification("Обновляем лаунчер... - " + progressPercent + "%\n" +
                                    Utils.formatFileSize(soFarBytes) + "/" + Utils.formatFileSize(totalBytes)
                                    +" Скорость: "+ Utils.formatFileSize(task.getSpeed()*1024));
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // On failure the downloading flag is cleared and the ongoing progress
                        // notification is removed. The activity stays open, and the error is shown
                        // in a toast.
                        Utils.writeLog(DownloadActivity.this, 'e', "Ошибка FileDownloader: " + e);
                        Toasty.error(DownloadActivity.this, "Ошибка: " + e, Toast.LENGTH_LONG).show();
                        Utils.setDownloading(false);
                        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        // The shared downloading flag is set only once the server connection
                        // exists, and it is cleared again on pause, error, APK completion or the
                        // end of extraction.
                        Utils.setDownloading(true);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                        Utils.setDownloading(false);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // The ongoing progress notification is removed before the next step;
                        // UnZipTask posts its own notification for extraction.
                        NotificationManager cancel_not = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        cancel_not.cancelAll();

                        // For APKs, MainActivity is started first and then the installer, so the
                        // install prompt opens on top of it. The flag is cleared here because
                        // nothing else runs. The archive branches keep the flag set, because
                        // UnZipTask clears it once extraction ends.
                        if (downloadID == App.INSTALL_TYPE_CLIENT) {
                            Toasty.info(DownloadActivity.this, "Подтвердите установку").show();
                            Utils.setDownloading(false);
                            startActivity(new Intent(DownloadActivity.this, MainActivity.class));
                            installAPK("client");
                        } else if (downloadID == App.INSTALL_TYPE_GAMEFILES) {
                            texts[0].setText("Распаковка файлов...");
                            UnZipZip("game");
                        } else if (downloadID == App.INSTALL_TYPE_UPDATE_GAMEFILES) {
                            texts[0].setText("Распаковка обновления...");
                            UnZipZip("files_upd");
                        } else if (downloadID == App.INSTALL_TYPE_GRAPHICS) {
                            texts[0].setText("Распаковка графики...");
                            UnZipZip("files_graph");
                        } else if (downloadID == App.INSTALL_TYPE_LAUNCHER) {
                            Toasty.info(DownloadActivity.this, "Подтвердите установку").show();
                            Utils.setDownloading(false);
                            startActivity(new Intent(DownloadActivity.this, MainActivity.class));
                            installAPK("launcher");
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                });
    }

    /**
     * Runs the 7z extraction off the main thread. onPreExecute switches the UI to an indeterminate
     * state and takes a wake lock, doInBackground runs the command, and onPostExecute undoes that
     * state, cleans up and moves to MainActivity.
     */
    private class UnZipTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public UnZipTask(final Context context) {
            this.context = context;
        }

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(final String... params) {
            // params are, in order: the downloads directory, the extraction target and the archive
            // name. The first and third are concatenated, so the directory string must end with a
            // separator.
            final String zipFile = params[0] + params[2];
            final String location = params[1];
            // An exit code of 0 means success and becomes a null result. Any other code is
            // returned as text, so onPostExecute can show it.
            final int code = P7ZipApi.executeCommand(UnZip.getExtractCmd(zipFile, location));
            return code == 0 ? null : String.valueOf(code);
        }

        /**
         * Creates path under outdir, including missing parents, only when it does not exist yet.
         */
        private void mkdirs(final File outdir, final String path) {
            final File d = new File(outdir, path);
            if (!d.exists()) {
                d.mkdirs();
            }
        }

        /**
         * Returns everything before the last separator. For example, "data/maps/a.bin" gives
         * "data/maps", and a name without a separator gives null.
         */
        private String dirpart(final String name) {
            final int s = name.lastIndexOf(File.separatorChar);
            return s == -1 ? null : name.substring(0, s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.setDownloading(true);
            // A partial wake lock keeps the CPU running during extraction if the screen turns off.
            // It is released in onPostExecute.
            final PowerManager pm = (PowerManager) context
                    .getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();

            // The percent and size views are hidden because extraction reports no progress, which
            // is also why the bar turns indeterminate.
            texts[1].setVisibility(View.GONE);
            texts[2].setVisibility(View.GONE);
            texts[0].setText("Идет распаковка файлов игры...");
            createNotification("Идет распаковка файлов игры...");

            downloadProgress.setIndeterminate(true);
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(final String result) {

            // Cleanup runs on both success and failure: the wake lock is released, the downloaded
            // archives are deleted and the downloading flag is reset.
            mWakeLock.release();
            clearDownloadsPath();
            Utils.setDownloading(false);
            downloadProgress.setIndeterminate(false);
            downloadProgress.setProgress(0);
            NotificationManager cancel_not = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            cancel_not.cancelAll();
            // result is null only when the exit code was 0. Otherwise it holds the exit code,
            // which is shown in the error toast.
            if (result != null) {
                Toasty.error(DownloadActivity.this, "Ошибка распаковки: " + result, Toast.LENGTH_SHORT).show();
            } else {
                Toasty.success(DownloadActivity.this, "Игра установлена!", Toast.LENGTH_SHORT).show();
            }
            final Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
            // This activity's extras are passed on to MainActivity, and finish() keeps Back from
            // returning to the finished download screen.
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        }
    }

    /**
     * Rebuilds the archive name as the base name plus ".7z", which must equal the name chosen in
     * createDownloadTask, and extracts it into Config.GAME_PATH_FOR_UNZIP.
     */
    public void UnZipZip(final String gamefilePath) {
        new UnZipTask(this).execute(Config.PATH_DOWNLOADS, Config.GAME_PATH_FOR_UNZIP, gamefilePath + ".7z");
    }

    private void installAPK(final String local_gamefilePath) {
        try {
            // If the APK is missing, nothing happens and nothing is logged.
            final File file = new File(Config.PATH_DOWNLOADS, local_gamefilePath + ".apk");
            if (file.exists()) {
                Intent intentInstall;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and later, a content URI from FileProvider is required instead of
                    // a file URI. getUriForFile needs a provider registered under this authority,
                    // and any exception it throws is caught and logged below.
                    final Uri apkUri = FileProvider.getUriForFile(this, "com.zenvinex.game.provider", file);
                    intentInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intentInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentInstall.setData(apkUri);
                } else {
                    final Uri apkUri = Uri.fromFile(file);
                    intentInstall = new Intent(Intent.ACTION_VIEW);
                    intentInstall.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    // NEW_TASK is set only on the older path, which starts the installer through a
                    // plain ACTION_VIEW with the APK MIME type.
                    intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intentInstall);
            }

        } catch (Exception e) {
            Utils.writeLog(this, 'e', "Ошибка установки:" + e.getMessage());
        }
    }

    /**
     * If the downloads directory is missing, it is only created. Otherwise only the five file
     * names used by createDownloadTask are deleted, and any other file in the directory is left
     * alone.
     */
    private void clearDownloadsPath() {
        final File dir = new File(Config.PATH_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            File file = new File(Config.PATH_DOWNLOADS, "client.apk");
            if (file.exists()) {
                file.delete();
            }
            file = new File(Config.PATH_DOWNLOADS, "launcher.apk");
            if (file.exists()) {
                file.delete();
            }
            file = new File(Config.PATH_DOWNLOADS, "game.7z");
            if (file.exists()) {
                file.delete();
            }
            file = new File(Config.PATH_DOWNLOADS, "files_upd.7z");
            if (file.exists()) {
                file.delete();
            }
            file = new File(Config.PATH_DOWNLOADS, "files_graph.7z");
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Posts or replaces the single download or extraction notification. On Android O and later it
     * creates the channel on first use. Below O it uses the same builder settings plus a priority,
     * since channels are ignored there.
     */
    @SuppressLint("WrongConstant")
    public void createNotification(final String text) {
        NotificationCompat.Builder notBuilder = null;
        final NotificationManager noti = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String NOTIFICATION_FILE_DOWNLOAD = "downloading_channel_1";
            // The channel is created only when the lookup returns null, so later calls reuse the
            // existing channel with its low importance and no vibration.
            if (noti.getNotificationChannel(NOTIFICATION_FILE_DOWNLOAD) == null) {
                final int importance = NotificationManager.IMPORTANCE_LOW;
                final NotificationChannel channel = new NotificationChannel(NOTIFICATION_FILE_DOWNLOAD, "Загрузка", importance);

                // Configure the notification channel
                channel.setDescription("Скачивание и распаковка");
                channel.enableVibration(false);
                channel.setLightColor(Color.RED);
                channel.setImportance(NotificationManager.IMPORTANCE_LOW);
                channel.setVibrationPattern(new long[]{0});
                noti.createNotificationChannel(channel);
            }
            notBuilder = new NotificationCompat.Builder(DownloadActivity.this, NOTIFICATION_FILE_DOWNLOAD);
            // Tapping the notification reopens this activity. CLEAR_TOP together with SINGLE_TOP
            // brings back the running instance instead of stacking a new one.
            final Intent resultIntent = new Intent(DownloadActivity.this, this.getClass());
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            final PendingIntent resultPendingIntent = PendingIntent.getActivity(DownloadActivity.this, 0, resultIntent, 0);
            notBuilder.setContentTitle("GOLD MOBILE")
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setVibrate(new long[]{0})
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setTicker("RUSSIAN STATE")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true);
        } else {
            // channels are ignored below Android O
            notBuilder = new NotificationCompat.Builder(DownloadActivity.this, "downloading_channel_1");
            final Intent resultIntent = new Intent(DownloadActivity.this, this.getClass());
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            final PendingIntent resultPendingIntent = PendingIntent.getActivity(DownloadActivity.this, 0, resultIntent, 0);
            notBuilder.setContentTitle("GOLD MOBILE")
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setVibrate(new long[]{0})
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setTicker("RUSSIAN STATE")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        // Using the fixed id 1002 means each call replaces the previous notification instead of
        // adding a new one.
        noti.notify(1002, notBuilder.build());
    }
}
