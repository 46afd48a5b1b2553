/*
 * Gson data holder for files.json: several int size fields, a boolean flag and an APK download
 * URL, filled by matching field names.
 */
package com.zenvinex.launcher.network;

public class Files {
    /**
     * Fields absent from the JSON stay 0 or false because they are primitives; the URL stays null.
     */
    private int sizeWater;
    private int sizeWater1;
    private int sizeGtaIntIMG;
    private int sizeGtaInt;
    private int sizeGta3IMG;
    private int sizeGta3;
    private int sizePedIFP;
    private boolean checkingFiles;
    private String urlDownloadAPK;

    public int getSizeWater() {
        return sizeWater;
    }

    public int getSizeWater1() {
        return sizeWater1;
    }

    public int getSizeGtaIntIMG() {
        return sizeGtaIntIMG;
    }

    public int getSizeGtaInt() {
        return sizeGtaInt;
    }

    public int getSizeGta3IMG() {
        return sizeGta3IMG;
    }

    public int getSizeGta3() {
        return sizeGta3;
    }

    public int getSizePedIFP() {
        return sizePedIFP;
    }

    public boolean getCheckingFiles() {
        return checkingFiles;
    }

    public String getUrlDownloadAPK() {
        return urlDownloadAPK;
    }
}
