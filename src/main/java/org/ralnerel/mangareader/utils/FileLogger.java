package org.ralnerel.mangareader.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import org.ralnerel.mangareader.R;

/**
 * The app's log file ({@code log.txt} in the app's external files dir, else its files dir):
 * reports are appended to it, and as the default uncaught-exception handler it records each
 * crash before handing it on to the previous handler.
 */
public class FileLogger implements Thread.UncaughtExceptionHandler {

    public static FileLogger instance;

    public final File mLogFile;
    @Nullable
    public Thread.UncaughtExceptionHandler mOldHandler;

    public FileLogger(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        mLogFile = new File(dir, "log.txt");
    }

    public static FileLogger getInstance(Context context) {
        if (instance == null) {
            instance = new FileLogger(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable ex) {
        report("CRASH", ex);
        if (mOldHandler != null) {
            mOldHandler.uncaughtException(thread, ex);
        }
    }

    public void report(Throwable e) {
        report("ERROR", e);
    }

    public void report(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        write(AppHelper.getReadableDateTime(System.currentTimeMillis()) + " [" + tag + "] " + trace + "\n");
    }

    private synchronized void write(String text) {
        try (FileOutputStream stream = new FileOutputStream(mLogFile, true)) {
            stream.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // Logging must never fail the caller.
        }
    }

    /**
     * A short reason for the user, picked by the kind of failure.
     */
    public String getFailMessage(Context context, Exception e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof SocketTimeoutException) {
            return context.getString(R.string.fail_reason_connection);
        }
        if (e instanceof FileNotFoundException) {
            return context.getString(R.string.fail_reason_file_not_found);
        }
        String message = e.getMessage();
        return message == null || message.isEmpty()
                ? context.getString(R.string.fail_reason_unknown) : message;
    }
}
