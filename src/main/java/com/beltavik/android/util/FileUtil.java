/*
 * Stores objects with Java serialization as files, each named by the caller, inside the folder
 * held in defaultDir. Every read, write and delete resolves its name against the folder set last
 * through setDefaultDir. Failures are logged and reported as false or null instead of being
 * thrown.
 */
package com.beltavik.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serialized objects kept as files in one folder, which MyApplication sets to the app's files
 * folder.
 */
public final class FileUtil {

    private static final String TAG = "FileUtil";

    private static File defaultDir;

    private FileUtil() {
    }

    public static void setDefaultDir(File dir) {
        defaultDir = dir;
    }

    public static boolean writeSerializableForDefaultPath(String name, Object obj) {
        ObjectOutputStream out = null;
        try {
            // A file with the same name is overwritten. If any object in the graph is not
            // Serializable, writeObject throws and the method returns false.
            out = new ObjectOutputStream(new FileOutputStream(new File(defaultDir, name)));
            out.writeObject(obj);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "write " + name, e);
            return false;
        } finally {
            close(out);
        }
    }

    /** null when the file is absent or cannot be read */
    public static Object readSerializableFromDefaultPath(String name) {
        File f = new File(defaultDir, name);
        // This check comes first so that a missing file returns null without logging an exception.
        if (!f.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(f));
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "read " + name, e);
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean deleteSerializableFileForDefaultPath(String name) {
        return new File(defaultDir, name).delete();
    }

    /**
     * Errors on close are swallowed so they cannot replace the result already chosen in try or
     * catch.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
