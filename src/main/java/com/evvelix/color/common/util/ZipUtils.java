/*
 * Extracts a zip archive into a target directory and returns the output files. unzipFiltered walks
 * the entries in archive order and skips any name containing "../". When a non-blank pattern is
 * given, it also skips names that do not contain it as a substring. It creates directories and
 * files through ensureDir and createFile and streams each file's bytes across; unzip is the
 * unfiltered form.
 */
package com.evvelix.color.common.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * True for an existing directory or one that mkdirs created; false for null or a path that
     * exists as a non-directory.
     */
    private static boolean ensureDir(File dir) {
        if (dir != null) {
            if (dir.exists()) {
                return dir.isDirectory();
            } else {
                return dir.mkdirs();
            }
        }
        return false;
    }

    /**
     * True when the path is already a file or was just created, after making its parent
     * directories.
     */
    private static boolean createFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (!ensureDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null, empty and all-whitespace strings count as blank, so such a pattern turns filtering
     * off.
     */
    private static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0, len = str.length(); i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static List<File> unzip(File zipFile, File outTargetDir)
            throws IOException {
        return unzipFiltered(zipFile, outTargetDir, null);
    }

    public static List<File> unzipFiltered(File zipFile, File outTargetDir, String entryNamePattern)
            throws IOException {
        if (zipFile == null || outTargetDir == null) {
            // Null arguments give null rather than an empty list.
            return null;
        }

        ArrayList<File> extracted = new ArrayList<>();
        ZipFile zip = new ZipFile(zipFile);
        Enumeration<?> entries = zip.entries();
        File outFile;
        boolean filtered = !isBlank(entryNamePattern);
        try {
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (entryName.contains("../")) {
                    Log.e("ZipUtils", "entryName: " + entryName + " is dangerous!");
                    continue;
                }

                if (filtered && !entryName.contains(entryNamePattern)) {
                    continue;
                }

                outFile = new File(outTargetDir, entryName);
                // Added before the entry is created, so when creation fails the list still names
                // that path; the loop then stops and the partial list is returned without an
                // exception.
                extracted.add(outFile);

                if (entry.isDirectory()) {
                    if (!ensureDir(outFile)) {
                        break;
                    }
                } else {
                    // create the file
                    if (!createFile(outFile)) {
                        break;
                    }

                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = new BufferedInputStream(zip.getInputStream(entry));
                        // An existing file passes createFile unchanged and FileOutputStream
                        // truncates it, so extracting again overwrites it.
                        out = new BufferedOutputStream(new FileOutputStream(outFile));
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    }
                }
            }
        } finally {
            // Closed even when copying throws, after which the exception reaches the caller.
            zip.close();
        }

        return extracted;
    }

}
