/*
 * An androidx DialogPreference whose default style comes from the editTextPreferenceStyle theme
 * attribute, falling back to that same platform attribute; it adds no behaviour of its own.
 */
package org.ralnerel.mangareader.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.DialogPreference;

@SuppressWarnings({"unused"})
public class EditCategoriesPreference extends DialogPreference {

    @SuppressLint("RestrictedApi")
    public EditCategoriesPreference(Context context, AttributeSet attrs) {
        super(context, attrs, TypedArrayUtils.getAttr(context, android.R.attr.editTextPreferenceStyle, android.R.attr.editTextPreferenceStyle));
    }
}
