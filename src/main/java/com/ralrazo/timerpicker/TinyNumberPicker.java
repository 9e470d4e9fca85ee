/*
 * Wraps NumberPicker so it works on a list of items. setDisplayedValues stores the items and shows
 * String.valueOf of each as a row label; a row's value minus the minimum value is its item's
 * index. The change listener installed in the constructor turns the picker's int values into items
 * for the caller's typed listener.
 */
package com.ralrazo.timerpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A NumberPicker whose rows are items: each row shows the item's text, is selected by that text
 * and reports the items on a change.
 */
public class TinyNumberPicker<T> extends NumberPicker {

    public interface OnValueChangeListener<T> {
        void onValueChange(TinyNumberPicker<T> picker, T oldVal, T newVal);
    }

    private final List<T> items = new ArrayList<>();
    private OnValueChangeListener<T> listener;

    public TinyNumberPicker(Context context) {
        this(context, null);
    }

    public TinyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the picker's inner text field from taking focus, so rows are chosen by scrolling.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Installed once; setOnValueChangedListener below only swaps the typed listener that this
        // one forwards to.
        super.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (listener != null) {
                listener.onValueChange(this, itemAt(oldVal), itemAt(newVal));
            }
        });
    }

    public void setOnValueChangedListener(OnValueChangeListener<T> l) {
        listener = l;
    }

    /** Call after setting the range 0..size-1. */
    public void setDisplayedValues(List<T> values) {
        items.clear();
        if (values != null) {
            items.addAll(values);
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        // The old labels are dropped before the range changes, so setMaxValue never looks up rows
        // in a label array of another length. Three items with a minimum of 0 give a maximum of 2
        // and labels for 0 to 2. An empty or null list leaves no labels and leaves the maximum as
        // it was.
        super.setDisplayedValues(null);
        if (labels.length > 0) {
            setMaxValue(getMinValue() + labels.length - 1);
            super.setDisplayedValues(labels);
        }
    }

    /** Selects the row showing this text; unknown text changes nothing. */
    public void setValue(String label) {
        for (int i = 0; i < items.size(); i++) {
            // When texts repeat, the first matching item wins; a null item matches the text
            // "null".
            if (String.valueOf(items.get(i)).equals(label)) {
                // NumberPicker's int setValue does not call the change listener, so this selection
                // is not reported.
                setValue(getMinValue() + i);
                return;
            }
        }
    }

    public T getCurrentValue() {
        return itemAt(getValue());
    }

    private T itemAt(int value) {
        int i = value - getMinValue();
        // Values outside the stored items, and any value while the list is empty, give null.
        return i >= 0 && i < items.size() ? items.get(i) : null;
    }
}
