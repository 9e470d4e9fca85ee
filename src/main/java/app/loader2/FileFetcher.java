/*
 * Wraps a given File by passing it unchanged to the superclass constructor.
 */
package app.loader2;

import java.io.File;

import o0.k_2;

public class FileFetcher extends k_2<File> {
    public FileFetcher(File file) {
        super(file);
    }
}
