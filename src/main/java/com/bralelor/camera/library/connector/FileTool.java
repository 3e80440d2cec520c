/*
 * Static helpers for creating, removing and joining directory paths and for writing a byte array
 * to a file. Path arguments are trimmed first. A null or blank path makes makeDirs, removeDir and
 * saveBytes return false. saveBytes builds on makeDirs, and removeDir builds on the recursive
 * delete.
 */
package com.bralelor.camera.library.connector;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTool {
    /**
     * Returns true when the directory already exists or mkdirs creates it along with any missing
     * parents. A regular file already at the path makes mkdirs return false.
     */
    public static boolean makeDirs(String path) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(path.trim())) {
            return false;
        }
        path = path.trim();
        boolean done = false;
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            done = true;
        } else {
            done = dir.mkdirs();
        }
        return done;
    }

    /**
     * Only an existing directory is deleted. A missing path, or one naming a regular file, returns
     * true and leaves the file in place.
     */
    public static boolean removeDir(String path) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(path.trim())) {
            return false;
        }
        path = path.trim();
        boolean done = false;
        File removeDir = new File(path);
        if (removeDir.exists() && removeDir.isDirectory()) {
            done = deleteRecursively(removeDir);
        } else {
            done = true;
        }
        return done;
    }

    /**
     * Blank parts are dropped. joinPath(" /a ", " b ") gives "/a" + separator + "b",
     * joinPath(null, "b") gives "b", and two blank parts give null.
     */
    public static String joinPath(String path, String name) {
        String fullPath = null;
        if (!(TextUtils.isEmpty(path) || TextUtils.isEmpty(path.trim()))) {
            fullPath = path.trim();
        }
        if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim()))) {
            name = name.trim();
            if (TextUtils.isEmpty(fullPath)) {
                fullPath = name;
            } else {
                fullPath = StringUtils.newStringBuilder(fullPath).append(File.separator).append(name).toString();
            }
        }
        return fullPath;
    }

    /**
     * The directory is the text before the last separator. The check index > 0 rejects names with
     * no separator, and paths like "/x" whose only separator is the first character. An existing
     * file is deleted and rewritten, and directories are made only when the file was missing. The
     * data is flushed and synced before true is returned, and a failed close after that still
     * counts as success.
     */
    public static boolean saveBytes(byte[] fileData, String filePath) {
        String targetDirectory = null;
        if (!(TextUtils.isEmpty(filePath) || TextUtils.isEmpty(filePath.trim()))) {
            String trimmedPath = filePath.trim();
            int index = trimmedPath.lastIndexOf(File.separator);
            if (index > 0) {
                targetDirectory = trimmedPath.substring(0, index);
            }
        }
        if (TextUtils.isEmpty(targetDirectory)) {
            Log.w("HZFileTool", "Try to save file into invalid directory.");
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        } else if (!makeDirs(targetDirectory)) {
            Log.w("HZFileTool", "Create directory for file failed.");
            return false;
        }
        FileOutputStream out = null;
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            out.write(fileData);
            out.flush();
            out.getFD().sync();
            try {
                out.close();
            } catch (IOException e) {
                Log.e("HZFileTool", "Close file out stream failed.");
            }
            return true;
        } catch (IOException e2) {
            Log.e("HZFileTool", "Save file failed.");
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e3) {
                    Log.e("HZFileTool", "Close file out stream failed.");
                }
            }
            return false;
        } catch (Throwable th) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e4) {
                    Log.e("HZFileTool", "Close file out stream failed.");
                }
            }
            throw th;
        }
    }

    /**
     * A null or missing entry counts as deleted; a dangling link, which does not exist either, is
     * deleted itself. An unreadable entry stops the walk with false, and entries already deleted
     * stay deleted.
     */
    private static boolean deleteRecursively(File dir) {
        if (dir != null && dir.exists() && !dir.canRead()) {
            return false;
        }
        if (dir == null || !dir.exists()) {
            if (dir != null) {
                dir.delete();
            }
            return true;
        }
        // Children go first because File.delete fails on a non-empty directory. The first child
        // that cannot be deleted stops the walk.
        if (dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            int length = listFiles.length;
            int i = 0;
            while (i < length) {
                if (!deleteRecursively(listFiles[i])) {
                    return false;
                }
                i++;
            }
        }
        return dir.delete();
    }
}
