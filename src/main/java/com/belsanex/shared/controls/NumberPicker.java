/*
 * Pins the platform picker to 0 through MAX_VALUE in both constructors with wrapping off, so
 * scrolling stops at 0 and at 999 instead of jumping from one end to the other.
 */
package com.belsanex.shared.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * Picker for a non-negative whole number such as a score: the platform picker with its range set
 * from 0 to {@link #MAX_VALUE}. Callers check their own upper limits.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public static final int MAX_VALUE = 999;

    public NumberPicker(@NonNull Context context) {
        super(context);
        setRange();
    }

    public NumberPicker(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setRange();
    }

    private void setRange() {
        setMinValue(0);
        setMaxValue(MAX_VALUE);
        setWrapSelectorWheel(false);
    }
}
