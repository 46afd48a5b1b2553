/*
 * Fixed remote endpoints and absolute device paths. The download folder is APP_PATH with
 * "downloads/" appended.
 */
package com.zenvinex.launcher;

public class Config {
    public static final String API_LINK = "https://cdn.game-host.example/files/";
    public static final String URL_RULES = "https://vk.com/example_bonus";
    /**
     * Ends with a slash, so names append directly.
     */
    public static final String APP_PATH = "/storage/emulated/0/Android/data/com.zenvinex.game/files/";
    public static final String PATH_DOWNLOADS = APP_PATH+"downloads/";
    public static final String GAME_PATH = "/storage/emulated/0/Zenvinex/";
    public static final String GAME_PATH_FOR_UNZIP = "/storage/emulated/0/";

}
