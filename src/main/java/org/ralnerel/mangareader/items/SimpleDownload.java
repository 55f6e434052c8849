/*
 * run streams the response body of a plain GET through the shared network client straight into the
 * destination file, and reports any failure to the file logger instead of throwing it.
 */
package org.ralnerel.mangareader.items;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.ralnerel.mangareader.core.network.NetworkUtils;
import org.ralnerel.mangareader.utils.FileLogger;

/**
 * Downloads one URL into a file on the calling thread. A failed download leaves no file behind.
 */
public class SimpleDownload implements Runnable {
    private final String mSourceUrl;
    private final File mDestination;
    private final Context mContext;

    public SimpleDownload(String sourceUrl, File destination, @Nullable Map<String, String> headers, Context context) {
        mSourceUrl = sourceUrl;
        mDestination = destination;
        mContext = context;
    }

    @Override
    public void run() {
        Request.Builder builder = new Request.Builder().url(mSourceUrl);
        try (Response response = NetworkUtils.getClient().newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            // An error status or missing body is raised as an exception so it takes the same
            // cleanup path as a broken stream.
            if (!response.isSuccessful() || body == null) {
                throw new java.io.IOException("HTTP " + response.code() + " " + mSourceUrl);
            }
            // The destination's folder must already exist; the stream creates or truncates the
            // file itself.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(mDestination)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            // Nothing is rethrown, so a caller learns of failure only by the file being absent.
            mDestination.delete();
            FileLogger.getInstance(mContext).report("SimpleDownload", e);
        }
    }
}
