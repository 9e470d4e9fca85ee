/*
 * Maps flat row positions to sections and back for rows grouped into consecutive sections of given
 * sizes, using start offsets computed once.
 */
package app.adapter;

import android.widget.SectionIndexer;

import java.util.Arrays;

public class SectionIndexerImpl<T> implements SectionIndexer {
    public final T[] sections;
    public final int[] offsets;
    public final int totalCount;

    public SectionIndexerImpl(T[] sections, int[] counts) {
        if (sections == null
                || counts == null) {
            throw new NullPointerException();
        }
        if (sections.length != counts.length) {
            throw new IllegalArgumentException("The sections and counts arrays must have the same length");
        }

        this.sections = sections;

        offsets = new int[counts.length];
        int offset = 0;
        // offsets[i] is the first row of section i; counts {3, 2, 4} give offsets {0, 3, 5} and a
        // total of 9.
        for (int i = 0; i < counts.length; i++) {
            offsets[i] = offset;
            offset += counts[i];
        }

        totalCount = offset;
    }

    public T getSection(int position) {
        if (position < 0 || position >= sections.length) {
            return null;
        }
        return sections[position];
    }

    public int getSectionCount() {
        return sections.length;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= sections.length) {
            return -1;
        }

        return offsets[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= totalCount) {
            return -1;
        }

        // A miss returns -(insertion point) - 1, and the section is the one before the insertion
        // point: position 4 gives -3, so 3 - 2 = 1. Zero counts repeat an offset, and binarySearch
        // may then return any of the equal ones.
        int index = Arrays.binarySearch(offsets, position);
        return index >= 0 ? index : -index - 2;
    }

    @Override
    public T[] getSections() {
        return sections;
    }
}
