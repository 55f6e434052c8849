/*
 * Saves a Bundle so another activity can pick it up, by marshalling it through a Parcel into the
 * private file "bundle_data" and reading it back. putData replaces the file's contents on each
 * call, so getData only ever sees the most recent bundle. getData reads the whole file,
 * unmarshalls it, rewinds the Parcel and reads the Bundle with this class's loader. getInstance
 * lazily creates one shared instance, and the public constructor can also be called directly.
 * Write failures are logged and reported to Crashlytics, while read failures are logged and return
 * null.
 */
package org.ralnerel.mangareader;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bundle data to a private app file so it can be passed between activities.
 */
public final class ActivityBridge {

    /**
     * Set on the first getInstance call; later calls return this same object, whatever context
     * they pass.
     */
    public static ActivityBridge _instance = null;

    public final Context context;

    public ActivityBridge(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unused")
    public static ActivityBridge getInstance(Context context) {
        if (_instance != null) {
            return _instance;
        }
        // Using the application context means the cached instance never holds a reference to a
        // single activity.
        return _instance = new ActivityBridge(context.getApplicationContext());
    }

    public final void putData(Bundle bundle) {
        // MODE_PRIVATE truncates any existing file, so the previous bundle is overwritten rather
        // than appended to.
        try (FileOutputStream fileOutputStream = this.context.openFileOutput("bundle_data", Context.MODE_PRIVATE)) {
            Parcel parcel = Parcel.obtain();
            parcel.writeBundle(bundle);
            byte[] data = parcel.marshall();
            // The Parcel can be recycled here because marshall has already copied its contents
            // into data.
            parcel.recycle();
            fileOutputStream.write(data);
            fileOutputStream.flush();
        } catch (IOException e) {
            Log.e("ActivityBridge", "Error saving bundle data to file: " + e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The bundle last saved by putData (the reader reads it when started without extras), or null
     * when there is none or it can't be read.
     */
    public final Bundle getData() {
        try (FileInputStream inputStream = this.context.openFileInput("bundle_data")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            byte[] data = bytes.toByteArray();
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the read position at the end of the data, so without
                // rewinding, readBundle would find nothing to read.
                parcel.setDataPosition(0);
                return parcel.readBundle(getClass().getClassLoader());
            } finally {
                parcel.recycle();
            }
        } catch (IOException | RuntimeException e) {
            // The RuntimeException branch also covers data that cannot be parsed as a Bundle, so
            // callers get null instead of a crash.
            Log.e("ActivityBridge", "Error reading bundle data from file: " + e.getMessage(), e);
            return null;
        }
    }

}
