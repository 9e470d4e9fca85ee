/*
 * Keeps strings in a disk-backed LRU cache inside a directory named "DiskStringCache". Each entry
 * stores one value, and the cache is limited to 10485760 bytes. The static get, put and remove
 * calls all go through getInstance, which builds the singleton again whenever its cache failed to
 * open. A write asks for an editor, fills it with writeString, and then commits or aborts it. A
 * read takes a snapshot and turns its stream back into text with readStream. Every failure is
 * swallowed: reads return null and writes quietly do nothing.
 */
package app.cache;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.jakewharton.disklrucache.DiskLruCache;

import appbase.AppInfo;
import app.util2.FileUtils;
import util.io.IoUtils;

public class DiskStringCache {
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    public static volatile DiskStringCache instance;
    /**
     * Stays null when DiskLruCache.open failed in the constructor; each instance method checks it
     * first and then returns null or does nothing.
     */
    public DiskLruCache diskCache;

    public final boolean writeString(String s, DiskLruCache.Editor editor) {
        BufferedOutputStream bufferedOutputStream = null;
        if (TextUtils.isEmpty(s) || editor == null) {
            return false;
        }
        try {
            // Index 0 is the only value slot, because the cache is opened with one value per
            // entry.
            bufferedOutputStream = new BufferedOutputStream(editor.newOutputStream(0), 8192);
            // getBytes uses the platform default charset, which is the same charset readStream's
            // InputStreamReader decodes with.
            bufferedOutputStream.write(s.getBytes());
        } catch (Throwable th) {
            IoUtils.closeQuietly(bufferedOutputStream);
            return false;
        }
        // Closing the buffered stream flushes its 8192-byte buffer into the editor's file before
        // the caller commits.
        IoUtils.closeQuietly(bufferedOutputStream);
        return true;
    }

    public static String get(String key) {
        if (!TextUtils.isEmpty(key)) {
            return getInstance().getString(key);
        }
        return null;
    }

    public static DiskStringCache getInstance() {
        // A cache that failed to open is replaced, so every call made while the disk is
        // unavailable tries to open it again.
        if (instance == null || instance.isUnavailable()) {
            synchronized (DiskStringCache.class) {
                if (instance == null || instance.isUnavailable()) {
                    instance = new DiskStringCache();
                }
            }
        }
        return instance;
    }

    public static void put(String key, String value) {
        if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
            getInstance().putString(key, value);
        }
    }

    public static void remove(String key) {
        getInstance().removeString(key);
    }

    public final String getString(String key) {
        String value;
        DiskLruCache.Snapshot snapshot = null;
        if (this.diskCache != null) {
            if (!TextUtils.isEmpty(key)) {
                try {
                    // The snapshot is closed on every path below, errors included, so its file
                    // handles are released.
                    snapshot = this.diskCache.get(key);
                    if (snapshot != null) {
                        InputStream inputStream = snapshot.getInputStream(0);
                        if (inputStream == null) {
                            IoUtils.closeQuietly(snapshot);
                            return null;
                        }
                        value = readStream(inputStream);
                        IoUtils.closeQuietly(snapshot);
                        return value;
                    }
                    IoUtils.closeQuietly(snapshot);
                    return null;
                } catch (Throwable th) {
                    IoUtils.closeQuietly(snapshot);
                    return null;
                }
            }
        }
        return null;
    }

    public final boolean isUnavailable() {
        return this.diskCache == null;
    }

    public final String readStream(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        try {
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Every line, the last one included, gets "\n" added: a stored "x\ny" reads back
                // as "x\ny\n", and "\r\n" endings come back as "\n".
                stringBuilder.append(readLine).append("\n");
            }
        } catch (Throwable th) {
            // a read error discards whatever was read so far
            return null;
        } finally {
            IoUtils.closeAll(bufferedReader, inputStream);
        }
        return stringBuilder.toString();
    }

    /**
     * editor.commit() runs only after writeString succeeded. Any other outcome falls through to
     * editor.abort().
     */
    public final void putString(String key, String value) {
        if (this.diskCache != null) {
            if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
                DiskLruCache.Editor editor = null;
                try {
                    editor = this.diskCache.edit(key);
                    if (writeString(value, editor)) {
                        editor.commit();
                        return;
                    }
                } catch (Throwable th) {
                }
                // the value was not stored, so drop the pending edit
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (Throwable th2) {
                    }
                }
            }
        }
    }

    public final void removeString(String key) {
        if (this.diskCache != null) {
            if (!TextUtils.isEmpty(key)) {
                try {
                    this.diskCache.remove(key);
                } catch (Throwable th) {
                }
            }
        }
    }

    public DiskStringCache() {
        try {
            // The version code is passed as the cache's app version, so DiskLruCache throws away
            // entries written under another version. Least recently used entries are evicted past
            // 10485760 bytes (10 MB). If opening fails, diskCache stays null.
            this.diskCache = DiskLruCache.open(FileUtils.getDirectory("DiskStringCache"), AppInfo.getVersionCode(), 1, 10485760);
        } catch (Throwable th) {
        }
    }
}
