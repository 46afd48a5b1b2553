/*
 * Builds 7z command lines for P7ZipApi. The extract command uses x to keep full paths, -o to set
 * the target and -aoa to overwrite existing files.
 */
package com.zenvinex.launcher.activities;

@SuppressWarnings("WeakerAccess")
public class UnZip {
    public static String getExtractCmd(String filepath, String destinationDir) {
        // paths are quoted so that spaces in them don't split the arguments
        return String.format("7z x '%s' '-o%s' -aoa", filepath, destinationDir);
    }

    public static String getCompressCmd(String filepath, String destinationDir, String type) {
        return String.format("7z a -t%s '%s' '%s'", type, destinationDir, filepath);
    }
}
