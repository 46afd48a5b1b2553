/*
 * Gson data holder for links.json: two target version numbers plus URLs for the client, launcher,
 * game files, their update, graphics, forum and donate page.
 */
package com.zenvinex.launcher.network;

public class Links {
    /**
     * Integer rather than int, so a version missing from the JSON reads as null, not 0, and
     * unboxing it then throws.
     */
    private Integer targetClientVersion;
    private Integer targetGameFilesVersion;
    private String urlClient;
    private String urlLauncher;
    private String urlFiles;
    private String urlFilesUpdate;
    private String urlFilesGraph;
    private String urlForum;
    private String urlDonate;

    public Integer getTargetClientVersion() {
        return targetClientVersion;
    }

    public Integer getTargetGameFilesVersion() {
        return targetGameFilesVersion;
    }

    public String getUrlClient() {
        return urlClient;
    }

    public String getUrlLauncher() {
        return urlLauncher;
    }

    public String getUrlFiles() {
        return urlFiles;
    }

    public String getUrlFilesUpdate() {
        return urlFilesUpdate;
    }

    public String getUrlFilesGraph() {
        return urlFilesGraph;
    }

    public String getUrlForum() {
        return urlForum;
    }

    public String getUrlDonate() {
        return urlDonate;
    }
}
