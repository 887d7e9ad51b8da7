/*
 * Null-tolerant file helpers that report failure as false instead of throwing; createOrExistsFile
 * and copyFile both rely on createOrExistsDir to prepare the parent folder.
 */
package com.quarero.carnet.m.main.kit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean createOrExistsDir(File dir) {
        // Null gives false; an existing plain file at that path gives false; otherwise it creates
        // the folder with any missing parents.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // An existing folder at that path gives false, not true.
            return file.isFile();
        }
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            // createNewFile returns false if the file appeared in between.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the bytes of one file to another, creating the target's folders; false on any failure.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        File dest = new File(destPath);
        // A bare name such as "a.txt" has no parent, so createOrExistsDir(null) makes the copy
        // return false.
        if (!createOrExistsDir(dest.getParentFile())) {
            return false;
        }
        // An existing target is truncated and overwritten; a missing source throws
        // FileNotFoundException, which the catch turns into false.
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
