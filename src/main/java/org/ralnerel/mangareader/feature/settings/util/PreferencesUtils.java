package org.ralnerel.mangareader.feature.settings.util;

import androidx.annotation.Nullable;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

/**
 * Shows a preference's value as its summary and keeps it up to date.
 */
public final class PreferencesUtils {

    private PreferencesUtils() {
    }

    /**
     * Sets the summary from the current value and, after each accepted change, from the new one.
     * The given listener is asked first and can refuse the change. The pattern, when not null, is
     * a format string that receives the value text (e.g. "%s MB").
     */
    public static void bindPreferenceSummary(@Nullable Preference preference,
                                             @Nullable Preference.OnPreferenceChangeListener changeListener,
                                             @Nullable String pattern) {
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceChangeListener((p, newValue) -> {
            if (changeListener != null && !changeListener.onPreferenceChange(p, newValue)) {
                return false;
            }
            setSummary(p, newValue, pattern);
            return true;
        });
        setSummary(preference, getValue(preference), pattern);
    }

    @Nullable
    private static Object getValue(Preference preference) {
        if (preference instanceof ListPreference) {
            return ((ListPreference) preference).getValue();
        } else if (preference instanceof SeekBarPreference) {
            return ((SeekBarPreference) preference).getValue();
        }
        return null;
    }

    private static void setSummary(Preference preference, @Nullable Object value, @Nullable String pattern) {
        // A switch keeps the summary of its XML; only valued preferences show their value.
        if (value == null) {
            return;
        }
        CharSequence text;
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(value.toString());
            text = index >= 0 ? listPreference.getEntries()[index] : null;
        } else if (preference instanceof SeekBarPreference) {
            text = value.toString();
        } else {
            return;
        }
        if (text == null) {
            return;
        }
        preference.setSummary(pattern == null ? text : String.format(pattern, text));
    }
}
