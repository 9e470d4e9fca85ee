package app.util2;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import appbase.AppContextHolder;
import util.io.IoUtils;

/**
 * The app's files: raw resources read as UTF-8 text, the download and cache folders, and deletes.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** The whole raw resource as UTF-8 text, or null when it can't be read. */
    public static String readRawText(int rawId) {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static String readRawString(int rawId) {
        return readRawText(rawId);
    }

    /** Deletes the file at the path; false when there is none or it stays. */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    /** Where downloads go: the app's external download folder, else "download" in its files. */
    public static File getDownloadDir() {
        Context context = AppContextHolder.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        dir.mkdirs();
        return dir;
    }

    public static File getDownloadDirectory() {
        return getDownloadDir();
    }

    /** A named folder in the app's cache, made if missing. */
    public static File getDirectory(String name) {
        File dir = new File(AppContextHolder.getContext().getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
