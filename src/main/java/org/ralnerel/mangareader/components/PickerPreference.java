/*
 * A framework DialogPreference that edits an int through the NumberPicker with id picker. mValue
 * holds the current value. When the dialog is bound, the picker is loaded with that value. On a
 * positive close, the picker's value goes to the change listener and, if accepted, to setValue.
 * onSetInitialValue takes either the persisted int or the default value. setValue only persists
 * and notifies when the value actually changes.
 */
package org.ralnerel.mangareader.components;

import android.content.Context;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import org.ralnerel.mangareader.R;

public final class PickerPreference extends DialogPreference implements IntegerPreference {

    public NumberPicker mPicker;
    public int mValue;

    public PickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final int getValue() {
        return mValue;
    }

    @Override
    public final void onBindDialogView(View v) {
        super.onBindDialogView(v);

        mPicker = v.findViewById(R.id.picker);

        mPicker.setMinValue(0);
        mPicker.setMaxValue(0);
        mPicker.setValue(mValue);
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            Preference.OnPreferenceChangeListener listener = getOnPreferenceChangeListener();

            // A listener that returns false vetoes the change; with no listener set, the change is
            // always accepted.
            if (listener == null || listener.onPreferenceChange(this, mPicker.getValue())) {
                setValue(mPicker.getValue());
            }
        }
    }

    @Override
    public final void onSetInitialValue(boolean restore, Object defaultValue) {
        // The value stays 0 unless the default is an Integer or a String; a non-numeric String
        // makes parseInt throw NumberFormatException.
        int value = 0;

        if (defaultValue instanceof Integer) {
            value = ((Integer) defaultValue);
        } else if (defaultValue instanceof String) {
            value = Integer.parseInt((String) defaultValue);
        }

        // When restoring, the current mValue serves as the fallback if nothing is persisted yet.
        setValue(restore ? getPersistedInt(mValue) : value);
    }

    public final void setValue(int value) {
        // Equal values are ignored entirely: for example, onSetInitialValue(false, "0") with
        // mValue 0 neither persists nor notifies.
        boolean changed = mValue != value;
        if (changed) {
            mValue = value;
            persistInt(value);

            if (changed) {
                notifyChanged();
            }
        }
    }
}
