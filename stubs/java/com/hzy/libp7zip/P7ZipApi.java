/*
 * Unlike the native library, which runs any 7z command line, only this exact extract form runs;
 * any other wording or switch returns 7 untouched.
 */
package com.hzy.libp7zip;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native p7zip library, which no registry here serves. It runs only the extract
 * command "7z x '<archive>' '-o<dir>' -aoa" (overwriting), with commons-compress, and returns
 * p7zip's exit codes: 0 success, 2 a fatal error, 7 a command it does not take.
 */
public class P7ZipApi {
    private static final Pattern EXTRACT = Pattern.compile("7z x '(.+)' '-o(.+)' -aoa");

    public static int executeCommand(String command) {
        Matcher matcher = EXTRACT.matcher(command);
        if (!matcher.matches()) return 7;
        File destination = new File(matcher.group(2));
        try (SevenZFile archive = SevenZFile.builder().setFile(matcher.group(1)).get()) {
            String root = destination.getCanonicalPath() + File.separator;
            for (SevenZArchiveEntry entry : archive.getEntries()) {
                File target = new File(destination, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) return 2;
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = archive.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    in.transferTo(out);
                }
            }
            return 0;
        } catch (IOException e) {
            return 2;
        }
    }
}
