/*
 * Builds a new FileFetcher for any File, whatever width, height and options are given, and returns
 * true for every File in its second method.
 */
package app.loader2;

import androidx.annotation.NonNull;

import g0.i_2;
import g0.k_2;

import i0.v_2;

import java.io.File;

public class FileLoaderFactory implements k_2<File, File> {
    @Override
    public v_2<File> a(@NonNull File file, int width, int height, @NonNull i_2 options) {
        return new FileFetcher(file);
    }

    @Override
    public boolean b(@NonNull File file, @NonNull i_2 options) {
        return true;
    }
}
