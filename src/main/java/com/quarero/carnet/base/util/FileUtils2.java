/*
 * Static wrappers over java.io.File that report success as a boolean rather than throwing, used to
 * check, create, delete and rename paths. exists, isFileExists and deleteFile return false for a
 * null path. createDir, delete and renameFile expect a non-null one.
 */
package com.quarero.carnet.base.util;

import java.io.File;

/**
 * File helpers of the upgrade steps.
 */
public class FileUtils2 {
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // An existing directory counts as success, and mkdirs also creates any missing parent
        // folders.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // A directory is never deleted here, because isFile is false for it.
        return file != null && file.isFile() && file.delete();
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so the loop is skipped
        // and only the path itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child's result is ignored. If any child stays, the folder is not empty and the
                // final delete returns false.
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean renameFile(String from, String to) {
        // renameTo returns false rather than throwing when the move fails.
        return new File(from).renameTo(new File(to));
    }
}
