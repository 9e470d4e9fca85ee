/*
 * Keeps key-value pairs in a Java Properties file in the root of external storage. Reads and
 * writes happen only while storage is mounted and the app holds both the external read and write
 * permissions. readProperty loads the whole file for each lookup. writeProperty loads the file,
 * sets one key and rewrites the whole file. A missing permission, an absent file or an I/O error
 * gives an empty string on read and no change on write.
 */
package app.device;

import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import appbase.AppContextHolder;
import app.util.TextUtilsKt;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;
import util.io.IoUtils;

public class UniqueIdStorage {
    public static File getStorageFile() {
        return new File(Environment.getExternalStorageDirectory(), ".calendar_unique_device_info");
    }

    public static String readProperty(String key) {
        // A null or empty key and a missing permission both read as an absent value.
        if (TextUtils.isEmpty(key) || !hasStoragePermission()) {
            return "";
        }
        File file = getStorageFile();
        if (!file.exists()) {
            return "";
        }
        Properties properties = new Properties();
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            // A read or parse failure leaves only the entries loaded so far, so any other key
            // falls back to the empty default.
            properties.load(fileReader);
        } catch (Throwable th) {
        } finally {
            IoUtils.closeQuietly(fileReader);
        }
        return properties.getProperty(key, "");
    }

    public static boolean hasStoragePermission() {
        // Without a context the permission check cannot run, so it reports false.
        if (AppContextHolder.getContext() != null) {
            // "mounted" is the value of Environment.MEDIA_MOUNTED; read-only or absent storage
            // fails this check.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                try {
                    String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                    for (String permission : permissions) {
                        // checkPermission returns 0 (PERMISSION_GRANTED) only when the permission
                        // is granted; missing either one fails.
                        if (AppContextHolder.getContext().checkPermission(permission, Process.myPid(), Process.myUid()) != 0) {
                            return false;
                        }
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    public static void saveProperty(String key, String value) {
        writeProperty(key, value, false);
    }

    /**
     * When omitIfNotEmpty is true, an existing non-empty value is overwritten. When it is false,
     * as saveProperty passes, the value is written only if the key is absent or empty.
     */
    public static void writeProperty(String key, String value, boolean omitIfNotEmpty) {
        if (TextUtilsKt.anyBlank(key, value) || !hasStoragePermission()) {
            return;
        }
        FileWriter fileWriter;
        Properties properties = new Properties();
        File file = getStorageFile();
        // Existing entries are loaded first so the rewrite keeps the other keys; a failed load
        // goes on with whatever was read.
        if (file.exists()) {
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(file);
                properties.load(fileReader);
            } catch (Throwable th) {
            }
            IoUtils.closeQuietly(fileReader);
        }

        // An existing value is only replaced when the flag is set
        if (TextUtils.isEmpty(properties.getProperty(key, "")) || omitIfNotEmpty) {
            // For example, saveProperty("id", "b") on a file holding id=a leaves a, while
            // writeProperty("id", "b", true) changes it to b.
            properties.setProperty(key, value);
            fileWriter = null;
            try {
                // Creates the file if it is missing; if creation fails, the write is dropped.
                if (!(file.exists() || file.createNewFile())) {
                    return;
                }
                fileWriter = new FileWriter(file);
                // store with a null comment still writes a timestamp comment line at the top of
                // the file.
                properties.store(fileWriter, null);
                fileWriter.close();
            } catch (Exception ex) {
            } finally {
                // Covers the path where store throws before close; closing the writer a second
                // time has no effect.
                IoUtils.closeQuietly(fileWriter);
            }
        }
    }
}
