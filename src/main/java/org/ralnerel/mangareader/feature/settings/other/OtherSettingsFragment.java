/*
 * Sets up the "other" settings screen from an XML resource and wires its preferences to handlers.
 * Clicks on backup, restore, review, other apps, bug report and about go to the hosting activity,
 * which must implement Preference.OnPreferenceClickListener or the casts throw. Local change
 * listeners check two values before they are stored: the periodic-backup switch on API 29 and up,
 * and the cache size. The last-backup summary is filled in later, once SyncBackup reports a date.
 * onResume sets the activity title and onViewCreated sets the background.
 */
package org.ralnerel.mangareader.feature.settings.other;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import kotlin.jvm.functions.Function1;

import org.ralnerel.mangareader.R;
import org.ralnerel.mangareader.feature.settings.util.PreferencesUtils;
import org.ralnerel.mangareader.feature.sync.backup.SyncBackup;
import org.ralnerel.mangareader.utils.BackupRestoreUtil;
import org.ralnerel.mangareader.utils.LayoutUtils;

public class OtherSettingsFragment extends PreferenceFragmentCompat{

    /**
     * Host activity, captured in onCreatePreferences and reused as click listener and for string
     * lookups.
     */
    public FragmentActivity activity;

    @Override
    public final void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        // Must be set before the casts below, which all reuse this activity as the click listener.
        activity = getActivity();

        addPreferencesFromResource(R.xml.preferences_other);
        Preference backupPreference = findPreference("backup");
        backupPreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) activity);

        Preference restorePreference = findPreference("restore");
        restorePreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) activity);

        // Keys must match those in preferences_other exactly, including their case.
        Preference pref = findPreference("inAppREview");
        pref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) activity);
        pref = findPreference("another_apps");
        pref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) activity);

        Context context = requireContext();
        SwitchPreferenceCompat backupPeriodicPreference = findPreference("backup_periodic");
        if(backupPeriodicPreference != null) {
            // Returning false from this listener rejects the toggle, so the stored value stays
            // unchanged.
            backupPeriodicPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Below API 29 the change is accepted without looking at the backup file.
                    if(android.os.Build.VERSION.SDK_INT < 29) {
                        return true;
                    }


                    File file = new File(
                            BackupRestoreUtil.getExternalBackupDir(),
                            "auto_restore.backup"
                    );
                    // Only a file that exists yet is neither readable nor writable blocks the
                    // change; a missing file, or one with either permission, lets it through.
                    if(file.exists() && !file.canRead() && !file.canWrite()) {
                        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(
                                context
                        ).setTitle(R.string.warr);
                        materialAlertDialogBuilder.setMessage(
                                OtherSettingsFragment.this.getString(
                                        R.string.backup_incompatibility_warning,
                                        file.getAbsolutePath()
                                )
                        );
                        // The positive button opens an explanation page through ACTION_VIEW, while
                        // the negative one just dismisses the dialog.
                        materialAlertDialogBuilder.setPositiveButton(R.string.more_info, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://youtu.be/H25xXWFLQho"));
                                startActivity(intent);
                            }
                        });
                        materialAlertDialogBuilder.setNegativeButton(R.string.cancel, null);
                        materialAlertDialogBuilder.show();
                        // Rejected while the warning shows, so the switch keeps its old state.
                        return false;
                    }
                    return true;
                }
            });
        }

        Preference lastSuccessfulBackupPreference = findPreference("backup_periodic_last");
        // The callback gets a Date or null and, as a raw Function1, must cast it and return null.
        SyncBackup.Companion.getLastSuccessfulBackupAsync(new Function1() {
            @Override
            public Object invoke(Object value) {
                Date date = (Date)value;
                // The preference may be missing from the layout, and then nothing is updated.
                if(lastSuccessfulBackupPreference == null) {
                    return null;
                }

                DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                if(date != null) {
                    lastSuccessfulBackupPreference.setSummary(context.getString(
                            R.string.last_successful_backup,
                            dateFormat.format(date)
                    ));
                }
                // Hidden when the date is null, since no summary was set in that case.
                lastSuccessfulBackupPreference.setVisible(date != null);
                return null;

            }
        });

        // Shows the same backup folder that the periodic-backup check looks in.
        restorePreference.setSummary(BackupRestoreUtil.getExternalBackupDir().getAbsolutePath());

        // Hands the cache-size preference, a validating listener and the key from key_cache_size
        // to PreferencesUtils.
        PreferencesUtils.bindPreferenceSummary(
            findPreference("cache_max"),
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // A value that is not an Integer makes this cast throw, which lands in the
                        // catch.
                        int newInt = (Integer)newValue;
                        // Out-of-range sizes are sent to the catch by throwing, giving the same
                        // range toast as a bad type; for example 10 or 2000 both fail.
                        if(newInt < 20 || newInt > 1024) {
                            throw new Exception();
                        }

                        String path = preference.getContext().getExternalCacheDir().getPath();
                        StatFs stat = new StatFs(path);
                        // Free space in MiB, where 1048576 is 1024 times 1024 bytes; for example,
                        // 5 GiB free gives 5120.
                        int available = (int)(stat.getAvailableBytes() / 1048576L);
                        // A zero reading skips the check; otherwise 50 MiB must stay free beyond
                        // the cache, so with 300 MiB free, 250 is refused and 249 accepted.
                        if((available != 0) && (newInt >= available - 50)) {
                            Toast.makeText(
                                    preference.getContext(),
                                    R.string.cache_size_preference_no_space,
                                    Toast.LENGTH_SHORT
                            ).show();
                            return false;

                        }
                    } catch (Exception e) {
                        // Reached for a wrong type, an out-of-range size or any failure while
                        // reading free space, and shows the allowed range of 20 to 1024.
                        Toast.makeText(
                                preference.getContext(),
                                getString(R.string.cache_size_preference_error, 20, 1024),
                                Toast.LENGTH_SHORT
                        ).show();
                        return false;
                    }
                    return true;
                }
            }, activity.getString(R.string.key_cache_size)
        );
        // Like the items above, these hand their clicks to the activity.
        pref = findPreference("bugreport");
        pref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) activity);

        pref = findPreference("about");
        pref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) activity);
        // The version text is written in here and placed into the about summary's format
        // placeholder.
        pref.setSummary(String.format(activity.getString(R.string.summary_about), "2.0.3.11.8"));
    }

    @Override
    public final void onResume() {
        super.onResume();

        // getActivity returns null when the fragment is detached, so the title is set only while
        // attached.
        Activity act = getActivity();
        if (act != null) {
            act.setTitle(R.string.title_other_settings);
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // After the default view setup, the list background is painted with the theme's
        // colorSurface.
        super.onViewCreated(view, savedInstanceState);
        //noinspection ResourceType
        view.setBackgroundColor(LayoutUtils.getAttrColor(view.getContext(), R.attr.colorSurface));
    }
}
