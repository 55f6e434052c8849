/*
 * Builds the appearance settings screen from the pref_appearance XML and binds summaries for the
 * theme and AMOLED preferences, with the host activity as their change listener. A change to the
 * RTL switch shows a toast, since the new layout direction only applies after a restart. The
 * screen title is set on each resume, and the background is painted once the view exists.
 */
package org.ralnerel.mangareader.feature.settings.appearance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.ralnerel.mangareader.R;
import org.ralnerel.mangareader.feature.settings.util.PreferencesUtils;
import org.ralnerel.mangareader.utils.LayoutUtils;

public class AppearanceSettingsFragment extends PreferenceFragmentCompat {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_appearance);
        // The cast requires the hosting activity to implement OnPreferenceChangeListener; any
        // other host throws a ClassCastException here.
        PreferencesUtils.bindPreferenceSummary(
                findPreference("pref_app_theme"),
                (Preference.OnPreferenceChangeListener) getActivity(),
                null);
        PreferencesUtils.bindPreferenceSummary(
                findPreference("pref_theme_dark_amoled_key"),
                (Preference.OnPreferenceChangeListener) getActivity(),
                null);
        Preference rtlPreference = findPreference("rtl.switchkey");
        rtlPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object newValue) {
                // The layout direction change only applies after the app is restarted
                Toast.makeText(preference.getContext(), R.string.pref_rtl_toast_please_update_app_to_take_effect, Toast.LENGTH_SHORT).show();
                // Returning true lets the new switch value be saved; false would reject it.
                return true;
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // getActivity returns null while the fragment is detached, so the title is set only when
        // there is a host.
        if (activity != null) {
            activity.setTitle(R.string.title_appearance_settings);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The colorSurface attribute is resolved from the view's context, so the background
        // follows the active theme.
        view.setBackgroundColor(LayoutUtils.getAttrColor(view.getContext(), R.attr.colorSurface));
    }
}
