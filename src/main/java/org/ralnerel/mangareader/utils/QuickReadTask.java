/*
 * Resolves a manga to a provider on a background thread, loads its detailed info and chapters, and
 * opens the reader at the saved reading position or at the first chapter. A progress dialog is
 * shown in onPreExecute and dismissed in onPostExecute, and cancelling it cancels the task.
 * doInBackground sets usesBridge and skipFailureToast, which onPostExecute reads to choose between
 * intent extras and ActivityBridge, and to decide whether to show a generic failure toast. A null
 * result means no reader is started.
 */
package org.ralnerel.mangareader.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

import java.lang.ref.WeakReference;

import org.ralnerel.mangareader.ActivityBridge;
import org.ralnerel.mangareader.R;
import org.ralnerel.mangareader.core.db.entity.HistoryInfo;
import org.ralnerel.mangareader.core.network.NetworkUtils;
import org.ralnerel.mangareader.feature.main.MainActivity;
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo;
import org.ralnerel.mangareader.feature.read.ReadActivity2;
import org.ralnerel.mangareader.items.MangaSummary;
import org.ralnerel.mangareader.lists.ChaptersList;
import org.ralnerel.mangareader.providers.HistoryProvider;
import org.ralnerel.mangareader.providers.LocalMangaProvider;
import org.ralnerel.mangareader.providers.MangaProvider;
import org.ralnerel.mangareader.providers.ProviderNotFound;
import org.ralnerel.mangareader.providers.staff.MangaProviderManager;
import org.ralnerel.mangareader.sources.interactor.SourceExceptionCallback;
import org.ralnerel.mangareader.sources.model.FromWich;

/**
 * Takes one MangaInfo and returns the reader Bundle, or null on any failure, filter or
 * cancellation.
 */
public final class QuickReadTask extends AsyncTask<MangaInfo, Void, Bundle>
        implements DialogInterface.OnCancelListener {

    /**
     * Its context is also used for provider and history lookups in the background and for starting
     * the reader afterwards.
     */
    public final ProgressDialog mProgressDialog;

    /**
     * Held weakly, so doInBackground can get null here once the context has been collected.
     */
    public final WeakReference<Context> mContext;
    /**
     * Set in doInBackground when the chapter list has at least 700 entries; onPostExecute then
     * starts the reader without extras.
     */
    public boolean usesBridge = false;
    /**
     * True when a callback or a specific warning has already reported the failure, so
     * onPostExecute skips the generic toast.
     */
    public boolean skipFailureToast = false;

    public final SourceExceptionCallback sourceExceptionCallback;

    public QuickReadTask(Context context, SourceExceptionCallback sourceExceptionCallback) {

        this.sourceExceptionCallback = sourceExceptionCallback;

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(context.getString(R.string.prepair_to_load));
        // A user cancel reaches onCancel, which cancels the task.
        mProgressDialog.setOnCancelListener(this);
        mProgressDialog.setCancelable(true);
        mContext = new WeakReference<>(context);

        skipFailureToast = false;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
    }

    @Override
    public final Bundle doInBackground(MangaInfo... params) {
        MangaProvider provider;
        try {

            MangaInfo info = params[0];
            // Offline manga are marked by a provider name equal to LocalMangaProvider's class
            // name.
            boolean isOffline = info.provider.equals(LocalMangaProvider.class.getName());


            try {

                if (isOffline) {
                    provider = LocalMangaProvider.getInstance(mProgressDialog.getContext());
                } else {
                    if (NetworkUtils.checkConnection()) {

                        MangaProviderManager manager = MangaProviderManager.getInstance(mProgressDialog.getContext());
                        // A null result means no source matches this name and path, and the
                        // sourceNotFound callback below then reports it.
                        provider = manager.providers.get(info.provider, info.path);

                        skipFailureToast = provider == null;

                    } else {
                        // Without a connection fall back to the downloaded copy, if any
                        provider = LocalMangaProvider.getInstance(mProgressDialog.getContext());
                        info = ((LocalMangaProvider) provider).getLocalManga(info);

                        // If the local lookup did not switch info to the local provider, there is
                        // no downloaded copy to read offline.
                        if (!Objects.equals(info.provider, LocalMangaProvider.class.getName())) {
                            return null;
                        }
                    }
                }


                // Only the online lookup can leave provider null, and skipFailureToast is always
                // true in that case.
                if (provider == null) {

                    if (skipFailureToast) {
                        sourceExceptionCallback.sourceNotFound(info, FromWich.PREVIEW);
                    }
                    return null;

                }


                final MangaSummary manga;

                // A local manga read while online combines the network chapter list from
                // getDetailedInfo with the downloaded list from getSource.
                if (provider instanceof LocalMangaProvider && NetworkUtils.checkConnection()) {
                    try {
                        final MangaSummary local = ((LocalMangaProvider) provider).getSource(info, false);

                        final MangaSummary net = provider.getDetailedInfo(info);

                        // Without a local summary the network one is used as is; an empty local
                        // chapter list keeps the local summary unmerged.
                        if (local != null) {
                            ChaptersList localChapters = local.chapters;
                            if (!localChapters.isEmpty()) {
                                local.chapters = MyListExt.replaceDownload(net.chapters, localChapters);
                            }

                            manga = local;
                        } else {
                            manga = net;
                        }
                    } catch (ProviderNotFound pnf) {
                        // The callback reports the missing source, so the generic toast is
                        // suppressed.
                        sourceExceptionCallback.sourceNotFound(pnf.info, FromWich.PREVIEW);
                        skipFailureToast = true;
                        return null;
                    }

                } else {
                    manga = provider.getDetailedInfo(info);
                }


                Context context = mContext.get();

                try {

                    // Titles flagged by the ecchi filter end with null; an exception from the
                    // check is ignored and loading continues.
                    if (IgnoreEcchiUtils.isEcchi(manga))
                        return null;
                } catch (Exception ignored) {
                }

                // AsyncTask does not deliver a cancelled task's result to onPostExecute.
                if (manga.chapters.isEmpty() || isCancelled()) {
                    return null;
                }


                final Bundle result = new Bundle();
                result.putAll(manga.toBundle());

                // Uses the possibly replaced info, so an offline fallback also counts as local
                // here.
                boolean isLocal = Objects.equals(info.provider, LocalMangaProvider.class.getName());

                final HistoryInfo history = HistoryProvider.getInstance(mProgressDialog.getContext()).dao.getById(info.id);
                if (history != null) {
                    // Maps the saved chapter number to a list index; -1 means no chapter with that
                    // number is in the list.
                    final int chapter = manga.chapters.indexByNumber(history.chapter);
                    if (chapter == -1) {
                        // The warning must run on the main thread and appears only for local
                        // manga, but the generic toast is suppressed in both cases.
                        MainActivity.runOnMainThread(() -> {

                            if (isLocal) {
                                MyToastUtils2.warning(context, context.getString(R.string.read_offline_chapter_not_found_message, history.chapter));
                            }
                        });

                        skipFailureToast = true;
                        return null;
                    }
                    // The reader gets a list index rather than a chapter number, together with the
                    // saved page.
                    result.putInt("chapter", chapter);
                    result.putInt("page", history.page);
                } else {
                    // Without history, a record pointing at the first chapter is created, and the
                    // bundle carries no chapter or page keys.
                    HistoryProvider.getInstance(mProgressDialog.getContext()).dao
                            .upsert(info, manga.chapters.first().number, 0, "", -1, 0L);
                }


                // Large chapter lists are passed through ActivityBridge instead of the intent extras
                if (manga.chapters.size() < 700) {
                    // For example, 699 chapters pass as extras, while 700 sends the bundle through
                    // the bridge.
                    usesBridge = false;
                } else {
                    usesBridge = true;
                }

                if (usesBridge) {
                    int chapter = result.getInt("chapter", -1);
                    int page = result.getInt("page", -1);

                    if (chapter != -1 && page != -1) {
                        result.putInt("chapter", chapter);
                        result.putInt("page", page);
                    }

                    // The whole bundle is stored in the bridge, and onPostExecute then starts the
                    // reader with a bare intent.
                    ActivityBridge bridge = ActivityBridge.getInstance(context);
                    bridge.putData(result);
                }


                return result;

            } catch (Exception e) {

                // Load errors are printed, written to the file log and sent to Crashlytics, and
                // the task returns null.
                e.printStackTrace();
                FileLogger.instance.report("QuickReader", e);
                FirebaseCrashlytics.getInstance().recordException(e);

            }

            return null;

        } catch (Exception e) {
            // Catches failures before the inner try, such as an empty params array, and reports
            // them the same way.
            e.printStackTrace();
            FileLogger.instance.report("QuickReader", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return null;
    }

    @Override
    public final void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        final Dialog dialog = mProgressDialog;
        // The dialog's context, not the weak reference, is used for dismissing and for launching.
        final Context context = dialog.getContext();


        if (dialog.isShowing()) {

            if (context instanceof Activity) {
                // Dismissing is skipped when the host activity is finishing or destroyed.
                if (!(((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                    dialog.dismiss();
                }
            } else {
                try {
                    // For a non-activity context the dialog is dismissed directly, and an
                    // IllegalArgumentException is only printed.
                    dialog.dismiss();
                } catch (final IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }


        if (result != null) {

            if (usesBridge) {
                // The data is already in ActivityBridge, so this intent carries no extras.
                context.startActivity(new Intent(context, ReadActivity2.class));
            } else {
                context.startActivity(new Intent(context, ReadActivity2.class)
                        .putExtras(result));
            }
        } else {

            // Shown only when no callback or specific warning has reported the failure.
            if (!skipFailureToast) {
                Toast.makeText(context, R.string.failed_to_load, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // false does not interrupt a running doInBackground; that method checks isCancelled before
        // it builds the result.
        cancel(false);
    }
}
