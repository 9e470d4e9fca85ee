/*
 * Unpacks a zip archive, read from a file or from an app asset, into a target folder. Every public
 * entry point opens a stream and hands it to unzipStream, which walks the entries, makes folders
 * and copies file bytes. Each entry must resolve inside the target folder; otherwise the whole
 * unpack stops with an IOException, and the files written before that entry stay on disk.
 */
package app.util2;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import appbase.AppContextHolder;
import util.io.IoUtils;

/**
 * Unpacks zip archives (downloaded files or bundled assets) into a folder.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /** Unpacks the zip file into targetDir. */
    public static void unzipFile(File zipFile, String targetDir) throws IOException {
        // Files from a zip on disk always replace existing ones.
        unzipStream(new FileInputStream(zipFile), targetDir, true);
    }

    /** The same as unzipFile. */
    public static void unzip(File zipFile, String targetDir) throws IOException {
        unzipFile(zipFile, targetDir);
    }

    /** Unpacks the zip asset of that name into targetDir; existing files are kept unless overwrite. */
    public static void unzipByName(String assetName, String targetDir, boolean overwrite) throws IOException {
        Context context = AppContextHolder.getContext();
        unzipStream(context.getAssets().open(assetName), targetDir, overwrite);
    }

    /** The same as unzipByName. */
    public static void unzipAsset(String assetName, String targetDir, boolean overwrite) throws IOException {
        unzipByName(assetName, targetDir, overwrite);
    }

    private static void unzipStream(InputStream in, String targetDir, boolean overwrite) throws IOException {
        File dir = new File(targetDir);
        // Adding the separator to the canonical base keeps a sibling such as "/data/out2" from
        // passing the prefix check meant for "/data/out".
        String base = dir.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // An entry name such as "../x" resolves outside base and is refused before
                // anything is written for it.
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // With overwrite false an existing file is skipped, and getNextEntry moves past
                // its unread bytes.
                if (out.exists() && !overwrite) {
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // zip.read returns -1 at the end of the current entry, so this loop copies
                    // just that one entry.
                    while ((n = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    IoUtils.closeQuietly(os);
                }
            }
        } finally {
            // Closing the zip stream also closes the file or asset stream under it.
            IoUtils.closeQuietly(zip);
        }
    }
}
